/*
 * Provides a fragment base injected in onCreate; the application must be a RoboApplication or the
 * cast fails.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import roboguice.application.RoboApplication;

/**
 * Base fragment of the modules: its @Inject members are filled by the application's injector
 * when it is created.
 */
public class DefaultFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((RoboApplication) getActivity().getApplication()).getInjector().injectMembers(this);
	}

	public View findViewById(int id) {
		// Works only while the fragment has a view; before onCreateView returns, getView is null.
		return getView().findViewById(id);
	}
}
