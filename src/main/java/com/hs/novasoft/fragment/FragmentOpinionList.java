/*
 * Shows the submitted opinions in a pull-to-refresh list with paging, and opens the detail screen
 * for a tapped row. onCreate creates OpinionListMode and registers this fragment as its listener,
 * and the first onStart starts the refresh animation and the first fetch. Pull-down, load-more and
 * the ACTOIN_REFRESH broadcast sent by the add form all call back into the same model. Each reply
 * closes both refresh indicators and, when the model's list is non-empty, binds or updates the
 * adapter over that list.
 */
package com.hs.novasoft.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.OpinionDetailActivity;
import com.hs.novasoft.R;
import com.hs.novasoft.adapter.OpinionLvAdapter;
import com.hs.novasoft.customView.PullToRefreshLayout;
import com.hs.novasoft.customView.PullableListView;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.OpinionListMode;

import org.json.JSONException;

public class FragmentOpinionList extends BaseFragment implements BusinessResponse,
        PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private PullableListView mListView;
    private OpinionLvAdapter mOpinionLvAdapter;
    private OpinionListMode mOpinionListMode;
    private OnRefreshBroadcastReceiver mBroadcastReceiver;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * This action string is shared with FragmentOpinionAdd. The receiver is registered only
     * between onResume and onPause, so broadcasts sent while the fragment is paused are not
     * received.
     */
    public final static String ACTOIN_REFRESH = "onRefresh";
    /**
     * Limits the initial fetch to once per fragment instance rather than every time onStart runs.
     */
    private boolean isFirstIn = true;
    private class OnRefreshBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }

    }
    @Override
    protected int getLayoutID() {
        return R.layout.fragment_opinion_list;
    }

    @Override
    protected void findView(View rootView) {
        mRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        mListView = (PullableListView) rootView.findViewById(R.id.fragment_opinion_lv);
        mListView.setOnItemClickListener(this);

    }

    @Override
    protected void setView() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOpinionListMode = new OpinionListMode(mContext);
        mOpinionListMode.addResponseListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
       if(isFirstIn){
           mRefreshLayout.autoRefresh();
           isFirstIn = false;
           mOpinionListMode.getOpinionList();
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTOIN_REFRESH);
        // A new receiver is created on each resume and paired with the unregister in onPause, so
        // only one is registered at a time.
        mBroadcastReceiver =  new OnRefreshBroadcastReceiver();
        getActivity().registerReceiver(mBroadcastReceiver,filter);

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
        // Both indicators are closed with SUCCEED on every reply, whatever its URL or content, so
        // whichever gesture started the request has its indicator ended.
        mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        // A null or empty list leaves the previous rows on screen. The adapter receives
        // mOpinionArrays only once, and later replies only notify it, which relies on the model
        // refilling that same list object.
        if (url.endsWith(InterFaceUtils.GET_OPINION_LIST) && mOpinionListMode.mOpinionArrays != null && mOpinionListMode.mOpinionArrays.size() > 0) {
            if (mOpinionLvAdapter == null) {
                mOpinionLvAdapter = new OpinionLvAdapter(mContext, mOpinionListMode.mOpinionArrays);
                mListView.setAdapter(mOpinionLvAdapter);
            } else {
               mOpinionLvAdapter.notifyDataSetChanged();
            }

        }

    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refresh();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OpinionDetailActivity.class);
        intent.putExtra(OpinionDetailActivity.KEY_INDEXT, position);
        intent.putParcelableArrayListExtra(OpinionDetailActivity.KEY_OPINIONLIST,mOpinionListMode.mOpinionArrays);
        startActivity(intent);
    }

    public void refresh(){
        if(mOpinionListMode!=null ) {
            mOpinionListMode.getOpinionList();
        }

    }


    /**
     * On the last page the load-more indicator is closed at once and no request is sent. Otherwise
     * the model advances its page index before fetching, so the following page is requested.
     */
    public void loadMore(){
        if(mOpinionListMode!=null){
            if(mOpinionListMode.isLastPageIndex()){
                mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }else{
                mOpinionListMode.nextPageIndex();
                mOpinionListMode.getMoreOpinionList();
            }
        }

    }
}
