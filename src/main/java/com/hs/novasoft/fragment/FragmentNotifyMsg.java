/*
 * Shows a pull-to-refresh list of notices, with a mirrored arrow in the toolbar that closes the
 * host activity. Teachers see the notices they sent; every other role sees the ones it received.
 * Refresh and load-more go through a GetMyNotifyMode created for this fragment, which holds its
 * own list and page index. Every reply lands in OnMessageResponse, which ends whichever pull
 * indicator is running and builds or refreshes the adapter over the model's list. setView starts
 * an automatic refresh, so the first page is requested whenever the view is created.
 */
package com.hs.novasoft.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.adapter.NotifyMsgAdapter;
import com.hs.novasoft.customView.PullToRefreshLayout;
import com.hs.novasoft.customView.PullableListView;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.GetMyNotifyMode;

import org.json.JSONException;

/**
 * 通知列表：家长看收到的通知，老师看发过的通知
 */
public class FragmentNotifyMsg extends BaseFragment implements BusinessResponse,
		PullToRefreshLayout.OnRefreshListener {

	private ImageView mBackImg;
	private TextView mTitleTv;
	private PullToRefreshLayout mRefreshLayout;
	private PullableListView mListView;
	private NotifyMsgAdapter mNotifyMsgAdapter;
	private GetMyNotifyMode mNotifyMode;
	/**
	 * Read once in onCreate; it picks both the title and which endpoints are called.
	 */
	private int mRoleId;

	public static FragmentNotifyMsg newInstance(Bundle bundle) {
		FragmentNotifyMsg fragment = new FragmentNotifyMsg();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//通知列表区分角色
		mRoleId = SharedPreferencesUtils.getRoleId(mContext);
		// A model of its own, so listeners do not pile up on the shared instance.
		mNotifyMode = new GetMyNotifyMode(mContext);
		mNotifyMode.addResponseListener(this);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_notifymsg;
	}

	@Override
	protected void findView(View rootView) {
		View toolbarL = rootView.findViewById(R.id.fragment_notifymsg_toolbarL);
		mBackImg = (ImageView) toolbarL.findViewById(R.id.toolbar_back_img);
		mTitleTv = (TextView) toolbarL.findViewById(R.id.toolbar_title_tv);
		mRefreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.fragment_notifymsg_refresh_view);
		mListView = (PullableListView) rootView
				.findViewById(R.id.fragment_notifymsg_lv);
	}

	@Override
	protected void setView() {
		// With isLayoutRtl returning true the arrow is mirrored around its centre, so its tip
		// points right instead of left.
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		// Fixed at the full arrow; this screen never shows the menu bars.
		mArrowDrawable.setProgress(1f);
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon finishes the whole host activity rather than popping this fragment.
				getActivity().finish();
			}
		});
		// Teachers get the sent-notices title; every other role gets the plain title.
		mTitleTv.setText(mRoleId == InterFaceUtils.TEACHER ? "已发通知" : "通知");
		mRefreshLayout.setOnRefreshListener(this);
		// A recreated view gets back the adapter built before.
		if (mNotifyMsgAdapter != null) {
			mListView.setAdapter(mNotifyMsgAdapter);
		}
		// 进入时自动刷新，onRefresh发出第一页请求
		mRefreshLayout.autoRefresh();
	}

	private boolean checkNetwork() {
		if (NetWorkUtils.isNetworkConnected(mContext)) {
			return true;
		}
		Toast.makeText(mContext, getResources().getString(R.string.error_hint_no_connected),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// An offline refresh ends at once with FAIL, so the header does not stay in REFRESHING.
		if (!checkNetwork()) {
			mRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			return;
		}
		// Teachers see what they sent; every other role sees the notices it received.
		if (mRoleId == InterFaceUtils.TEACHER) {
			mNotifyMode.getTeacherNotifyList();
		} else {
			mNotifyMode.getNotifyList();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!checkNetwork()) {
			mRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
			return;
		}
		// 最后一页不再请求；否则先翻页再请求
		if (mNotifyMode.isLastPageIndex()) {
			// On the last page the footer closes with success and no request is made.
			mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			// The page index moves on before the fetch call is made.
			mNotifyMode.nextPageIndex();
			if (mRoleId == InterFaceUtils.TEACHER) {
				mNotifyMode.getMoreTeacherNotifyList();
			} else {
				mNotifyMode.getMoreNotifyList();
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status)
			throws JSONException {
		// Both indicators stop on every reply; only the one in progress reacts.
		int result = "1".equals(mNotifyMode.mNotifyMap.get("State"))
				? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL;
		mRefreshLayout.refreshFinish(result);
		mRefreshLayout.loadmoreFinish(result);
		// Only replies from the two list endpoints update the list; any other reply only ends the
		// indicators.
		if (url.endsWith(InterFaceUtils.GETMYTONGZHI)
				|| url.endsWith(InterFaceUtils.GETTEACHERTONGZHI)) {
			// The model refills the same list, so the adapter is built once and then notified.
			if (mNotifyMsgAdapter == null) {
				mNotifyMsgAdapter = new NotifyMsgAdapter(mContext, mNotifyMode.mNotifyList);
				mListView.setAdapter(mNotifyMsgAdapter);
			} else {
				mNotifyMsgAdapter.notifyDataSetChanged();
			}
		}
	}
}
