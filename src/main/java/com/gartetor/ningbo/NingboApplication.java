/*
 * Configures shared library modules for this build through static initializers, which run once
 * when the class is loaded, before any instance exists. The first block fills ConstantModule with
 * the package name, storage folders, user agents, action names and content provider URIs. The
 * second sets flags, paths, the statistics proxy, the push entry point and web endpoints on other
 * config classes. The blocks run in source order, and the second reads ConstantModule.packageName
 * and homeFolder, so it must stay after the first.
 */
package com.gartetor.ningbo;

import android.net.Uri;
import android.os.Environment;

import com.baidu.push.PushConfig;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.StatWrapper;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.ui.BookDocumentTransfer;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.util.ProductConfig;
import com.gartetor.weixin.Constants;

import java.io.File;

public class NingboApplication extends GarteTorRoboApplication {	
	
	static {
		/**基本设置**/
		ConstantModule.packageName = "com.zenrolio";
		ConstantModule.provider_package_name = ConstantModule.packageName + ".dao";
		ConstantModule.isLibrary = false;
		ConstantModule.isReisterShuCangShow = true;
		
		// The user folder, the video folder and PathUtil's home path are all built from this
		// folder on external storage, so moving it moves them together.
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(), "elnoren/ningbo");
		ConstantModule.USER_ROOT_DIR = ConstantModule.homeFolder.getAbsolutePath() + "/Users/";
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";

		/**Activity Action**/
		ConstantModule.ReaderExAction = ConstantModule.packageName + ".ReaderEx";
		ConstantModule.PathRequestActivityAction = ConstantModule.packageName+ ".PathRequestActivity";
		ConstantModule.BookShelfAction = ConstantModule.packageName + ".BookShelf";
		ConstantModule.HttpServerAction = ConstantModule.packageName + ".HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = ConstantModule.packageName+ ".SsreaderBookDownloadManager";
		ConstantModule.BookUploadManagerAction = ConstantModule.packageName+ ".SsreaderBookUploadManager";
		// The host action reuses the bookshelf action string, so both name the same target.
		ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
		ConstantModule.RSSDownloadServiceAction = ConstantModule.packageName + ".RssDownloadService";
		
		/**是否自动重新开始下载**/
		ConstantModule.isAutoRetryDownload = false;
		
		ConstantModule.SettingsActivityItemAccount = 0;
		
		/**ContentProvider 地址设置，请填写正确的包名**/
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://" + ConstantModule.provider_package_name+ "/book/");
		ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri.parse("content://" + ConstantModule.provider_package_name+ "/bookpath");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://" + ConstantModule.provider_package_name+ "/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://" + ConstantModule.provider_package_name+ "/shelf/simple/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://" + ConstantModule.provider_package_name+ "/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://" + ConstantModule.provider_package_name+ "/shelf/book/");
	}	
	
	static {
		ApplicationConfig.SelectSchoolAction = ConstantModule.packageName + ".SchoolDistrictActivity";
		ApplicationConfig.isUpdateVersion = true;
		ApplicationConfig.loadNextPageAction= ConstantModule.packageName+".loadNextPageAction";
		ApplicationConfig.notifyDataAction= ConstantModule.packageName+".notifyDataAction";	        
		ApplicationConfig.isShowSchoolsNearBy = false;
        ApplicationConfig.isShowNewsNavigationActivity=false;//是否显示左右滑动
        ApplicationConfig.isVisibleHomeButton = false;
        
        // The proxy is written with its full package name because the imported StatWrapper is the
        // class whose proxy field is being set, while the value is a same-named class from another
        // package.
        StatWrapper.proxy = com.gartetor.util.StatWrapper.class;
        AppGlobalConfig.STARTACTIVITY =ConstantModule.packageName + ".startactivity";
        AppGlobalConfig.STOPACTIVITY = ConstantModule.packageName + ".stopactivity";   
        ProductConfig.clientType="androidphone";
        ScholarshipConfig.isAddResourceToFavorite = true;
        ScholarshipConfig.hasFilter = false;
        ScholarshipConfig.hasJourNavigation = false;
        ScholarshipConfig.hasNPNavigation = false;
        VideoModuleConfig.videoFolderPath = ConstantModule.homeFolder.getAbsolutePath()+"/video";
        PathUtil.homeFolerPath = ConstantModule.homeFolder.getAbsolutePath();
	    
        // Push notifications open the app through the package name plus ".Logo".
        PushConfig.APP_MAIN_ACTIVITY = ConstantModule.packageName + ".Logo";
        Constants.APP_ID="YOUR_WEIXIN_APP_ID";
        // The school count and school list endpoints are the same URL; the update variant adds a
        // version value filled in through %s.
        WebInterfaces.URL_SCHOOLCOUNT="http://mc.portal.example/apis/unit/schools4Area.jspx?areaId=0";
		WebInterfaces.URL_SCHOOLLIST ="http://mc.portal.example/apis/unit/schools4Area.jspx?areaId=0";
        WebInterfaces.URL_UPDATE_SCHOOL = "http://mc.portal.example/apis/unit/schools4Area.jspx?areaId=0&version=%s";
        // The %d and %s placeholders are filled by position, so the arguments must follow each
        // string's order; p_a_g_e is plain text, not a format specifier, so String.format leaves
        // it unchanged.
        WebInterfaces.RESOURCE_CATALOG_APP_RSS = "http://mc.portal.example/api/app/resouceCatas.jspx?productId=%d&areaId=%d&schoolId=%d&clientType=%s&version=%s&page=p_a_g_e";
        WebInterfaces.BIND_APP = "http://mc.portal.example/api/app/bindApp.jspx?productId=%d&schoolId=%d&appId=%s&username=%s";
        WebInterfaces.UNBIND_APP = "http://mc.portal.example/api/app/unBindApp.jspx?productId=%d&schoolId=%d&appId=%s&username=%s";
        WebInterfaces.GET_BOUND_APPS = "http://mc.portal.example/api/app/boundApps.jspx?productId=%d&areaId=%d&schoolId=%d&username=%s&version=%s&dpi=%d";
        // Same as GET_BOUND_APPS but with a clientType %s inserted before dpi, so callers pass one
        // more argument in that position.
        WebInterfaces.GET_BOUND_APPS_COUSTOMIZATION = "http://mc.portal.example/api/app/boundApps.jspx?productId=%d&areaId=%d&schoolId=%d&username=%s&version=%s&clientType=%s&dpi=%d";
        
        ScholarshipWebInterfaces.MOBILE_JSON_PATH = "/views/mobilejson";

        // Book and journal transfer requests share one URL; pagesParam holds two %s page values
        // and one %d.
        ScholarshipWebInterfaces.BOOK_DOCUMENT_TRANSMIT_REQUEST_URL = "http://first.portal.example/mobile/adddsr.jsp?";
        ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL = "http://first.portal.example/mobile/adddsr.jsp?";
        ScholarshipWebInterfaces.pagesParam = "&page0=%s&page1=%s&fbf.mulutag=%d";
        // Both transfer screens use the same email and title request parameter names.
        BookDocumentTransfer.EMAIL_PARAM_NAME = "email";
        BookDocumentTransfer.TITLE_PARAM_NAME = "title";
        JournalDetailActivity.EMAIL_PARAM_NAME = "email";
        JournalDetailActivity.TITLE_PARAM_NAME = "title";
	}
}
