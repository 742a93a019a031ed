/*
 * Wraps a single content view with a header hint above it and a footer hint below it, scrolling
 * the whole layout to reveal them as the user drags. dispatchTouchEvent turns drag distance into
 * mOffset and asks the Pullable content whether it sits at the top or bottom. A small state
 * machine moves from INIT through RELEASE_TO_REFRESH or RELEASE_TO_LOAD to REFRESHING or LOADING,
 * calling the listener on release. The listener ends the operation with refreshFinish or
 * loadmoreFinish, which shows the result, waits 500 ms and springs back through the mAnim
 * runnable.
 */
package com.hs.novasoft.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局，XML中只放一个实现了Pullable的子控件
 */
public class PullToRefreshLayout extends ViewGroup {

	/** refreshFinish/loadmoreFinish的结果 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;				// 初始(或正在拉)
	private static final int RELEASE_TO_REFRESH = 1;	// 释放刷新
	private static final int REFRESHING = 2;		// 正在刷新
	private static final int RELEASE_TO_LOAD = 3;	// 释放加载
	private static final int LOADING = 4;			// 正在加载
	private static final int DONE = 5;				// 完成，等待收回

	/**
	 * Drag distance is halved: a 120 px finger move adds 60 px of offset.
	 */
	private static final float RATIO = 2f;	// 拉动阻力

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private View mContent;
	private TextView mHeadTv, mFootTv;
	/**
	 * 60 dp, which is 180 px at density 3. An offset of at least this much arms refresh or load,
	 * and running operations rest at exactly this offset.
	 */
	private int mHeadH;			// 头尾高度，也是触发距离
	private int mState = INIT;
	private float mOffset;		// >0 下拉距离，<0 上拉距离
	private float mTarget;		// 回弹目标
	private float mLastY;
	/**
	 * mCancelled records that the child was already sent a cancel in this gesture. mSkipMove drops
	 * the one move that follows a finger being added or lifted.
	 */
	private boolean mTouching, mCancelled, mSkipMove;

