/*
 * Shows a paged leave-request history whose source depends on the stored role: parents and
 * teachers each have their own LeaveMode fetch calls, and other roles load nothing. onCreate
 * fetches the first page and registers a receiver that refetches on ACTION_REFRESH_LEAVEHOSTOR;
 * onDestroy unregisters it. Pull-to-refresh fetches the first page again, and load-more keeps
 * paging until TotalCount is reached. A tap opens a detail or audit screen, and a parent's long
 * press on a waiting request offers to withdraw it. OnMessageResponse handles every reply: it ends
 * both refresh animations, then binds or updates the adapter or applies a withdrawal, chosen by
 * URL suffix.
 */
package com.hs.novasoft.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Act;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.adapter.LeaveHistory;
import com.hs.novasoft.customView.PullToRefreshLayout;
import com.hs.novasoft.customView.PullableListView;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.StuLeave;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.LeaveMode;

import org.json.JSONException;

/**
 * 请假历史，家长和老师共用
 */
public class FragmentStuAskForLeave extends BaseFragment implements
		View.OnClickListener, BusinessResponse {
	private ImageView mBackImg;
	private Button mRightLeave;
	private TextView mTitleTv;
	/**
	 * Shared by all callbacks. Its mStuLeaves list is what the list shows, and click positions
	 * index into it.
	 */
	private LeaveMode mLeaveMode;
	private PullToRefreshLayout mRefreshLayout;
	private PullableListView mListView;
	/**
	 * Created on the first successful history reply and reused afterwards.
	 */
	private LeaveHistory mLeaveHistoryAdapter;
	private StuLeave deteleLeave;
	private RefreshBroadcastReceiver mReceiver;
	/**
	 * A broadcast with this action, received while the fragment exists, triggers a refetch of the
	 * first page.
	 */
	public static final String ACTION_REFRESH_LEAVEHOSTOR = "refresh_history_leave";
	/**
	 * Read once in onCreate, so a role change made later does not affect this instance.
	 */
	private int mRoleId;

	/**
	 * An inner class so it can read mRoleId and mLeaveMode. Its fetch result arrives through
	 * OnMessageResponse like any other fetch.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//每接收一次广播就刷新一次页面
			if (mRoleId == InterFaceUtils.PARENTS) {   //家长
				mLeaveMode.parentsFetchStuLeaveHistory();
			} else if (mRoleId == InterFaceUtils.TEACHER) {  //老师
				mLeaveMode.teachersFetchHistoryLeave();
			}
		}
	}

	public static FragmentStuAskForLeave newInstance(final Bundle args) {
		FragmentStuAskForLeave fragment = new FragmentStuAskForLeave();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_stu_ask_leave;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//请假界面区分角色
		mRoleId = SharedPreferencesUtils.getRoleId(mContext);
		mLeaveMode = new LeaveMode(mContext);
		mLeaveMode.addResponseListener(this);
		if (mRoleId == InterFaceUtils.PARENTS) {
			mLeaveMode.parentsFetchStuLeaveHistory();// 家长查询所有请假历史
		} else if (mRoleId == InterFaceUtils.TEACHER) {
			mLeaveMode.teachersFetchHistoryLeave();// 教师查询所有请假历史
		}
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(FragmentStuAskForLeave.ACTION_REFRESH_LEAVEHOSTOR);
		mReceiver = new RefreshBroadcastReceiver();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The register call here and the unregister in onDestroy must therefore stay
		// matched one to one.
		getActivity().registerReceiver(mReceiver, mIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	protected void findView(View rootView) {
		View stuAskLeaveToolBar = rootView
				.findViewById(R.id.stuAskLeave_toolbar);
		mBackImg = (ImageView) stuAskLeaveToolBar
				.findViewById(R.id.toolbar_back_img);
		mTitleTv = (TextView) stuAskLeaveToolBar
				.findViewById(R.id.toolbar_title_tv);
		mRightLeave = (Button) stuAskLeaveToolBar
				.findViewById(R.id.toolbar_right_btn);
		mRefreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.fragment_stuleave_refresh_view);
		mListView = (PullableListView) rootView
				.findViewById(R.id.fragment_stuleave_lv);

	}

	@Override
	protected void setView() {
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(
				getActivity()) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1f);
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The right toolbar button opens the leave application screen through onClick.
		mRightLeave.setText(R.string.leave_title_leave);
		mTitleTv.setText(R.string.leave_title_history);
		mRightLeave.setVisibility(View.VISIBLE);
		mRightLeave.setOnClickListener(this);
		mRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Requests the first page again; the list changes only when the reply arrives.
				if (mRoleId == InterFaceUtils.PARENTS) {
					mLeaveMode.parentsFetchStuLeaveHistory();// 家长查询所有请假历史
				} else if (mRoleId == InterFaceUtils.TEACHER) {
					mLeaveMode.teachersFetchHistoryLeave();// 教师查询所有请假历史
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// More pages are requested while the loaded count is below TotalCount. For
				// example, 13 loaded with TotalCount 13 stops.
				// TotalCount comes from mHistoryLeaveMap for both roles. A missing or
				// non-numeric value makes parseInt throw.
				if (mLeaveMode.mStuLeaves.size() >= Integer.parseInt(mLeaveMode.mHistoryLeaveMap.get("TotalCount"))) {
					// Both finishers are called here because no request is sent, so
					// OnMessageResponse will not run to stop the animation.
					mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				} else {
					if (mRoleId == InterFaceUtils.PARENTS) {
						mLeaveMode.parentsFetchMoreStuLeaveHistory();// 家长更多请假历史
					} else if (mRoleId == InterFaceUtils.TEACHER) {// 老师更多请假历史
						mLeaveMode.teachersFetchMoreHistoryLeave();	
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only parents can withdraw. A teacher's long press does nothing, but it is still
				// consumed.
				if (mRoleId == InterFaceUtils.PARENTS) {
					// deteleLeave is a field because the delete reply removes this same object
					// from the list. A later long press overwrites it before that reply arrives;
					// a click does not (it reads the row into a local).
					deteleLeave = mLeaveMode.mStuLeaves.get(position);
					// Only requests in STATE_WAIT get the withdraw dialog; for any other status
					// the long press does nothing.
					if (deteleLeave.getStatus() == LeaveMode.STATE_WAIT ) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext).setMessage("申请撤销未审核的请假单？").setPositiveButton(
								"确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The outcome of this request is handled in the
										// PARENTS_DELETE_LEAVE branch of OnMessageResponse.
										mLeaveMode.parentsDeteleLeave(deteleLeave.getQingJiaId());// 家长撤销未审核的请假申请
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
			
			
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Parents always open code 150 with the leave. Teachers open 160 only for status
				// 0; every other status goes to 150.
				// A local, so the leave a pending withdraw reply removes is left as it is.
				StuLeave deteleLeave = mLeaveMode.mStuLeaves.get(position);
				if (mRoleId == InterFaceUtils.PARENTS) {
					Bundle bundle = new Bundle();
					bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_LEAVE_DETAIL);
					bundle.putParcelable("parcelable", deteleLeave);
					Act.launch(mContext, bundle);
				} else if (mRoleId == InterFaceUtils.TEACHER) {
					if (deteleLeave.getStatus() == LeaveMode.STATE_FAIL || deteleLeave.getStatus() == LeaveMode.STATE_THROUGH) {
						Bundle bundle = new Bundle();
						bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_LEAVE_DETAIL);
						bundle.putParcelable("parcelable", deteleLeave);
						Act.launch(mContext, bundle);
					} else if (deteleLeave.getStatus() == LeaveMode.STATE_WAIT) {
						Bundle bundle = new Bundle();
						bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_LEAVE_AUDIT);
						bundle.putParcelable("parcelable", deteleLeave);
						Act.launch(mContext, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_LEAVE_DETAIL);
						bundle.putParcelable("parcelable", deteleLeave);
						Act.launch(mContext, bundle);
					}
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		// In setView only the right toolbar button is given this listener.
		switch (v.getId()) {
		case R.id.toolbar_right_btn:
			Bundle bundle = new Bundle();
			bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_LEAVE);
			Act.launch(mContext, bundle);
			break;

		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status)
			throws JSONException {
		// Both animations end for every reply that reaches this method, including deletes and
		// failed states, so a pending pull or load-more always stops.
		mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		if (url.endsWith(InterFaceUtils.PARENTS_HISTORY_LEAVE)) {// 家长请假历史
			// 查询并且显示最新数据
			if ("1".equals(mLeaveMode.mHistoryLeaveMap.get("State"))) {
				if (mLeaveMode.mStuLeaves != null) {
					// The adapter is bound once to mLeaveMode.mStuLeaves and later replies only
					// notify it, so new data must arrive in that same list object.
					if (mLeaveHistoryAdapter == null) {
						mLeaveHistoryAdapter = new LeaveHistory(
								mContext, mLeaveMode.mStuLeaves);
						mListView.setAdapter(mLeaveHistoryAdapter);
					} else {
						mLeaveHistoryAdapter.notifyDataSetChanged();
					}
					
				}
				
			}
		} else if (url.endsWith(InterFaceUtils.PARENTS_DELETE_LEAVE)) {// 家长删除请假
			// The item is removed locally, then the first page is fetched again so that the list
			// and the next load-more page stay in step with the server. List.remove matches the
			// object that was last selected.
			if (mLeaveMode.mDeteleMap.get("State").equals("1")) {
				if (deteleLeave != null) {
					mLeaveMode.mStuLeaves.remove(deteleLeave);
					if (mLeaveHistoryAdapter != null) {
						mLeaveHistoryAdapter.notifyDataSetChanged();
					}
					
				}
				
				// The refetch runs even when deteleLeave is null. Only the parent history is
				// requested, since only parents can start a withdrawal.
				mLeaveMode.parentsFetchStuLeaveHistory();// 家长查询所有请假历史
			}
		} else if (url.endsWith(InterFaceUtils.TEACHERS_HISTORY_LEAVE)) {// 老师请假历史
			// Handled the same way as the parent branch, matched on the teacher history URL.
			if ("1".equals(mLeaveMode.mHistoryLeaveMap.get("State"))) {
				if (mLeaveMode.mStuLeaves != null) {
					if (mLeaveHistoryAdapter == null) {
						mLeaveHistoryAdapter = new LeaveHistory(
								mContext, mLeaveMode.mStuLeaves);
						mListView.setAdapter(mLeaveHistoryAdapter);
					} else {
						mLeaveHistoryAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	}
}
