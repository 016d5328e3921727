/*
 * The menu panel with three entries. The user entry opens the login when nobody is logged in,
 * otherwise it shows the username. The school entry opens the school choice, and any other entry
 * opens the book shelf action. The Activity or ApplicationConfig actions can replace the built-in
 * screens.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.other.util.ConstantModule;
import com.gartetor.ApplicationConfig;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.superlib.R;

/**
 * The sliding menu: the account (log in while nobody is), the school, and the book shelf. It
 * reads the account again each time the menu opens.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

	public interface MenuRefreshListener {
		void refresh();
	}

	private TextView userView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		userView = (TextView) view.findViewById(R.id.tv_menu_user);
		userView.setOnClickListener(this);
		view.findViewById(R.id.tv_menu_school).setOnClickListener(this);
		view.findViewById(R.id.tv_menu_bookshelf).setOnClickListener(this);
		// Only MainActivity can ask for a refresh. It calls back here so the account line is read
		// again from SaveLoginInfo.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setMenuRefreshListener(new MenuRefreshListener() {

				@Override
				public void refresh() {
					showAccount();
				}
			});
		}
		showAccount();
		return view;
	}

	private void showAccount() {
		// The mode is read from SaveLoginInfo each time, so the text follows logins made on other
		// screens once refresh runs.
		if (SaveLoginInfo.getMode(getActivity()) == SaveLoginInfo.UNLOGIN) {
			userView.setText(R.string.menu_login);
		} else {
			userView.setText(SaveLoginInfo.getUsername(getActivity()));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.tv_menu_user) {
			// A tap on the name of a logged-in user does nothing, since there is nothing to log
			// into.
			if (SaveLoginInfo.getMode(getActivity()) != SaveLoginInfo.UNLOGIN)
				return;
			if (ApplicationConfig.LoginAction != null)
				intent.setAction(ApplicationConfig.LoginAction);
			else
				intent.setClass(getActivity(), LoginActivity.class);
		} else if (v.getId() == R.id.tv_menu_school) {
			if (ApplicationConfig.SelectSchoolAction != null)
				intent.setAction(ApplicationConfig.SelectSchoolAction);
			else
				intent.setClass(getActivity(), SchoolDistrictActivity.class);
		} else {
			// Any view other than the two above lands here, so a new clickable view would open the
			// book shelf too.
			intent.setAction(ConstantModule.BookShelfAction);
		}
		startActivity(intent);
	}
}
