/*
 * Sets up the application process. onCreate first overwrites the shared ConstantModule fields with
 * this build's folder, actions and content URIs. It then creates the user database helper, unpacks
 * bundled resource archives to external storage on a background thread, records the installed
 * version code and starts a background update check. For injection, addApplicationModules
 * registers the feature modules plus two small modules that bind a device-derived id and a random
 * install number kept in preferences. The database helper is released from onTerminate.
 */
package com.zenrolio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnoren.ReaderApplication;
import com.elnoren.download.BookDownloadModule;
import com.elnoren.http.HttpModule;
import com.elnoren.other.document.Global;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.PathServerModule;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.zenrolio.reader.ReaderModule;
import com.zenrolio.reader.util.DownloadData;
import com.zenrolio.reader.util.UsersDbHelper;
import com.zenrolio.util.updateXmlHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EncodingUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import roboguice.application.RoboApplication;
import roboguice.config.AbstractAndroidModule;
import roboguice.inject.SharedPreferencesName;

public class SuperlibRoboApplication extends ReaderApplication {
	/**
	 * Created in onCreate and closed by closeUserDb; getUserDbHelper returns null until onCreate
	 * has run.
	 */
	private UsersDbHelper dbHelper ;
	/**
	 * Built once when the class loads, from the device model, SDK level and release; it is a
	 * separate value from the ConstantModule.USER_AGENT assigned in initGlobalVariables.
	 */
	public static final String USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.2("+Build.MODEL+","+Build.VERSION.SDK+","+Build.VERSION.RELEASE+")";
	@Override public void onCreate() {
		super.onCreate();
		// Must come before SuperlibModule is first loaded, because that class copies
		// ConstantModule.homeFolder into a static field at class load and would otherwise keep the
		// earlier value.
		initGlobalVariables();
		dbHelper = new UsersDbHelper(null);
		unZipFontFile();
		initGlobal();
		checkUpdate();
	}

	/**
	 * Protected, so a subclass can override it to point the shared code at another package, folder
	 * and set of intent actions.
	 */
	protected void initGlobalVariables() {
		ConstantModule.isLibrary = false;
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(),"elnoren/iLibrary");
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6" ;
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001" ;

		ConstantModule.ReaderExAction = "com.zenrolio.reader.ReaderEx";
		ConstantModule.packageName = "com.zenrolio";
		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = "com.zenrolio.bookshelf.BookShelf";
		ConstantModule.HttpServerAction = "com.zenrolio.HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = "com.zenrolio.SsreaderBookDownloadManager";
		ConstantModule.HostActivityAction = "com.zenrolio.ui.LocalResourceHostActivity";
		ConstantModule.SettingsActivityAction = "com.elnoren.widget.SettingsActivity";
		ConstantModule.SettingsActivityItemAccount = 0;


		// Each BY_ID variant ends with a slash, so a book id can be appended directly to form the
		// single-item URI.
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://com.zenrolio.dao/books");
		// Uri of a single cloudBook
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://com.zenrolio.dao/book/");

		//url with tail "/simple"
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://com.zenrolio.dao/shelf/simple/books");
		// Uri of a single cloudBook
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://com.zenrolio.dao/shelf/simple/book/");

