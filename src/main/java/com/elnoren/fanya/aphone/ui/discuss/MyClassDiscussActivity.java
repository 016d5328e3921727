/*
 * Shows the discussions of the current class and lets the user reply inline. onCreate takes
 * Global.curClazz and closes the screen if it is null. Otherwise it connects the list to a
 * MyClassDiscussAdapter and makes this activity the reply view's listener. Every onResume calls
 * load(): doInBackground fetches the list through Api.discuss, and loadSuccess hands it to the
 * adapter. The adapter calls showReplyView to open the reply box and disable row taps, and
 * hiddenReplyView undoes each of those steps. editPos records whether the box is open.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadActivity;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Discuss;

import java.util.ArrayList;

public class MyClassDiscussActivity extends BaseHttpLoadActivity<Void, ArrayList<Discuss>>
										implements View.OnClickListener,DiscussReplyView.DiscussReplyListener{
	private Clazz clazz;
	private ListView lv_discuss;
	private MyClassDiscussAdapter adapter;
	private DiscussReplyView drv_reply;
	/**
	 * -1 means the reply box is closed; any other value is the list position being replied to.
	 */
	private int editPos=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclass_discuss);
		clazz=Global.curClazz;
		// With no current class there is nothing to show, so the screen finishes without setting
		// up its views.
		if(clazz==null){
			finish();
		}else{
			lv_discuss=(ListView) findViewById(R.id.lv_discuss);
			drv_reply=(DiscussReplyView) findViewById(R.id.drv_reply);
			drv_reply.setListener(this);
			// The view is assigned to the inherited loadingView field and is also handed to the
			// reply view.
			loadingView=(LoadingView) findViewById(R.id.loading_view);
			drv_reply.setLoadingView(loadingView);
			adapter=new MyClassDiscussAdapter(this);
			lv_discuss.setAdapter(adapter);
			
			findViewById(R.id.discuss_new).setOnClickListener(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume refreshes the list after the user comes back from another
		// screen, such as DiscussNewActivity.
		load();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.discuss_new){
			Intent intent=new Intent(this,DiscussNewActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Inflates a tab view with the given title. An imgId of 0 keeps the layout's own background.
	 */
	public static View getTab(Context context,String title,int imgId){
		View view=LayoutInflater.from(context).inflate(R.layout.course_center_tab, null);
		if(imgId!=0){
			view.setBackgroundResource(imgId);
		}
		TextView tv_title=(TextView) view.findViewById(R.id.title);
		tv_title.setText(title);
		return view;
	}
	

	@Override
	protected void loadSuccess(int taskId, ArrayList<Discuss> result) {
		// Replaces the adapter's list outright, then notifies it so the ListView rebinds its rows.
		adapter.setList(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Discuss> doInBackground(int taskId) {
		// Asks for the discussions of the class id and course captured in onCreate.
		return Api.discuss(this, clazz.id, "0", clazz.course);
	}

	@Override
	public void sendSuccess() {
		// First the adapter raises the reply count of the row being edited, then the reply box is
		// closed, which also resets editPos.
		adapter.replySuccess();
		hiddenReplyView();
	}

	@Override
	public void sendFail() {
		
	}

	@Override
	public void showReplyView(Discuss discuss,int position) {
		// The steps run in order: show the box, focus it, bind the target discuss, then raise the
		// keyboard on its input. setSelection scrolls the replied row into view, and
		// setCanTouch(false) makes the next row tap close the box instead of acting on the row.
		drv_reply.setVisibility(View.VISIBLE);
		drv_reply.focus();
		drv_reply.setDiscuss(discuss);
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(drv_reply.et_reply, 0);
		lv_discuss.setSelection(position);
		adapter.setCanTouch(false);
		editPos=position;
	}
	
	@Override
	public void onBackPressed() {
		// While the reply box is open, back closes the box instead of leaving the screen.
		if(editPos>-1){
			hiddenReplyView();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void hiddenReplyView() {
		// Mirrors showReplyView: clears the typed text, hides the keyboard and the box, resets
		// editPos and re-enables row taps.
		drv_reply.et_reply.setText("");
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(drv_reply.et_reply.getApplicationWindowToken(), 0);
		drv_reply.setVisibility(View.GONE);
		editPos=-1;
		adapter.setCanTouch(true);
	}
}
