/*
 * Shows a received JPush notification. onCreate inflates the layout and calls findAndsetVeiw to
 * bind the views and wire the back button. It then fills the title, alert text and extras from the
 * launching intent's extras bundle. An empty title or alert falls back to a string resource, and
 * the extras view appears only when the extra payload is a non-empty JSON object.
 */
package com.hs.novasoft.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushActivity extends Activity {

	private TextView mTitleTv, mContentTv, mExtrasTv;
	private TextView mToolBarTitleTv;
	private ImageView mBackImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush);
		Log.e("JPushActivity", "JPushActivity");
		// Must follow setContentView, because it looks up views in the inflated layout and assigns
		// the fields used below.
		findAndsetVeiw();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			// With no extras bundle nothing below runs, so the three views keep the text their
			// layout gives them.
			if (bundle != null) {
				String title = bundle
						.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				String content = bundle
						.getString(JPushInterface.EXTRA_ALERT);
				String extra = bundle
						.getString(JPushInterface.EXTRA_EXTRA);
				if(TextUtils.isEmpty(title)){
					mTitleTv.setText(getResources().getString(R.string.jpush_title_null));
				} else {
					mTitleTv.setText(title);
				}
				if(TextUtils.isEmpty(content)){
					mContentTv.setText(getResources().getString(R.string.jpush_content_null));
				} else {
					mContentTv.setText(content);
				}
				// Example: an extra of ' {"k":1} ' is trimmed, parses as a one-key object and is
				// shown as {"k":1}, while '{}' parses but is empty, so the view is hidden.
				if(extra != null && !TextUtils.isEmpty(extra.trim())){
					try {
						JSONObject extraJson = new JSONObject(extra.trim());
						if(extraJson!= null && extraJson.length() > 0){
							mExtrasTv.setVisibility(View.VISIBLE);
							mExtrasTv.setText(extra.trim());
						} else {
							mExtrasTv.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						// Text that is not a JSON object ends here, and the extras view keeps its
						// layout visibility.
						e.printStackTrace();
					}
				} else {
					mExtrasTv.setVisibility(View.GONE);
				}
			}
		} else {
			mTitleTv.setText(getResources().getString(R.string.jpush_title_null));
			mContentTv.setText(getResources().getString(R.string.jpush_content_null));
			mExtrasTv.setVisibility(View.GONE);
		}

	}

	public void findAndsetVeiw() {
		View toolbarL = findViewById(R.id.jpush_activity_toolbar_l);
		mBackImg = (ImageView) toolbarL.findViewById(R.id.toolbar_back_img);
		mToolBarTitleTv = (TextView) toolbarL.findViewById(R.id.toolbar_title_tv);
		mToolBarTitleTv.setText(getResources().getString(R.string.jpush_title_null));

		mTitleTv = (TextView) findViewById(R.id.jpush_activity_title);
		mContentTv = (TextView) findViewById(R.id.jpush_activity_content);
		mExtrasTv = (TextView) findViewById(R.id.jpush_activity_extras);

		// The drawable is set to progress 1.0 with right-to-left layout forced, and it becomes the
		// back button icon; tapping it finishes the activity.
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(
				JPushActivity.this) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1.0f);

		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
