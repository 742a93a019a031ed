/*
 * Shows one student's card records for a chosen month in a pull-to-refresh list. The arguments fix
 * the source, student number and name once in onCreate, setView starts at the current month and
 * calls requestData, and the month picker calls it again. Every request goes through the one
 * OneCardMode instance, which answers through OnMessageResponse. That callback closes the loading
 * dialog and both indicators and binds or refreshes the adapter whose endpoint matched. Pull-down
 * repeats the current request, and pull-up moves the model to its next page and asks for more,
 * with the date-based requests reading the shared mDate.
 */
package com.hs.novasoft.fragment;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.adapter.OcJiuCanAdapter;
import com.hs.novasoft.adapter.OcKaoQinAdapter;
import com.hs.novasoft.adapter.OcLibraryAdapter;
import com.hs.novasoft.adapter.OcXiaoFeiAdapter;
import com.hs.novasoft.customView.PullToRefreshLayout;
import com.hs.novasoft.customView.PullableListView;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.OneCardMode;
import com.hs.novasoft.rongyun.demo.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * 一卡通__考勤;就餐.....等的具体内容显示
 * One screen for several card-log lists. The int under KEY_SOURE picks which list is
 * requested, titled and shown. The same fragment also drives pull-to-refresh and paging.
 */

public class FragmentContent extends BaseFragment implements BusinessResponse,
        PullToRefreshLayout.OnRefreshListener {
    /**
     * Log tag; only the attendance branch of OnMessageResponse writes with it.
     */
    private static final String TAG = FragmentContent.class.getSimpleName();
    /**
     * Argument keys read in onCreate: callers put the source as an int and the student number and
     * name as strings under these keys.
     */
    public static final String KEY_SOURE = "source";
    public static final String KEY_STUDENT_NO = "studengtNo";    //一卡通学号
    public static final String KEY_STUDENT_NAME = "NAME";    //一卡通学生姓名

    private ImageView mBackImg;
    private TextView mTitleTv;
    private View mDateLayout;
    private Button mDateBtn;
    private PullToRefreshLayout mRefreshLayout;
    private PullableListView mListView;

    /**
     * One adapter per list kind, each created on the first matching response and reused after
     * that, so the list view's adapter is set at most once per kind.
     */
    private OcKaoQinAdapter mOcKaoQinAdapter;
    private OcJiuCanAdapter mOcJiuCanAdapter;
    private OcXiaoFeiAdapter mOcXiaoFeiAdapter;
    private OcLibraryAdapter mOcLibraryAdapter;

    /**
     * Sends the requests, holds the fetched lists and the paging index; this fragment registers as
     * its listener in onCreate.
     */
    private OneCardMode mOneCardMode;

    /**
     * Read with a default of -1 when the key is absent.
     */
    private int mTagSource; //用于识别不同的业务内容
    /**
     * Sent with every request; an absent key gives "".
     */
    private String mStuNo;    //一卡通学号
    /**
     * Passed only to the attendance adapter.
     */
    private String mName; //学生姓名

    /**
     * Both formats keep only year and month. For a day in March of year Y, showFormat gives "Y-03" for
     * the button and requestFormat gives "Y03" for the request.
     */
    SimpleDateFormat showFormat = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat requestFormat = new SimpleDateFormat("yyyyMM");

    /**
     * Always the requestFormat form of the month shown on mDateBtn. Every date-based request and page load
     * reads it.
     */
    private String mDate; //作为oc网络请求参数
    /**
     * Created and shown in findView, before the first request; dismissed in OnMessageResponse and,
     * for the sources that send nothing, in requestData.
     */
    private LoadingDialog mDialog;

    public FragmentContent() {

    }

    /**
     * The bundle should carry the KEY_ values, since onCreate reads them back through
     * getArguments().
     */
    public static FragmentContent newInstance(Bundle bundle) {
        FragmentContent fragment = new FragmentContent();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here; newInstance passes its bundle through as the
        // arguments.
        Bundle bundle = getArguments();
        mTagSource = bundle.getInt(KEY_SOURE, -1);
        mStuNo = bundle.getString(KEY_STUDENT_NO, "");
        mName = bundle.getString(KEY_STUDENT_NAME, "");
        // The listener is added before any request goes out, so the first response already reaches
        // OnMessageResponse.
        mOneCardMode = new OneCardMode(mContext);
        mOneCardMode.addResponseListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_content;
    }

    @Override
    protected void findView(View rootView) {
        View toolBarL = rootView.findViewById(R.id.fragmentContent_toolbar_layout);
        mBackImg = (ImageView) toolBarL.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) toolBarL.findViewById(R.id.toolbar_title_tv);

        mDateLayout = rootView.findViewById(R.id.fragment_content_choice_date_layout);
        mDateBtn = (Button) rootView.findViewById(R.id.fragment_content_choice_date_btn);
        mRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.fragment_content_refresh_view);
        mListView = (PullableListView) rootView.findViewById(R.id.fragmentContent_lv);

        // A pull down calls onRefresh and a pull up calls onLoadMore on this fragment.
        mRefreshLayout.setOnRefreshListener(this);
        mDialog = new LoadingDialog(getActivity());
        mDialog.setText(R.string.isuploading);
        // Shown before setView sends the first request, so it covers the initial load; showing it
        // here is not tied to a request actually being sent.
        mDialog.show();
    }

    @Override
    protected void setView() {
        // The drawable is made to report right-to-left layout and set to full progress; the image
        // then serves as a back button that finishes the host activity.
        DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
            @Override
            public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1.0f);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setVisibility(View.VISIBLE);

        // Both fields come from the same Date and are set before requestData, which reads mDate
        // for the first request.
        Date date = new Date(System.currentTimeMillis());
        mDateBtn.setText(showFormat.format(date));
        mDate = requestFormat.format(date);
        requestData();
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // One Calendar is kept across all picker openings: it starts at now, and each pick writes
        // into it, so the next dialog opens on the last picked day.
        final Calendar c = Calendar.getInstance();
        mDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        //按钮显示年-月,请求参数用年月
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        // The day is stored too, but both formats drop it, so picking the 5th or
                        // the 28th of a month sends the same month.
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Date date = c.getTime();
                        mDateBtn.setText(showFormat.format(date));
                        mDate = requestFormat.format(date);
                        // Dismissing before showing keeps a single visible dialog when an earlier
                        // request has not answered yet.
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        mDialog.show();
                        requestData();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * 网络请求数据
     */
    public void requestData() {
        // Also sets the title, and it runs again on every month change. Sources 51 and 61 only set
        // the title and close the loading dialog; no request is sent for them.
        Resources rs = mContext.getResources();
        // A source that matches no case gets no title and sends nothing.
        switch (mTagSource) {
            case FragmentStudents.YANGCHENGTONG_YUE:
                mTitleTv.setText(rs.getString(R.string.oc_yangchengtong_yue));
                mDialog.dismiss();
                break;
            case FragmentStudents.XIAOFEI:
                mTitleTv.setText(rs.getString(R.string.oc_xiaofei));
                mOneCardMode.getStudentXiaoFeiInfo(mDate, mStuNo,
                        SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
            case FragmentStudents.YANGCHENGTONG_AREA:
                mTitleTv.setText(rs.getString(R.string.oc_yangchengtong_quyu));
                mDialog.dismiss();
                break;
            case FragmentStudents.JIUCAN:
                mTitleTv.setText(rs.getString(R.string.oc_jiucan));
                mOneCardMode.getStudentDinnerInfo(mDate, mStuNo,
                        SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
            case FragmentStudents.KAIQIN: //考勤
                mTitleTv.setText(rs.getString(R.string.oc_kaoqin));
                mOneCardMode.getStudentKaoQinInfo(mDate, mStuNo,
                        SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
            case FragmentStudents.TUSHU:
                mTitleTv.setText(rs.getString(R.string.oc_tushu));
                // The library list is not by month, so the month picker is hidden and mDate is not
                // sent.
                mDateLayout.setVisibility(View.GONE);
                mOneCardMode.getStudentLibraryInfo(mStuNo,
                        SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
        }
    }

    /**
     * Runs for every response from mOneCardMode, whatever AjaxStatus reports. The URL suffix alone
     * picks the branch, and a URL that matches none only closes the dialog and the indicators.
     */
    @Override
    public void OnMessageResponse(String url, String response, AjaxStatus status) throws JSONException {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Both indicators are closed because this one callback answers pull-down and pull-up
        // requests alike, and each is always reported as SUCCEED.
        mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        if (url.endsWith(InterFaceUtils.GET_STU_KAOQIN)) {
            Log.e(TAG, "--------------\nURL==" + url);
            // The adapter takes the model's mKaoQins list at the first response. Later responses
            // only notify, so new rows appear only if the model keeps filling that same list
            // object; the other three branches work the same way.
            if (mOcKaoQinAdapter == null) {
                mOcKaoQinAdapter = new OcKaoQinAdapter(mContext, mOneCardMode.mKaoQins, mName);
                mListView.setAdapter(mOcKaoQinAdapter);
            } else {
                mOcKaoQinAdapter.notifyDataSetChanged();
            }
        } else if (url.endsWith(InterFaceUtils.GET_STU_JIUCAN)) { //就餐
            if (mOcJiuCanAdapter == null) {
                mOcJiuCanAdapter = new OcJiuCanAdapter(mContext, mOneCardMode.mJiuCans);
                mListView.setAdapter(mOcJiuCanAdapter);
            } else {
                mOcJiuCanAdapter.notifyDataSetChanged();
            }
        } else if (url.endsWith(InterFaceUtils.GET_STU_XIAOFEI)) { //消费
            if (mOcXiaoFeiAdapter == null) {
                mOcXiaoFeiAdapter = new OcXiaoFeiAdapter(mContext, mOneCardMode.mXiaoFeis);
                mListView.setAdapter(mOcXiaoFeiAdapter);
            } else {
                mOcXiaoFeiAdapter.notifyDataSetChanged();
            }
        } else if (url.endsWith(InterFaceUtils.GET_STU_LIBRARY)) {
            if (mOcLibraryAdapter == null) {
                mOcLibraryAdapter = new OcLibraryAdapter(mContext, mOneCardMode.mLibraryS);
                mListView.setAdapter(mOcLibraryAdapter);
            } else {
                mOcLibraryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Unlike requestData this leaves the title alone, and sources 51 and 61 send nothing:
        // their refresh indicator is closed at once.
        switch (mTagSource) {
            case FragmentStudents.YANGCHENGTONG_YUE:
            case FragmentStudents.YANGCHENGTONG_AREA:
                mRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                break;
            case FragmentStudents.KAIQIN: //考勤
                mOneCardMode.getStudentKaoQinInfo(mDate, mStuNo,
                        SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
            case FragmentStudents.JIUCAN:
                mOneCardMode.getStudentDinnerInfo(mDate, mStuNo,
                        SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
            case FragmentStudents.XIAOFEI:
                mOneCardMode.getStudentXiaoFeiInfo(mDate, mStuNo,
                        SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
            case FragmentStudents.TUSHU:
                mDateLayout.setVisibility(View.GONE);
                mOneCardMode.getStudentLibraryInfo(mStuNo,
                        SharedPreferencesUtils.getUserId(mContext),
                        SharedPreferencesUtils.getMobliePhoneNum(mContext),
                        SharedPreferencesUtils.getPassword(mContext));
                break;
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // On the last page nothing is sent and only the load-more indicator is closed.
        if (mOneCardMode.isLastPageIndex()) {
            mRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        } else {
            // The model's page index is moved on before any of the getMore requests below is
            // issued.
            mOneCardMode.nextPageIndex();
            switch (mTagSource) {
                case FragmentStudents.KAIQIN: //考勤
                    mOneCardMode.getMoreStudentKaoQinInfo(mDate, mStuNo,
                            SharedPreferencesUtils.getUserId(mContext),
                            SharedPreferencesUtils.getMobliePhoneNum(mContext),
                            SharedPreferencesUtils.getPassword(mContext));
                    break;
                case FragmentStudents.JIUCAN:
                    mOneCardMode.getMoreStudentDinnerInfo(mDate, mStuNo,
                            SharedPreferencesUtils.getUserId(mContext),
                            SharedPreferencesUtils.getMobliePhoneNum(mContext),
                            SharedPreferencesUtils.getPassword(mContext));
                    break;
                case FragmentStudents.XIAOFEI:
                    mOneCardMode.getMoreStudentXiaoFeiInfo(mDate, mStuNo,
                            SharedPreferencesUtils.getUserId(mContext),
                            SharedPreferencesUtils.getMobliePhoneNum(mContext),
                            SharedPreferencesUtils.getPassword(mContext));
                    break;
                case FragmentStudents.TUSHU:
                    // As in requestData, the library source hides the month picker and sends no
                    // date.
                    mDateLayout.setVisibility(View.GONE);
                    mOneCardMode.getMoreStudentLibraryInfo(mStuNo,
                            SharedPreferencesUtils.getUserId(mContext),
                            SharedPreferencesUtils.getMobliePhoneNum(mContext),
                            SharedPreferencesUtils.getPassword(mContext));
                    break;
            }
        }
    }
}
