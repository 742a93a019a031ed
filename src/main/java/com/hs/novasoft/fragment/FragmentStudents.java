/*
 * Loads the signed-in user's students and sends a tapped student to the screen chosen by a tag
 * passed in the arguments. onCreate both requests the list from BooksMode and reads the tag.
 * OnMessageResponse binds an adapter to the mode's mStudents, and the item click reads the same
 * list by position. The public int constants are the tag values that callers pass and that later
 * screens read back. FANGTANG opens card top-up if the student's school supports it, the two
 * YANGCHENGTONG tags open FragmentWebView, and every other tag opens FragmentContent.
 */
package com.hs.novasoft.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Act;
import com.hs.novasoft.ChinaUnionpayActivity;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.adapter.BooksLvStudentAdapter;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.Student;
import com.hs.novasoft.model.BooksMode;
import com.hs.novasoft.model.BusinessResponse;

import org.json.JSONException;

/**
 * 学生列表界面
 */
public class FragmentStudents extends BaseFragment implements BusinessResponse {

    /**
     * The argument key for the tag; its value should be one of the constants below.
     */
    public static final String TAG_KEY = "item";
    public static final int KAIQIN = 11;
    public static final int JIUCAN = 21;
    public static final int XIAOFEI = 31;
    public static final int TUSHU = 41;
    public static final int FANGTANG = 42;
    public static final int FANGTANG_RECORDS = 43;
    public static final int YANGCHENGTONG_YUE = 51;
    public static final int YANGCHENGTONG_AREA = 61;

    private ImageView mBackImg;
    private TextView mTitleTv;      // Toolbar 标题

    /**
     * Replaced in onCreate. Bundle.getInt gives 0 when the key is missing, which falls to the
     * default branch on click.
     */
    private int mTag = -1;

    private ListView mListView;
    private TextView mEmptyTv;
    //适配器
    private BooksLvStudentAdapter mStuAdapter;
    //获取学生列表
    private BooksMode mBooksMode;

    private String mStuNo;

    private Toast mToast;

    /**
     * The bundle must hold TAG_KEY, because onCreate reads getArguments() without a null check.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment f = new FragmentStudents();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBooksMode = new BooksMode(mContext);
        mBooksMode.addResponseListener(this);
        // Sent before the view exists; the list reaches the screen only through OnMessageResponse.
        mBooksMode.getMyStudentList(SharedPreferencesUtils.getUserId(getActivity()),
                SharedPreferencesUtils.getMobliePhoneNum(getActivity()),
                SharedPreferencesUtils.getPassword(getActivity()));
        Bundle args = getArguments();
        mTag = args.getInt(TAG_KEY);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_stu_lv;
    }

    @Override
    protected void findView(View rootView) {
        View titleBarL = rootView.findViewById(R.id.fragment_stu_toolbarL);//Tool_Bar布局
        mBackImg = (ImageView) titleBarL.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) titleBarL.findViewById(R.id.toolbar_title_tv);
        mListView = (ListView) rootView.findViewById(R.id.fragment_student_listview);
        mEmptyTv = (TextView) rootView.findViewById(R.id.fragment_student_listview_empty_tv);
        // The empty text shows until an adapter with items is set, including while the request is
        // pending.
        mListView.setEmptyView(mEmptyTv);
    }

    @Override
    protected void setView() {
        DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
            @Override public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setVisibility(View.VISIBLE);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().finish();
            }
        });

        mTitleTv.setText(getResources().getString(R.string.tab_books));//TOOLBAR

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mBooksMode.mStudents directly, the same list the adapter
                // was built from, so rows and students line up.
                Student student = mBooksMode.mStudents.get(position);
                Bundle bundle = new Bundle();
                switch (mTag) {
                    case FANGTANG:
                        // Only the value 1 allows top-up; the top-up screen gets only the student
                        // number.
                        if (student.getIsCanFanTangChongZhi() == 1) {//1代表该学生是否学校是支持校园卡充值的
                            Intent intent = new Intent(getActivity(), ChinaUnionpayActivity.class);
                            intent.putExtra("StudentNo", student.getStudentNo());
                            startActivity(intent);
                        } else {
                            // One Toast is kept and reused, so repeated taps re-show it instead of
                            // queuing new ones.
                            if (mToast == null) {
                                mToast = Toast.makeText(mContext, "该学校暂不支持校园卡充值", Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                        }
                        break;
                    case YANGCHENGTONG_YUE:
                    case YANGCHENGTONG_AREA:
                        // Both web tags share this path. FragmentWebView reads the tag back from
                        // KEY_SOURCE to choose which address to fetch and which title to show.
                        bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_WEBVIEW);
                        bundle.putInt(FragmentWebView.KEY_SOURCE, mTag);
                        bundle.putString(FragmentWebView.KEY_STU_NO,student.getStudentNo());
                        Act.launch(getActivity(), bundle);
                        break;
                    default:
                        // Every other tag, for example KAIQIN (11), opens FragmentContent with the
                        // student's name, number and the tag.
                        bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_CONTENT);
                        bundle.putString(FragmentContent.KEY_STUDENT_NAME, student.getStudentName());
                        bundle.putString(FragmentContent.KEY_STUDENT_NO, student.getStudentNo()); //传学生NO/名字到各Fragment中
                        bundle.putInt(FragmentContent.KEY_SOURE, mTag);
                        Act.launch(getActivity(), bundle);
                        break;
                }
            }
        });
    }


    //获取学生列表
    @Override
    public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(InterFaceUtils.GET_MYSTUDENT_LIST)) {
            // The first response builds the adapter over mBooksMode.mStudents. Later ones only
            // call notifyDataSetChanged, which depends on that list having been refreshed in
            // place.
            if (null == mStuAdapter) {
                mStuAdapter = new BooksLvStudentAdapter(mContext, mBooksMode.mStudents);
                mListView.setAdapter(mStuAdapter);
            } else {
                mStuAdapter.notifyDataSetChanged();
            }
        }
    }

}
