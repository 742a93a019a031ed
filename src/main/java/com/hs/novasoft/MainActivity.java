/*
 * Hosts the main screen: an address book tab, a one-card tab, a left drawer menu, and a toolbar
 * whose home icon is a DrawerArrowDrawable. The address book fragment is chosen from the stored
 * role and teacher position. That fragment reports its depth through HomeIcomChanged so the icon
 * shows an arrow on sub levels. Tapping the icon or pressing Back first asks that fragment to go
 * up a level, then falls back to the drawer or to the default Back handling. Each onResume asks
 * GetMyNotifyMode for the unread notice count, and the reply rebuilds the menu with the count
 * added to the second item.
 */
package com.hs.novasoft;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.Interface.HomeIcomCallback;
import com.hs.novasoft.fragment.FragmentBooks;
import com.hs.novasoft.fragment.FragmentBooksTeacher;
import com.hs.novasoft.fragment.FragmentOneCard;
import com.hs.novasoft.fragment.FragmentSchoolLeader;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.GetMyNotifyMode;
import com.hs.novasoft.update.apk.UpdateManager;

import org.json.JSONException;

/**
 * 主页：通讯录和一卡通两个标签，左上角菜单（请假、通知、意见反馈、修改密码、关于、检查更新）
 */
public class MainActivity extends FragmentActivity implements HomeIcomCallback, BusinessResponse {

	/**
	 * Tag of the address book tab. The fragment manager lookups find that tab's fragment by this
	 * tag, so it must match the one given to addTab.
	 */
	private static final String TAB_BOOKS = "books";
	/** 菜单项对应的Act页面，最后一项为检查更新 */
	private static final int[] MENU_FRAGMENTS = { Act.FRAGMENT_STU_ASK_LEAVE, Act.FRAGMENT_NOFITY_LIST,
			Act.FRAGMENT_OPINION, Act.FRAGMENT_RESET_PASSWORD, Act.FRAGMENT_ABOUT };

