/*
 * Shows a paged list of payment bills that the user can pull down to refresh or pull up to load
 * more. onCreate builds the bill model and registers this fragment as its response listener.
 * setView sends the first request, onRefresh asks for the first page again, and onLoadMore asks
 * for the next one. Each reply arrives in OnMessageResponse, which ends the loading indicators and
 * creates the adapter over the model's bill list the first time, later only notifying it. It keeps
 * pull-up loading on only while the model reports another page.
 */
package com.hs.novasoft.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.adapter.BillItemAdapter;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.UnionPayBillMode;

import org.json.JSONException;

public class FragmentBill extends BaseFragment implements BusinessResponse,XListView.IXListViewListener{

	private ImageView mBackImg;
	private TextView mTitleTv;
	
	private XListView mXListView;
	
	private UnionPayBillMode mBillMode;
	private BillItemAdapter mBillItemAdapter;

    public static FragmentBill newInstance(Bundle bundle){

        FragmentBill fragmentBill = new FragmentBill();
        fragmentBill.setArguments(bundle);

        return fragmentBill;
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBillMode = new UnionPayBillMode(mContext);
		mBillMode.addResponseListener(this);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.unionpay_bill;
	}

	@Override
	protected void findView(View rootView) {
		View  toolbarL = rootView.findViewById(R.id.unionpay_bill_toolbar);
		mBackImg       = (ImageView)toolbarL.findViewById(R.id.toolbar_back_img);
		mTitleTv       = (TextView) toolbarL.findViewById(R.id.toolbar_title_tv);
		mXListView=(XListView)rootView.findViewById(R.id.unionpay_monthly_bill_date_lv);
		mXListView.setPullLoadEnable(true);
		mXListView.setRefreshTime();
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this, 2);
	}

	@Override
	protected void setView() {
		mTitleTv.setText("账单");
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(mContext) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// Sends the first request. The listener registered in onCreate receives the reply in
		// OnMessageResponse.
		mBillMode.getUnionPayBill();
		
	}

	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status)
			throws JSONException {

		// Indicators are stopped for every reply, whatever its url, so a reply from another
		// endpoint still ends a pending refresh or load-more.
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		mXListView.setRefreshTime();
		
		if (url.endsWith(InterFaceUtils.RECHARGES_RECONDS)) {

			//如果还没有适配器则创建并填充
			if (mBillItemAdapter == null) {
				// The adapter is built over mBillMode.mPayBills itself. Later pages appear through
				// notifyDataSetChanged only if the model keeps filling that same list object.
				mBillItemAdapter = new BillItemAdapter(mContext, mBillMode.mPayBills);
				mXListView.setAdapter(mBillItemAdapter);
			}else {
				mBillItemAdapter.notifyDataSetChanged();
			}
			
			// When the model reports no further page, pull-up loading is switched off so the list
			// stops offering onLoadMore.
			if (mBillMode.hashNext()) {
				mXListView.setPullLoadEnable(true);
			}else {
				mXListView.setPullLoadEnable(false);
			}

		}
		
	}

	@Override
	public void onRefresh(int id) {
		// Refresh reuses the same request as the first load instead of a separate reload call.
		mBillMode.getUnionPayBill();
	}

	@Override
	public void onLoadMore(int id) {
		mBillMode.getMoreUnionPayBill();
	}
	
}
