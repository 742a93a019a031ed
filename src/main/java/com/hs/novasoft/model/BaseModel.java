/*
 * Base for models that own an AQuery bound to the given context and pass each request's result to
 * registered BusinessResponse listeners. Subclasses call OnMessageResponse when a reply has been
 * handled. Listeners are added without duplicates and removed when their screen goes away.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.util.Log;

import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 所有Mode的基类：持有AQuery，请求结果通过BusinessResponse分发给监听者
 */
public class BaseModel {

	private static final String TAG = BaseModel.class.getSimpleName();

	protected Context mContext;
	protected AQuery mAQuery;

	/** 结果监听者列表 */
	private ArrayList<BusinessResponse> mResponseListeners = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		mAQuery = new AQuery(context);
	}

	/**
	 * 添加结果监听，同一监听只添加一次
	 * @param listener
	 */
	public void addResponseListener(BusinessResponse listener) {
		// Null is ignored, and contains() keeps a listener registered at most once, so it is never
		// handed the same result twice.
		if (listener != null && !mResponseListeners.contains(listener)) {
			mResponseListeners.add(listener);
		}
	}

	/**
	 * 移除结果监听，界面销毁时调用，之后的结果不再交给它
	 * @param listener
	 */
	public void removeResponseListener(BusinessResponse listener) {
		mResponseListeners.remove(listener);
	}

	/**
	 * 把请求结果交给每一个监听者
	 * @param url    请求地址
	 * @param json   返回内容
	 * @param status 请求状态
	 */
	public void OnMessageResponse(String url, String json, AjaxStatus status) {
		// 拷贝一份，监听者在回调中增删监听也不影响本次分发
		ArrayList<BusinessResponse> listeners = new ArrayList<BusinessResponse>(mResponseListeners);
		// A JSONException from one listener is logged and the loop goes on, so later listeners
		// still get the result.
		for (BusinessResponse listener : listeners) {
			try {
				listener.OnMessageResponse(url, json, status);
			} catch (JSONException e) {
				Log.e(TAG, "OnMessageResponse JSON error: " + url, e);
			}
		}
	}
}
