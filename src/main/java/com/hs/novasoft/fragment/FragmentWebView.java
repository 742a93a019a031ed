/*
 * Shows a web page whose address comes from the server, for either a student's balance or an area
 * page. onCreate reads the source tag and asks YangChengTongMode for the matching address; the
 * balance request also sends a student number. OnMessageResponse takes the "Url" entry from the
 * matching map and loads it into the WebView. The WebViewClient shows a loading dialog while each
 * page loads, and setView picks the title from the same tag.
 */
package com.hs.novasoft.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.YangChengTongMode;
import com.hs.novasoft.rongyun.demo.LoadingDialog;

import org.json.JSONException;

/**
 * 用于查询余额和区域
 */
public class FragmentWebView extends BaseFragment implements BusinessResponse {

    /**
     * Holds FragmentStudents.YANGCHENGTONG_YUE or YANGCHENGTONG_AREA, set when FragmentStudents
     * launches this screen.
     */
    public static final String KEY_SOURCE = "source";
    public static final String KEY_STU_NO = "studengNo";
    private static final String TAG = FragmentWebView.class.getSimpleName();
    private WebView mWebView;
    private LoadingDialog mDialog;
    private ImageView mBackImg;
    private TextView mTitleTv;      // Toolbar 标题

    private YangChengTongMode mYCTongMode;
    /**
     * Any value other than the two YANGCHENGTONG tags sends no request and sets no title, so the
     * page stays blank.
     */
    private int mTag;

    public static FragmentWebView newInstance(Bundle bundle) {
        FragmentWebView f = new FragmentWebView();
        f.setArguments(bundle);
        return f;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mYCTongMode = new YangChengTongMode(mContext);
        mYCTongMode.addResponseListener(this);

        Bundle args = getArguments();
        mTag = args.getInt(KEY_SOURCE);
        Log.e(TAG, "KEY_SOURCE==" + mTag);

        switch (mTag) {
            case FragmentStudents.YANGCHENGTONG_YUE:
                // Only the balance query needs the student number passed in the arguments.
                String stuNo = args.getString(KEY_STU_NO);
                Log.e(TAG, stuNo);
                mYCTongMode.getYangChengTongYuE(SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext), stuNo);
                break;
            case FragmentStudents.YANGCHENGTONG_AREA:
                mYCTongMode.getYangChengTongArea(SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
            default:
                break;
        }
    }

    @Override protected int getLayoutID() {
        return R.layout.fragment_webview;
    }

    @Override protected void findView(View rootView) {
        View toolbarL = rootView.findViewById(R.id.fragment_webview_toolbarL);//Tool_Bar布局
        mBackImg = (ImageView) toolbarL.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) toolbarL.findViewById(R.id.toolbar_title_tv);
        mWebView = (WebView) rootView.findViewById(R.id.fragment_webview_web);
        // Made here so that the WebViewClient callbacks in setView can show it and dismiss it.
        mDialog = new LoadingDialog(getActivity());
        mDialog.setText(R.string.isuploading);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void setView() {
        DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()){
            @Override public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setVisibility(View.VISIBLE);
        mBackImg.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                getActivity().finish();
            }
        });

        Resources rs = mContext.getResources();
        switch (mTag) {
            case FragmentStudents.YANGCHENGTONG_YUE:
                mTitleTv.setText(rs.getString(R.string.oc_yangchengtong_yue));
                break;
            case FragmentStudents.YANGCHENGTONG_AREA:
                mTitleTv.setText(rs.getString(R.string.oc_yangchengtong_quyu));
                break;
            default:
                break;
        }

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is turned on for the pages loaded from the server's addresses.
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps every link inside this WebView instead of handing
            // it to another app.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//在当前WebView中加载
                return true;
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at the start of every page load, including links followed inside the view.
                mDialog.show();
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismissed only when showing, so a finish without a matching start does not call
                // dismiss on a closed dialog.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
        // The response is matched by URL suffix, and the address is read from the map the mode
        // filled for that request.
        if (url.endsWith(InterFaceUtils.YANGCHENGTONG_YUE)) {
            String webUrl = mYCTongMode.mYueMap.get("Url");
            mWebView.loadUrl(webUrl);

        } else if (url.endsWith(InterFaceUtils.YANGCHENGTONG_AREA)) {
            String webUrl = mYCTongMode.mAreaMap.get("Url");
            mWebView.loadUrl(webUrl);
        }
    }
}
