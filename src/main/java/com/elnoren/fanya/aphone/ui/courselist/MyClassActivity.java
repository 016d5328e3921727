/*
 * Shows the signed-in user's classes in a grid and opens the course of a tapped class. The class
 * list comes from Api.myClazz and goes to CourseAdapter in loadSuccess. A tap fetches the course
 * profile on a worker thread, then on the UI thread stores it with the class in Global.curCourse
 * and Global.curClazz before starting CourseKnowledgeActivity with from = 1. onResume clears those
 * globals and reloads when Global.updateClazz is set.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;

public class MyClassActivity extends BaseHttpLoadActivity<Void, ArrayList<Clazz>> {
	private CourseAdapter adapter;
	ProgressDialog progressDialog;
	private boolean sending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myclass_activity);

		GridView grid_course = (GridView) findViewById(R.id.gv_course);
		adapter = new CourseAdapter(this);
		grid_course.setAdapter(adapter);

		grid_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The two trailing grid cells give null here, so taps on them do nothing.
				Clazz clazz = (Clazz) adapter.getItem(position);
				if (clazz != null) {
					Intent intent = new Intent(MyClassActivity.this, CourseKnowledgeActivity.class);
					intent.putExtra("from", 1);
					goTo(clazz, intent);
				}

			}
		});

		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen drops the selection made by the last tap. A new load happens
		// only if Global.updateClazz was raised, and loadSuccess lowers it again.
		Global.curClazz = null;
		Global.curCourse = null;
		if (Global.updateClazz) {
			load();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the loading view reports loading, touches are consumed so they never reach the
		// default handling.
		if (loadingView != null && loadingView.isLoading()) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	private void goTo(final Clazz mClazz, final Intent intent) {
		// sending blocks a second tap until the UI-thread step resets it, so only one profile
		// request runs at a time. The dialog is created once and shown again on later taps.
		if (!sending) {
			sending = true;
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null, getString(R.string.loading_now));
			} else {
				progressDialog.show();
			}

			new Thread() {
				public void run() {

					Global.curCourse = Api.courseProfile(MyClassActivity.this, mClazz.course.id);
					if (!isFinishing()) {
						if (Global.curCourse != null) {
							// The click count is recorded only for a profile that loaded.
							Api.addCourseClickTimes(MyClassActivity.this, Global.curCourse.id);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								sending = false;
								if (Global.curCourse == null) {
									Toast.makeText(MyClassActivity.this, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									Global.curClazz = mClazz;
									Global.curClazz.course = Global.curCourse;
									startActivity(intent);
								}
							}
						});
					}
				}
			}.start();
		}
	}

	@Override
	protected void loadSuccess(int loadid, ArrayList<Clazz> clazzList) {
		Global.updateClazz = false;
		adapter.setListClazz(clazzList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Clazz> doInBackground(int loadid) {
		ArrayList<Clazz> list = Api.myClazz(this, MoocConfig.getUser(this).userid);
		return list;
	}
}
