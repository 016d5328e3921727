/*
 * Loads all notices, groups them per course and lists the courses; tapping a course opens
 * NoticeActivity with that course's notices. doInBackground fetches through
 * Api.getAllNotification. loadSuccess runs the result through NoticeUtil.groupByCourse before
 * giving it to the adapter. onActivityCreated creates the adapter before calling load(), which
 * loadSuccess relies on.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.CourseNotices;
import com.elnoren.fanya.common.model.Notice;

import java.util.ArrayList;

/**
 * 通知（分组）
 */
public class NoticeGroupFragment extends BaseHttpLoadFragment<Void, ArrayList<Notice>> {
	private ListView lv_notice_group ;
	private NoticeGroupAdapter adapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_notice_group, null);
		lv_notice_group = (ListView) view.findViewById(R.id.lv_notice_group);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener reads adapter, which is assigned just below; taps need rows, and rows exist
		// only once setAdapter has run.
		lv_notice_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseNotices cn = adapter.getItem(position);
				showNotice(cn.getCourseName(), cn.getListNotice());
			}
		});
		adapter = new NoticeGroupAdapter(getActivity());
		lv_notice_group.setAdapter(adapter);
		loadingView = null;
		load();
	}
		
	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	protected void loadSuccess(ArrayList<Notice> result) {
		// A null or empty result only raises a toast and then carries on. groupByCourse returns
		// null for it, and the adapter shows no rows.
		if(result == null || result.isEmpty()){
			Toast.makeText(getActivity(), R.string.notNotice, Toast.LENGTH_SHORT).show();
		}
		
		// groupByCourse also sorts result in place, newest first.
		ArrayList<CourseNotices> listCourseNotices = NoticeUtil.groupByCourse(result);
		
		adapter.setListCourseNotices(listCourseNotices);
		
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Notice> doInBackground() {
		return  Api.getAllNotification(getActivity());
	}
	
	/**
	 * Sends the course name as "title" and the group's notice list as the serializable "list"
	 * extra.
	 */
	public void showNotice(String title, ArrayList<Notice> listNotice){
		Intent intent = new Intent(getActivity(), NoticeActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("list", listNotice);
		startActivity(intent);
	}
}
