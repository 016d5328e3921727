/*
 * Binds classmates to item_classmate rows that show an avatar and the real name. ClassmateActivity
 * supplies the list through setListClassmate, which only stores the reference, and then calls
 * notifyDataSetChanged.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.common.model.Classmate;

import java.util.ArrayList;

/**
 * 同学列表Adapter
 */
public class ClassmateAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until set; getCount then returns 0.
	 */
	private ArrayList<Classmate> listClassmate;
	
	public ClassmateAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return listClassmate == null ? 0 : listClassmate.size();
	}

	@Override
	public Classmate getItem(int pos) {
		return listClassmate.get(pos);
	}

	/**
	 * Classmate ids must be decimal strings for Long.parseLong.
	 */
	@Override
	public long getItemId(int pos) {
		return Long.parseLong(listClassmate.get(pos).id);
	}

	@Override
	public View getView(int pos, View itemView, ViewGroup pView) {
		ViewHolder viewHolder ;
		// A recycled row is reused only if it carries a holder tag; otherwise a new row is
		// inflated and its views are cached.
		if (itemView != null && itemView.getTag() != null) {
			viewHolder = (ViewHolder) itemView.getTag();
        } else {
        	itemView = LayoutInflater.from(context).inflate(R.layout.item_classmate,
        			null);
        	viewHolder = new ViewHolder();
        	viewHolder.icon = (CircleAsyncImageView) itemView.findViewById(R.id.icon);
        	viewHolder.nameTextView = (TextView) itemView.findViewById(R.id.tv_name);
        	itemView.setTag(viewHolder);
        }
		Classmate classmate = listClassmate.get(pos);
		
		// The avatar address is built from the fixed format string and the classmate's cxid;
		// unlike NoticeAdapter, no fallback drawable is passed.
		String iconUrl = String.format("http://mooc.elnoren.com/u/28/%s", classmate.cxid);
		viewHolder.icon.setImageUrl(iconUrl);
		viewHolder.nameTextView.setText(classmate.realName);
		return itemView;
	}
	
	
	public ArrayList<Classmate> getListClassmate() {
		return listClassmate;
	}


	public void setListClassmate(ArrayList<Classmate> listClassmate) {
		this.listClassmate = listClassmate;
	}


	private class ViewHolder{
		CircleAsyncImageView icon;
		TextView nameTextView;
	}
}
