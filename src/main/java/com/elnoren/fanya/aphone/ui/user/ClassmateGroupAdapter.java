/*
 * Shows one row per class, labelled with the name of that class's course. The list is swapped in
 * with setListClazz, so the caller must call notifyDataSetChanged afterwards, as
 * ClassmateGroupActivity does.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

/**
 * 班级分组Adapter
 */
public class ClassmateGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Clazz> listClazz;
	
	
	
	public ClassmateGroupAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return listClazz == null ? 0 : listClazz.size();
	}

	@Override
	public Clazz getItem(int pos) {
		return listClazz.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Class ids must be decimal strings for Long.parseLong.
		return Long.parseLong(listClazz.get(pos).id);
	}

	@Override
	public View getView(int pos, View itemView, ViewGroup pView) {
		ViewHolder viewHolder ;
		// Rows without a holder tag are inflated fresh; tagged recycled rows reuse their cached
		// TextView.
		if (itemView != null && itemView.getTag() != null) {
			viewHolder = (ViewHolder) itemView.getTag();
        } else {
        	itemView = LayoutInflater.from(context).inflate(R.layout.item_classmate_group,
        			null);
        	viewHolder = new ViewHolder();
        	viewHolder.titleTextView = (TextView) itemView.findViewById(R.id.tv_name);
        	itemView.setTag(viewHolder);
        }
		// Each Clazz needs a non-null course here; two classes of the same course show the same
		// label.
		Course course = listClazz.get(pos).course;
		viewHolder.titleTextView.setText(course.name);
		return itemView;
	}


	public ArrayList<Clazz> getListClazz() {
		return listClazz;
	}


	public void setListClazz(ArrayList<Clazz> listClazz) {
		this.listClazz = listClazz;
	}






	private class ViewHolder{
		TextView titleTextView;
	}
}
