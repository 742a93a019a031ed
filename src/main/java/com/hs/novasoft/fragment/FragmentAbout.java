/*
 * Shows the app's About screen: a toolbar title from a string resource, body text parsed as HTML
 * from another string resource, and a back arrow that closes the host activity. newInstance
 * attaches the given bundle as arguments. findView stores the toolbar and content views, and
 * setView fills them, so findView must have run first.
 */
package com.hs.novasoft.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;

/**
 * 关于
 *
 */
public class FragmentAbout extends BaseFragment {

	private ImageView mBackImg;
	private TextView mTitleTv,mContentTv;

    public static FragmentAbout newInstance(Bundle bundle){

        FragmentAbout fragmentAbout = new FragmentAbout();
        fragmentAbout.setArguments(bundle);

        return fragmentAbout;

    }

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_about;
	}

	@Override
	protected void findView(View rootView) {
		// Toolbar views are searched inside the included toolbar layout rather than the whole
		// root, so ids shared with other toolbars resolve to this one.
		View  toolbarL = rootView.findViewById(R.id.fragment_about_title_layout);
		mBackImg       = (ImageView)toolbarL.findViewById(R.id.toolbar_back_img);
		mTitleTv       = (TextView) toolbarL.findViewById(R.id.toolbar_title_tv);
		mContentTv=(TextView)rootView.findViewById(R.id.about_content_app_tv);
		
	}

	@Override
	protected void setView() {
		mTitleTv.setText(getResources().getString(R.string.me_about));
		String str = getResources().getString(R.string.about_content_app);
		//内容中的Html标签由Html.fromHtml解析
		mContentTv.setText(Html.fromHtml(str));
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1);
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends the whole host activity rather than popping this fragment off a back stack.
				getActivity().finish();
			}
		});
	}

	
}
