/*
 * Implements the bookshelf callbacks by sending shelf actions to the app's screens and services:
 * adding a book opens the store, upload and scan open activities for a result, and scanned text is
 * dispatched by its content. Login checks go through a binder that arrives only after bindLogin
 * connects to LoginService. Until then, checks report that no login is needed and ISBN scans are
 * ignored; unBindLogin clears both the connection and the binder. Download failures go to a lazily
 * created processor that counts non-network errors and, inside a time window, offers a dialog that
 * opens the feedback screen with a prepared report.
 */
package com.gartetor;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.bookshelf.BookShelfActionCallBack;
import com.elnoren.core.Res;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.error.NoMemoryException;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.document.FeedbackMessage;
import com.gartetor.document.OpdsLoginInfo;
import com.gartetor.logic.RequestBookPathTask;
import com.gartetor.opds.BookStoreActivity;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.upload.FileUploadFormActivity;
import com.gartetor.util.DeviceUtil;
import com.gartetor.util.L;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.CustomerDialog;
import com.google.zxing.client.android.CaptureActivity2;
import com.superlib.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class BookShelfActionCallBackInstance implements BookShelfActionCallBack {

	private static final String TAG = BookShelfActionCallBack.class.getSimpleName();
	
	/**
	 * Set only in LoginServiceConnection.onServiceConnected and cleared by unBindLogin, so it
	 * stays null between bindLogin and the connection callback.
	 */
	private LoginService.LoginServiceBinder loginServiceBinder;
	/**
	 * Kept and reused across bindLogin calls so that unBindLogin unregisters the same object the
	 * system was given.
	 */
	private LoginServiceConnection loginServiceConn;
	
	@Override
	public void onExecutePathExpired(Context context, Book book, AsyncTaskListenerImpl listener) {
		// Requests a fresh download path asynchronously, keyed by the book's ssid as a string; the
		// DAO is attached before execute so the task has it when it runs.
		RequestBookPathTask asyncTask = new RequestBookPathTask();
		asyncTask.setTaskListener(listener);
		asyncTask.setBookDownloadAssistDao(SqliteBookDownloadAssistDao.getInstance(context));
		asyncTask.execute(String.valueOf(book.getSsid()));
	}

	@Override
	public void onBookDownloadAssiteDaoDeleteBook(String ssid) {
	}

	@Override
	public void onSetOpdsLoginInfo(Context context, String link) {
		L.i(TAG, "" + link);
		List<OpdsLoginInfo> list = SqliteLibraryLoginInfoDao.getInstance(context).getAll();
		for (OpdsLoginInfo info : list) {
			int domainPosition = info.getMainUrl().indexOf(".");
			String linkStringAfterWWW = info.getMainUrl().substring(domainPosition);
			if (link.contains(linkStringAfterWWW) && CaptureISBNLoading.isHostOf(link, info.getMainUrl())) {
				// Credentials go into static ConstantModule fields, and when several entries
				// match, the last one in the list wins.
				ConstantModule.LoginName = info.getUsername();
				ConstantModule.LoginPw = info.getPassword();
			}
		}
	}

	@Override
	public String getUserName(Context context) {
		return SaveLoginInfo.getUsername(context);
	}

	@Override
	public int getSchoolId(Context context) {
		return SaveLoginInfo.getSchoolId(context);
	}

	@Override
	public void onAddBookAction(Context context) {
		// Context must be an Activity, because it is cast to set the transition animation.
		Intent intent = new Intent(context, BookStoreActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onUploadAction(Context context, Intent intent) {
		// Only the caller's target class is replaced, so its extras reach the upload form; the
		// result returns to that activity's onActivityResult with request code 65281.
		intent.setClass(context, FileUploadFormActivity.class);
		((Activity) context).startActivityForResult(intent, 65281);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onScannerAction(Context context) {
		Intent intent = new Intent(context, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		((Activity) context).startActivityForResult(intent, 991);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}
	
	@Override
	public void onCaptureISBNLoading(Context context, String result) {
		Intent intent = new Intent(context, CaptureISBNLoading.class);
		intent.putExtra("CaptureIsbn", result);
		// Order matters: text containing "BORROWMACHINE:" wins even if it is also a URL, and a URL
		// wins over an ISBN, so only text that passes none of the three checks gets the toast.
		if (result.contains("BORROWMACHINE:")) {
			((Activity) context).startActivityForResult(intent, 993);
		} else if (RegexUtils.checkUrl(result)) {
			// A new intent is built, so the CaptureIsbn extra is dropped and the URL opens in
			// whatever app handles ACTION_VIEW.
			intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(result);
			intent.setData(content_url);
			context.startActivity(intent);
		} else if (RegexUtils.getISBN(result) != null) {
			// The ISBN screen opens only with a connected binder whose checkNeedLogin returns
			// false; with no binder yet, the scan is dropped without feedback.
			if(null != loginServiceBinder && !loginServiceBinder.checkNeedLogin(context, 992)) {
				context.startActivity(intent);
			}
		} else {
			ToastManager.showTextToast(context, R.string.scan_result_cannot_process);
		}
	}

	@Override
	public boolean checkLogin(Context context, int requestCode) {
		// Defaults to false, so callers treat an unconnected service as "no login needed".
		boolean needLogin = false;
		if (loginServiceBinder != null) {
			needLogin = loginServiceBinder.checkNeedLogin(context, requestCode);
		} else {
			Log.i(TAG, "loginServiceBinder == null");
		}
		return needLogin;
	}
	
	@Override
	public void bindLogin(Context context) {
		if (loginServiceConn == null) {
			loginServiceConn = new LoginServiceConnection();
		}
		Intent intent = new Intent(context, LoginService.class);
		// Flags of 0 omit BIND_AUTO_CREATE, so the binder arrives only while LoginService is
		// already running by other means.
		context.bindService(intent, loginServiceConn, 0);
	}
	
	@Override
	public void unBindLogin(Context context) {
		// Unbinding happens whenever a connection was registered, whether or not
		// onServiceConnected has delivered a binder.
		if (loginServiceConn != null) {
			context.unbindService(loginServiceConn);
			loginServiceConn = null;
			loginServiceBinder = null;
		}
		
	}
	
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the service to return a LoginServiceBinder from the same process.
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};

	private DownloadBookErrorProcessor downloadBookErrorProcessor;

	@Override
	public void onDownloadBookError(Context context, Book book, Throwable error) {
		// Created once and kept, so its counters and dialog persist across every error reported
		// through this instance.
		if (null == downloadBookErrorProcessor) {
			downloadBookErrorProcessor = new DownloadBookErrorProcessor();
		}
		downloadBookErrorProcessor.onDownloadBookError(context, book, error);
		
		// The space toast is shown on every NoMemoryException, independent of the processor's
		// counting.
		if (error instanceof NoMemoryException) {
			ToastManager.showTextToast(context, Res.getResourceId(context, "string", "no_enough_space_for_book"));
		}
	}

	class DownloadBookErrorProcessor implements Runnable {

		private static final long VALID_ERROR_MAX_TIME = 600000L;// 10分钟，在这段时间内的下载请求连续出错要发送反馈
		private static final long VALID_ERROR_MIN_TIME = 5000L;// 5秒钟，低于这段时间的错误汇报无效
		private static final long DIALOG_LOCK_TIME = 300000L;// 5分钟
		/**
		 * Together with lastShowDlgTime, drives isDialogLocking after the first dialog.
		 */
		private boolean hasShowDlg = false;
		private long lastShowDlgTime;
		private int errorCount;
		private long firstErrorTime;
		private CustomerDialog downloadErrorDlg;

		public void onDownloadBookError(Context context, Book book, Throwable error) {
			// Network errors and null neither count nor reset the sequence.
			if (error instanceof NetworkErrorException || null == error) {
				return;
			}

			// First error stamps the time; from the third on, unless locked, elapsed time decides:
			// errors at 0s, 2s and 4s give 4s, under 5s, so nothing happens, and a fourth at 6s
			// shows the dialog and resets; past 10 minutes the count resets and the next error
			// starts a new window.
			errorCount++;
			if (errorCount == 1) {
				firstErrorTime = System.currentTimeMillis();
			} else if (errorCount >= 3 && !isDialogLocking()) {// 连续3次以上错误才会考虑发送反馈
				long timeFromFirstError = System.currentTimeMillis() - firstErrorTime;
				L.i("timeFromFirstError　" + timeFromFirstError);
				if (timeFromFirstError > VALID_ERROR_MIN_TIME && timeFromFirstError < VALID_ERROR_MAX_TIME) {
					errorCount = 0;
					FeedbackMessage fmsg = createFeedbackMessage(context, book, error);
					Bundle extras = new Bundle();
					extras.putSerializable("message", fmsg);
					showErrorDialog(context, extras);
					lastShowDlgTime = System.currentTimeMillis();
					hasShowDlg = true;
				} else if (timeFromFirstError >= VALID_ERROR_MAX_TIME) {// 超出最大发送反馈的错误时间
					errorCount = 0;
				}
			}
		}

		/**
		 * Locks for five minutes after the last dialog; errors in that span still raise
		 * errorCount, so the first unlocked error can trigger at once.
		 */
		private boolean isDialogLocking() {
			boolean isLocking = false;
			if (hasShowDlg) {
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - lastShowDlgTime;
				if (interval < DIALOG_LOCK_TIME) {
					isLocking = true;
				}
			}

			return isLocking;
		}

		private FeedbackMessage createFeedbackMessage(Context context, Book book, Throwable error) {
			String msgContent;
			String info;
			DownloadFileInfo downloadFileInfo = DownloadManager.getDownloadFileInfo(context,
					String.valueOf(book.getSsid()));
			String errorMsg;
			// Reports the error class and stored URL, unless no URL is stored or the message
			// mentions the path server; then it reports the message and the book protocol.
			if (downloadFileInfo.getUrl() != null && (error.getMessage() == null || !error.getMessage().contains("can't reach path server"))) {
				errorMsg = error.getClass().getName();
				info = "downloadUrl=" + downloadFileInfo.getUrl();
			} else {
				errorMsg = error.getMessage();
				info = "downloadUrl=" + book.getBookProtocol();
			}

			String format = "download book error: title=%s, ssid=%s, schoolId=%d, username=%s, ip=%s, error=%s";
			msgContent = String.format(format, book.getTitle(), book.getSsid(), getSchoolId(context), getUserName(context), DeviceUtil.getLocalIpAddress(), errorMsg);

			// The full stack trace is appended to info after the URL, separated by "&error=".
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			error.printStackTrace(pw);
			info += "&error=" + sw.toString();

			FeedbackMessage fmsg = new FeedbackMessage();
			fmsg.setContent(msgContent);
			fmsg.setInfo(info);
			fmsg.setSign(1);
			fmsg.setMediaType(1);
			fmsg.setMessageType(1);
			fmsg.setState(1);
			fmsg.setTime(System.currentTimeMillis());
			fmsg.setOwner(SaveLoginInfo.getUsername(context));
			fmsg.setSchoolId(SaveLoginInfo.getSchoolId(context));
			L.i(fmsg.toString());
			
			return fmsg;
		}

		public void showErrorDialog(final Context context, final Bundle extras) {
			// No dialog while the feedback screen is already on top.
			ComponentName cn = Utils.getAppTopActivity(context, ConstantModule.packageName);
			if (cn != null && cn.getClassName().equals(FeedbackActivity.class.getName())) {
				return;
			}
			
			// A new dialog is built only when none exists or its owner is finishing; otherwise the
			// old one is reshown with the context and extras captured when it was built.
			if (downloadErrorDlg == null || downloadErrorDlg.getOwnerActivity().isFinishing()) {
				downloadErrorDlg = new CustomerDialog(context);
				downloadErrorDlg.setMessage("图书下载失败，是否反馈给客服？").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, FeedbackActivity.class);
								// CLEAR_TOP with SINGLE_TOP brings back an existing
								// FeedbackActivity in the task instead of stacking another one.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtras(extras);
								context.startActivity(intent);
							}
						}).setNegativeButton(R.string.cancel, null).show();
				downloadErrorDlg.setOwnerActivity((Activity) context);
			} else {
				downloadErrorDlg.show();
			}
		}

		@Override
		public void run() {
			
		}
	}
}
