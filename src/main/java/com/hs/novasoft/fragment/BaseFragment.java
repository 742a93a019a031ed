/*
 * Base fragment that inflates the subclass's layout, then calls findView with the root and
 * setView, in that order, every time the view is created. mContext is set on attach, so subclasses
 * can use it from onCreate on.
 */
package com.hs.novasoft.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：加载布局 -> findView -> setView
 */
public abstract class BaseFragment extends Fragment {

	/** 宿主Activity，onAttach时赋值，子类在onCreate中即可使用 */
	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		// 先赋值再调用super，子类重写的onAttach(Activity)中已可使用mContext
		mContext = context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(getLayoutID(), container, false);
		findView(rootView);
		setView();
		return rootView;
	}

	/**
	 * @return 布局资源id
	 */
	protected abstract int getLayoutID();

	/**
	 * 查找控件
	 * @param rootView 布局根视图
	 */
	protected abstract void findView(View rootView);

	/**
	 * 设置控件内容和监听
	 */
	protected abstract void setView();
}
