/*
 * Lists the chapterList of Global.curCourse, indenting nested entries and giving each an icon for
 * its show status; tapping a deeper entry sets KnowledgePagerActivity.chapterId and opens that
 * pager. Which buttons show depends on isStudent and the "from" extra, and is worked out again
 * after a successful join. StatusLoader refreshes statuses and redraws the list; SelectLoader
 * joins Global.curClazz and, on success, marks the course selected and reloads the statuses.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.android.common.content.HttpAsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.http.ApiResult;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;

/**
 * The chapters of Global.curCourse. A student of the course (Global.curClazz set and the course
 * selected) sees each chapter's progress and gets the notes and discussion of the class; from the
 * school's course list ("from" 3) a logged-in user may join the course's first class.
 */
public class CourseKnowledgeActivity extends BaseActivity implements View.OnClickListener {
	private Course course;
	private int from;
	private ChapterAdapter adapter;
	private View btn_select_course, btn_note, btn_discuss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_knowledge);
		course = Global.curCourse;
		// With no current course there is nothing to show; the return keeps the rest of onCreate
		// from using the null course.
		if (course == null) {
			finish();
			return;
		}
		// The value is 0 when the extra is missing; only 3 can enable the join button.
		from = getIntent().getIntExtra("from", 0);
		((TextView) findViewById(R.id.course_title)).setText(course.name);
		btn_select_course = findViewById(R.id.btn_select_course);
		btn_note = findViewById(R.id.btn_note);
		btn_discuss = findViewById(R.id.btn_discuss);
		btn_select_course.setOnClickListener(this);
		btn_note.setOnClickListener(this);
		btn_discuss.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new ChapterAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChapter(adapter.getItem(position));
			}
		});
		showButtons();
		// Non-students send no status request, so their rows show whatever status the Knowledge
		// objects already hold.
		if (isStudent()) {
			new StatusLoader().execute();
		}
	}

	/**
	 * Needs both a current class and a selected course; without either, notes and discussion are
	 * hidden and locks are not checked.
	 */
	private boolean isStudent() {
		return Global.curClazz != null && course.isSelected();
	}

	private void showButtons() {
		boolean student = isStudent();
		btn_note.setVisibility(student ? View.VISIBLE : View.GONE);
		btn_discuss.setVisibility(student ? View.VISIBLE : View.GONE);
		// For example, from 3, a course not yet selected, a class present and a logged-in user
		// show the button; after joining, isSelected is true and the next call hides it.
		boolean canSelect = from == 3 && !course.isSelected() && Global.curClazz != null
				&& MoocConfig.isLogin(this);
		btn_select_course.setVisibility(canSelect ? View.VISIBLE : View.GONE);
	}

	private void openChapter(Knowledge knowledge) {
		// Entries at layer 1 or below open nothing.
		if (knowledge.layer <= 1) {
			return;
		}
		// Locks stop only students; others can open any chapter.
		if (isStudent() && knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
			Toast.makeText(this, com.zenrolio.R.string.chapter_locked, Toast.LENGTH_SHORT).show();
			return;
		}
		// The chapter is handed over through this static field, so it has to be set before
		// startActivity.
		KnowledgePagerActivity.chapterId = knowledge.id;
		startActivity(new Intent(this, KnowledgePagerActivity.class));
	}

	@Override
	public void onClick(View v) {
		if (v == btn_note) {
			startActivity(new Intent(this, CourseNoteActivity.class));
		} else if (v == btn_discuss) {
			startActivity(new Intent(this, MyClassDiscussActivity.class));
		} else if (v == btn_select_course) {
			new SelectLoader().execute();
		}
	}

	/**
	 * Reads the lock status and job progress of the chapters in the current class.
	 */
	private class StatusLoader extends HttpAsyncLoader<Void, Void, Course> {
		StatusLoader() {
			super(CourseKnowledgeActivity.this);
		}

		@Override
		protected Course doInBackground(Void... params) {
			try {
				// Any exception becomes null. loadSuccess ignores the returned Course and only
				// redraws, so the list shows the statuses held by this activity's course.
				return Api.updateStatus(context, course, Global.curClazz.id);
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				return null;
			}
		}

		@Override
		protected void loadSuccess(Course result) {
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void loadErrorData() {
			Toast.makeText(context, R.string.get_knowledge_status_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Applies to join the current class of the course.
	 */
	private class SelectLoader extends HttpAsyncLoader<Void, Void, ApiResult> {
		SelectLoader() {
			super(CourseKnowledgeActivity.this);
		}

		@Override
		protected ApiResult doInBackground(Void... params) {
			return Api.addStuToCourse(context, course.id, Global.curClazz.id);
		}

		@Override
		protected void loadSuccess(ApiResult result) {
			// The flag is set and the class is pointed at the course before showButtons, so the
			// join button hides and notes and discussion appear; statuses then load as for a
			// student.
			if (result.status) {
				Toast.makeText(context, R.string.select_course_success, Toast.LENGTH_SHORT).show();
				course.setSelected(true);
				Global.curClazz.course = course;
				showButtons();
				new StatusLoader().execute();
			} else {
				// The server's message is preferred; a null or empty msg falls back to the stock
				// failure text.
				Toast.makeText(context, TextUtils.isEmpty(result.msg) ? getString(R.string.select_course_fail) : result.msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ChapterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows.
			return course.chapterList == null ? 0 : course.chapterList.size();
		}

		@Override
		public Knowledge getItem(int position) {
			return course.chapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CourseKnowledgeActivity.this).inflate(R.layout.item_course_detail_chapter, parent, false);
			}
			Knowledge knowledge = getItem(position);
			TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview);
			tv_index.setText(knowledge.label);
			title.setText(knowledge.name);
			// 24 pixels of left padding per level past the first: layer 3 gets 48, layers 0 and 1
			// get 0.
			int indent = knowledge.layer > 1 ? (knowledge.layer - 1) * 24 : 0;
			// The padding is set on every bind because a recycled row keeps the indent of the row
			// it last showed.
			convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
			if (knowledge.layer <= 1) {
				imageview.setImageResource(R.drawable.bignode);
			} else {
				switch (knowledge.getShowStatus()) {
				case LOCK:
					imageview.setImageResource(R.drawable.locknode);
					break;
				case UNFINISHED:
					imageview.setImageResource(R.drawable.yellownode);
					break;
				case FINISHED:
					imageview.setImageResource(R.drawable.greennode);
					break;
				// Any status not listed above gets the white node.
				default:
					imageview.setImageResource(R.drawable.whitenode);
					break;
				}
			}
			return convertView;
		}
	}
}
