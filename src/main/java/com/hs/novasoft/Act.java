/*
 * Hosts one screen chosen by an integer code. launch puts the caller's Bundle into the Intent.
 * onCreate reads the KEY_FRAGMENT value from those extras, and switchFragment builds the matching
 * fragment, handing the same Bundle to most factories, and places it in fragment_container. The
 * Activity also implements the opinion-add callback by moving the tab host to its second tab, and
 * it reports resume and pause to JPush.
 */
package com.hs.novasoft;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.hs.novasoft.fragment.FragmentAbout;
import com.hs.novasoft.fragment.FragmentBill;
import com.hs.novasoft.fragment.FragmentContent;
import com.hs.novasoft.fragment.FragmentGetBackPassword;
import com.hs.novasoft.fragment.FragmentLeaveAuditTeacher;
import com.hs.novasoft.fragment.FragmentLeaveDetail;
import com.hs.novasoft.fragment.FragmentNotifyMsg;
import com.hs.novasoft.fragment.FragmentOpinion;
import com.hs.novasoft.fragment.FragmentOpinionAdd;
import com.hs.novasoft.fragment.FragmentResetPasd;
import com.hs.novasoft.fragment.FragmentSendGroupMsg;
import com.hs.novasoft.fragment.FragmentStuAskForLeave;
import com.hs.novasoft.fragment.FragmentStuLeaveCommint;
import com.hs.novasoft.fragment.FragmentStudents;
import com.hs.novasoft.fragment.FragmentWebView;

/**
 * Android lint flags a beginTransaction that is not committed in the same method. Here the
 * transaction is opened in onCreate and committed in switchFragment, which is what this
 * suppression covers.
 */
@SuppressLint("CommitTransaction")
public class Act extends FragmentActivity implements FragmentOpinionAdd.OpinionAddCallBack {

    /**
     * Extras key read in onCreate. Its int value should be one of the FRAGMENT_ codes below; any
     * other value, or a missing key, ends in a blank Fragment.
     */
    public static final String KEY_FRAGMENT = "fragment";

    /**
     * Screen codes matched in switchFragment. Each must stay distinct, because a switch cannot
     * compile with two equal case labels.
     */
    public static final int FRAGMENT_RESET_PASSWORD = 30;
    public static final int FRAGMENT_GETBACKPASSWORD = 40;
    public static final int FRAGMENT_OPINION = 50;
    public static final int FRAGMENT_STUDENTS = 60;
    public static final int FRAGMENT_CONTENT = 70;
    public static final int FRAGMENT_WEBVIEW = 80;
    public static final int FRAGMENT_ABOUT = 90;
    public static final int FRAGMENT_SENDGROUPMSG = 100;
    public static final int FRAGMENT_NOFITY_LIST = 110;
    public static final int FRAGMENT_UNIONPAY_BILL = 120;
    public static final int FRAGMENT_STU_ASK_LEAVE = 130;
    public static final int FRAGMENT_LEAVE = 140;
    public static final int FRAGMENT_LEAVE_DETAIL = 150;
    public static final int FRAGMENT_LEAVE_AUDIT = 160;

    /**
     * Begun in onCreate and committed in switchFragment. A transaction can be committed only once,
     * so switchFragment must not run twice on the same mFt; here only onCreate calls it.
     */
    private FragmentTransaction mFt;
    /**
     * -1 stands for no code supplied, which the switch sends to its default branch.
     */
    private int mTag = -1;
    /**
     * Intent extras kept so switchFragment can pass them on to the fragment factories.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        initSystemBarTint();
        // Extras are used without a null check, so every start of this Activity has to carry
        // extras; launch always attaches the given Bundle.
        bundle = getIntent().getExtras();
        mTag = bundle.getInt(KEY_FRAGMENT, -1);
        Log.i("Act", mTag + "");
        mFt = this.getSupportFragmentManager().beginTransaction();
        switchFragment(mTag);
    }

    private void initSystemBarTint() {
    }

    /**
     * A caller picks the screen by putting a FRAGMENT_ code under KEY_FRAGMENT in bundle. For
     * example, ChinaUnionpayActivity passes FRAGMENT_UNIONPAY_BILL to open the bill list.
     */
    public static void launch(Context c, Bundle bundle) {
        Intent intent = new Intent(c, Act.class);
        intent.putExtras(bundle);
        c.startActivity(intent);
    }

    private void switchFragment(int mTag) {
        Fragment frag;
        switch (mTag) {
        case FRAGMENT_RESET_PASSWORD:
            frag = FragmentResetPasd.newInstance(bundle);
            break;
        case FRAGMENT_GETBACKPASSWORD:
            frag = FragmentGetBackPassword.newInstance(bundle);
            break;
        case FRAGMENT_OPINION:
            frag = FragmentOpinion.newInstance(bundle);
            break;
        case FRAGMENT_STUDENTS:
            frag = FragmentStudents.newInstance(bundle);
            break;
        case FRAGMENT_CONTENT:
            frag = FragmentContent.newInstance(bundle);
            break;
        case FRAGMENT_WEBVIEW:
            frag = FragmentWebView.newInstance(bundle);
            break;
        case FRAGMENT_ABOUT:
            frag = FragmentAbout.newInstance(bundle);
            break;
        case FRAGMENT_SENDGROUPMSG:
            frag = FragmentSendGroupMsg.newInstance(bundle);
            break;
        case FRAGMENT_NOFITY_LIST:
            frag = FragmentNotifyMsg.newInstance(bundle);
            break;
        case FRAGMENT_UNIONPAY_BILL:
            frag = FragmentBill.newInstance(bundle);
            break;
        case FRAGMENT_STU_ASK_LEAVE:
            frag = FragmentStuAskForLeave.newInstance(bundle);
            break;
        case FRAGMENT_LEAVE:
            // Built with its no-argument constructor, so this screen gets none of the extras.
            frag = new FragmentStuLeaveCommint();
            break;
        case FRAGMENT_LEAVE_DETAIL:
            frag = FragmentLeaveDetail.newInstance(bundle);
            break;
        case FRAGMENT_LEAVE_AUDIT:
            frag = FragmentLeaveAuditTeacher.newInstance(bundle);
            break;
        default:
            // Unknown or missing codes still get an empty Fragment, so the replace and commit
            // below always run.
            frag = new Fragment();
            break;
        }
        // replace removes whatever fragment is already in fragment_container before adding frag.
        mFt.replace(R.id.fragment_container, frag);
        mFt.commit();
    }

    /** FragmentOpinionAdd (in FRAGMENT_OPINION) asks its host to show the list tab after a submit. */
    @Override
    public void goToOpinionList() {
        ((FragmentTabHost) findViewById(android.R.id.tabhost)).setCurrentTab(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this); // 极光推送的统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this); // 极光推送的统计
    }

}
