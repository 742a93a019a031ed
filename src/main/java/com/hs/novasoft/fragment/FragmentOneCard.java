/*
 * Shows a list of one-card service entries and sends a tapped entry to its screen. onAttach keeps
 * the activity as the context, and onCreate reads the subtitles from a string array resource and
 * pairs them by index with the icon table. onCreateView then binds the resulting list to the
 * ListView through the adapter. The items and imgsId arrays and the subtitle resource run in
 * parallel, so list row i, its icon and the code read on a tap all share index i. A tap with no
 * network only shows a toast.
 */
package com.hs.novasoft.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hs.novasoft.Act;
import com.hs.novasoft.ChinaUnionpayActivity;
import com.hs.novasoft.R;
import com.hs.novasoft.adapter.OneCardGvAdapter;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.itemclass.OneCard;

import java.util.ArrayList;

public class FragmentOneCard extends Fragment implements AdapterView.OnItemClickListener {



	private Context mContext;
	private ListView mListView;
	private OneCardGvAdapter mGvAdapter;
	private ArrayList<OneCard> mArrayList;

	/**
	 * These are the codes in display order. A tap at list position p reads items[p], so this order
	 * must match imgsId and the queryArray resource entry by entry.
	 */
	private int[]items = {FragmentStudents.KAIQIN,FragmentStudents.JIUCAN,FragmentStudents.XIAOFEI,FragmentStudents.TUSHU,FragmentStudents.FANGTANG,
			FragmentStudents.FANGTANG_RECORDS,FragmentStudents.YANGCHENGTONG_YUE,FragmentStudents.YANGCHENGTONG_AREA};
	private int[]imgsId = {R.drawable.onecard_kq,R.drawable.onecard_food,R.drawable.onecard_shop,R.drawable.onecard_library,R.drawable.onecard_payfee,R.drawable.onecard_records,
			R.drawable.onecard_fkpay,R.drawable.onecard_more};
	private String[]subTitles;
	public FragmentOneCard(){
		mArrayList = new ArrayList<>();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext=activity;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is already set here, because the framework calls onAttach before onCreate. The
		// resource array needs at least as many entries as imgsId has (eight), or initData throws
		// an index error.
		subTitles = mContext.getResources().getStringArray(R.array.queryArray);
		initData();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		View rootView =inflater.inflate(R.layout.fragment_onecard_gv,container,false );
		findView(rootView);
		setView();
		return rootView;
	}

	/**
	 * Builds one OneCard per icon. The loop length comes from imgsId, so the subtitle array may be
	 * longer than the icon table but not shorter.
	 */
	private void initData() {
		for (int i =0; i < imgsId.length;i++){
			OneCard onecard = new OneCard(imgsId[i],subTitles[i]);
			mArrayList.add(onecard);
		}
	}

	private void findView(View rootView){
		 mListView = (ListView) rootView.findViewById(R.id.fragment_onecard_listview);
	}
	private void setView(){
		mGvAdapter= new OneCardGvAdapter(mContext,mArrayList);
		mListView.setAdapter(mGvAdapter);
		mListView.setOnItemClickListener(this);
	}
	/**
	 * Picks a destination from items[position]. FANGTANG opens the payment activity,
	 * YANGCHENGTONG_AREA opens the web view screen, FANGTANG_RECORDS opens the bill screen, and
	 * any other code opens the student query screen with that code under TAG_KEY. For example,
	 * tapping position 2 passes XIAOFEI.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(NetWorkUtils.isNetworkConnected(mContext)) {
			if(items[position]==FragmentStudents.FANGTANG){
				Intent intent  = new Intent(getActivity(),ChinaUnionpayActivity.class);
				startActivity(intent);
			}else if(items[position]==FragmentStudents.YANGCHENGTONG_AREA){
				Bundle bundle = new Bundle();
				bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_WEBVIEW);
				bundle.putInt(FragmentWebView.KEY_SOURCE, FragmentStudents.YANGCHENGTONG_AREA);
				Act.launch(mContext, bundle);
			} else if(items[position]==FragmentStudents.FANGTANG_RECORDS){
				Bundle bundle = new Bundle();
				bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_UNIONPAY_BILL);
				Act.launch(mContext, bundle);
				// Only the records branch applies this custom transition after launching.
				getActivity().overridePendingTransition(R.anim.alpha_in,R.anim.right_out);
			}else{
				Bundle bundle = new Bundle();
				bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_STUDENTS);
				bundle.putInt(FragmentStudents.TAG_KEY, items[position]);
				Act.launch(mContext, bundle);
			}
		}else{
			Toast.makeText(mContext,getResources().getString(R.string.error_hint_no_connected),Toast.LENGTH_SHORT).show();
		}
	}
}
