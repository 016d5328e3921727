/*
 * Loads one list of video series, by keyword or by category, and shows it with
 * VideoSearchResultAdapter; unlike the book results there is no paging. onCreate builds the
 * address and fetches and parses it on a worker thread. handler adds the series to videoList on
 * the main thread, starts cover downloads and toggles the empty text, and a tapped row hands its
 * series to the player.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.R;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video series found by keyword (extra "keywords", GBK-encoded) or of a category (extras
 * "cateId" and "title"); a row plays the series.
 */
public class SearchVideoActivity extends DefaultActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Each map holds one VideoSeriesInfo under "videoInfo", the key the adapter reads.
	 */
	private List<Map<String, Object>> videoList = new ArrayList<Map<String, Object>>();
	private VideoSearchResultAdapter adapter;
	private TextView tvEmpty;
	private View pbWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholarship_result_list);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tvListTitle)).setText(title != null ? title : getString(R.string.search_video));
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.tvListEmpty);
		pbWait = findViewById(R.id.pbWait);
		ListView lvResult = (ListView) findViewById(R.id.lvResult);
		adapter = new VideoSearchResultAdapter(this, videoList);
		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(this);

		String cateId = getIntent().getStringExtra("cateId");
		// A category id takes precedence; the keyword arrives already GBK-encoded from the search
		// screen.
		final String url = cateId != null ? String.format(ScholarshipWebInterfaces.URL_VIDEO_CATE_DETAIL, cateId)
				: String.format(ScholarshipWebInterfaces.URL_SEARCH_VIDEO, getIntent().getStringExtra("keywords"));
		new Thread() {
			public void run() {
				XmlParserFactory parser = new XmlParserFactory();
				parser.getRequestFile(url);
				// A response of 0 means the request succeeded; anything else yields null and an
				// empty list.
				ArrayList<VideoSeriesInfo> series = parser.getResponse() == 0 ? parser.<VideoSeriesInfo>parseCategoryVideoXML() : null;
				handler.obtainMessage(0, series).sendToTarget();
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so videoList is only changed there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The spinner hides even when the request failed.
			pbWait.setVisibility(View.GONE);
			ArrayList<VideoSeriesInfo> series = (ArrayList<VideoSeriesInfo>) msg.obj;
			// With null series nothing is added, and the empty text shows.
			if (series != null) {
				for (VideoSeriesInfo videoInfo : series) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("videoInfo", videoInfo);
					videoList.add(item);
					downloadCover(videoInfo);
				}
			}
			tvEmpty.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		}
	};

	private void downloadCover(VideoSeriesInfo videoInfo) {
		// The file is keyed by series id, the same path the adapter reads.
		String path = PathUtil.getLocalResourceCoverPath(videoInfo.getSerid());
		// Skips series without a cover address and covers already on disk.
		if (StringUtil.isEmpty(videoInfo.getCover()) || ImageManager.getInstance().getLocalImgByPath(path) != null) {
			return;
		}
		WebImgDownlaodTask task = new WebImgDownlaodTask(getApplicationContext());
		task.setFromResource(true);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onPostExecute(Object obj) {
				// Redraws so the row picks up the downloaded cover.
				adapter.notifyDataSetChanged();
			}
		});
		task.execute(new String[] { videoInfo.getCover(), path });
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the loaded series are ignored.
		if (position < videoList.size()) {
			Intent intent = new Intent(this, SsvideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			// The series goes to the player as a Serializable, along with the videoType and
			// moduleId values the player receives.
			bundle.putSerializable("SeriesInfo", (VideoSeriesInfo) videoList.get(position).get("videoInfo"));
			bundle.putInt("videoType", 1);
			bundle.putInt("moduleId", 4);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			AnimationHelper.finishWithAnimation(this);
		}
	}
}
