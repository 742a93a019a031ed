// Stand-in for maxwin's XListView (com.external.maxwin.view, not the real library): a ListView
// with pull-to-refresh (drag down past a threshold at the top) and load-more (reach the last row
// while scrolling or dragging up, or tap the footer), reported to an IXListViewListener with the
// id given to setXListViewListener.
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	private static final float DRAG_RATE = 1.8f;

	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private IXListViewListener listener;
	private int listenerId;
	private boolean refreshEnabled = true, loadEnabled = false;
	private boolean refreshing, loading;
	private int headerHeight;
	private float lastY = -1, dragged;
	private int scrollState = SCROLL_STATE_IDLE;
	private String refreshTime = "";

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int pad = threshold / 4;
		footer.setPadding(0, pad, 0, pad);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addHeaderView(header, null, false);
		addFooterView(footer, null, true);
		setHeaderHeight(0);
		setPullLoadEnable(false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		listener = l;
		listenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable && !refreshing) setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (!enable) loading = false;
		footer.setVisibility(enable ? VISIBLE : GONE);
		footer.setText("查看更多");
	}

	/** Records now as the last refresh time shown in the header. */
	public void setRefreshTime() {
		refreshTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
		updateHeaderText();
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		if (loadEnabled) footer.setText("查看更多");
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoading() {
		return loading;
	}

	private void setHeaderHeight(int h) {
		headerHeight = Math.max(0, h);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		header.setVisibility(headerHeight > 0 ? VISIBLE : INVISIBLE);
		updateHeaderText();
	}

	private void updateHeaderText() {
		String state = refreshing ? "正在刷新..." : headerHeight >= threshold ? "松开刷新数据" : "下拉刷新";
		header.setText(refreshTime.length() > 0 ? state + "\n最近更新: " + refreshTime : state);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean atBottom() {
		return getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
	}

	private void startLoadMore() {
		if (!loadEnabled || loading || refreshing) return;
		loading = true;
		footer.setText("正在加载...");
		if (listener != null) listener.onLoadMore(listenerId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			dragged = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			dragged += dy;
			if (refreshEnabled && !refreshing && atTop() && (dy > 0 || headerHeight > 0)) {
				setHeaderHeight(headerHeight + (int) (dy / DRAG_RATE));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerHeight > 0) {
				if (refreshEnabled && headerHeight >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					setHeaderHeight(threshold);
					if (listener != null) listener.onRefresh(listenerId);
				} else {
					setHeaderHeight(0);
				}
			} else if (dragged < 0 && atBottom()) {
				startLoadMore();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		if (state != SCROLL_STATE_IDLE && atBottom()) startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Moved by the user, or scrolled away from the top (a list that fits never loads by itself).
		if ((scrollState != SCROLL_STATE_IDLE || firstVisibleItem > 0) && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
