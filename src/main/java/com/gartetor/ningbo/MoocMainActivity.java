/*
 * Hosts three tabs, each running a separate activity inside the TabHost: my classes, course
 * selection and notices. Each tab uses its localized label both as the spec tag and, through
 * getTab, as a button with an icon above the text.
 */
package com.gartetor.ningbo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.aphone.ui.courselist.SchoolCoursesActivity;
import com.elnoren.fanya.aphone.ui.notice.NoticeGroupActivity;
import com.superlib.R;

public class MoocMainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		TabHost tabHost = getTabHost();

		// Tab for my classes
		String mycourseStr = getString(R.string.my_class);
		tabHost.addTab(tabHost.newTabSpec(mycourseStr)
				.setIndicator(getTab(mycourseStr, R.drawable.tab_mycourse))
				.setContent(new Intent(this, MyClassActivity.class)));

		// Tab for course selection
		String courseStr = getString(R.string.select_course);
		tabHost.addTab(tabHost
				.newTabSpec(courseStr)
				.setIndicator(
						getTab(courseStr,
								R.drawable.tab_opencourse))
				.setContent(new Intent(this, SchoolCoursesActivity.class)));

		// Tab for notices
		String msgStr = getString(R.string.mooc_notice2);
		tabHost.addTab(tabHost
				.newTabSpec(msgStr)
				.setIndicator(getTab(msgStr, R.drawable.tab_message))
				.setContent(new Intent(this, NoticeGroupActivity.class)));
	}

	/**
	 * Inflates a new Button for each tab; the drawable goes in the top slot so the icon sits above
	 * the label at its intrinsic size.
	 */
	private View getTab(String txt, int drawableId) {
		Button btn = (Button) getLayoutInflater().inflate(R.layout.main_tab_item, null);
		btn.setText(txt);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
		return btn;
	}

}
