/*
 * Lets the user top up a student's school card through the UnionPay plugin. onCreate registers
 * this Activity as a listener on a OneCardMode and requests the user's students. That response
 * builds a StudentListAdapter for the picker dialog and shows the first student's number. The
 * radio buttons set money, and the pay button sends the student number and amount through
 * getStudentPayFeeTn; when Other is chosen, a dialog first asks for a typed amount. A FANGTANG
 * response starts the plugin with the stored tn. onActivityResult opens the bill screen on success
 * and resets the choice to 50.
 */
package com.hs.novasoft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.adapter.StudentListAdapter;
import com.hs.novasoft.itemclass.Student;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.OneCardMode;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;

/**
 * 
 * 描述：学校充值界面，由银联支持
 * 
 */
public class ChinaUnionpayActivity extends Activity implements BusinessResponse, OnClickListener {

    private ImageView mBackImg;
    private Button mBtnBill;
    private TextView mTitleTv;

    private TextView mStuNoTv;
    private ImageView mSelectStuImg;
    private RadioButton mRbtn50;
    private RadioButton mRbtn100;
    private RadioButton mRbtn200;
    private RadioButton mRbtn300;
    private RadioButton mRbtn500;
    private RadioButton mRbtn1000;
    private RadioButton mRbtnOther;
    private Button mCurPayBtn;

    /**
     * Built on the first successful student-list response. Until then it is null, and tapping the
     * student picker does nothing.
     */
    private StudentListAdapter listAdapter;
    /**
     * Amount to charge. 50 matches the button shown as the default choice, and -1 marks Other,
     * whose amount comes from the dialog.
     */
    private int money = 50; // 缺省值

    /**
     * Shared model for every request made here. OnMessageResponse reads the parsed results it
     * keeps in mStudentsMap, mStudents and mPayMap.
     */
    private OneCardMode mCardMode;

