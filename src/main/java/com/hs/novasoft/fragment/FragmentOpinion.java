/*
 * Builds the opinion screen: a toolbar with a back arrow and a title, and a tab host that switches
 * between a form for adding an opinion and a list of submitted ones. setView relies on findView
 * having run first, since it uses the views, the tab host and the inflater stored there. Tab
 * titles come from a string array resource and are paired by index with fragmentArray.
 */
package com.hs.novasoft.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;

public class FragmentOpinion extends BaseFragment  {
    private ImageView mBackImg;
    private TextView mTitleTv;
    private FragmentTabHost mTabhost;
    private LayoutInflater mInflater;
    private String[]mTitleTabhost;
    /**
     * These are the tab content classes by index, so tab j shows fragmentArray[j].
     */
    private Class<?>[]fragmentArray = {FragmentOpinionAdd.class,FragmentOpinionList.class};
    public static FragmentOpinion newInstance(Bundle bundle){
        FragmentOpinion fragmentOpinion = new FragmentOpinion();
        fragmentOpinion.setArguments(bundle);
        return fragmentOpinion;
    }


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_opinion;
    }

    @Override
    protected void findView(View rootView) {
        mInflater = getActivity().getLayoutInflater();
        mBackImg =  (ImageView) rootView.findViewById(R.id.opinion_tabhost_title_l).findViewById(R.id.toolbar_back_img);
        mTitleTv =(TextView) rootView.findViewById(R.id.toolbar_title_tv);
        mTabhost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        // setup must run before any addTab. Tab content goes into the container with id
        // opiniontabcontent, managed by the activity's support fragment manager.
        mTabhost.setup(getActivity(),getActivity().getSupportFragmentManager(),R.id.opiniontabcontent);
        TabWidget tabWidget = mTabhost.getTabWidget();
        tabWidget.setSaveEnabled(false);
        tabWidget.setDividerDrawable(android.R.color.transparent);

    }

    @Override
    protected void setView() {
        // The arrow drawable is fixed at progress 1.0 with its right-to-left flag forced on.
        // Tapping it finishes the whole activity, not just this fragment.
        final DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
            @Override
            public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1.0f);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mTitleTv.setText(mContext.getResources().getString(R.string.opinion));
        mTitleTabhost = mContext.getResources().getStringArray(R.array.opinion_array);
        // The loop follows the title array, so opinion_array may have no more entries than
        // fragmentArray (two), or fragmentArray[j] throws. Each tab's indicator gets the
        // blue_selector background through its child index j.
        for (int j = 0; j < mTitleTabhost.length; j++) {
            TabHost.TabSpec tabSpec = mTabhost.newTabSpec(mTitleTabhost[j]).setIndicator(getTextView(mTitleTabhost[j]));
            mTabhost.addTab(tabSpec, fragmentArray[j], null);
            mTabhost.getTabWidget().getChildAt(j).setBackgroundResource(R.drawable.blue_selector);
        }
    }


    /**
     * Inflates a fresh tab label with no parent and sets its text. mInflater must already have
     * been assigned in findView.
     */
    public View getTextView(String title) {
        View rootview = mInflater.inflate(R.layout.tab_item_tv_layout, null);
        TextView textview = (TextView) rootview.findViewById(R.id.tabhost_item_tv);
        textview.setText(title);
        return rootview;
    }

}
