/*
 * Lists the signed-in user's classes and opens ClassmateActivity for the one tapped.
 * doInBackground fetches the classes by the stored user's userid, and loadSuccess hands them to
 * ClassmateGroupAdapter. onItemClick passes the chosen Clazz under the "clazz" key that
 * ClassmateActivity reads.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;

/**
 * 班级分组
 */
public class ClassmateGroupActivity extends BaseHttpLoadActivity<Void, ArrayList<Clazz>> 
	implements AdapterView.OnItemClickListener{
	private ListView lv_clazz ;
	private ClassmateGroupAdapter adapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classmate_group);
		lv_clazz = (ListView) findViewById(R.id.lv_clazz);
		adapter = new ClassmateGroupAdapter(this);
		lv_clazz.setAdapter(adapter);
		lv_clazz.setOnItemClickListener(this);
		
		load();
	}
	

	@Override
	protected void loadSuccess(int action, ArrayList<Clazz> result) {
		adapter.setListClazz(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Clazz> doInBackground(int action) {
		// The user id is read from MoocConfig at fetch time, so the fetch follows whichever user
		// is stored then.
		return Api.myClazz(this, MoocConfig.getUser(this).userid);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Clazz clazz = adapter.getItem(position);
		Intent intent = new Intent(this, ClassmateActivity.class);
		intent.putExtra("clazz", clazz);
		startActivity(intent);
	}
}
