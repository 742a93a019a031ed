/*
 * Shows one opinion passed in the arguments as a parcelable under KEY_OPINION: its title, submit
 * time, handling status, content and handling result. onCreate reads the opinion, and setView
 * fills the text views that findView located.
 */
package com.hs.novasoft.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.Opinion;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentOpinionDetail extends BaseFragment{
    private TextView mOpinonTitleTv;
    private TextView mOpinonDateTv;
    private TextView mOpinonDealstateTv;
    private TextView mOpinonContentTv;
    private TextView mOpinonFeedbackContentTv;
    private Opinion mOpinion;
    public static final String KEY_OPINION ="opinion_item";
    public static FragmentOpinionDetail newInstance(Bundle bundle){
        FragmentOpinionDetail fragmentOpinionDetail = new FragmentOpinionDetail();
        fragmentOpinionDetail.setArguments(bundle);
        return fragmentOpinionDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle comes from newInstance. A fragment created without arguments gets null from
        // getArguments and fails here.
        mOpinion = getArguments().getParcelable(KEY_OPINION);

    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_opinion_detail_item;
    }

    @Override
    protected void findView(View rootView) {
        mOpinonTitleTv = (TextView) rootView.findViewById(R.id.opinion_detail_title);
        mOpinonDateTv = (TextView) rootView.findViewById(R.id.opinion_detail_date_tv);
        mOpinonDealstateTv = (TextView)rootView.findViewById(R.id.opinion_detail_dealstate_tv);
        mOpinonContentTv =(TextView)rootView.findViewById(R.id.opinion_detail_content_tv);
        mOpinonFeedbackContentTv =(TextView)rootView.findViewById(R.id.opinion_detail_feedbackcontent_tv);
    }

    @Override
    protected void setView() {
        mOpinonTitleTv.setText(mOpinion.getOpinionTitle());
        // The stored add time is a count of seconds, scaled to milliseconds; for example,
        // "1500000000" becomes 1500000000000 ms. The string must be numeric, or parseLong throws
        // NumberFormatException.
        Date date= new Date(Long.parseLong(mOpinion.getOpinionAddTime())* 1000L);
        mOpinonDateTv.setText(dateFormate(date));
        mOpinonDealstateTv.setText(mOpinion.getDealStatus());
        mOpinonContentTv.setText(mOpinion.getOpinionContent());
        String dealResult = mOpinion.getDealResult();
        // A null or empty result shows the fallback resource text instead, parsed as HTML.
        if(!TextUtils.isEmpty(dealResult)){
            mOpinonFeedbackContentTv.setText(dealResult);
        }else{
            String strHtml = getResources().getString(R.string.opinion_detail_content_feedback_null);
            mOpinonFeedbackContentTv.setText(Html.fromHtml(strHtml));
        }

    }
    /**
     * Builds a new formatter on each call, using the default locale and time zone, with a 24-hour
     * clock and seconds.
     */
    private String dateFormate(Date date){

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.format(date);
    }

}
