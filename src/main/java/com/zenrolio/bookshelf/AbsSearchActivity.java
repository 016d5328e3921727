/*
 * Gives a subclass a search bar that appears on demand. injectViews wires the search button. Its
 * first click inflates the bar from its stub with the injected history list and makes this
 * activity the bar's listener; every click then flips the bar's visibility. Subclasses handle the
 * entered keyword in doAction, and back from the bar hides it.
 */
package com.zenrolio.bookshelf;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.elnoren.core.DefaultActivity;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.zenrolio.R;

import java.util.List;

public abstract class AbsSearchActivity extends DefaultActivity implements
		SearchBarControl.SearchBarActionListener {
	/** 最近搜索历史记录 */
	@Inject
	@Named("cloudSearchHistory")
	private List historyList;
	private ImageButton searchBtn;
	private SearchBarControl searchBarControl;

	protected void injectViews() {
		searchBtn = (ImageButton) view(R.id.search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchBarControl == null) {
					// 还未初始化
					ViewStub viewStub = (ViewStub) view(R.id.bookshelf_search_bar_stub);
					View searchBarView = viewStub.inflate();

					searchBarControl = new SearchBarControl(searchBarView,
							historyList);
					searchBarControl
							.setActionListener(AbsSearchActivity.this);

				}
				searchBarControl.show(!searchBarControl.isOnWindow());
			}
		});

	}

	public abstract void doAction(SearchBarControl control, String keyword);

	public void onBackPress(SearchBarControl control) {
		control.show(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
