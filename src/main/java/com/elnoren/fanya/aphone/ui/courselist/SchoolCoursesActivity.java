/*
 * Shows the courses returned by Api.getOptionalCourse in a grid and opens a tapped one in
 * CourseKnowledgeActivity with from = 3. A sending flag and a progress dialog guard a worker
 * thread that fetches the profile into Global.curCourse. The UI thread then shows an error toast
 * or starts the next screen.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class SchoolCoursesActivity extends BaseHttpLoadActivity<Void,ArrayList<Course>> {

	private GridView gv_course;
	private CourseAdapter adapter;
	private ProgressDialog progressDialog;
	private boolean sending;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_courses);
		gv_course=(GridView)findViewById(R.id.gv_course);
		adapter=new CourseAdapter(this);
		gv_course.setAdapter(adapter);
		gv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The two trailing cells of CourseAdapter give null and are skipped.
				Course course=(Course) adapter.getItem(position);
				if(course!=null){
					goToCourseKnowledge(course);
				}
			}
		});
		load();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void loadSuccess(int loadid,ArrayList<Course> result) {
		adapter.setListCourse(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Course> doInBackground(int loadid) {
		return Api.getOptionalCourse(this);
	}
	
	
	private void goToCourseKnowledge(final Course course) {
		if (!sending) {
			sending = true;
			if(progressDialog==null){
				progressDialog = ProgressDialog.show(this, null, getString(R.string.loading_now));
			}else{
				progressDialog.show();
			}
			
			new Thread() {
				public void run() {
					
					Global.curCourse = Api.courseProfile(SchoolCoursesActivity.this, course.id);
					// The course's first class becomes Global.curClazz. When the profile failed or
					// lists no class, Global.curClazz keeps whatever it held before.
					if(Global.curCourse!=null && Global.curCourse.clazzList!=null && Global.curCourse.clazzList.size()>0){
						Global.curClazz=Global.curCourse.clazzList.get(0);
					}
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								// The dialog is dismissed and sending cleared before the result is
								// checked, so a failed load still lets the user tap again.
								progressDialog.dismiss();
								sending = false;
								if (Global.curCourse == null) {
									Toast.makeText(SchoolCoursesActivity.this, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									Intent intent=new Intent(SchoolCoursesActivity.this, CourseKnowledgeActivity.class);
									intent.putExtra("from", 3);
									startActivity(intent);
								}
							}
						});
					}
				}
			}.start();
		}
	}

}
