/*
 * Sends a user's id, mobile number, password and head-icon bitmap in one POST to the photo-update
 * endpoint through the inherited query helper. The response is only logged; nothing is returned or
 * stored.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;

import java.util.HashMap;
import java.util.Map;

public class UploadPhotoMode extends BaseModel {

	protected static final String TAG = UploadPhotoMode.class.getSimpleName();

	public UploadPhotoMode(Context context) {
		super(context);
	}

	public void uploadHeadIcon(String useId, String phone, String password, Bitmap bitmap) {
		final String url = InterFaceUtils.POST + InterFaceUtils.UPDATE_PHOTO;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", useId);
		params.put("UserMobile", phone);
		params.put("UserPassWord", password);
		params.put("UserTouXiang", bitmap);
		// The call is asynchronous, so uploadHeadIcon returns before the callback runs, and the
		// callback only writes the URL and raw response body to the error log.
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				Log.e(TAG, url + "\n" + object);
			}
		});
	}

}
