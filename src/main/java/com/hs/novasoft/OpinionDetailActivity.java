/*
 * Shows a list of Opinion objects passed in the Intent as swipeable pages, one
 * FragmentOpinionDetail per entry, opening at the index the caller supplied. onCreate reads both
 * extras first, then findView binds the toolbar and ViewPager, and setView wires them to that
 * data. The pager adapter reads the activity's mOpinions field directly, so the list it sees is
 * the one read in onCreate. The JPush SDK is told about each resume and pause.
 */
package com.hs.novasoft;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hs.novasoft.fragment.FragmentOpinionDetail;
import com.hs.novasoft.itemclass.Opinion;

import java.util.ArrayList;

public class OpinionDetailActivity extends FragmentActivity {
	private static final String TAG = OpinionDetailActivity.class
			.getSimpleName();
	private ImageView mBackImg;
	private TextView mTitleTv;

	private ViewPager mViewPager;
	private OpinonsPagerAdapter mOpinonsPagerAdapter;

	private int mIndext;
	private ArrayList<Opinion> mOpinions;

	public static final String KEY_INDEXT = "index";
	public static final String KEY_OPINIONLIST = "opinionlist";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_detail);
		Intent in = getIntent();
		// Falls back to -1 when the caller gives no index; the value is only used after an adapter
		// has been attached.
		mIndext = in.getIntExtra(KEY_INDEXT, -1);
		mOpinions = in.getParcelableArrayListExtra(KEY_OPINIONLIST);
		if (mOpinions != null) {
			Log.e(TAG, mOpinions.toString());
		} else {
			Log.e(TAG, "mOpinions  is  null !");
		}
		// Order matters: setView dereferences the views that findView looks up.
		findView();
		setView();
	}

	private void findView() {
		View v = findViewById(R.id.opinion_detail_toolbarL);
		mBackImg = (ImageView) v.findViewById(R.id.toolbar_back_img);
		mTitleTv = (TextView) v.findViewById(R.id.toolbar_title_tv);
		mViewPager = (ViewPager) findViewById(R.id.fragment_opinion_detaitl_vp);
	}

	private void setView() {
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1.0f);
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		// The back arrow just finishes, returning to whichever screen opened this one.
		mBackImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTv.setText(R.string.opinion_detaile_title);
		// The adapter is attached only for a non-null, non-empty list, so getItem and getCount
		// never run against a null mOpinions; otherwise the pager stays empty with just the
		// toolbar shown.
		if (mOpinions != null && mOpinions.size() > 0) {
			mOpinonsPagerAdapter = new OpinonsPagerAdapter(
					getSupportFragmentManager());
			mViewPager.setAdapter(mOpinonsPagerAdapter);
			mViewPager.setCurrentItem(mIndext);
		}

	}

	/**
	 * Holds no list of its own: every call reads the enclosing activity's mOpinions, so that list
	 * must keep its size while the pager is attached.
	 */
	private class OpinonsPagerAdapter extends FragmentPagerAdapter {

		public OpinonsPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * Each page gets a fresh Bundle holding one Opinion under
		 * FragmentOpinionDetail.KEY_OPINION; for example, position 2 gets mOpinions.get(2).
		 */
		public Fragment getItem(int position) {
			Bundle b = new Bundle();
			b.putParcelable(FragmentOpinionDetail.KEY_OPINION, mOpinions.get(position));
			return FragmentOpinionDetail.newInstance(b);
		}

		public int getCount() {

			return mOpinions.size();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the push SDK sees this screen's resume and pause.
		JPushInterface.onResume(OpinionDetailActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(OpinionDetailActivity.this);
	}
}
