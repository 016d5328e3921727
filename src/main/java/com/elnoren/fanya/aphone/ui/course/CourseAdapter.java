/*
 * Feeds a course grid from either a class list or a course list and adds two cells after the data.
 * Callers set a list with setListClazz or setListCourse and then call notifyDataSetChanged. A
 * non-empty class list is used ahead of the course list. getItem and getItemId give null and -1
 * for the extra cells, and getView fills them with a placeholder layout or a hidden copy of the
 * last course.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.nostra13.universalimageloader.AsyncImageView;

import java.util.ArrayList;

public class CourseAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Clazz> listClazz;
	private ArrayList<Course> listCourse;

	public CourseAdapter(Context context) {
		this.context=context;
	}
	
	@Override
	public int getCount() {
		if (listClazz != null && !listClazz.isEmpty()) {
			return listClazz.size() + 2;
		} else if (listCourse != null) {
			return listCourse.size() + 2;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// With a count of n + 2 this holds exactly for position >= n, which are the two extra
		// cells.
		if (position + 3 > getCount()) {
			return null;
		}
		if (listClazz != null && !listClazz.isEmpty()) {
			return listClazz.get(position);
		} else {
			return listCourse.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		if (position + 3 > getCount()) {
			return -1;
		}
		if (listClazz != null && !listClazz.isEmpty()) {
			return Long.parseLong(listClazz.get(position).id);
		} else {
			return Long.parseLong(listCourse.get(position).id);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The last cell is always a placeholder, and so is the one before it when n is even. For n
		// = 4 (count 6), positions 4 and 5 are placeholders; for n = 3 (count 5), only position 4
		// is, and position 3 goes to the branch below.
		if (position + 1 == getCount() || (position + 2 == getCount() && position % 2 == 0)) {
			view = LayoutInflater.from(context).inflate(R.layout.main_bottom_placeholder, null);
		} else {
			ViewHolder holder;
			// Placeholders carry no tag, so a recycled placeholder gives a null holder and is
			// replaced by a fresh item layout.
			if (view == null || (holder = (ViewHolder)view.getTag()) == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_course_recommend, null);
				holder = new ViewHolder();
				holder.iconImageView = (AsyncImageView)view.findViewById(R.id.icon);
				holder.titleTextView = (TextView)view.findViewById(R.id.title);
				holder.creatorTextView = (TextView)view.findViewById(R.id.creator);
				view.setTag(holder);
			}
			// For odd n, position n binds item n - 1 but stays invisible, e.g. n = 3 binds item 2
			// at position 3. Other positions set VISIBLE again because a recycled view may have
			// been hidden.
			if (position + 2 == getCount()) {
				view.setVisibility(View.INVISIBLE);
				position -= 1;
			} else {
				view.setVisibility(View.VISIBLE);
			}
			Course course;
			if (listClazz != null && !listClazz.isEmpty()) {
				course = listClazz.get(position).course;
			} else {
				course = listCourse.get(position);
			}
			String imgUrl = course.imageurl;
			if (!TextUtils.isEmpty(imgUrl)) {
				imgUrl = imgUrl.replace("/origin/", "/340_202c/");
			}
			holder.iconImageView.setImageUrl(imgUrl);
			holder.titleTextView.setText(course.name);
			// A creator A with school B gives 'A(B)', and either part is dropped when empty.
			String creator = "";
			if (!TextUtils.isEmpty(course.creator)) {
				creator += course.creator;
			}
			if (!TextUtils.isEmpty(course.provideschool)) {
				creator += "(" + course.provideschool + ")";
			}
			holder.creatorTextView.setText(creator);
		}
		return view;
	}
	
	public ArrayList<Clazz> getListClazz() {
		return listClazz;
	}

	public void setListClazz(ArrayList<Clazz> listClazz) {
		this.listClazz = listClazz;
	}

	public ArrayList<Course> getListCourse() {
		return listCourse;
	}

	public void setListCourse(ArrayList<Course> listCourse) {
		this.listCourse = listCourse;
	}

	private class ViewHolder {
		AsyncImageView iconImageView;
		TextView	   titleTextView;
		TextView       creatorTextView;
	}
}