	private DrawerLayout mDrawerLayout;
	private ListView mMenuLv;
	private ImageView mHomeImg;
	private Button mRightBtn;
	private FragmentTabHost mTabHost;
	private DrawerArrowDrawable mArrowDrawable;
	private String[] mMenuItems;
	private GetMyNotifyMode mNotifyMode;
	/**
	 * Whether teacher group-choice mode is on; it flips only after one of the teacher fragments
	 * accepts the change.
	 */
	private boolean mIsGroupChoice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mNotifyMode = new GetMyNotifyMode(this);
		mNotifyMode.addResponseListener(this);
		findView();
		setView();
	}

	private void findView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		mMenuLv = (ListView) findViewById(R.id.main_menu_lv);
		View toolbarL = findViewById(R.id.main_toolbar_layout);
		mHomeImg = (ImageView) toolbarL.findViewById(R.id.toolbar_back_img);
		mRightBtn = (Button) toolbarL.findViewById(R.id.toolbar_right_btn);
		((TextView) toolbarL.findViewById(R.id.toolbar_title_tv)).setText(R.string.app_name);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// FragmentTabHost needs setup with its fragment manager and content container before
		// setView can add tabs.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.main_tabcontent);
	}

	private void setView() {
		mArrowDrawable = new DrawerArrowDrawable(this);
		mHomeImg.setImageDrawable(mArrowDrawable);
		mHomeImg.setVisibility(View.VISIBLE);
		mHomeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 箭头时返回上一级，菜单时打开菜单
				if (!backToUpperLevel()) {
					// Reached only when the address book did not consume the step up, meaning
					// another tab is shown or the fragment is at its top level.
					mDrawerLayout.openDrawer(Gravity.START);
				}
			}
		});

		String[] tabs = getResources().getStringArray(R.array.main_tab_array);
		// main_tab_array must hold at least two labels. The first tab's content class depends on
		// role and position, and it is read only once here, so a role change takes effect only
		// when the activity is created again.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_BOOKS).setIndicator(tabs[0]), getBooksFragmentClass(), null);
		mTabHost.addTab(mTabHost.newTabSpec("onecard").setIndicator(tabs[1]), FragmentOneCard.class, null);

		// The group-choice button is shown and wired only for teachers; for other roles it stays
		// hidden.
		if (SharedPreferencesUtils.getRoleId(this) == InterFaceUtils.TEACHER) {
			mRightBtn.setText(R.string.main_group_choice);
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showGroupChoice(!mIsGroupChoice);
				}
			});
		}

		mMenuItems = getResources().getStringArray(R.array.main_menu_array);
		mMenuLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMenuItems));
		mMenuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(Gravity.START);
				// Positions 0 to 4 open the matching Act page; any position from 5 up runs the
				// update check instead.
				if (position < MENU_FRAGMENTS.length) {
					Bundle bundle = new Bundle();
					bundle.putInt(Act.KEY_FRAGMENT, MENU_FRAGMENTS[position]);
					Act.launch(MainActivity.this, bundle);
				} else {
					new UpdateManager(MainActivity.this).checkUpdate();
				}
			}
		});
	}

	/** 家长：孩子/老师；教师职位1：年段/班级/学生；职位2：班级/学生 */
	private Class<? extends Fragment> getBooksFragmentClass() {
		// Parents always get FragmentBooks. Teachers get FragmentSchoolLeader only when their
		// stored position id equals SCHOOL_LEADER, and FragmentBooksTeacher otherwise.
		if (SharedPreferencesUtils.getRoleId(this) == InterFaceUtils.PARENTS) {
			return FragmentBooks.class;
		}
		if (InterFaceUtils.SCHOOL_LEADER.equals(SharedPreferencesUtils.getTeacherPositionId(this))) {
			return FragmentSchoolLeader.class;
		}
		return FragmentBooksTeacher.class;
	}

	private void showGroupChoice(boolean isShow) {
		// For FragmentBooks, or when the tab's fragment does not exist yet, the method returns
		// early, so neither the flag nor the button label changes.
		Fragment books = getSupportFragmentManager().findFragmentByTag(TAB_BOOKS);
		if (books instanceof FragmentSchoolLeader) {
			((FragmentSchoolLeader) books).showAdpterRadioBtn(isShow);
		} else if (books instanceof FragmentBooksTeacher) {
			((FragmentBooksTeacher) books).showAdpterRadioBtn(isShow);
		} else {
			return;
		}
		mIsGroupChoice = isShow;
		mRightBtn.setText(isShow ? R.string.main_group_choice_cancel : R.string.main_group_choice);
	}

	/**
	 * 通讯录返回上一级
	 * @return 是否处理了返回
	 */
	private boolean backToUpperLevel() {
		// Stepping up applies only while the address book tab is showing; on the one-card tab the
		// icon opens the drawer and Back falls through.
		if (!TAB_BOOKS.equals(mTabHost.getCurrentTabTag())) {
			return false;
		}
		// A synthetic Back key-down is built because the fragments' OnBackKeyDown takes an event;
		// its return value says whether the fragment moved up a level.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		Fragment books = getSupportFragmentManager().findFragmentByTag(TAB_BOOKS);
		if (books instanceof FragmentBooks) {
			return ((FragmentBooks) books).OnBackKeyDown(event);
		} else if (books instanceof FragmentSchoolLeader) {
			return ((FragmentSchoolLeader) books).OnBackKeyDown(event);
		} else if (books instanceof FragmentBooksTeacher) {
			return ((FragmentBooksTeacher) books).OnBackKeyDown(event);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Order matters: an open drawer closes first, then the address book steps up, and only
			// then does the activity get default Back handling.
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawer(Gravity.START);
				return true;
			}
			if (backToUpperLevel()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void HomeIcomChanged(int level) {
		// The listed levels are the sub levels of the three address book fragments. Progress jumps
		// straight to 1 for them and to 0 for every other level, with no animation in between.
		boolean isSubLevel = level == FragmentBooks.TEACHERS || level == FragmentSchoolLeader.CLASS
				|| level == FragmentSchoolLeader.STUDENT || level == FragmentBooksTeacher.STUDENT;
		mArrowDrawable.setProgress(isSubLevel ? 1 : 0);
	}

	@Override
	public void LeaderSendGroupMsg(int level, String value) {
		sendGroupMsg(level, value);
	}

	@Override
	public void TeacherSendGroupMsg(int level, String value) {
		sendGroupMsg(level, value);
	}

	/**
	 * Leader and teacher group messages open the same Act page; the level goes under key "tag" and
	 * the chosen value under "value".
	 */
	private void sendGroupMsg(int level, String value) {
		Bundle bundle = new Bundle();
		bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_SENDGROUPMSG);
		bundle.putInt("tag", level);
		bundle.putString("value", value);
		Act.launch(this, bundle);
	}

	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(InterFaceUtils.GETMYTONGZHI_NOREADNUM)) {
			String num = mNotifyMode.mNotifyMap.get("NoReadNum");
			// The count is applied to a copy, so mMenuItems keeps the plain labels. A later reply
			// with a count of "0" or none therefore restores the original text instead of stacking
			// counts.
			String[] items = mMenuItems.clone();
			if (num != null && !"0".equals(num)) {
				// The format string gets the original second label and the unread count as its two
				// arguments.
				items[1] = String.format(getResources().getString(R.string.main_menu_notify_num), items[1], num);
			}
			// Each reply sets a fresh adapter rather than changing the old one's data.
			mMenuLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requested on every resume, so the count refreshes after returning from the notice list.
		mNotifyMode.getNoReadNotifyNum();
		JPushInterface.onResume(this); // 极光推送的统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this); // 极光推送的统计
	}
}
