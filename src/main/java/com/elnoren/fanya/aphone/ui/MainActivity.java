/*
 * Builds the app's home screen as four tabs: My Class, Open Class, notices and the personal
 * center. Each tab runs its own activity from an Intent. Each tab's button comes from getTab, and
 * the same localized string serves as both the tab's id and its label.
 */
package com.elnoren.fanya.aphone.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.aphone.ui.courselist.OpenClassActivity;
import com.elnoren.fanya.aphone.ui.notice.NoticeGroupActivity;
import com.elnoren.fanya.aphone.ui.user.UserActivity;

public class MainActivity extends TabActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		TabHost host = getTabHost();
		String tabId = getString(R.string.my_class);
		Intent intent = new Intent(this, MyClassActivity.class);
		// Tabs show in the order they are added, so this first tab is also the one selected on
		// start.
		host.addTab(host.newTabSpec(tabId)
				.setIndicator(getTab(tabId, R.drawable.tab_mycourse))
				.setContent(intent));

		tabId = getString(R.string.open_class);
		intent = new Intent(this, OpenClassActivity.class);
		host.addTab(host.newTabSpec(tabId)
				.setIndicator(getTab(tabId, R.drawable.tab_opencourse))
				.setContent(intent));
		
		tabId = getString(R.string.mooc_notice2);
		intent = new Intent(this, NoticeGroupActivity.class);
		host.addTab(host.newTabSpec(tabId)
				.setIndicator(getTab(tabId, R.drawable.tab_message))
				.setContent(intent));
		
		tabId = getString(R.string.personal_center);
		intent = new Intent(this, UserActivity.class);
		host.addTab(host.newTabSpec(tabId)
				.setIndicator(getTab(tabId, R.drawable.tab_my))
				.setContent(intent));

		

	}
	
	
	
	/**
	 * Inflates a fresh button from main_tab_item for each call, so no two tabs share a view.
	 * Passing id as the top compound drawable places the icon above the label text.
	 */
	private View getTab(String name, int id){
		Button btn = (Button)getLayoutInflater().inflate(R.layout.main_tab_item, null);
		btn.setText(name);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
		
		
		return btn;
	}
}
