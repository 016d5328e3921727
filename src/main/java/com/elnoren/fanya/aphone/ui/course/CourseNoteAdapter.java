/*
 * Renders each Note of the inherited list as a row showing its HTML content, its last-modified
 * time and its chapter label.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.BaseListAdapter;
import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Note;

public class CourseNoteAdapter extends BaseListAdapter<Note>{

	public CourseNoteAdapter(Context mContext) {
		super(mContext);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, but the three text views are looked up again on every
		// call.
		if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_couse_note, null);
        }
		TextView tv_note=(TextView)convertView.findViewById(R.id.tv_note);
		TextView tv_label=(TextView)convertView.findViewById(R.id.tv_label);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

		Note note=list.get(position);
		tv_note.setText(Html.fromHtml(note.content));
		tv_time.setText(DateUtils.getDateForNoteStr(note.lastmodifytime));
		
		// note.knowledge must already be set, which CourseNoteActivity.doInBackground does before
		// the list reaches this adapter.
		tv_label.setText(mContext.getString(R.string.chapter_label, note.knowledge.label));
		return convertView;
	}
}
