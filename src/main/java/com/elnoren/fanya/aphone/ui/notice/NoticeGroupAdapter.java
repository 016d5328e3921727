/*
 * Shows one row per CourseNotices group, with only the course name filled into item_notice_group.
 * setListCourseNotices only swaps the reference, so the caller follows it with
 * notifyDataSetChanged, as NoticeGroupFragment does.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.CourseNotices;

import java.util.ArrayList;

/**
 * 通知列表adapter
 */
public class NoticeGroupAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null before the first set, and also after grouping an empty result; getCount returns 0 in
	 * both cases.
	 */
	private ArrayList<CourseNotices> listCourseNotices ;
	
	public NoticeGroupAdapter(Context context) {
		mContext = context;
	}
    
	public void setListCourseNotices(ArrayList<CourseNotices> listCourseNotices){
		this.listCourseNotices = listCourseNotices;
	}
	
	@Override
	public int getCount() {
		return listCourseNotices == null ? 0 : listCourseNotices.size();
	}

	@Override
	public CourseNotices getItem(int position) {
		return listCourseNotices.get(position);
	}

	/**
	 * The course id must be a decimal string, or Long.parseLong throws.
	 */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(listCourseNotices.get(position).getCourseId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_group, null);
		}
		
		// No holder is cached, so tv_name is looked up on every bind, recycled row or not.
		CourseNotices courseNotices = listCourseNotices.get(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(courseNotices.getCourseName());

		return convertView;
	}
}
