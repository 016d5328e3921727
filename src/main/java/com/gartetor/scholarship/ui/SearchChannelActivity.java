/*
 * Collects a keyword and a channel and starts the matching result screen. onCreate fills the
 * channel list in the order ScholarshipConfig.resourceChannelIndex gives and checks the row for
 * the "channel" extra; search() reads the keyword and the checked row back, GBK-encodes the
 * keyword and passes it in the form each result screen expects. The search button and any editor
 * action on the field both run search().
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.R;
import com.gartetor.ningbo.NingboResourceChannelActivity;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The search entry: a keyword and the channel to search in, then that channel's result screen.
 * Extras: "channel" (the channel chosen first) and "searchKeyWord".
 */
public class SearchChannelActivity extends DefaultActivity implements View.OnClickListener,
		TextView.OnEditorActionListener {
	private EditText etSearch;
	private ListView lvChannels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholarship_search_channel);
		etSearch = (EditText) findViewById(R.id.etSearch);
		lvChannels = (ListView) findViewById(R.id.lvChannels);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button) findViewById(R.id.btnSearch)).setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);

		String keyWord = getIntent().getStringExtra("searchKeyWord");
		if (keyWord != null) {
			etSearch.setText(keyWord);
		}
		// The list shows the channels in the order of the channel bar.
		String[] channelNames = getResources().getStringArray(R.array.resource_channel_names);
		// Row i shows channelNames[resourceChannelIndex[i]]: the array maps list positions to
		// channel ids, so if resourceChannelIndex[0] were 3, the first row would name channel 3.
		String[] items = new String[ScholarshipConfig.resourceChannelCount];
		for (int i = 0; i < items.length; i++) {
			items[i] = channelNames[ScholarshipConfig.resourceChannelIndex[i]];
		}
		lvChannels.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
		lvChannels.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Defaults to the book channel; if no row maps to the given id, no row is checked.
		int channel = getIntent().getIntExtra("channel", NingboResourceChannelActivity.CHANNEL_BOOK);
		for (int i = 0; i < items.length; i++) {
			if (ScholarshipConfig.resourceChannelIndex[i] == channel) {
				lvChannels.setItemChecked(i, true);
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnSearch) {
			search();
		} else if (v.getId() == R.id.btnBack) {
			AnimationHelper.finishWithAnimation(this);
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Runs for any editor action or key event and returns true to consume it.
		search();
		return true;
	}

	/** Starts the chosen channel's search as the channel screen does, with the GBK-encoded keyword. */
	private void search() {
		String keyWord = etSearch.getText().toString();
		// Only an exactly empty field is refused with a toast; a keyword of spaces is searched.
		if (keyWord.equals("")) {
			ToastManager.showTextToast(this, "请输入搜索内容");
			return;
		}
		String encodedKeyWord;
		try {
			// URL-encodes the keyword as GBK; if the platform lacks that charset, the raw keyword
			// is sent instead.
			encodedKeyWord = URLEncoder.encode(keyWord, "GBK");
		} catch (UnsupportedEncodingException e) {
			encodedKeyWord = keyWord;
		}
		int position = lvChannels.getCheckedItemPosition();
		// getCheckedItemPosition returns -1 when no row is checked, which falls back to the book
		// channel.
		int channel = position >= 0 ? ScholarshipConfig.resourceChannelIndex[position] : NingboResourceChannelActivity.CHANNEL_BOOK;
		Intent intent;
		if (channel == NingboResourceChannelActivity.CHANNEL_CHAPTER) {
			intent = new Intent(this, SearchChapterActivity.class);
			// Chapter and thesis screens get the whole address with the keyword in it; their
			// getSearchUrl only appends the page.
			intent.putExtra("searchPath", String.format(ScholarshipWebInterfaces.URL_SEARCH_CHAPTER, encodedKeyWord));
		} else if (channel == NingboResourceChannelActivity.CHANNEL_THESIS) {
			intent = new Intent(this, SearchThesisActivity.class);
			intent.putExtra("searchPath", String.format(ScholarshipWebInterfaces.URL_SEARCH_THESIS, encodedKeyWord));
		} else if (channel == NingboResourceChannelActivity.CHANNEL_JOURNAL) {
			intent = new Intent(this, SearchJournalActivity.class);
			// Journal, newspaper and book screens get the bare keyword and format it into their
			// own address.
			intent.putExtra("searchPath", encodedKeyWord);
		} else if (channel == NingboResourceChannelActivity.CHANNEL_NEWSPAPER) {
			intent = new Intent(this, SearchNewspaperActivity.class);
			intent.putExtra("searchPath", encodedKeyWord);
		} else if (channel == NingboResourceChannelActivity.CHANNEL_VIDEO) {
			intent = new Intent(this, SearchVideoActivity.class);
			// The video screen reads "keywords", not "searchPath".
			intent.putExtra("keywords", encodedKeyWord);
		} else {
			intent = new Intent(this, SearchBookActivity.class);
			intent.putExtra("searchPath", encodedKeyWord);
		}
		startActivity(intent);
		overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
	}
}