	/** 回弹动画 */
	private final Runnable mAnim = new Runnable() {
		@Override
		public void run() {
			// Each frame covers a third of the remaining distance and snaps once under 2 px. From
			// 90 to 0 the offset goes 60, 40, about 26.7 and so on, one step every 16 ms.
			float diff = mTarget - mOffset;
			mOffset = Math.abs(diff) < 2 ? mTarget : mOffset + diff / 3;
			// Scroll is negated because a positive offset means the header above the content must
			// come into view.
			scrollTo(0, (int) -mOffset);
			if (mOffset != mTarget) postDelayed(this, 16);
		}
	};

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHeadH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		mHeadTv = createHintView(context);
		mFootTv = createHintView(context);
		// Puts the idle hint texts on both views before any drag happens.
		changeState(INIT);
	}

	private TextView createHintView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child from XML is the content; header and footer are added after it.
		mContent = getChildAt(0);
		addView(mHeadTv);
		addView(mFootTv);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 自动刷新：显示头部并回调onRefresh */
	public void autoRefresh() {
		// Enters REFRESHING directly without the drag states, and calls onRefresh synchronously on
		// the calling thread.
		changeState(REFRESHING);
		animateTo(mHeadH);
		if (mListener != null) mListener.onRefresh(this);
	}

	/** 结束刷新，只在正在刷新时生效 */
	public void refreshFinish(int result) {
		// Ignored outside REFRESHING, so a late or repeated result cannot start the close twice.
		if (mState != REFRESHING) return;
		mHeadTv.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/** 结束加载，只在正在加载时生效 */
	public void loadmoreFinish(int result) {
		if (mState != LOADING) return;
		mFootTv.setText(result == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	/** 显示结果片刻后收回 */
	private void finish() {
		// DONE is set without changeState, so the result text written by the caller stays visible
		// during the delay.
		mState = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// A new drag may have started meanwhile.
				if (mState == DONE && !mTouching) {
					changeState(INIT);
					animateTo(0);
				}
			}
		}, 500);
	}

	private void changeState(int state) {
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH: mHeadTv.setText("释放立即刷新"); break;
		case REFRESHING: mHeadTv.setText("正在刷新..."); break;
		case RELEASE_TO_LOAD: mFootTv.setText("释放立即加载"); break;
		case LOADING: mFootTv.setText("正在加载..."); break;
		// INIT and DONE both reset the two hints to their idle text.
		default:
			mHeadTv.setText("下拉刷新");
			mFootTv.setText("上拉加载更多");
			break;
		}
	}

	private void animateTo(float target) {
		// Removing any pending frame first keeps two animation loops from running at once.
		removeCallbacks(mAnim);
		mTarget = target;
		post(mAnim);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a Pullable child, every move falls through to normal dispatch and nothing is
		// pulled.
		Pullable pullable = mContent instanceof Pullable ? (Pullable) mContent : null;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any spring-back, so the finger takes over from the current offset.
			removeCallbacks(mAnim);
			mLastY = ev.getY();
			mTouching = true;
			mCancelled = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// 多指时下一次移动只记录位置，避免跳动
			mSkipMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is measured from the previous event rather than the down position, and mLastY is
			// updated even on skipped moves.
			float dy = (ev.getY() - mLastY) / RATIO;
			mLastY = ev.getY();
			if (mSkipMove || pullable == null) {
				mSkipMove = false;
				break;
			}
			// While the header or footer shows, moves keep adjusting that side and are clamped at
			// 0, so one gesture cannot cross to the other side. A pull from rest needs the content
			// to allow it and no operation of the opposite kind running.
			if (mOffset > 0 || (mOffset == 0 && dy > 0 && mState != LOADING && pullable.canPullDown())) {
				mOffset = Math.max(0, mOffset + dy);
			} else if (mOffset < 0 || (mOffset == 0 && dy < 0 && mState != REFRESHING && pullable.canPullUp())) {
				mOffset = Math.min(0, mOffset + dy);
			} else {
				break;
			}
			// During REFRESHING or LOADING the state stays put and only the offset moves.
			if (mState != REFRESHING && mState != LOADING) {
				changeState(mOffset >= mHeadH ? RELEASE_TO_REFRESH
						: mOffset <= -mHeadH ? RELEASE_TO_LOAD : INIT);
			}
			scrollTo(0, (int) -mOffset);
			if (!mCancelled) {
				// 拉动时取消子控件的触摸(滚动、点击、长按)
				mCancelled = true;
				// A copy of the event becomes the cancel and is recycled, leaving ev itself
				// unchanged; the cancel is sent only once per gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// Moves that pull are consumed here and never reach the child.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			// On release, a pull past the threshold starts the matching operation. A running
			// operation springs back to the full header or footer height. Anything else returns to
			// 0, and a DONE state is reset early so the hints show idle text.
			if (mState == RELEASE_TO_REFRESH) {
				autoRefresh();
			} else if (mState == RELEASE_TO_LOAD) {
				changeState(LOADING);
				animateTo(-mHeadH);
				if (mListener != null) mListener.onLoadMore(this);
			} else if (mState == REFRESHING && mOffset > 0) {
				animateTo(mHeadH);
			} else if (mState == LOADING && mOffset < 0) {
				animateTo(-mHeadH);
			} else {
				if (mState == DONE) changeState(INIT);
				animateTo(0);
			}
			// After a pull the up event is swallowed, because the child already received its
			// cancel.
			if (mCancelled) return true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		if (mContent != null) {
			measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
			w = mContent.getMeasuredWidth();
			h = mContent.getMeasuredHeight();
		}
		// This layout's size follows the content's measured size, limited by the parent's specs.
		w = resolveSize(w, widthMeasureSpec);
		h = resolveSize(h, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hintW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		if (mContent != null) {	// 内容填满本布局
			mContent.measure(hintW, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		// Header and footer are always exactly mHeadH tall and as wide as the layout.
		int hintH = MeasureSpec.makeMeasureSpec(mHeadH, MeasureSpec.EXACTLY);
		mHeadTv.measure(hintW, hintH);
		mFootTv.measure(hintW, hintH);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 头部在上方、尾部在下方，拉动时整体scrollTo
		int w = r - l, h = b - t;
		if (mContent != null) mContent.layout(0, 0, w, h);
		// The header sits above the top edge and the footer just past the bottom edge, both
		// outside the visible area until scrolled in.
		mHeadTv.layout(0, -mHeadH, w, 0);
		mFootTv.layout(0, h, w, h + mHeadH);
	}
}
