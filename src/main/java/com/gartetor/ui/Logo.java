/*
 * Splash screen that records the login mode, starts a school update and waits about one second in
 * a background task before routing the user onward. When that wait ends, it compares the installed
 * version name with the one saved in the "stateSaver" preferences. On a change it stores the new
 * name, seeds the shelf with books bundled in assets on first access, reports device information
 * and may reset the style. It then starts the main screen, optionally preceded by the new-user
 * navigation screen and followed by a push-message screen, and finishes itself. Seeding runs on
 * its own thread: it copies each asset book to storage, reads its metadata, extracts a cover
 * through a temporary epub and inserts the book into the shelf DAO.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.elnoren.bookshelf.imports.PdzReader;
import com.elnoren.bookshelf.util.BitmapUtil;
import com.elnoren.core.DefaultActivity;
import com.elnoren.document.bookCert;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.reader.Constant;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Util;
import com.elnoren.util.certHandler;
import com.gartetor.ApplicationConfig;
import com.gartetor.dao.RssSharedData;
import com.gartetor.document.MyStyle;
import com.gartetor.push.PushNotificationActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.UpdateSchoolManager;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.DeviceUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.superlib.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("NewApi")
public class Logo extends DefaultActivity {

	public static final int REQUESTCODE = 1;
	
	/**
	 * Injected shelf DAO; it is used only from the seeding thread, to check for and insert bundled
	 * books.
	 */
	@Inject
	private IShelfDao shelfDao;
	/**
	 * Injected device identifier, passed to the certificate lookup when a bundled book is decoded
	 * for its cover.
	 */
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cover sizes are written into static fields of Constant from dimension resources, so they
		// are in place before any later screen reads them.
		Constant.COVER_WIDTH = getResources().getDimensionPixelSize(R.dimen.grid_item_width);
		Constant.COVER_HEIGHT = getResources().getDimensionPixelSize(R.dimen.grid_item_height);
		
		getSchoolInfo();
		
		StatWrapper.onStartApplication(getApplicationContext());
	}
	
	private void getSchoolInfo()
	{
		// Offline mode is chosen only when a school id other than -1 is stored and the stored
		// password is non-empty; otherwise the user is reset to a guest with id -1L and empty
		// fields.
		if (SaveLoginInfo.getSchoolId(getApplicationContext()) != -1
				&& !SaveLoginInfo.getPassword(getApplicationContext()).equals("")) {
			SaveLoginInfo.saveMode(getApplicationContext(),
					SaveLoginInfo.LOGIN_OFFLINE);
		} else {
			SaveLoginInfo.saveMode(getApplicationContext(),
					SaveLoginInfo.UNLOGIN);
			SaveLoginInfo.saveUserInfo(getApplicationContext(), "guest", "", -1L,
					"");

		}
		// The school update is started before the delayed redirect is scheduled.
		updateSchools();
		delayStart();
	}

	/**
	 * Protected so a subclass can change how school data is refreshed.
	 */
	protected void updateSchools() {
		UpdateSchoolManager updateSchool = UpdateSchoolManager
				.getInstance(getApplicationContext());
		updateSchool.update();
	}
	
	protected void delayStart() {
		// The background step only sleeps 1000 ms, so the splash stays visible for about a second
		// before the listener below routes onward.
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {

			@Override
			public void run() {
				SystemClock.sleep(1000);
			}
		});
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPostExecute(Object obj) {
				SharedPreferences stateSaver = getSharedPreferences(
						"stateSaver", MODE_PRIVATE);
				String KEY = "version";
				// Defaults to "" on the first run, so any real version name differs and the
				// first-run block below executes.
				String oldVersion = stateSaver.getString(KEY, "");
				String versionName = "";
				try {
					PackageInfo pi = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					versionName = pi.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// Falling back to the stored name makes both names equal, so the upgrade block
					// is skipped when the package info cannot be read.
					versionName = oldVersion;
				}
				
				if (!oldVersion.equals(versionName)) {
					// The new name is saved before the upgrade work, so a later launch with the
					// same version does not repeat it.
					stateSaver.edit().putString(KEY, versionName).commit();
					SharedPreferences fistAcess = getSharedPreferences(
							"fistAcess", MODE_PRIVATE);
					boolean isFirstAccess = fistAcess.getBoolean("isFirstAccess",
							true);
					// The flag is cleared only inside the seeding thread, once a bundled book has
					// been copied.
					if (isFirstAccess) {
						initShelfBook();
					}
					getDeviceInfo(versionName);
					
					// The default style is saved only when the version name is exactly "6.0".
					if (versionName.equals("6.0")) {
						RssSharedData.saveMyStyle(Logo.this,
								MyStyle.DEFAULT_STYLE);
					}
					
				}
				
				Intent intentPush = getPushNotificationIntent();

				// Example: old "5.3" and new "6.0" have different first parts, so navigation is
				// shown; "6.0" to "6.1" does not show it. On a first run the old name is "", whose
				// first part "" never equals a real major number.
				if(ApplicationConfig.isShowNewsNavigationActivity && isFirstVersionNameChanged(versionName, oldVersion))
				{
					Intent intent1 = redirect();
					Intent intent2 = new Intent(Logo.this, NewhandNavigationActivity.class);
					Intent[] intents=null;
					// Intents are started in array order, so the push screen, when present, is
					// started last and ends up on top of the main and navigation screens.
					if(intentPush != null)
						intents = new Intent[]{intent1, intent2, intentPush};
					else
						intents = new Intent[]{intent1, intent2};
					
					startActivities(intents);
				} else if(intentPush!=null) { // Push intent
					// redirects() may return several intents in a subclass; the push intent is
					// appended after all of them so it is started last.
					Intent[] redirectintents = redirects();
					int redirectintentslen = redirectintents.length;
					Intent[] intents = new Intent[redirectintentslen+1];
					
					for(int i=0; i<redirectintents.length; i++) {
						intents[i] = redirectintents[i];
					}
					intents[redirectintentslen] = intentPush;
					startActivities(intents);
					
				} else {
					startActivities(redirects());
				}

				// The slide transition is set before finishing, and finishing removes the splash
				// so Back does not return to it.
				overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
				Logo.this.finish();
			}
		});
		task.execute();
	}
	
	private void getDeviceInfo(String versionName) {
		// Version comes first, then display, OS, hardware and network parameters; the list is
		// encoded into one parameter string for the statistics call.
		List<NameValuePair> deviceInfoList = new ArrayList<NameValuePair>();
		deviceInfoList.add(new BasicNameValuePair("version", versionName));
		deviceInfoList.addAll(DeviceUtil.getDisplayParams(getApplicationContext()));
		deviceInfoList.addAll(DeviceUtil.getOSParams(getApplicationContext()));
		deviceInfoList.addAll(DeviceUtil.getHardwareParams(getApplicationContext()));
		deviceInfoList.addAll(DeviceUtil.getNetworkParams(getApplicationContext()));
		StatWrapper.onGetDeviceInfo(getApplicationContext(), NetUtil.encodeParams(deviceInfoList));
	}
	
	private boolean isFirstVersionNameChanged(String newVersionName, String oldVersionName) {
		boolean flag = false;
		
		// The arrays are empty only when a name consists solely of dots, such as "."; that case
		// counts as changed.
		String[] newVerionsNum = newVersionName.split("\\.");
		String[] oldVerionsNum = oldVersionName.split("\\.");
		
		if(newVerionsNum.length > 0 && oldVerionsNum.length > 0) {
			if(!newVerionsNum[0].equals(oldVerionsNum[0])) {
				flag = true;
			}
		} else {
			flag = true;
		}
		
		return flag;
	}
	
	protected Intent redirect(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		String action = getIntent().getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				String scheme = uri.getScheme();
				if (!StringUtil.isEmpty(scheme)) {
					if ("goethe".equals(scheme)) {
						String url = uri.toString();
						if (url != null) {
							int index = url.indexOf(
									"goethe://");
						if (index > -1 && url.length() > index + 9) {
								String isbn = url.substring(index
										+ 9);
								intent.setClass(this,
										MainActivity.class);
								// 外部扫描扫出来的isbn
								intent.putExtra("CaptureIsbn",
										isbn);
							}
						}
					}
				}
			}
		}
		return intent;
	}
	
	//需要切换到其他界面时重写该方法
	protected Intent[] redirects(){
		// By default this returns a single intent built by redirect(), which holds the main
		// screen.
		return new Intent[]{redirect()};
	}
	
	private void initShelfBook() {
		// The seeding runs on a separate thread, so copying and parsing do not delay the redirect.
		// It can still be running after the splash has finished.
		new Thread() {
			@Override
			public void run() {
				try {
					String[] Files = getAssets().list("book");
					// The id is the file name without its last extension; for example, "12345.pdz"
					// gives "12345". The same id names the book directory, the stored file and the
					// cover.
					for (int i = 0; i < Files.length; i++) {
						// 文件名
						String fileName = Files[i];
						/* 过滤掉后缀名*/
						String ssid = fileName.substring(0,fileName.toLowerCase().lastIndexOf("."));
						
						/*初始化书*/
						if (copyInitBookToSd(ssid, fileName)) {
							// copyInitBookToSd also returns true when the file already exists, so
							// books from an earlier run are parsed again. The exists check covers
							// the case where createNewFile had no effect.
							File targetFile = Util.getBookFile(
									ConstantModule.homeFolder, ssid, 5);
							if (targetFile.exists()) {
								
								Book book = getPdzxBookInfo(targetFile);	//获取pdzx的metadata
								
								//解析出epub封面
								File coverFile  = Util.getCoverFile(ssid);
								// A cover is extracted only when none is stored. The book is
								// decoded to a temporary epub, its cover bytes are decoded and
								// saved as Cover.jpg, and the temporary file is deleted
								// afterwards.
								if (!coverFile.exists()) {
									String pdzxToEpubTempPath = getPdzxToEpubBookInfo(targetFile.getAbsolutePath());
									if (pdzxToEpubTempPath != null) {
										Book book_ = EpubParser.getInstance(
												Logo.this).getBookInfo(
												pdzxToEpubTempPath,
												"com/elnoren/other/document/Book");
										Bitmap _bitmap = null;
										if (book_.coverData != null) {
											_bitmap = decodeBitmapByArray(book_.coverData);
										}

										if (_bitmap != null) {
											BitmapUtil
													.saveBitmap2jpg(
															Util.getBookDirectory(book),
															"Cover.jpg",
															_bitmap);
										}
										
										File f = new File(pdzxToEpubTempPath);
										if(f.exists()) //保存完封面就删除掉转换后的epub文件
											f.delete();
									}
								}
								
								//插入到数据库
								if(book != null && !shelfDao.isExist(book.ssid)) {
									// A book is inserted only when its metadata was read and its
									// ssid is not already on the shelf, so reseeding does not
									// create duplicates.
									shelfDao.insert(book);
								} 
								
								// The flag is cleared for every processed book, even one not
								// inserted, so later version changes skip seeding.
								SharedPreferences fistAcess = getSharedPreferences("fistAcess", MODE_PRIVATE);
								fistAcess.edit().putBoolean("isFirstAccess", false).commit();
							}
						}
					}

				} catch (IOException e) {
					// An IOException from listing or opening assets ends the whole loop, so the
					// remaining bundled books are not processed.
					e.printStackTrace();
				} catch (NumberFormatException e) {
				}

			}
		}.start();
	}
	
	private Book getPdzxBookInfo(File pdzxFile) {
		// Returns null when the reader yields no metadata. Otherwise the book is marked with the
		// same type number used for its storage path, given its absolute path and flagged as
		// completed.
		PdzReader reader = new PdzReader();
		Book book = reader.getMetaData(pdzxFile.getAbsolutePath());
		if(book != null)
		{
			book.setBookType(5);
			book.setBookPath(pdzxFile.getAbsolutePath());
			book.setCompleted(1);
			
			book.book_source = 2;
		}
		
		return book;
	}
	
	private boolean copyInitBookToSd(String ssid, String fileName) {
		// Returns false only when copying throws an IOException. An existing target is left
		// untouched and reported as success.
		boolean flag = true;
		
		File file = Util.getBookDirectory(ssid);
		if(!file.exists())
		{
			file.mkdirs();
		}
		
		File targetFile = Util.getBookFile(ConstantModule.homeFolder, ssid,
				5);
		
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
				OutputStream myOutput = null;
				InputStream myInput = null;
				myOutput = new FileOutputStream(targetFile);
				myInput = getAssets().open("book/" + fileName);
				byte[] buffer = new byte[1024];
				int length = myInput.read(buffer);
				// Data is copied in 1024-byte chunks; the loop stops when read returns -1 at the
				// end of the stream.
				while (length > 0) {
					myOutput.write(buffer, 0, length);
					length = myInput.read(buffer);
				}

				myOutput.flush();
				myInput.close();
				myOutput.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}
		}
		
		return flag;
	}
	
	private Bitmap decodeBitmapByArray(byte[] data) {
		// Decodes the whole image at full size in ARGB_8888; the result is null when the bytes are
		// not a decodable image.
		BitmapFactory.Options ops = new BitmapFactory.Options();
		int dataLength = data.length;
		ops.inJustDecodeBounds = false;
		ops.inDither = false;
		ops.inPurgeable = true;
		ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(data, 0, dataLength, ops);
	}

	/**
	 * 验证书证
	 * 
	 * @return 书证，验证失败时为null
	 */
	private bookCert checkBookCert(PdgParserEx pdgParser,String fileName) {
		bookCert bc = null;
		// A null certificate string ends the check early. Otherwise the XML is parsed with SAX,
		// and any parse error or an empty book key yields null.
		String result = getBookCert(pdgParser,fileName);
		if (result == null){
			return null;
		}
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External general and parameter entities are switched off, so parsing the certificate
			// does not load outside resources.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			certHandler handler = new certHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new ByteArrayInputStream(result
					.getBytes())));
			bc = new bookCert();
			bc = handler.getBookCert();
			if (bc == null || StringUtil.isEmpty(bc.getBookKey())) {
				bc = null;
			}
		} catch (Exception e) {
			bc = null;
		}
		return bc;
	}
	
	private String getBookCert(PdgParserEx pdgParser,String fileName) {
		int[] flag = new int[1];
		flag[0] = 0;
		int[] certReserved = new int[1];
		certReserved[0] = 0;

		// An empty certificate string is turned into null, so callers only need to test for null.
		String certStr = pdgParser.getCert(fileName, "0", uniqueId);
		if (certStr == null || certStr.length() <= 0) {
			certStr = null;
		}

		return certStr;
	}
	
	private String getPdzxToEpubBookInfo(final String fileName)
	{
		// Returns null when no valid certificate is found. Otherwise it returns the fixed path
		// pdzx_temp.epub in the home folder, after decoding the book there with the certificate's
		// key.
		String bookPath = null;
		PdgParserEx pdgParser = new PdgParserEx();
		bookCert cert = checkBookCert(pdgParser,fileName);
		
		if(cert != null){
			String bookKey = cert.getBookKey();
			
			String homeFolder = ConstantModule.homeFolder.toString();
			bookPath = homeFolder + "/pdzx_temp.epub";
			
			//先把文件删除，目的是为了可以覆盖写
			File tempFile = new File(bookPath);
			if(tempFile.exists())
				tempFile.delete();
			
			pdgParser.getOutputFile(fileName, bookPath, bookKey);
		}
		
		return bookPath;
	}
	
	/**
	 * 获取推送消息Intent
	 */
	private Intent getPushNotificationIntent() {

		Intent intent = null;	// Push Intent
		// Only a launch intent marked isFromPush produces a push screen; its title and message
		// extras are copied across unchanged.
		boolean isFromPush = getIntent().getBooleanExtra("isFromPush", false);
	
		if(isFromPush)
		{
			String pushTitle = getIntent().getStringExtra("title");
			String pushText = getIntent().getStringExtra("message");
			intent = new Intent(this, PushNotificationActivity.class);
			intent.putExtra("title", pushTitle);
			intent.putExtra("message", pushText);
		}
	
		return intent;
	}
	
	/**
	 * 依次启动每个Intent
	 */
	@Override
	public void startActivities(Intent[] intents){
		// A null array starts nothing; otherwise each intent is passed to startActivity one at a
		// time, in array order.
		if (intents == null) {
			return;
		}
		for (Intent intent : intents) {
			startActivity(intent);
		}
	}
	
}
