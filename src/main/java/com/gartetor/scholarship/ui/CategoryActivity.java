/*
 * Loads a channel's category list on a background thread and shows it in a ListView. The source
 * depends on the channel: video categories come from an XML parser, the newspaper channel gets a
 * JSON result list whose rows are the papers themselves, and the other channels get a JSON
 * category list. The handler copies the rows into cateList and their display names into the
 * parallel names list. A tap reads cateList at the same position and opens the screen for that
 * channel.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.video.document.CategoryNameInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.gartetor.R;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The categories of a channel. Extras: "title", "channel" (book, journal, video or newspaper)
 * and "cateUrl". A book, journal or video category opens its resources; the newspaper
 * "categories" are the newspapers themselves, and open the paper.
 */
public class CategoryActivity extends DefaultActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Any value other than "video" or "newspaper" is loaded as JSON categories, and its rows open
	 * SearchBookActivity unless the value is "journal".
	 */
	private String channel;
	private String cateUrl;
	/** One map per row: "cid" and "name", or for newspapers "hotBook". */
	private List<Map<String, Object>> cateList = new ArrayList<Map<String, Object>>();
	/**
	 * Kept index-for-index with cateList; the adapter shows names while taps read cateList, so
	 * both must be filled together.
	 */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tvEmpty;
	private View pbWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholarship_result_list);
		((TextView) findViewById(R.id.tvListTitle)).setText(getIntent().getStringExtra("title"));
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.tvListEmpty);
		pbWait = findViewById(R.id.pbWait);
		ListView lvCategory = (ListView) findViewById(R.id.lvResult);
		adapter = new ArrayAdapter<String>(this, R.layout.scholarship_category_item, names);
		lvCategory.setAdapter(adapter);
		lvCategory.setOnItemClickListener(this);

		channel = getIntent().getStringExtra("channel");
		cateUrl = getIntent().getStringExtra("cateUrl");
		new Thread() {
			public void run() {
				handler.obtainMessage(0, getCategories()).sendToTarget();
			}
		}.start();
	}

	/** Runs off the main thread. */
	private List<Map<String, Object>> getCategories() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if ("video".equals(channel)) {
			XmlParserFactory parser = new XmlParserFactory();
			parser.getRequestFile(cateUrl);
			// Categories are read only when getResponse() returns 0; otherwise cates stays null
			// and the list comes back empty.
			ArrayList<CategoryNameInfo> cates = parser.getResponse() == 0 ? parser.getCategoryNameInfoListtPull() : null;
			// The null test in the loop condition covers both a failed request and a missing list.
			for (int i = 0; cates != null && i < cates.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("cid", cates.get(i).getCateId());
				item.put("name", cates.get(i).getTitle());
				list.add(item);
			}
		} else if ("newspaper".equals(channel)) {
			// The address lists the papers page by page; the first page is shown.
			JsonParser.getSearchResultList(String.format(cateUrl, 1), list);
		} else {
			// Here the returned list replaces the empty one instead of being filled.
			list = JsonParser.getCateList(cateUrl);
		}
		return list;
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			pbWait.setVisibility(View.GONE);
			// Appends rather than replaces; the handler receives one message per onCreate.
			cateList.addAll((List<Map<String, Object>>) msg.obj);
			for (Map<String, Object> item : cateList) {
				// Newspaper rows carry a BookInfo and use its title; category rows use "name".
				BookInfo paper = (BookInfo) item.get("hotBook");
				names.add(paper != null ? paper.getTitle() : (String) item.get("name"));
			}
			tvEmpty.setVisibility(cateList.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> item = cateList.get(position);
		Intent intent;
		if ("newspaper".equals(channel)) {
			BookInfo paper = (BookInfo) item.get("hotBook");
			NPCategoryInfo npCategoryInfo = new NPCategoryInfo();
			// BookInfo is not Serializable, so its fields are copied into an NPCategoryInfo, which
			// can travel as an intent extra.
			npCategoryInfo.setNpid(paper.getNpid());
			npCategoryInfo.setNpname(paper.getTitle());
			npCategoryInfo.setIssn(paper.getIssn());
			npCategoryInfo.setImgLink(paper.getImgLink());
			npCategoryInfo.setPeriod(paper.getPeriod());
			intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);
			intent.putExtra("npCategoryInfo", npCategoryInfo);
		} else {
			if ("video".equals(channel)) {
				intent = new Intent(this, SearchVideoActivity.class);
			} else if ("journal".equals(channel)) {
				intent = new Intent(this, SearchJournalActivity.class);
			} else {
				// Book is the fallback for every other channel.
				intent = new Intent(this, SearchBookActivity.class);
			}
			// The category id and name become the extras "cateId" and "title" of the search
			// screen.
			intent.putExtra("cateId", (String) item.get("cid"));
			intent.putExtra("title", (String) item.get("name"));
		}
		startActivity(intent);
		overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			AnimationHelper.finishWithAnimation(this);
		}
	}
}
