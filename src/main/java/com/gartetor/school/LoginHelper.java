/*
 * Signs a user in to a school and area backend on background threads and reports each stage to
 * registered listeners through a Handler. startLogin stores the area, school and credentials in
 * shared fields, which LoginThread, GetWebAppThread and the info-completion flow all read later;
 * it then runs at most one login thread at a time. Every outcome is posted as a message to
 * LoginHandler, which either notifies LoginStateListenerManager or opens a dialog. A login result
 * of 2 opens a dialog that asks for phone, email and check code; a successful submission from that
 * dialog starts a fresh login. Separately, getWebAppString fetches the apps bound to a school and
 * user and merges them into the local collections table, and it signals a UI update only when the
 * merge changed something.
 */
package com.gartetor.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteRssActionHistoryDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.scholarship.widget.CompleteEmailDialog;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class LoginHelper implements DialogInterface.OnDismissListener{
	
	private final String TAG = LoginHelper.class.getSimpleName();
	/**
	 * Lazily created singleton, so every caller shares the same credentials, threads and handler.
	 */
	private static LoginHelper instance = null;
	/**
	 * Area, school and credentials from the latest startLogin call; LoginThread, GetWebAppThread
	 * and handleCompleteResultInfo read these fields rather than taking parameters.
	 */
	private int areaId;
	
	private int schoolId;
	private String username;
	private String password;
	private Thread loginThread;
	private GetWebAppThread getWebAppThread;
	
	private LoginStateListenerManager stateListenerManager = new LoginStateListenerManager();
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs it, and that thread
	 * is the one whose first getInstance call builds this object. getInstance must therefore first
	 * run on a thread with a Looper, normally the main thread, and all handleMessage work runs
	 * there.
	 */
	private Handler handler = new LoginHandler();
	
	/**
	 * Assigned each time createCompleteUserInfoDialog builds a dialog; the SEND_CHECK_CODE
	 * countdown toggles these two views, so it always acts on the most recently built dialog.
	 */
	private Button btnSendCheckCode;
	
	private TextView tvSendedCheckCode;
	
	private LoginHelper() {
	}
	
	/**
	 * synchronized so that two threads calling at the same time cannot each create an instance.
	 */
	public synchronized static LoginHelper getInstance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	public void addLoginStateListener(LoginStateListener listener) {
		stateListenerManager.addListener(listener);
	}
	
	public void removeLoginStateListener(LoginStateListener listener) {
		stateListenerManager.removeListener(listener);
	}
	
	/**
	 * Both area and school are required, otherwise only a toast is shown. While an earlier login
	 * thread is still alive the fields are overwritten but no second thread is started.
	 */
	public void startLogin(String customUserName, String customUserPw, SchoolInfo schoolInfo, AreaInfo areaInfo, Context context) {
		if (areaInfo != null && schoolInfo != null) {
			this.areaId = areaInfo.getId();
			this.schoolId = schoolInfo.getId();
			this.username = customUserName;
			this.password = customUserPw;
			
			//把登录所要使用的地址前缀进行更新
			WebInterfaces.resetInterfaces(areaInfo);
			
			if (loginThread == null || !loginThread.isAlive()) {
				L.i(TAG, "try logining");
				loginThread = new LoginThread(context);
				loginThread.start();
			}
		} else {
			ToastManager.showTextToast(context, "后台正在更新数据，请稍后再试");
		}
	}

	/**
	 * The old file is deleted before writing, and the URL is stored only when the JPEG write
	 * succeeds, so the saved URL never names an image that failed to write. A null URL or bitmap
	 * does nothing.
	 */
	public void saveAvatar(Context context, String avatarUrl, Bitmap avatarBitmap) {
		if (avatarUrl != null && avatarBitmap != null) {
			File avatarFile = new File (SaveLoginInfo.getAvatarPath(context));
			if (avatarFile!= null && avatarFile.exists() && avatarFile.isFile())
				avatarFile.delete();
			if (saveJPEGToSD(context, avatarBitmap, avatarFile))
				SaveLoginInfo.saveAvatarUrl(context, avatarUrl);
		}
	}
	
	/**
	 * Same steps as saveAvatar, but for the small avatar's path and URL.
	 */
	public void saveMiniAvatar(Context context, String miniAvatarUrl, Bitmap avatarBitmap) {
		if (miniAvatarUrl != null && avatarBitmap != null) {
			File avatarFile = new File (SaveLoginInfo.getMiniAvatarPath(context));
			if (avatarFile!= null && avatarFile.exists() && avatarFile.isFile())
				avatarFile.delete();
			if (saveJPEGToSD(context, avatarBitmap, avatarFile))
				SaveLoginInfo.saveMiniAvatarUrl(context, miniAvatarUrl);
		}
	}
	
	/**
	 * Compresses at JPEG quality 80. Any exception, such as an unwritable path, is printed and
	 * yields false; the gallery scan runs only after the stream is flushed and closed.
	 */
	public boolean saveJPEGToSD(Context context, Bitmap bitmap, File saveFile) {
		boolean result = false;
		if (bitmap != null && saveFile != null) {
			try {
				FileOutputStream fos = new FileOutputStream(saveFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

				fos.flush();
				fos.close();
				refreshGallery(context, saveFile);
				
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Broadcasts a media-scanner request for the file so gallery apps pick up the new image.
	 */
	private void refreshGallery(Context context, File file) {
		Uri localUri = Uri.fromFile(file);
		Intent localIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
		context.sendBroadcast(localIntent);
	}
	
	/**
	 * Starts a new fetch unless one is still running for the same school and username. Example: a
	 * fetch for school 5 and user "a" is running, and a call arrives for school 5 and user "b";
	 * the old thread is flagged canceled and a new one starts.
	 */
	public void getWebAppString(int schoolId, String username, Context context) {
		if (getWebAppThread == null || !getWebAppThread.isAlive() 
				|| (getWebAppThread.getSchoolId() != schoolId) 
				|| !getWebAppThread.getUsername().equals(username)) {
			if (getWebAppThread != null)
				getWebAppThread.setCanceled(true);
			getWebAppThread  = new GetWebAppThread(schoolId, username, context);
			getWebAppThread.start();
		}
	}
	
	/**
	 * Fetches the bound apps for one school and user. The canceled flag is checked only after the
	 * network call, just before the database merge, so a superseded thread still finishes its
	 * request but never writes.
	 */
	class GetWebAppThread extends Thread {
		private int schoolId;
		private String username;
		private boolean canceled;
		private Context mContext;

		public GetWebAppThread(int schoolId, String username, Context context) {
			this.schoolId = schoolId;
			this.username = username;
			mContext = context;
		}
		
		@Override
		public void run() {
			// The package version name is the default; a non-empty ProductConfig.version overrides
			// it.
			String version = "";
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (!StringUtil.isEmpty(ProductConfig.version)) {
				version = ProductConfig.version;
			}
			
			// UTF-8 encoding of the username; if that encoding is reported unsupported the raw
			// name is used.
			String encodedUsername = null; 
			try {
				encodedUsername = URLEncoder.encode(username, "utf-8");
			} catch (UnsupportedEncodingException e) {
				encodedUsername = username;
				e.printStackTrace();
			}
			
			String boundUrl = null;
			// With no client type configured the plain template is used; otherwise the
			// customization template, which takes the client type as an extra argument before the
			// screen density.
			if (StringUtil.isEmpty(ProductConfig.clientType)) {
				boundUrl = String.format(WebInterfaces.GET_BOUND_APPS, ProductConfig.productId, areaId, 
						schoolId, encodedUsername, version, 
						DisplayUtil.getDisplayMetrics(mContext.getApplicationContext()).densityDpi);
			} else {
				boundUrl = String.format(WebInterfaces.GET_BOUND_APPS_COUSTOMIZATION, ProductConfig.productId, areaId, 
						schoolId, encodedUsername, version, ProductConfig.clientType, 
						DisplayUtil.getDisplayMetrics(mContext.getApplicationContext()).densityDpi);
			}
			String webAppString = NetUtil.getString(boundUrl);
			List<WebAppInfo> webApps = new ArrayList<WebAppInfo>();
			List<AccountInfo> accounts = new ArrayList<AccountInfo>();
			int result = JsonParser.getWebAppsAndAccounts(webAppString, webApps, accounts);
			// WEB_APP_OK is posted only when the parser returns 1, the thread has not been
			// canceled, and the merge reports a change; short-circuiting means a canceled thread
			// never calls checkWebAppsChanged.
			if (result == 1 && !canceled && checkWebAppsChanged(schoolId, username, webApps, mContext))
				handler.obtainMessage(LoginHandler.WEB_APP_OK).sendToTarget();
		}

		public boolean isCanceled() {
			return canceled;
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		public int getSchoolId() {
			return schoolId;
		}

		public String getUsername() {
			return username;
		}
	}
	
	/**
	 * 将服务器返回的应用与本地收藏进行比较并同步到数据库，有变化时返回true。
	 * 匹配到的应用会从webApps中移除，剩余的作为新应用插入。
	 * 
	 * @param schoolId
	 * @param username
	 * @param webApps
	 * @param context
	 * @return
	 */
	private synchronized boolean checkWebAppsChanged(int schoolId, String username, List<WebAppInfo> webApps, Context context) {
		// synchronized, so two fetch threads cannot merge into the collections table at the same
		// time. Only collection types 0 and 10 take part, and a guest's collections are loaded by
		// school alone.
		SqliteCollectionsDao collectionsDao = SqliteCollectionsDao.getInstance(context);
		boolean isGuest = false;
		List<RssCollectionsInfo> collections;
		if (username.equals("guest")) {
			isGuest = true;
			collections = collectionsDao.getGuestCollectionsByType(new int[] { 0, 10 }, schoolId);
		} else {
			collections = collectionsDao.getByTypeAndOwner(new int[] { 0, 10 }, schoolId, username);
		}

		boolean changed = false;
		// Matching is by site id. A match whose contents differ is replaced while keeping its
		// local order, and every match is removed from webApps so that after the loop only server
		// apps with no local copy remain.
		for (int i = 0; i < collections.size(); i++) {
			RssCollectionsInfo c = collections.get(i);
			boolean isExist = false;
			for (int j = 0; j < webApps.size(); j++) {
				WebAppInfo app = webApps.get(j);
				if (c.getSiteId().equals(app.getId())) {
					isExist = true;
					// 替换之前判断一下是否相同
					if (!app.equals(ClassBridge
							.RssCollectionsInfo2WebAppInfoForPhone(c, context))) {
						RssCollectionsInfo cNew = ClassBridge
								.WebAppInfo2RssCollectionsInfoForPhone(app);
						cNew.setOrder(c.getOrder());
						cNew.setSchoolId(schoolId);
						cNew.setOwner(username);
						collectionsDao.update(c, cNew);
						changed = true;
					}
					// Removing from the caller's list is safe because of the break that follows;
					// the inner index is never used again.
					webApps.remove(j);
					break;
				}
			}

			// For a guest only focused (focus 1) collections are pruned. changed is set even when
			// the action history blocks the delete.
			if (!isExist && (!isGuest || c.getFocus() == 1)) {
				// 不在操作历史中才删除
				if (!checkInActionHistory(context, c.getSiteId(), null, username, 1, 0))
					collectionsDao.delete(c.getSiteId(), schoolId, username);
				changed = true;
			}
		}

		// Remaining apps are new. Focused ones get consecutive negative orders starting at -size;
		// example: 3 new apps where the first and third are focused get orders -3 and -2, and the
		// second keeps the converter's default. Apps with action 2 in the history are not
		// inserted.
		if (webApps.size() > 0) {
			changed = true;
			int order = -webApps.size();
			for (WebAppInfo webApp : webApps) {
				if (!checkInActionHistory(context, webApp.getId(), null, username, 2, 0)) {
					RssCollectionsInfo ci = ClassBridge
							.WebAppInfo2RssCollectionsInfoForPhone(webApp);
					ci.setOwner(username);
					ci.setSchoolId(schoolId);
					if (webApp.getFocus() == 1) {
						ci.setOrder(order++);
					}
					collectionsDao.insert(ci);
				}
			}
			// Leaves the caller's list empty once the new apps have been handled.
			webApps.clear();
		}

		return changed;
	}

	/**
	 * 检查Action是否在历史中。如果出现返回true，否则false
	 * @param context
	 * @param uuid
	 * @param dxid
	 * @param owner
	 * @param action
	 * @param actionType
	 * @return
	 */
	private boolean checkInActionHistory(Context context, String uuid, String dxid, String owner, int action, int actionType) {
		// Looks up the entry by uuid, dxid, owner, action and action type; the merge above passes
		// action 1 before deleting and action 2 before inserting.
		SqliteRssActionHistoryDao rssAcitonHistoryDao = SqliteRssActionHistoryDao.getInstance(context.getApplicationContext());
		return rssAcitonHistoryDao.exist(uuid, dxid, owner, action, actionType);
	}
	
	class LoginThread extends Thread {
		private Context mContext;

		public LoginThread(Context context) {
			mContext = context;
		}

		public void run() {
			login();
		}

		/**
		 * Returns true for results 1 and 2 and false otherwise; run ignores the value. LOGIN_BEGIN
		 * is posted first so listeners always see a start before any finish or error.
		 */
		private boolean login() {
			handler.obtainMessage(LoginHandler.LOGIN_BEGIN).sendToTarget();
			String encodedUsername = NetUtil.encodeParamter(username);
			String  encodedPassword = NetUtil.encodeParamter(password);
			String loginUrl = String.format(WebInterfaces.LOGIN_URL, areaId, schoolId, encodedUsername, encodedPassword);
			LoginResultInfo loginResult = JsonParser.getLoginResultInfo(loginUrl);
			L.i(TAG, "login result:" + loginResult.getResult() + ", phone" + loginResult.getPhoneNumber() + ", email" + loginResult.getEmail());
			if (loginResult.getResult() == 1) {
				StatWrapper.onUserLogin(mContext);
				SaveLoginInfo.saveUserInfo(mContext, username, password, areaId, schoolId, loginResult.getPhoneNumber(), loginResult.getEmail());
				
				// If either stored avatar URL differs from the server's, both cached image files
				// are deleted and both new URLs stored, so later saveAvatar or saveMiniAvatar
				// calls write fresh images.
				String oldAvatarUrl = SaveLoginInfo.getAvatarUrl(mContext);
				String oldMiniAvatarUrl = SaveLoginInfo.getMiniAvatarUrl(mContext);
				if (!oldAvatarUrl.equals(loginResult.getHeadpic()) || !oldMiniAvatarUrl.equals(loginResult.getMinheadpic())) {
					String oldAvatarPath = SaveLoginInfo.getAvatarPath(mContext);
					String oldMiniAvatarPath = SaveLoginInfo.getMiniAvatarPath(mContext);
					File oldAvatarFile = new File(oldAvatarPath);
					File oldMiniAvatarFile = new File(oldMiniAvatarPath);
					if (oldAvatarFile.exists()) {
						oldAvatarFile.delete();
					}
					if (oldMiniAvatarFile.exists()) {
						oldMiniAvatarFile.delete();
					}
					SaveLoginInfo.saveAvatarUrl(mContext, loginResult.getHeadpic());
					SaveLoginInfo.saveMiniAvatarUrl(mContext, loginResult.getMinheadpic());
				}
				
				SaveLoginInfo.saveDepartment(mContext, loginResult.getDepartment());
				SaveLoginInfo.saveName(mContext, loginResult.getName());
				SaveLoginInfo.saveDepartmentEditable(mContext, loginResult.isDepartmentEditable());
				SaveLoginInfo.saveEmailEditable(mContext, loginResult.isEmailEditable());
				SaveLoginInfo.saveNameEditable(mContext, loginResult.isNameEditable());
				SaveLoginInfo.savePhoneEditable(mContext, loginResult.isPhoneEditable());
				SaveLoginInfo.saveUid(mContext, loginResult.getUid());
				SaveLoginInfo.saveLoginResultStr(mContext, loginResult.getStringResult());
				// The login mode is not saved here; LOGIN_ONLINE is written by the handler when it
				// receives LOGIN_OK, using the context carried in this message.
				MsgWithContext cmsg = new MsgWithContext(loginUrl, mContext);
				handler.obtainMessage(LoginHandler.LOGIN_OK, cmsg).sendToTarget();
			} else if (loginResult.getResult() == 2) {
				// The completion dialog needs an Activity context, so from any other context the
				// mode becomes UNLOGIN and no listener callback is posted.
				if (!(mContext instanceof Activity)) {
					SaveLoginInfo.saveMode(mContext, SaveLoginInfo.UNLOGIN);
					return false;
				}
				MsgWithContext cmsg = new MsgWithContext(loginResult, mContext);
				handler.obtainMessage(LoginHandler.COMPLETE_INFO, cmsg).sendToTarget();
			} else {
				String msg;
                // "timeout" and "error" map to string resources; any other non-empty code is shown
                // verbatim, and an empty or null code falls back to the generic error string.
                if (loginResult.getErrorCode().equals("timeout")) {
                    msg = mContext.getString(R.string.login_timeout);                    
                } else if(loginResult.getErrorCode().equals("error")) {
                    msg = mContext.getString(R.string.login_error);
                } else {
                    msg = loginResult.getErrorCode();
                    if (msg == null || msg.equals("")) {
                        msg = mContext.getString(R.string.login_error);
                    }
                }
                handler.obtainMessage(LoginHandler.LOGIN_ERROR, msg).sendToTarget();
				return false;
			}
			
			return true;
		}
	}
	
	
	/**
	 * Message codes posted by LoginThread, GetWebAppThread, sendCheckCode and
	 * handleCompleteResultInfo; every case runs on the Handler's thread, so it may touch views and
	 * show dialogs.
	 */
	class LoginHandler extends Handler {
		public static final int LOGIN_ERROR = 1;
		public static final int LOGIN_OK = 0;
		public static final int LOGIN_BEGIN = 3;
		public static final int WEB_APP_OK = 4;
		public static final int COMPLETE_INFO = 5;
		public static final int WEB_APP_ERROR = 6;
		public static final int SEND_CHECK_CODE = 7;
		public static final int COMPLETE_ERROR = 8;

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LOGIN_BEGIN:
				L.i(TAG, "login LOGIN_BEGIN");
				stateListenerManager.loginStart(0);
				break;
			case LOGIN_OK:
				L.i(TAG, "login ok");
				stateListenerManager.loginFinish(0);
				MsgWithContext cmsg = (MsgWithContext) msg.obj;
				if (cmsg != null) {
					SaveLoginInfo.saveMode(cmsg.context, SaveLoginInfo.LOGIN_ONLINE);
				}
				break;
			case LOGIN_ERROR:
				L.i(TAG, "login error:" + msg.obj.toString());
				stateListenerManager.loginError(0, (String) msg.obj);
				break;
			case WEB_APP_OK:
				stateListenerManager.updateUI(0);
				break;
			case COMPLETE_INFO:
				L.i(TAG, "login COMPLETE_INFO");
				if (msg.obj != null) {
					cmsg = (MsgWithContext) msg.obj;
					showInfocompleteDialog((LoginResultInfo) cmsg.getMsg(), cmsg.getContext());
				}
				break;
			// arg1 is the seconds left and obj is the format string. Each tick shows the count and
			// reposts itself with arg1 minus 1 after one second. Example: starting at 60 shows 60,
			// 59 … 1, then 0 hides the text and brings the send button back.
			case SEND_CHECK_CODE:
				int time = msg.arg1;
				if (time > 0) {
					tvSendedCheckCode.setVisibility(View.VISIBLE);
					btnSendCheckCode.setVisibility(View.GONE);
					
					String formatString = (String) msg.obj;
					tvSendedCheckCode.setText(String.format(formatString, time));
					Message message = obtainMessage(SEND_CHECK_CODE, time - 1, 0);
					message.obj = formatString;
					handler.sendMessageDelayed(message, 1000);
				}else {
					tvSendedCheckCode.setVisibility(View.GONE);
					btnSendCheckCode.setVisibility(View.VISIBLE);
				}
				break;
			case COMPLETE_ERROR:
				if (msg.obj != null) {
					cmsg = (MsgWithContext) msg.obj;
					showCompleteErrorDlg(cmsg.context, (String) cmsg.msg);
				}
				break;
			default:
				break;
			}
		}
	
	}
	
	class MsgWithContext {
		public MsgWithContext (Object msg, Context context) {
			this.msg = msg;
			this.context = context;
		}
		
		private Object msg;
		private Context context;

		public Object getMsg() {
			return msg;
		}

		public void setMsg(Object msg) {
			this.msg = msg;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}
	}
	
	private Dialog dlg;
	
	/**
	 * The callback's argument count decides the action: one argument (the phone) requests a check
	 * code, and three (phone, email, code) submit from a new thread. The dialog is kept in dlg so
	 * that showCompleteErrorDlg can show it again, and this helper's onDismiss notifies listeners.
	 */
	public void showInfocompleteDialog(final LoginResultInfo resultInfo, final Context context) {
		dlg = createCompleteUserInfoDialog(context, resultInfo, new CompleteEmailDialog.CallBack() {

			@Override
			public void execute(Object... params) {

				if (params.length == 1) {
					String phoneNum = (String) params[0];
					sendCheckCode(context, phoneNum);
					
				} else {
					String phoneNum = (String) params[0];
					String email = (String) params[1];
					String checkCode = (String) params[2];
					new Thread(new StartInfoComplete(
							resultInfo.getAccountId(),
							phoneNum, 
							email,
							checkCode,
							context)).start();
				}
			}
			
		});
		dlg.setOnDismissListener(this);
		dlg.show();
	}

	/**
	 * 提交完善的手机号和邮箱信息
	 */
	public class StartInfoComplete implements Runnable {
		private String phoneNum;
		private String email;
		private Context mContext;
		private String checkCode;
		private int accountId;
		
		public StartInfoComplete(int accountId, String phoneNum, String email, String checkCode, Context context) {
			this.phoneNum = phoneNum;
			this.email = email;
			this.checkCode = checkCode;
			this.accountId = accountId;
			this.mContext = context;
		}

		@Override
		public void run() {
			final LoginResultInfo completeInfo = JsonParser
					.getCompleteResultInfo(String.format(
							WebInterfaces.COMPLETE_PHONE_EMAIL,
							NetUtil.encodeParamter(checkCode),
							NetUtil.encodeParamter(phoneNum),
							NetUtil.encodeParamter(email)));

			// The phone and email the user entered replace those in the server reply before the
			// reply is saved; an empty phone becomes 0.
			completeInfo.setPhoneNumber(StringUtil.isEmpty(phoneNum)?0:Long.parseLong(phoneNum));
			completeInfo.setEmail(email);
			handleCompleteResultInfo(accountId, completeInfo, mContext);
			
		}
		
	}
	
	
	/**
	 * On result 1 the stored credentials, the phone and the email are saved with LOGIN_ONLINE, the
	 * profile fields are reset to empty and editable, and a new LoginThread starts with the same
	 * stored credentials. Any other result becomes a COMPLETE_ERROR message, with "error" mapped
	 * to a fixed text and other codes shown verbatim.
	 */
	private void handleCompleteResultInfo(int accountId, LoginResultInfo completeinfo,
			Context context) {
		if (completeinfo.getResult() == 1) {
			SaveLoginInfo.saveUserInfo(context, username, password, areaId, schoolId,  completeinfo.getPhoneNumber(), completeinfo.getEmail());
			SaveLoginInfo.saveMode(context, SaveLoginInfo.LOGIN_ONLINE);
			
			SaveLoginInfo.saveDepartment(context, "");
			SaveLoginInfo.saveName(context, "");
			SaveLoginInfo.saveDepartmentEditable(context, true);
			SaveLoginInfo.saveEmailEditable(context, true);
			SaveLoginInfo.saveNameEditable(context, true);
			SaveLoginInfo.savePhoneEditable(context, true);
			
			loginThread = new LoginThread(context);
			loginThread.start();
			
			return;
		}
		String msg;
		if (completeinfo.getErrorCode().equals("error")) {
			msg = "完善信息出错了，请您重试";
		} else {
			msg = completeinfo.getErrorCode();
		}
		
		MsgWithContext cmsg = new MsgWithContext(msg, context);
		handler.obtainMessage(LoginHandler.COMPLETE_ERROR, cmsg).sendToTarget();
	}
	
	
	
	/**
	 * 创建完善邮箱和手机号的对话框
	 * 
	 * @param mContext
	 * @return
	 */
	private Dialog createCompleteUserInfoDialog(final Context mContext,
			final LoginResultInfo resultInfo, final CompleteEmailDialog.CallBack callBack) {

		// A phone number greater than 0 from the login result is prefilled and locked; otherwise
		// the user may type one.
		final CustomerDialog dlg = new CustomerDialog(mContext);

		LayoutInflater inflater = dlg.getLayoutInflater();
		View view = inflater.inflate(R.layout.info_complete, null);
		final EditText etPhone = (EditText) view.findViewById(R.id.info_phone);
		final EditText etMail = (EditText) view.findViewById(R.id.info_mail);
		final EditText etCheckCode = (EditText) view.findViewById(R.id.info_checkcode);
		// Stored in fields rather than locals because the handler's countdown updates them after
		// this method returns.
		btnSendCheckCode = (Button) view.findViewById(R.id.btnSendCheckCode);
		tvSendedCheckCode = (TextView) view.findViewById(R.id.tvSendedText);
		if (resultInfo.getPhoneNumber() > 0) {
			etPhone.setText("" + resultInfo.getPhoneNumber());
			etPhone.setEnabled(false);
			etPhone.setFocusable(false);
		} else {
			etPhone.setEnabled(true);
		}

		dlg.addContentView(view);
		dlg.setCanceledOnTouchOutside(true);
		// Checks the phone, then the email, then a non-empty check code, and shows the toast for
		// the first that fails; the callback runs and dismiss is called only when all three pass.
		dlg.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String phone = etPhone.getText().toString();
						String email = etMail.getText().toString();
						String checkCode = etCheckCode.getText().toString();
						if (!RegexUtils.checkPhone(phone)) {
							ToastManager.showTextToast(mContext, R.string.phone_illegal);
						} else if (!RegexUtils.checkEmail(email)) {
							ToastManager.showTextToast(mContext, R.string.email_illegal);
						} else if (TextUtils.isEmpty(checkCode)){
							ToastManager.showTextToast(mContext, R.string.please_input_checkcode);
						} else {
							callBack.execute(phone, email, checkCode);
							dlg.dismiss();
						}
					}
				}).setNegativeButton(R.string.cancel, null);
		// Validates only the phone, then calls the callback with a single argument, which
		// showInfocompleteDialog treats as a check-code request.
		btnSendCheckCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String phone = etPhone.getText().toString();
				if (!RegexUtils.checkPhone(phone)) {
					ToastManager.showTextToast(mContext, R.string.phone_illegal);
				}else {
					callBack.execute(phone);
				}
			}
		});
		dlg.show();
		return dlg;
	}
	
	/**
	 * Sends the check-code request on a background task and then starts the countdown. A connect
	 * timeout is printed and the countdown still starts.
	 */
	private void sendCheckCode(final Context context, final String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastManager.showTextToast(context, R.string.phone_cannot_empty);
		}
		
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			
			@Override
			public void run() {
				try {
					NetUtil.getStringAndCookie(String.format(WebInterfaces.SEND_CHECK_CODE, phone));

				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
				// Starts the countdown at 60 seconds; the first tick is shown one second later.
				Message msg = handler.obtainMessage(LoginHandler.SEND_CHECK_CODE, 60, 0);
				msg.obj = context.getString(R.string.check_code_sended);
				handler.sendMessageDelayed(msg, 1000);
				
			}
		});
		task.execute();
		
	}
	
	/**
	 * "Retry" shows again the same completion dialog stored in dlg by showInfocompleteDialog, so
	 * its views, and any text the user entered, are reused.
	 */
	private void showCompleteErrorDlg(final Context context,
			String msg) {
		new CustomerDialog(context)
				.setMessage(msg)
				.setPositiveButton(R.string.yes, null)
				.setNegativeButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dlg.show();
						
					}
				}).show();
	}


	/**
	 * Registered on the completion dialog, so listeners learn when it closes, whether by submit or
	 * by cancel.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		stateListenerManager.onCompeleteInfoDialogDismiss(0);
		
	}

}
