/*
 * Shows open courses in a grid and, for a tapped course, loads its profile on a worker thread into
 * Global.curCourse before starting CourseKnowledgeActivity with from = 2. doInBackground fetches
 * the list through Api.getOpenCourse, and loadSuccess gives it to CourseAdapter as the course
 * list. A login button leads to LoginActivity while the user is signed out and is hidden
 * otherwise.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.user.LoginActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class OpenClassActivity extends BaseHttpLoadActivity<Void,ArrayList<Course>> {

	private GridView gv_course;
	private CourseAdapter adapter;
	private Button btn_login;
	private ProgressDialog progressDialog;
	private boolean sending;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_class);
		gv_course=(GridView)findViewById(R.id.gv_course);
		btn_login=(Button)findViewById(R.id.btn_login);
		adapter=new CourseAdapter(this);
		gv_course.setAdapter(adapter);
		// Login state is read only here, so signing in does not hide the button until this
		// activity is created again.
		if(!MoocConfig.isLogin(this)){
			btn_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(OpenClassActivity.this,LoginActivity.class));
				}
			});
		}else{
			btn_login.setVisibility(View.GONE);
		}
		gv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The two trailing cells of CourseAdapter give null and are ignored.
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
		return Api.getOpenCourse(20);
	}
	
	
	private void goToCourseKnowledge(final Course course) {
		// sending blocks repeated taps until the UI-thread step resets it, and the progress dialog
		// is created once and reused.
		if (!sending) {
			sending = true;
			if(progressDialog==null){
				progressDialog = ProgressDialog.show(this, null, getString(R.string.loading_now));
			}else{
				progressDialog.show();
			}
			
			new Thread() {
				public void run() {
					
					Global.curCourse = Api.courseProfile(OpenClassActivity.this, course.id);
					// The UI step runs only while the activity is not finishing. Unlike the class
					// screen, this path leaves Global.curClazz untouched.
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								sending = false;
								if (Global.curCourse == null) {
									Toast.makeText(OpenClassActivity.this, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									Intent intent=new Intent(OpenClassActivity.this, CourseKnowledgeActivity.class);
									intent.putExtra("from", 2);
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