		//without tail
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://com.zenrolio.dao/shelf/books");
		// Uri of a single cloudBook
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://com.zenrolio.dao/shelf/book/");


	}
	@Override
	protected void addApplicationModules(List<com.google.inject.Module> modules) {
		// Guice rejects a key bound by two modules when it builds the injector, so each module
		// added here must bind keys that the others leave unbound.
		super.addApplicationModules(modules);
		modules.add(new SuperlibModule());
		modules.add(new ReaderModule());
		modules.add(new PathServerModule());
		modules.add(new HttpModule());
		modules.add(new BookDownloadModule());
		modules.add(new uniqueIdModule());
		// The default cover is decoded here, on the calling thread; when configured, that module
		// also creates the home folder and its .nomedia file if they are absent.
		modules.add(SuperlibModule.createModule(BitmapFactory.decodeResource(getResources(), R.drawable.default_cover)));

		SharedPreferences preferences = getSharedPreferences("ssreader",Context.MODE_PRIVATE);
		int HDDINFO = preferences.getInt("HDDINFO",0);
		// A stored 0 means no number has been saved yet, so the loop redraws until the value is
		// nonzero; for example, the first launch reads 0, draws some nonzero int and commits it,
		// and later launches read that value back and skip this block.
		if (HDDINFO==0) {
			Random r = new Random(System.nanoTime());
			while(HDDINFO==0)
				HDDINFO = r.nextInt();
			preferences.edit().putInt("HDDINFO", HDDINFO).commit();
		}
		// The anonymous module can capture only a final local, so the loop variable is copied
		// here.
		final int _HDDINFO = HDDINFO;
		modules.add(new AbstractModule() {

			@Override
			protected void configure() {
				bindConstant().annotatedWith(Names.named("HDDINFO")).to(_HDDINFO);
				// Gives roboguice the preferences file name, so that injected SharedPreferences
				// open the same file that holds HDDINFO above.
				bindConstant().annotatedWith(SharedPreferencesName.class).to("ssreader");
			}
		});
	}
	public UsersDbHelper getUserDbHelper() {
		return dbHelper;
	}
	/**
	 * An inner class rather than a static one, so that configure can call the enclosing
	 * application's getUniqueId; the id is computed once each time the module is configured.
	 */
	class uniqueIdModule extends AbstractAndroidModule {

		@Override
		protected void configure() {
			bind(String.class).annotatedWith(Names.named("uniqueId")).toInstance(getUniqueId());
		}
	}

	/**
	 * Prefers the Wi-Fi MAC address, falls back to the telephony device id, and returns the
	 * decimal form of String.hashCode of the chosen text; when both are empty the text is "" and
	 * the result is "0".
	 */
	private final String getUniqueId() {
		String s = "";
		String mac = getLocalMacAddress(); 
		if (mac != null && mac.length() > 0)
			s = mac;
		else {
			String devId = getDeviceId_2();
			if (devId != null && devId.length() > 0)
				s = devId;
		}
		return Integer.toString(s.hashCode());
	}
	/**
	 * Returns "" when there is no Wi-Fi service or no connection info; otherwise it returns
	 * getMacAddress as is, which may be null, and the caller's null check covers that case.
	 */
	private String getLocalMacAddress(){
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String s;
		if (wifi == null)
			s = "";
		else {
			WifiInfo info = wifi.getConnectionInfo();
			s = (info==null) ? "" : info.getMacAddress();
		}
		return s;
	}
	private String getDeviceId_2(){
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Acts only when external storage is mounted. It extracts again when either target folder is
	 * missing or the recorded version is below the resources_version string; for example, recorded
	 * 3 and bundled 4 starts extraction, while 4 and 4 does nothing.
	 */
	private void unZipFontFile() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			final File sdDir = Environment.getExternalStorageDirectory();
			File configFileDir  = new File(sdDir.getAbsolutePath(), "elnoren/iLibrary/resources");
			File skinFileDir  = new File(sdDir.getAbsolutePath(), "elnoren/iLibrary/skin_res");
			final int newVersion = Integer.valueOf(getResources().getString(R.string.resources_version));
			int localVer = 0;
			if (configFileDir.exists()&&configFileDir.isDirectory()) {
				// Creates an empty version file when none exists, which then reads as 0.
				localVer = getLocalResVersion(sdDir.getAbsolutePath()+"/elnoren/iLibrary/resources");
			}
				
			if (!configFileDir.exists()||!configFileDir.isDirectory()||!skinFileDir.exists()||!skinFileDir.isDirectory() || localVer<newVersion) {
				// Extraction runs off the main thread, so onCreate returns before the files are in
				// place.
				Thread thread = new Thread() {
					@Override
					public void run() {
						InputStream dataSource = getResources().openRawResource(R.raw.resources);
						if (dataSource!=null) {
							float t1 = SystemClock.currentThreadTimeMillis();
							unzip(dataSource,String.format("%s/%s",sdDir.getAbsolutePath(),"elnoren/iLibrary"));
							float t2 = SystemClock.currentThreadTimeMillis();
							// The version is written only after the resources archive has been
							// unpacked, so a run that stops earlier leaves the old number and
							// triggers extraction again on the next launch.
							setLocalResVersion(sdDir.getAbsolutePath()+"/elnoren/iLibrary"+"/resources",newVersion);
						}

						// The skin archive is unpacked after the resources archive, inside the
						// same background thread.
						copyDefaultReadBk(sdDir);
					}
				};
				thread.start();
			}

		}

	}

	// copy the default read background pictures
	private void copyDefaultReadBk(File sdDir) {
		InputStream dataSource = getResources().openRawResource(R.raw.skin_res);
		if (dataSource!=null) {
			unzip(dataSource,String.format("%s/%s",sdDir.getAbsolutePath(),"elnoren/iLibrary"));
		}
	}

	/**
	 * Returns 0 on success and -1 when any exception occurs; the text is encoded with the platform
	 * default charset.
	 */
	public int writeFileSdcard(String fileName,String message){
		int rtVal = -1;
		try{

			FileOutputStream fout = new FileOutputStream(fileName);
			byte [] bytes = message.getBytes();

			fout.write(bytes);
			fout.close();
			rtVal = 0;
		}

		catch(Exception e){
			e.printStackTrace();
		}
		return rtVal;
	}

	/**
	 * Sizes the buffer from available(), decodes it as UTF-8 and returns "" when an exception
	 * occurs.
	 */
	public String readFileSdcard(String fileName){
		String res="";
		try{

			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		}

		catch(Exception e){
			e.printStackTrace();
		}
		return res;
	} 

	/**
	 * Returns the writeFileSdcard result, so 0 here means the number was written, whereas 0 from
	 * getLocalResVersion means no version is recorded.
	 */
	private int setLocalResVersion(String resDir,int newVer) {
		int rtVer = 0;
		String conDir = resDir+"/version";
		File configFile = new File(resDir,"version");
		if (!configFile.exists()||!configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		if (configFile.exists()&&configFile.isFile()) {
			rtVer = writeFileSdcard(conDir,String.valueOf(newVer));
		}
		
		return rtVer;
	}
	//return value
	//0  not install resources
	//>0  version of the resources
	private int getLocalResVersion(String resDir) {
		int rtVer = 0;
		String conDir = resDir+"/version";
		File configFile = new File(resDir,"version");
		if (!configFile.exists()||!configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		if (configFile.exists()&&configFile.isFile()) {
			String sVer = readFileSdcard(conDir);
			if (!sVer.equals("")) {
				rtVer = Integer.valueOf(sVer);
			}
			else {
				rtVer = 0;
			}  
		}
		
		return rtVer;
	}


	/**
	 * Entry names are resolved relative to outputDirectory. Directory entries are made with mkdir,
	 * which creates one level only, so a file's parent directory must appear in the archive before
	 * the file does; otherwise createNewFile throws and the remaining entries are skipped.
	 */
	private void unzip(InputStream zipFileName, String outputDirectory) {
		ZipInputStream in;

		try {
			in = new ZipInputStream(zipFileName);
			File file = new File(outputDirectory);
			if (!file.exists()) {
				file.mkdir();
			}

			ZipEntry entry = in.getNextEntry();
			// 判断是目录还是文件
			while (entry != null) {
				if (!entry.isDirectory()) {
					File file1 = new File(outputDirectory + File.separator
							+ entry.getName());
					file1.createNewFile();
					FileOutputStream out = new FileOutputStream(file1);
					byte[] buffer = new byte[1024];
					int len = 0;
					// 解压并输出文件内容
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
				} else {
					String name = entry.getName();
					// strip the trailing separator of the directory entry
					name = name.substring(0, name.length() - 1);
					File file1 = new File(outputDirectory + File.separator
							+ name);
					file1.mkdir();
				}
				entry = in.getNextEntry();
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on its own thread. It builds the URL from the update_url string resource plus a fixed
	 * file name and hands the downloaded XML to updateXmlHandler; any exception is printed and
	 * dropped.
	 */
	private void checkUpdate() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try{  

					DownloadData dl = new DownloadData();  
					String url = "";
					url = getString(R.string.update_url) + "iLibrary_ningbo_update_v2.xml";
					
					InputStream istream = dl.download(url);  

					// A null stream from the download skips parsing entirely.
					if(istream != null)  
					{  
						//Get a SAXParser from the SAXPArserFactory  
			        	SAXParserFactory spf = SAXParserFactory.newInstance();  
			        	SAXParser sp = spf.newSAXParser();  
			  
			        	// Get the XMLReader of the SAXParser we created  
			        	XMLReader xr = sp.getXMLReader();  
			        	// do not resolve external entities of the downloaded document
			        	try {
			        		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			        	} catch (SAXException e) {
			        		// the parser does not support these features
			        	}
			        	// Create a new ContentHandler and apply it to the XML-Reader  
			        	updateXmlHandler xmlHandler = new updateXmlHandler();  
			        	xr.setContentHandler(xmlHandler);  
			          
			        	// Create a new InputSource pointing to the downloaded file and  
			        	// feed it to the XML-Reader to parse it  
			        	InputSource is = new InputSource(istream);  
			        	xr.parse(is);  
			        	Log.i("appdev", "splash checkUpdate----------------------------->");
					}  

				} catch(Exception e) {  
					e.printStackTrace();
				}  
		
			}
		};
		thread.start();
		
	}

	/**
	 * Records the installed versionCode in Global and sets serverVersion to 1; a failure in the
	 * package lookup is only printed.
	 */
	private void initGlobal() {
		try {
			Global.localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; 
			Global.serverVersion = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing when the helper was never created.
	 */
	public void closeUserDb() {
		if (dbHelper!=null)
			dbHelper.close();
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		closeUserDb();
	}

}
