/*
 * Fills shared static settings (storage folders, intent action names, content-provider URIs,
 * client identifiers) when the class loads, then runs app-wide startup in onCreate. onCreate sets
 * up the image loader, the push notification layout, the bookshelf and statistics callbacks,
 * unpacks bundled web scripts onto external storage, and reads the version name. It then fetches
 * the first-launch time on a background thread and installs the crash handler last.
 * initPushService is a separate static entry point that callers invoke with a context to match
 * push registration to the login state. exit clears web caches before handing over to the base
 * class.
 */
package com.gartetor;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.push.PushConfig;
import com.baidu.push.PushMessageManager;
import com.baidu.push.PushSharedPreferences;
import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.StrictModeUtil;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.StatWrapper;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.push.PushProxy;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.statistics.StatisticsManager;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.superlib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class GarteTorRoboApplication extends BaseRoboApplication {

	private static final String TAG = GarteTorRoboApplication.class.getSimpleName();
	
	static {
		ProductConfig.clientType = "androidphone";
		ApplicationConfig.isShowNewsNavigationActivity = true;
		ApplicationConfig.isVisibleHomeButton = false;
		ConstantModule.isReisterShuCangShow = true;
		WeiboApplicationConfig.APP_DOWNLOAD_URL = "http://api.example/apis/other/apk.jspx?apkid=com.superlib";
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(), "elnoren/iLibrary");
		// unzipJSBridgeToSd builds its webCache folder from this path, so the web scripts also
		// land under homeFolder.
		PathUtil.homeFolerPath = ConstantModule.homeFolder.getAbsolutePath();//设置图片缓存地址
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";
		ConstantModule.provider_package_name = "com.gartetor.dao";
		ApplicationConfig.isUpdateVersion = true;
		ApplicationConfig.loadNextPageAction = "com.superlib.loadNextPageAction";
		ApplicationConfig.notifyDataAction = "com.superlib.notifyDataAction";
		ScholarshipConfig.isAddResourceToFavorite = true;
		ConstantModule.ReaderExAction = "com.gartetor.reader.ReaderEx";
		ConstantModule.packageName = "com.superlib";
		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = "com.elnoren.bookshelf.BookShelf";
		ConstantModule.HttpServerAction = "com.gartetor.HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = "com.gartetor.SsreaderBookDownloadManager";
		ConstantModule.BookUploadManagerAction = "com.gartetor.SsreaderBookUploadManager";
		// Host activity reuses the bookshelf action, so both resolve to the same target.
		ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
		ConstantModule.RSSDownloadServiceAction = "com.gartetor.logic.RssDownloadService";
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/book/");
		ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/bookpath");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/simple/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/book/");
		ConstantModule.USER_ROOT_DIR = ConstantModule.homeFolder.getAbsolutePath()+"/Users/";
		ConstantModule.isAutoRetryDownload = false;
		ConstantModule.oneUserDb = true;
		VideoModuleConfig.videoFolderPath = ConstantModule.homeFolder.getAbsolutePath()+"/video";
		PushConfig.APP_MAIN_ACTIVITY = "com.gartetor.ui.Logo";
        StatWrapper.proxy = com.gartetor.util.StatWrapper.class;
		AppGlobalConfig.STARTACTIVITY = "com.superlib.startactivity";
		AppGlobalConfig.STOPACTIVITY = "com.superlib.stopactivity";
	}
	
	public void onCreate() {
		// Density is read before super.onCreate, so it is already set during the base class setup.
		DisplayUtil.getDensity(getApplicationContext());
		StrictModeUtil.enableStrictMode();
		super.onCreate();
		L.i(TAG, "GarteTorRoboApplication onCreate");
        initImageLoader(getApplicationContext());
        FrontiaApplication.initFrontiaApplication(getApplicationContext());
        initPushNotification(); 
        initBookShelf();
        
        initStatisticsManager();
        // The return value is ignored; extraction runs on the main thread during startup.
        unzipJSBridgeToSd();
        
        // On NameNotFoundException, ProductConfig.version keeps whatever value it held before.
        try {
        	ProductConfig.version = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Network lookup runs off the main thread and any exception is swallowed; since the time
        // is stored only on success, a failed attempt is simply retried on a later launch.
        new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					getFirstLaunchTime();
				} catch (Exception e) {}
			}
        	
        }).start();
        
        // Installed after the other startup steps, so exceptions thrown earlier in onCreate happen
        // before it is active.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
	}
	
	/**
	 * Layout and view ids are looked up by name at runtime; getIdentifier returns 0 for a missing
	 * name. The builder is registered under id 1 and only when push is enabled.
	 */
	private void initPushNotification() {
        if(PushConfig.OPEN_PUSH) {
        	Resources resource = getResources();
            String pkgName = getPackageName();
            CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(getApplicationContext(), 
            		resource.getIdentifier("notification_custom_builder", "layout", pkgName),
            		resource.getIdentifier("notification_icon", "id", pkgName),
            		resource.getIdentifier("notification_title", "id", pkgName),
            		resource.getIdentifier("notification_text", "id", pkgName));
            cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
            // Auto-cancel removes the notification when tapped; sound and vibration defaults are
            // combined with a bitwise OR.
            cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            cBuilder.setStatusbarIcon(getApplicationInfo().icon);
            cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));
            PushManager.setNotificationBuilder(this, 1, cBuilder);
        }
    }
	
	/**
	 * Sets the listener, binds only if the user accepted push messages, then reconciles
	 * registration: logged in without a successful add leads to addClient; logged out with no
	 * first add leads to addClientForFirst; logged out after a successful add that was never
	 * cancelled leads to cancelClient.
	 */
	public static void initPushService(Context context) {
		if(PushConfig.OPEN_PUSH) {
	        final PushMessageManager pushMessageManager = PushMessageManager.getIntstance();
	        final PushProxy pushProxy = new PushProxy();
	        pushMessageManager.setPushActionListener(pushProxy);
	        if(PushSharedPreferences.getBoolean(context, "accept_push_msg")) {
	        	pushMessageManager.bind(context);
	        }
	        
	        if(SaveLoginInfo.getMode(context)!=SaveLoginInfo.UNLOGIN && !pushProxy.checkAddClientSuccess(context)) {
	        	L.i(TAG, "addClient");
	            pushProxy.addClient(context);
	        }else if(SaveLoginInfo.getMode(context)==SaveLoginInfo.UNLOGIN) {
	            if(!pushProxy.checkFirstAddClientSuccess(context)) {
	            	// Cookies are cleared so the first-time registration goes out without cookies
	            	// left from any earlier session.
	            	CookieManager.getInstance().removeAllCookie();
	                pushProxy.addClientForFirst(context);
	                L.i(TAG, "addClientForFirst");
	            }else if(pushProxy.checkAddClientSuccess(context) && !pushProxy.checkCancelClientSuccess(context)) {
	            	L.i(TAG, "cancelClient");
	            	pushProxy.cancelClient(context);
	            }
	        }
		}
	}
	
	/**
	 * Registers the callback on the shared bookshelf singleton so bookshelf actions reach app
	 * code.
	 */
	private void initBookShelf() {
		BookShelfManager bookShelfManager = BookShelfManager.getInstance();
		bookShelfManager.setCallBack(new BookShelfActionCallBackInstance());
	}
	
	private void initStatisticsManager() {
		StatisticsManager statisticsManager = StatisticsManager.getInstance(getApplicationContext());
		statisticsManager.setStatisticsCallBack(new StatisticsCallBackImpl());
	}

	protected void initGlobalVariables() {}
	
	@Override
	public void exit() {
		// Reports the exit to statistics and deletes web caches before the base class exits.
		com.gartetor.util.StatWrapper.onExitApplication(getApplicationContext());
		deleteWebCache();
		super.exit();
	}
	
	public static void initImageLoader(Context context) {
		// Priority NORM_PRIORITY - 2 is 3. Only one decoded size per image is kept in memory, disc
		// cache files get MD5 names, and queued tasks run in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Returns true when both scripts already exist and false when extraction ran. Both files are
	 * deleted first, so a single leftover file is replaced by a matching pair from the bundled
	 * archive.
	 */
	private boolean unzipJSBridgeToSd(){
		boolean isFileExist = true;
		File webCacheDir = new File(PathUtil.homeFolerPath, "webCache");
		if(!webCacheDir.exists()){
			webCacheDir.mkdirs();
		}
		File jsFile = new File(webCacheDir, "CXJSBridge.js");
		File jqFile = new File(webCacheDir, "jquery.js");
		if(!jqFile.exists()||!jsFile.exists()){
			isFileExist = false;
			jqFile.delete();
			jsFile.delete();
			InputStream zipStream = getResources().openRawResource(R.raw.webcache);
			unzip(zipStream, webCacheDir.getAbsolutePath());
		}
		return isFileExist;
	}
	
	/**
	 * Mirrors the archive entries under outPutPath. Any IOException is printed and ends
	 * extraction, which can leave a partial set of files.
	 */
	private void unzip(InputStream zipStream, String outPutPath){
		try {
			ZipInputStream in = new ZipInputStream(zipStream);
			File folder = new File(outPutPath);
			if(!folder.exists()){
				folder.mkdir();
			}
			ZipEntry zipEntry = in.getNextEntry();
			byte[] buffer = new byte[1024];
			int len;
			while(zipEntry != null){
				if(!zipEntry.isDirectory()){
					File file = new File(outPutPath + File.separator + zipEntry.getName());
					// createNewFile does nothing for an existing file; the FileOutputStream then
					// truncates it.
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					// read returns -1 at the end of the current entry, not the archive, so each
					// file gets only its own bytes, in 1024-byte chunks.
					while((len = in.read(buffer))!=-1){
						out.write(buffer, 0, len);
					}
					out.close();
				}else{
					String path = zipEntry.getName();
					// Drops the trailing slash of a directory entry, e.g. "lib/" becomes "lib".
					path = path.substring(0, path.length()-1);
					File file = new File(outPutPath + File.separator+ path);
					file.mkdir();
				}
				zipEntry = in.getNextEntry();
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so concurrent callers do not both fetch. Returns the stored value when
	 * positive. Otherwise it expects a response like {"result":1,"msg":{"time":T}}, stores T only
	 * if above 0, and returns 0 in every other case so the next call tries again. Malformed JSON
	 * throws JSONException to the caller.
	 */
	public synchronized long getFirstLaunchTime() throws Exception {
		SharedPreferences sp = getApplicationContext().getSharedPreferences("gartetor", MODE_PRIVATE);
    	long firstLaunchTime = sp.getLong("first_launch_time", 0);
    	if(firstLaunchTime>0) {
    		return firstLaunchTime;
    	}
    	
    	String url = "http://api.example/apis/common/common.jspx";
    	String result = NetUtil.getString(url);
    	if(result!=null && !result.trim().equals("")) {
    		JSONObject joResult = new JSONObject(result);
    		int resultCode = joResult.optInt("result", 0);
    		if(resultCode==1) {
    			JSONObject joMsg = joResult.optJSONObject("msg");
    			if(joMsg!=null) {
    				firstLaunchTime = joMsg.optLong("time",0);
    				if(firstLaunchTime>0) {
    					sp.edit().putLong("first_launch_time", firstLaunchTime).commit();
    					return firstLaunchTime;
    				}
    			}
    		}
    	}
    	return 0;
	}
	
	public void deleteWebCache() {
        final FileManager fm = new FileManager();
        fm.delDir(getCacheDir());
        // getDir creates the folder if needed and prefixes its name with "app_".
        File webViewDatabase = getDir("webview", 0);
        File webviewCache = new File(webViewDatabase, "Cache");
        fm.delDir(webviewCache);
        // deleteDatabase returns false without error when the file is absent.
        deleteDatabase("WebView.db");
        deleteDatabase("WebViewCache.db");
	}
}
