/*
 * Lists the classmates of one class and opens a profile screen for the one tapped. The class
 * arrives as the serializable "clazz" extra that ClassmateGroupActivity sends. doInBackground uses
 * its course id and class id to fetch the list, and loadSuccess hands the list to the adapter.
 * clazz is read before load() because the fetch depends on it.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Classmate;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.User;

import java.util.ArrayList;

/**
 * 同学列表
 */
public class ClassmateActivity extends BaseHttpLoadActivity<Void, ArrayList<Classmate>> 
		implements AdapterView.OnItemClickListener{
	private ListView lv_classmate;
	private ClassmateAdapter adapter;
	private Clazz clazz;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classmate);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_classmate = (ListView) findViewById(R.id.lv_classmate);
		lv_classmate.setOnItemClickListener(this);
		adapter = new ClassmateAdapter(this);
		lv_classmate.setAdapter(adapter);
		
		// The activity must be started with this extra; without it clazz is null and the title
		// line below throws.
		clazz = (Clazz) getIntent().getSerializableExtra("clazz");
		tv_title.setText(clazz.course.name);
		
		load();
	}

	@Override
	protected ArrayList<Classmate> doInBackground(int action) {
		return Api.getClassmate(this, clazz.course.id, clazz.id);
	}

	@Override
	protected void loadSuccess(int action, ArrayList<Classmate> result) {
		adapter.setListClassmate(result);
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converting to User lets BaseUserInfoActivity receive the same "user" extra that
		// UserActivity sends for the signed-in user.
		Classmate classmate = adapter.getItem(position);
		User user = classmate.convertToUser();
		Intent intent = new Intent(this, BaseUserInfoActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}
}
