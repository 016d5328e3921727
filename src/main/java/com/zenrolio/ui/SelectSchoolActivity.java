/*
 * Shows a list of schools grouped under letter headings, lets the user tick one, and hands the
 * choice back to the calling activity. A background loader thread compares a stored version code
 * with the server's to decide whether to read the list from the server first or from the SQLite
 * table first. It then posts each school to the main-thread handler, which inserts a letter title
 * row, the school row and a letter button into sorted positions. Each school also starts its own
 * thread that downloads its logo to external storage and decodes it into a shared cache. The
 * loaderRunning and destroyed flags, read and written under the schoolsDao lock, make the DAO
 * close in onDestroy or in the loader, whichever finishes last.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.dao.SaveLoginInfo;
import com.zenrolio.dao.SqliteSchoolsDao;
import com.zenrolio.document.SchoolInfo;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.Md5Util;
import com.zenrolio.util.NetUtil;
import com.zenrolio.util.PinYinUtil;
import com.zenrolio.util.StatWrapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectSchoolActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener{

	private static final String URL_SCHOOLLIST = "http://wap.nbdl.gov.cn/api/group/phoneAreaInfo.jspx";
	/**
	 * The version-check variant of the list endpoint; only its version code is read, by
	 * checkSchoolsChanged.
	 */
	private static final String URL_SCHOOLCOUNT = "http://wap.nbdl.gov.cn/api/group/phoneAreaInfo.jspx?vs=true";
	
	/**
	 * Stored under the "type" key of every row map; getView and the click listener branch on it.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_SCHOOL = 1;
	
	private ListView lvSchools;
	private ProgressBar pbWait;
	private Button btnBack;
	private LinearLayout llLetters;
	
	/**
	 * Id of the school to show ticked; -1 when the launching Intent carries no "selectedId" extra.
	 */
	private int selectedId=-1;
	private String localDir;

	SchoolAdapter adapter;
	/**
	 * Row maps shared by the handler and the adapter: every row has "type" and "pinyin", and
	 * school rows also have "schoolInfo". Only the handler changes it, on the main thread.
	 */
	private List<Map<String,Object>> schoolList;
	/**
	 * Decoded logos keyed by the MD5 of the logo URL; logo threads write it and getView reads it,
	 * so both lock on it.
	 */
	private Map<String,Bitmap> logoCache;
	private SqliteSchoolsDao schoolsDao;// 操作sqlite
	private boolean loaderRunning;// guarded by schoolsDao
	private boolean destroyed;// guarded by schoolsDao
	private SchoolHandler handler;
	
	//生成page布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set layout
		setContentView(R.layout.select_school);
		
		//inject all views
		injectViews();
		
		//新建数据库操作对象
		schoolsDao = new SqliteSchoolsDao(this);
		handler = new SchoolHandler();
		logoCache = new HashMap<String,Bitmap>();
		localDir = Environment.getExternalStorageDirectory() + File.separator + "iLibrary";

		//从Intent中获取数据
		selectedId = getIntent().getIntExtra("selectedId", -1);

		//初始化学校列表和适配器
		schoolList = new LinkedList<Map<String,Object>>();
		// Queued before the loader thread starts, so the clear and the progress bar always come
		// before any DATA_CHANGE on the same queue. It is handled after onCreate returns, by which
		// time adapter is assigned.
		handler.obtainMessage(SchoolHandler.DATA_START).sendToTarget();
		adapter = new SchoolAdapter(schoolList, this);
		adapter.setSelectedId(selectedId);
		setSchoolList();
		lvSchools.setAdapter(adapter);
		
		//set listeners
		lvSchools.setOnItemClickListener(new OnSchoolItemClickListener());
		lvSchools.setOnScrollListener(this);
		btnBack.setOnClickListener(this);
	}
	
	//关闭数据库操作对象
	@Override
	protected void onDestroy() {
		// Closes only when the loader has finished; otherwise the loader's finally block sees
		// destroyed and closes the DAO itself.
		synchronized (schoolsDao) {
			destroyed = true;
			if(!loaderRunning){
				schoolsDao.close();
			}
		}
		super.onDestroy();
	}
	
	//BACK键回调
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	//监听
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			onBtnBackPressed();
			break;
		}
	}
	private void onBtnBackPressed() {
		finish();
	}
	
	//初始化数据列表
	private void setSchoolList(){
		// Set before the thread starts, so an early onDestroy cannot close the DAO while the
		// loader is still reading it.
		loaderRunning = true;
		new Thread(){
			public void run() {
				List<SchoolInfo> schools;
				try {
					// Both the version check and the list fetch make network calls, which is why
					// they run on this thread rather than the main thread.
					schools = getSchools(checkSchoolsChanged());
				} finally {
					// In a finally block so the DAO is still released if loading throws; the rest
					// of run() no longer touches the DAO.
					synchronized (schoolsDao) {
						loaderRunning = false;
						if(destroyed){
							schoolsDao.close();
						}
					}
				}
				// When no list is obtained, DATA_READY is never sent and the progress bar stays
				// visible.
				if(schools != null){
					for(SchoolInfo s:schools){
						Map<String,Object> item = new HashMap<String,Object>();
						item.put("schoolInfo", s);
						// The uppercased PinYinUtil result is the sort key for the row, and its
						// first character picks the letter group.
						item.put("pinyin", PinYinUtil.getPinYinHeadChar(s.getName()).toUpperCase());
						item.put("type", TYPE_SCHOOL);
						handler.obtainMessage(SchoolHandler.DATA_CHANGE, item).sendToTarget();
						getLogo(s);
					}
					//通知消息处理，取消提示
					handler.obtainMessage(SchoolHandler.DATA_READY).sendToTarget();
				}
			}
		}.start();
	}
	
	//检查是否版本升级
	private boolean checkSchoolsChanged(){
		// A new server version is saved before the list is fetched, so the next launch treats that
		// version as unchanged.
		boolean rest = false;
		String v1 = SaveLoginInfo.getVersionCode(this);
		String v2 = JsonParser.getVersionCode(URL_SCHOOLCOUNT);
		if(!v1.equals(v2)){
			rest = true;
			SaveLoginInfo.saveVersionCode(this, v2);
		}
		
		return rest;
	}
	
	//从数据库获取或从网络获取学校列表
	private List<SchoolInfo> getSchools(boolean flag){
		List<SchoolInfo>schools = null;
		// When the version changed, the server is tried first and the database is the fallback;
		// otherwise the order is reversed. A null or empty result triggers the fallback either
		// way.
		if(flag){
			schools = getSchoolsFromServer();
			if(schools==null || schools.size()==0){
				schools = schoolsDao.getAll();
			}
		}else{
			schools = schoolsDao.getAll();
			if(schools==null || schools.size()==0){
				schools = getSchoolsFromServer();
			}
		}

		return schools;
	}
	
	//从网络获取学校列表
	protected List<SchoolInfo> getSchoolsFromServer() {
		List<SchoolInfo>schools = JsonParser.getSchools(URL_SCHOOLLIST);
		// A non-empty result replaces every stored row; an empty one leaves the table untouched.
		// Both branches return the same list.
		if(schools.size()>0){
			//delete and insert to ensure fresh
			schoolsDao.deleteAll();
			for(SchoolInfo s:schools){
				schoolsDao.insert(s);
			}
			return schools;
		}else{
			return schools;
		}
	}

	//学校徽标下载
	private void getLogo(final SchoolInfo s){
		new Thread(){
			public void run() {
				// Null when the school has no logo URL, the URL has no '.', or the download
				// failed.
				String logoPath = downloadLogo(s);
				if(logoPath!=null){
					Bitmap bmp = BitmapFactory.decodeFile(logoPath);
					if(bmp!=null){
						// Must be the same key that getView computes from the same URL, or the
						// bitmap is never found.
						String key = Md5Util.strToMd5(s.getLogo());
						synchronized (logoCache) {
							logoCache.put(key, bmp);
						}
						// The message carries no data; it only forces a full adapter refresh so
						// visible rows pick up the new bitmap.
						handler.obtainMessage(SchoolHandler.LOGO_READY).sendToTarget();
					}
				}
			}
		}.start();
	}
	private String downloadLogo(final SchoolInfo s){
		String rest = null;
		//构造LOGO路径，检查并创建文件夹
		String phmblDirStr = localDir + File.separator + "logo" + File.separator + "phmbl";
		File phmblDirF = new File(phmblDirStr);
		if(!phmblDirF.exists()){
			phmblDirF.mkdirs();
		}
		//根据URL获取文件类型
		if(s.getLogo()==null || s.getLogo().equals("")){
			return rest;
		}else{
			// The extension is taken from the last '.' in the URL: id 12 with a URL ending in
			// "a.png" gives "12.png".
			int index = s.getLogo().lastIndexOf('.');
			if(index>=0){
				String logoName = s.getId()+s.getLogo().substring(index);
				File logoF = new File(phmblDirF, logoName);
				long fileLen;
				// An existing file is reused without downloading, so each id and extension pair is
				// fetched once.
				if(!logoF.exists()){
					try {
						logoF.createNewFile();
						fileLen = NetUtil.downloadFile(s.getLogo(), logoF);
					} catch (IOException e) {
						e.printStackTrace();
						fileLen = -1;
					}
					// A negative length counts as failure; the empty file is deleted so that a
					// later run tries the download again.
					if(fileLen<0){
						logoF.delete();
						return rest;
					}
				}
				rest = logoF.getAbsolutePath();
			}
		}
		return rest;
	}
	

	//inject all views
	private void injectViews(){
		lvSchools = (ListView)findViewById(R.id.lvSchools);
		pbWait = (ProgressBar)findViewById(R.id.pbWait);
		btnBack = (Button)findViewById(R.id.btnBack);
		llLetters = (LinearLayout)findViewById(R.id.llLetters);
	}
	
	//向学校列表中添加标题
	private void addTitleItem(char c){
		// A title row's key is the bare letter, so "B" sorts before "BJ". A school whose key is
		// exactly "B" is inserted after the title, because equal keys go behind existing rows.
		Map<String,Object> item = new HashMap<String,Object>();
		item.put("type", TYPE_TITLE);
		item.put("pinyin", String.valueOf(c));
		insertItem2SchoolList(item);
	}
	
	//向字母按钮组条件字母按钮（为了方便点击滚动列表）
	private boolean addLetterBtn(final char c){
		// Buttons are kept in letter order. The loop returns false on a duplicate, or stops at the
		// first larger letter as the insert index: with A and C present, 'B' stops at index 1 and
		// lands between them.
		boolean rest = false;
		int i;
		for(i=0; i<llLetters.getChildCount(); i++){
			Button btn = (Button)llLetters.getChildAt(i);
			char btnC = btn.getText().charAt(0);
			if(c== btnC){
				return rest;
			}else if(c<btnC){
				break;
			}
		}
		final Button btnL = (Button)LayoutInflater.from(this).inflate(R.layout.selecte_school_group_btn, null);
		btnL.setText(String.valueOf(c));
		btnL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollSchoolList2Char(c);
			}
		});
		llLetters.addView(btnL, i);
		return true;
	}

	//向学校列表中增加一项
	private void insertItem2SchoolList(Map<String,Object> item){
		// Linear insertion before the first strictly greater key, which keeps rows with equal keys
		// in arrival order.
		String pinyin = (String)item.get("pinyin");
		for(int i=0; i<schoolList.size(); i++){
			String pinyin1 = (String)schoolList.get(i).get("pinyin");
			int rest1 = pinyin.compareTo(pinyin1);
			if(rest1<0){
				schoolList.add(i, item);
				return;
			}
		}
		//插在最后
		schoolList.add(item);
	}
	
	//滚动到这个拼音开头的列表项
	private void scrollSchoolList2Char(char c){
		// The first match is the letter's title row, since titles sort ahead of the schools
		// sharing that letter.
		for(int i=0; i<schoolList.size(); i++){
			String pinyin1 = (String)schoolList.get(i).get("pinyin");
			if(c==pinyin1.charAt(0)){
				lvSchools.setSelection(i);
				break;
			}
		}
	}
	
	//监听回调
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Guards the empty list, where onScroll can still report a first item of 0.
		if(firstVisibleItem<0 || firstVisibleItem>=view.getCount()){
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String,Object> item = (Map<String,Object>)view.getItemAtPosition(firstVisibleItem);
		if(item!=null){
			String pinyin = (String)item.get("pinyin");
			if(pinyin!=null){
				// Highlights the button whose letter begins the first visible row's key and clears
				// every other button.
				for(int i=0; i<llLetters.getChildCount(); i++){
					Button btn = (Button)llLetters.getChildAt(i);
					String text = btn.getText().toString();
					if(pinyin.startsWith(text)){
						btn.setBackgroundResource(R.drawable.round_corner_rectangle_with_gray_stoken);
					}else{
						btn.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		}
	}
	
	//主线程消息队列，执行需要操作控件的工作
	class SchoolHandler extends Handler{
		public static final int DATA_START=0;
		public static final int DATA_READY=1;
		public static final int DATA_CHANGE=2;
		public static final int LOGO_READY=3;

		@Override
		public void handleMessage(Message msg) {
			Map<String,Object> item;
			switch(msg.what){
			case DATA_START:
				// Clearing must be followed by notifyDataSetChanged so the ListView does not keep
				// the old row count.
				schoolList.clear();
				adapter.notifyDataSetChanged();
				pbWait.setVisibility(View.VISIBLE);
				break;
			case DATA_READY:
				pbWait.setVisibility(View.GONE);
				break;
			case DATA_CHANGE:
				item = (Map<String,Object>)msg.obj;
				String pinyin = (String)item.get("pinyin");
				char c = pinyin.charAt(0);
				// A title row is added only when this letter's button is new, so each letter gets
				// one heading.
				if(addLetterBtn(c)){
					addTitleItem(c);
				}
				//插入由计算得到的学校列表
				insertItem2SchoolList(item);
				adapter.notifyDataSetChanged();
				break;
			case LOGO_READY:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	class SchoolAdapter extends BaseAdapter{
		private int resId;
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String,Object>> list;
		
		private int selectedId;//已选学校Id
		
		class ViewHolder{
			int type;
			RelativeLayout rlSchoolInfo;
			ImageView ivLogo,ivSelected;
			TextView tvSchoolName,tvTitle;
		}
		
		public int getSelectedId() {
			return selectedId;
		}

		public void setSelectedId(int selectedId) {
			this.selectedId = selectedId;
		}

		//单构造函数，使用默认资源
		public SchoolAdapter(List<Map<String,Object>> list, Context context){
			this.list = list;
			this.resId = R.layout.select_school_list_item;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		//个性化构造函数
		public SchoolAdapter(List<Map<String,Object>> list, int resId, Context context){
			this.list = list;
			this.resId = resId;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click handling works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views keep their ViewHolder in the tag, so the findViewById lookups run
			// only once per inflated view.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(resId, null);
				holder.rlSchoolInfo = (RelativeLayout)convertView.findViewById(R.id.rlSchoolInfo);
				holder.ivLogo = (ImageView)convertView.findViewById(R.id.ivSchoolIcon);
				holder.tvSchoolName = (TextView)convertView.findViewById(R.id.tvSchoolName);
				holder.ivSelected = (ImageView)convertView.findViewById(R.id.ivSelectedIcon);
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tvGroupTitle);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Map<String,Object> item = list.get(position);

			// The "type" value is stored boxed, so it is unboxed to an Integer here.
			int type = (Integer)item.get("type");
			holder.type = type;
			if(type == TYPE_SCHOOL){
				SchoolInfo schoolInfo = (SchoolInfo)item.get("schoolInfo");
				String key = Md5Util.strToMd5(schoolInfo.getLogo());
				synchronized (logoCache) {
					Bitmap bm = logoCache.get(key);
					// The bitmap is null until that school's logo thread finishes, which clears
					// any image left from a recycled row.
					holder.ivLogo.setImageBitmap(bm);
				}
				if(schoolInfo!=null && schoolInfo.getName()!=null){
					holder.tvSchoolName.setText(schoolInfo.getName());
				}
				//如果是已经选择了的学校，选中图标可见
				if(selectedId == schoolInfo.getId()){
					holder.ivSelected.setVisibility(View.VISIBLE);
				}else{
					holder.ivSelected.setVisibility(View.GONE);
				}
				//学校信息可见，标题组不可见
				holder.rlSchoolInfo.setVisibility(View.VISIBLE);
				holder.tvTitle.setVisibility(View.GONE);
			}else if(type == TYPE_TITLE){//学校信息隐藏，标题组可见。
				holder.rlSchoolInfo.setVisibility(View.GONE);
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText((String)item.get("pinyin"));
			}

			return convertView;
		}
	}
	class OnSchoolItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SchoolAdapter.ViewHolder holder = 
					(SchoolAdapter.ViewHolder)view.getTag();
			//如果点在title上，直接返回
			if(holder.type == TYPE_TITLE){
				return;
			}
			//否则，清空其他的对勾
			for(int i=0; i<lvSchools.getChildCount(); i++){
				SchoolAdapter.ViewHolder h = 
						(SchoolAdapter.ViewHolder)lvSchools.getChildAt(i).getTag();
				if(h.type == TYPE_SCHOOL){
					h.ivSelected.setVisibility(View.GONE);
				}
			}
			//设置自己的对勾
			SchoolAdapter.ViewHolder vh = 
					(SchoolAdapter.ViewHolder)view.getTag();
			vh.ivSelected.setVisibility(View.VISIBLE);
			
			// The position indexes schoolList directly because the adapter is backed by that same
			// list.
			SchoolInfo schoolInfo = (SchoolInfo)schoolList.get(position).get("schoolInfo");
			adapter.setSelectedId(schoolInfo.getId());
			
			Intent data = new Intent(getApplicationContext(), LoginActivity.class);
			
			//put the result in intent
			data.putExtra("schoolInfo", schoolInfo);
			//return the full message to the calling activity
			setResult(0, data);
			
			//send statistics
			StatWrapper.onSelectUnit(SelectSchoolActivity.this);
		}
	}
	//统计代码
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported in pairs to StatWrapper for usage statistics.
		StatWrapper.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}
	


}
