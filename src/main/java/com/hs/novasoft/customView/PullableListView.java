/*
 * ListView that tells PullToRefreshLayout when it is at either end. Pulling down is allowed when
 * the list is empty or at the very top; pulling up is allowed only when the last item's bottom is
 * fully inside the bottom padding.
 */
package com.hs.novasoft.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可以下拉刷新、上拉加载的ListView
 *
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 空列表，或第一项完整显示在顶部时可以下拉
	 */
	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// The first visible row must be position 0 with its top not above the top padding, so a
		// partly scrolled first row blocks the pull.
		return getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= getPaddingTop();
	}

	/**
	 * 最后一项完整显示在底部时可以上拉
	 */
	@Override
	public boolean canPullUp() {
		// An empty list has nothing to load more for.
		if (getCount() == 0) {
			return false;
		}
		if (getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		// Child indexes count from the first visible row, so the adapter position is shifted by
		// it.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
	}
}
