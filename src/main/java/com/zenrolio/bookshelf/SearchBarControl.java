/*
 * Drives a search bar made of a keyword field, an action button and a history list. The
 * constructor finds the views, routes button clicks, IME actions and key presses through one
 * ActionListener, fills the history list and starts hidden. Each search runs doAction, which
 * notifies the optional SearchBarActionListener and moves the trimmed keyword to the end of the
 * history, where MMAdapter shows it first. show switches visibility together with focus and the
 * soft keyboard.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.core.util.Util;
import com.zenrolio.R;

import java.util.List;

public class SearchBarControl {

	private TextView keywordView;

	private Button actionBtn;

	private View rootView;

	private ListView histroyView;

	private ArrayAdapter<String> adapter;

	private SearchBarActionListener actionListener;

	private InputMethodManager imm;

	SearchBarControl(View rootView, List<String> historyList) {
		this.rootView = rootView;
		this.injectViews();

		ActionListener l = new ActionListener();
		actionBtn.setOnClickListener(l);
		keywordView.setOnEditorActionListener(l);
		keywordView.setOnKeyListener(l);

		// ArrayAdapter keeps historyList itself, so later add and remove calls change the caller's
		// list, which must therefore be modifiable.
		adapter = new MMAdapter(rootView.getContext(), R.id.text, historyList);

		histroyView.setAdapter(adapter);
		histroyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a history entry copies it into the field and searches at once, skipping
				// the empty-keyword check the button uses.
				String s = (String) histroyView.getItemAtPosition(position);
				keywordView.setText(s);
				doAction(s);
			}
		});

		rootView.setVisibility(View.GONE);
		imm = (InputMethodManager) rootView.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	void show(boolean b) {
		if (!b) {
			keywordView.clearFocus();
			rootView.setVisibility(View.GONE);

			imm.hideSoftInputFromWindow(keywordView.getWindowToken(), 0);
		} else {
			rootView.setVisibility(View.VISIBLE);
			keywordView.requestFocus();

			imm.showSoftInput(keywordView, 0);
		}
	}

	public boolean isOnWindow() {
		return rootView.getVisibility() == View.VISIBLE;
	}

	private void injectViews() {
		keywordView = (TextView) Util.v(rootView, R.id.keyword);
		actionBtn = (Button) Util.v(rootView, R.id.action);
		histroyView = (ListView) Util.v(rootView, R.id.histroy);
	}

	final class ActionListener implements View.OnClickListener,
			TextView.OnEditorActionListener, View.OnKeyListener {

		public void onClick(View v) {
			String kw = keywordView.getText().toString();
			if (!StringUtil.isEmpty(kw)) {
				doAction(kw);
			}
		}

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only GO, SEARCH and DONE trigger a search; returning false for any other action
			// leaves it to the default handling.
			boolean b = (actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE);
			if (b) {
				onClick(v);
			}
			return b;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The back key is consumed on both down and up, but the listener fires only on
			// ACTION_UP, so once per press.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (actionListener != null
						&& event.getAction() == KeyEvent.ACTION_UP) {
					actionListener.onBackPress(SearchBarControl.this);
				}
				return true;
			}
			return false;
		}
	};

	private void doAction(String kw) {
		if (actionListener != null) {
			actionListener.doAction(this, kw);
		}

		// The listener receives the keyword as typed, while the history stores it trimmed.
		putInHistory(kw.trim());
	}

	private void putInHistory(String kw) {
		// Removing before adding moves a repeated keyword to the end instead of duplicating it, so
		// history [a, b] searched with a becomes [b, a].
		adapter.remove(kw);
		adapter.add(kw);
	}

	public void setActionListener(SearchBarActionListener actionListener) {
		this.actionListener = actionListener;
	}

	class MMAdapter extends ArrayAdapter<String> {

		public MMAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, R.layout.cloud_search_history, textViewResourceId,
					objects);
		}

		@Override
		public String getItem(int position) {
			// 反转顺序，最新的放最前面。
			return super.getItem(getCount() - 1 - position);
		}
	}

	public interface SearchBarActionListener {
		void doAction(SearchBarControl searchBar, String keywords);

		void onBackPress(SearchBarControl searchBar);
	}

}