    /**
     * Created on the first Other payment and reused after that. It always wraps dialogView, so
     * mOtherCountEd keeps its watcher every time the dialog is shown.
     */
    private AlertDialog mOtherAlertDialog;
    private View dialogView;
    private EditText mOtherCountEd;
    /**
     * Inclusive bounds for a typed amount. Setting either one to -1 switches off the clamping in
     * the watcher.
     */
    private int MIN_MARK = 1;
    private int MAX_MARK = 5000;
    private String payhint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_china_unionpay);

        // The student list is requested before findView runs. The response handler writes to
        // mStuNoTv, so it depends on the response arriving after the views are found.
        mCardMode = new OneCardMode(this);
        mCardMode.addResponseListener(this);
        mCardMode.getMyStudentList();
        findView();
        setView();
        payhint = getResources().getString(R.string.schoolCardPay_pay_hint);
        /* 初始化DIALOG */
        initDialogLayout();
    }

    /**
     * Inflates the Other-amount layout once, with no parent, so the same view can be given to the
     * AlertDialog that onClick builds later.
     */
    private void initDialogLayout() {
        /* 初始化DIALOG */
        dialogView = LayoutInflater.from(ChinaUnionpayActivity.this).inflate(R.layout.hs_pay_other_layout, null);
        mOtherCountEd = (EditText) dialogView.findViewById(R.id.hs_pay_other_count_ed);
        mOtherCountEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps once the text has two or more digits, typed or pasted. For example, typing
                // the last digit of "6000" replaces the text with "5000". A lone digit is in range,
                // or a "0" that afterTextChanged clears. setText re-enters these callbacks, but the
                // clamped value is in range, so the second pass changes nothing.
                if (s.length() > 1 && MIN_MARK != -1 && MAX_MARK != -1) {
                    int i = Integer.parseInt(s.toString());
                    if (i > MAX_MARK) {
                        mOtherCountEd.setText(String.valueOf(MAX_MARK));
                    } else if (i < MIN_MARK) {
                        mOtherCountEd.setText(String.valueOf(MIN_MARK));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Applies the same bounds to the text as it stood before an edit that starts after
                // the first character, for example just before a third digit is added to "12".
                if (start > 0 && MIN_MARK != -1 && MAX_MARK != -1) {
                    int i = Integer.parseInt(s.toString());
                    if (i > MAX_MARK) {
                        mOtherCountEd.setText(String.valueOf(MAX_MARK));
                    } else if (i < MIN_MARK) {
                        mOtherCountEd.setText(String.valueOf(MIN_MARK));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "0" is erased so an amount cannot begin with zero. Any other text gets
                // the cursor moved to its end, so typing continues after the last digit even when
                // a clamp has replaced the text.
                String editable = s.toString();
                if (editable.length() == 1 && editable.equals("0")) {
                    s.clear();
                } else {
                    Selection.setSelection(s, editable.length());
                }
            }
        });

    }

    /**
     * Looks up every view, reading the toolbar's views from inside its included layout. All seven
     * radio buttons and the pay button are routed to this Activity's onClick.
     */
    private void findView() {
        View toolbar = findViewById(R.id.hs_unionPay_toobarL);
        mBackImg = (ImageView) toolbar.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) toolbar.findViewById(R.id.toolbar_title_tv);
        mBtnBill = (Button) toolbar.findViewById(R.id.toolbar_right_btn);

        mStuNoTv = (TextView) findViewById(R.id.hs_unionPay_stuNo_tv);
        mSelectStuImg = (ImageView) findViewById(R.id.hs_unionPay_selector_stu_img);
        mRbtn50 = (RadioButton) findViewById(R.id.hs_pay_radio050);
        mRbtn100 = (RadioButton) findViewById(R.id.hs_pay_radio100);
        mRbtn200 = (RadioButton) findViewById(R.id.hs_pay_radio200);
        mRbtn300 = (RadioButton) findViewById(R.id.hs_pay_radio300);
        mRbtn500 = (RadioButton) findViewById(R.id.hs_pay_radio500);
        mRbtn1000 = (RadioButton) findViewById(R.id.hs_pay_radio1000);
        mRbtnOther = (RadioButton) findViewById(R.id.hs_pay_radio_other);
        mCurPayBtn = (Button) findViewById(R.id.hs_unionPay_currentpay_btn);

        mRbtn50.setOnClickListener(this);
        mRbtn100.setOnClickListener(this);
        mRbtn200.setOnClickListener(this);
        mRbtn300.setOnClickListener(this);
        mRbtn500.setOnClickListener(this);
        mRbtn1000.setOnClickListener(this);
        mRbtnOther.setOnClickListener(this);

        mCurPayBtn.setOnClickListener(this);
    }

    /**
     * Wires the toolbar and the picker. The bill button opens Act on the bill screen, the back
     * image finishes this Activity, and the student icon opens a single-choice list of students.
     */
    private void setView() {

        mBackImg.setVisibility(View.VISIBLE);
        mBtnBill.setVisibility(View.VISIBLE);
        mBtnBill.setText("账单");
        mBtnBill.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_UNIONPAY_BILL);
                Act.launch(ChinaUnionpayActivity.this, data);
            }
        });

        DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(this) {

            @Override
            public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1f);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChinaUnionpayActivity.this.finish();
            }
        });
        mSelectStuImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 弹出对话框
                if (listAdapter != null) {
                    // The first row is always shown as checked, whichever student mStuNoTv holds.
                    // Picking a row dismisses the dialog and copies that student's number, but
                    // only when the number is not empty.
                    AlertDialog.Builder ad = new AlertDialog.Builder(ChinaUnionpayActivity.this)
                            .setTitle("请选择学生").setSingleChoiceItems(listAdapter, 0,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Student student = (Student) listAdapter.getItem(which);
                                            if (student != null) {
                                                Toast.makeText(ChinaUnionpayActivity.this,
                                                        "你选中了学生：" + student.getStudentName(),
                                                        Toast.LENGTH_SHORT).show();
                                                if (!TextUtils.isEmpty(student.getStudentNo())) {
                                                    mStuNoTv.setText(student.getStudentNo());
                                                }
                                            }
                                        }
                                    });
                    Dialog dialog = ad.create();
                    dialog.show();
                }
            }
        });
        mTitleTv.setText(getResources().getString(R.string.schoolCardPay));
    }

    /**
     * Dispatches on the URL suffix of each OneCardMode response. For FANGTANG, the tn stored in
     * mPayMap is handed to the UnionPay plugin, and onActivityResult reads the outcome. PAY_BILL
     * responses are ignored, and any State other than "1" in the student-list reply changes
     * nothing.
     */
    @Override
    public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(InterFaceUtils.FANGTANG)) {
            // 调用控件
            UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null,
                    mCardMode.mPayMap.get("tn"), "00");
        } else if (url.endsWith(InterFaceUtils.PAY_BILL)) {
        } else if (url.endsWith(InterFaceUtils.GET_MYSTUDENT_LIST)) {
            // The adapter holds the same mStudents list, so notifyDataSetChanged shows the
            // refreshed data. The first student, if there is one, becomes the default payee.
            if ("1".equals(mCardMode.mStudentsMap.get("State"))) {
                if (listAdapter == null) {
                    listAdapter = new StudentListAdapter(this, mCardMode.mStudents);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
                // With an empty list, mStuNoTv keeps its old text and the picker has no rows to
                // choose from.
                Student student = mCardMode.mStudents.isEmpty() ? null : mCardMode.mStudents.get(0);
                if (student != null && !TextUtils.isEmpty(student.getStudentNo())) {
                    mStuNoTv.setText(student.getStudentNo());
                }
            }
        }
    }

    /**
     * A null data means there is nothing to read. Otherwise pay_result is compared without regard
     * to case, and only "success" does anything: it opens the bill screen with the alpha_in and
     * right_out transition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        String payResult = data.getExtras().getString("pay_result");
        if (payResult.equalsIgnoreCase("success")) {
            Bundle datas = new Bundle();
            datas.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_UNIONPAY_BILL);
            Act.launch(ChinaUnionpayActivity.this, datas);
            overridePendingTransition(R.anim.alpha_in, R.anim.right_out);
        } else if (payResult.equalsIgnoreCase("fail")) {

        } else if (payResult.equalsIgnoreCase("cancel")) {

        }
        // Every non-null result, whether success, failure or cancel, puts the form back on the 50
        // choice.
        money = 50;
        mRbtn50.setChecked(true);
        mRbtn100.setChecked(false);
        mRbtn200.setChecked(false);
        mRbtn300.setChecked(false);
        mRbtn500.setChecked(false);
        mRbtn1000.setChecked(false);
        mRbtnOther.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Each radio case sets money and checks only its own button, so the seven buttons act as
        // one group by hand. For example, tapping hs_pay_radio300 leaves money at 300 with only
        // mRbtn300 checked.
        switch (v.getId()) {
        case R.id.hs_pay_radio050:
            money = 50;
            mRbtn50.setChecked(true);
            mRbtn100.setChecked(false);
            mRbtn200.setChecked(false);
            mRbtn300.setChecked(false);
            mRbtn500.setChecked(false);
            mRbtn1000.setChecked(false);
            mRbtnOther.setChecked(false);
            break;
        case R.id.hs_pay_radio100:
            money = 100;
            mRbtn50.setChecked(false);
            mRbtn100.setChecked(true);
            mRbtn200.setChecked(false);
            mRbtn300.setChecked(false);
            mRbtn500.setChecked(false);
            mRbtn1000.setChecked(false);
            mRbtnOther.setChecked(false);
            break;
        case R.id.hs_pay_radio200:
            money = 200;
            mRbtn50.setChecked(false);
            mRbtn100.setChecked(false);
            mRbtn200.setChecked(true);
            mRbtn300.setChecked(false);
            mRbtn500.setChecked(false);
            mRbtn1000.setChecked(false);
            mRbtnOther.setChecked(false);
            break;
        case R.id.hs_pay_radio300:
            money = 300;
            mRbtn50.setChecked(false);
            mRbtn100.setChecked(false);
            mRbtn200.setChecked(false);
            mRbtn300.setChecked(true);
            mRbtn500.setChecked(false);
            mRbtn1000.setChecked(false);
            mRbtnOther.setChecked(false);
            break;
        case R.id.hs_pay_radio500:
            money = 500;
            mRbtn50.setChecked(false);
            mRbtn100.setChecked(false);
            mRbtn200.setChecked(false);
            mRbtn300.setChecked(false);
            mRbtn500.setChecked(true);
            mRbtn1000.setChecked(false);
            mRbtnOther.setChecked(false);
            break;
        case R.id.hs_pay_radio1000:
            money = 1000;
            mRbtn50.setChecked(false);
            mRbtn100.setChecked(false);
            mRbtn200.setChecked(false);
            mRbtn300.setChecked(false);
            mRbtn500.setChecked(false);
            mRbtn1000.setChecked(true);
            mRbtnOther.setChecked(false);
            break;
        case R.id.hs_pay_radio_other:
            money = -1;
            mRbtn50.setChecked(false);
            mRbtn100.setChecked(false);
            mRbtn200.setChecked(false);
            mRbtn300.setChecked(false);
            mRbtn500.setChecked(false);
            mRbtn1000.setChecked(false);
            mRbtnOther.setChecked(true);
            break;
        case R.id.hs_unionPay_currentpay_btn:
            if (money == -1) { // 选择了“其他”，弹出ALERTDialog
                // Cleared on every opening, so an amount typed the last time does not show again.
                mOtherCountEd.setText("");
                if (mOtherAlertDialog == null) {
                    mOtherAlertDialog = new AlertDialog.Builder(this)
                            .setTitle("充值金额")
                            .setView(dialogView)
                            .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String countStr = mOtherCountEd.getText().toString().trim();
                                    // An empty entry is refused with a toast before any parsing
                                    // happens.
                                    if (TextUtils.isEmpty(countStr)) {
                                        Toast.makeText(ChinaUnionpayActivity.this, "充值金额不低于1元",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        String StuNo = mStuNoTv.getText().toString().trim();
                                        // The typed amount replaces the -1 in money. A later pay
                                        // tap with Other still checked therefore sends this same
                                        // amount straight away, without reopening the dialog.
                                        money = Integer.parseInt(countStr);
                                        if (TextUtils.isEmpty(StuNo)) {
                                            Toast.makeText(ChinaUnionpayActivity.this, "请选择要充值的学生",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Log.e("ChinaUnionPay.class", "StuNo.:" + StuNo
                                                    + "\nmoney" + money);
                                            // The amount is sent as a decimal string. The FANGTANG
                                            // response to it is handled in OnMessageResponse.
                                            mCardMode.getStudentPayFeeTn(StuNo,
                                                    String.valueOf(money));
                                        }
                                    }

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }
                mOtherAlertDialog.show();
            } else {
                // Preset path: the shown student number is sent without trimming, and an empty
                // number only shows a toast.
                String StuNo = mStuNoTv.getText().toString();
                if (TextUtils.isEmpty(StuNo)) {
                    Toast.makeText(ChinaUnionpayActivity.this, "请选择要充值的学生", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Log.e("ChinaUnionPay.class", "StuNo.:" + StuNo + "\nmoney" + money);
                    mCardMode.getStudentPayFeeTn(StuNo, String.valueOf(money));
                }
            }
            break;
        default:
            // Any other view clears all seven buttons but leaves money unchanged.
            mRbtn50.setChecked(false);
            mRbtn100.setChecked(false);
            mRbtn200.setChecked(false);
            mRbtn300.setChecked(false);
            mRbtn500.setChecked(false);
            mRbtn1000.setChecked(false);
            mRbtnOther.setChecked(false);
            break;
        }
    }

}
