package com.zenrolio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolio.R;
import com.zenrolio.dao.SaveLoginInfo;
import com.zenrolio.dao.SqliteSchoolsDao;
import com.zenrolio.document.LoginResultInfo;
import com.zenrolio.document.SchoolInfo;
import com.zenrolio.logic.SchoolHolder;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.NetUtil;

public class LoginActivity extends Activity implements
		TextView.OnEditorActionListener, Runnable, View.OnClickListener, View.OnTouchListener {
	private boolean loginFinished = false;
	private String regCode = "";
	
	private Dialog dg ;
	// utils
	private LoginHandler handler;

	// State variables
	private int schoolId;

	// Persistence
	private SqliteSchoolsDao schoolsDao;

	// User interface
	private EditText etUsername, etPassword;
	private ProgressBar pbWait;
	private WebView wvLogin;
	private EditText etSelectSchools;
	private Button btnLogin;
	
	/** for input method to dismiss keyboard **/
	private InputMethodManager imm;

	private static final String LOGIN_URL = "http://wap.nbdl.gov.cn/api/phone/opacLogin.jspx?schoolId=%d&username=%s&password=%s&tesekuId=0&xc=4";

	 private Button btn_complete; 
	 private EditText info_displayname; 
	 private EditText info_phone; 
	 private EditText info_mail; 
	 private TextView info_school; 
	 private Spinner info_spinner; 
	 private static final String[] items={"电子邮件","手机短信"};
	 private ArrayAdapter<String> adapter;
	 private static final String LOGIN_COMPLETE = 
	 "http://wap.nbdl.gov.cn/api/phone/opacRegist.jspx?" +
	 "userinfo.mobilePhone=%s&" +
	 "userinfo.EMail=%s&" +
	 "userinfo.wapUserinfo.rcvsmsstarthour=%d&" +
	 "userinfo.wapUserinfo.rcvsmsendhour=%d&" +
	 "userinfo.wapUserinfo.rcvtype=%d&" +
	 "userinfo.displayname=%s&" +
	 "userinfo.department=a&" +
	 "userinfo.business=b" ;
	/**
	 * Start login thread
	 */
	private Thread loginThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// init variables
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// init UI.
		injectViews();
		wvLogin.getSettings().setJavaScriptEnabled(true);
		wvLogin.setWebViewClient(new WebViewClient()); // avoid redirection to
														// system browser.
		wvLogin.setWebChromeClient(new WebChromeClient());
		etUsername.setOnEditorActionListener(this);
		etPassword.setOnEditorActionListener(this);

		handler = new LoginHandler();
		schoolsDao = new SqliteSchoolsDao(this);

		// Load saved username, password and school infomation
		String username = SaveLoginInfo.getUsername(this);
		String password = SaveLoginInfo.getPassword(this);
		etUsername.setText(username);
		etPassword.setText(password);
		getSchoolInfo();
		if (SchoolHolder.getCurrentSchool() != null) {
			// set school name to be displayed on etSelectSchools
			etSelectSchools.setText(SchoolHolder.getCurrentSchool().getName());
		}

		// Automatically log in if previously logged in.
		if (!username.equals("") && !password.equals("")) {
			startLogin();
		}

		etSelectSchools.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnLogin.setOnTouchListener(this);
	}
	   protected void getSchoolInfo() {
	        int schoolId = SaveLoginInfo.getSchoolId(this);

	        // If current school ID has been saved, get the school information
	        if (schoolId != -1) {
	            SchoolInfo selectedSchool = schoolsDao.get(schoolId);
	            if (selectedSchool != null) {

	                // Init local information of the selected school
	                SchoolHolder.setCurrentSchool(selectedSchool);
	            }
	        }
	    }
	private void injectViews() {
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		pbWait = (ProgressBar) findViewById(R.id.pbLoginWait);
		wvLogin = (WebView) findViewById(R.id.wvLogin);
		etSelectSchools = (EditText) findViewById(R.id.etSelectSchools);
		btnLogin = (Button) findViewById(R.id.btnLogin);
	}

	/**
	 * Automatically log in if Enter (or 'Done' on Android keyboard) is pressed
	 * This method is to implement OnEditorActionListener
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
						.getAction() == KeyEvent.ACTION_UP)) {
			startLogin();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return true;
	}

	/**
	 * Start the login process
	 */
	protected void startLogin() {
		loginFinished = false;
		// start a thread to connect, in case the app is not responding.
		if (loginThread == null || !loginThread.isAlive()) {
			loginThread = new Thread(this);
			loginThread.start();
		}
	}

	/**
	 * Attempt to log in using the information in the UI, i.e. username,
	 * password and school.
	 * 
	 * @return whether the login succeeded or the user information needs to be completed
	 */
	private boolean login() {
		String username = etUsername.getText().toString();
		String password = etPassword.getText().toString();

		if (username.equals("") || password.equals("")) {

			// If username or password is left blank.
			handler.obtainMessage(LoginHandler.UN_PSS_NULL).sendToTarget();
		} else if (SchoolHolder.getCurrentSchool() == null) {

			// If user doesn't select a school.
			handler.obtainMessage(LoginHandler.SCHOOL_NULL).sendToTarget();
		} else {
			handler.obtainMessage(LoginHandler.LOGIN_BEGIN).sendToTarget();
			schoolId = SchoolHolder.getCurrentSchool().getId();
			final String loginUrl = String.format(LOGIN_URL, schoolId, NetUtil.encodeParamter(username),
					NetUtil.encodeParamter(password));
			LoginResultInfo loginResult = JsonParser.
					getLoginResultInfo(loginUrl);

			if (loginResult.getResult() == 1) {

				// Log in successful, then log in the WebView with the same
				// information
				SaveLoginInfo.saveUserInfo(this, username, password, schoolId);

				// The WebView may only be used on the UI thread: the handler loads it there.
				handler.post(new Runnable() {
					public void run() {
						wvLogin.loadUrl(loginUrl);
					}
				});

				// Don't update UI from this thread, use the handler instead.
				handler.obtainMessage(LoginHandler.LOGIN_OK).sendToTarget();

			} else if (loginResult.getResult() == 2) {
				
				// User information has to be completed first
				regCode = loginResult.getRegCode();
				handler.obtainMessage(LoginHandler.COMPLETE_INFO).sendToTarget();
				
			} else { // Log in with error code
				String errorMessage;
				if (loginResult.getErrorCode().equals("001")) {
					errorMessage = "用户名不能为空";
				} else if (loginResult.getErrorCode().equals("002")) {
					errorMessage = "密码不能为空";
				} else if (loginResult.getErrorCode().equals("003")) {
					errorMessage = "用户名或密码错误";
				} else if (loginResult.getErrorCode().equals("004")) {
					errorMessage = "账号被锁定";
				} else if (loginResult.getErrorCode().equals("005")) {
					errorMessage = "用户名或密码错误";
				} else {
					errorMessage = loginResult.getErrorCode();
				}
				handler.obtainMessage(LoginHandler.LOGIN_ERROR, errorMessage)
						.sendToTarget();
				return false;
			}
			return true;
		}
		return false;
	}
	public void  infocomplete(){
		dg=new Dialog(this); 
		LayoutInflater inflater= this.dg.getLayoutInflater();
		View view= inflater.inflate(R.layout.info_complete, null); 
		dg.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT)); 
		dg.setTitle("用户信息");
		dg.setCanceledOnTouchOutside(true); 
		intoinjectViews(dg); 
		btn_complete.setOnClickListener(new View.OnClickListener() 
		    { @Override 
		        public void onClick(View v)
		    {  new Thread(new startinfocomplete()).start(); 
		    dg.dismiss(); 
		    
		    } 
		    }); 
		 dg.show();
	
	}
	public void intoinjectViews(Dialog dg) { 
		        info_displayname = (EditText) dg.findViewById(R.id.info_displayname); 
		        info_phone  = (EditText) dg.findViewById(R.id.info_phone); 
		        info_mail  = (EditText) dg.findViewById(R.id.info_mail);
		        info_spinner  = (Spinner) dg.findViewById(R.id.info_rcvType);
		        //填充适配器
		        adapter =new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item, items);
		        info_school = (TextView) dg.findViewById(R.id.info_school);
		        info_school.setText(etSelectSchools.getText());
		        info_spinner.setAdapter(adapter);
		        //设置按钮
		        btn_complete= (Button) dg.findViewById(R.id.btn_complete);
		        
		    }

	/**
	 * Necessary to implement Runnable interface, for the login thread.
	 */
	public void run() {
		login();
	}

	public void onBackPressed() {
		loginFinished = true;
		// When back button is pressed, quit if already in the main interface
		if (MainActivity.context == null) {
			super.onBackPressed();
		} else {
			this.finish();
			((MainActivity) MainActivity.context).finish();
		}
	}

	// Show a dialog indicating the given error message
	private void showErrorDlg(String errorMessage) {
		new AlertDialog.Builder(this).setTitle(R.string.error)
				.setMessage(errorMessage).setPositiveButton(R.string.yes, null)
				.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						startLogin();
					}

				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check if the selected school is NULL
		if (requestCode == 0 && data != null) {
			SchoolInfo schoolInfo = (SchoolInfo) data
					.getSerializableExtra("schoolInfo");
			if (schoolInfo != null) {
				SchoolHolder.setCurrentSchool(schoolInfo);
				// Update etSelectSchools
				etSelectSchools.setText(SchoolHolder.getCurrentSchool()
						.getName());
			}
		}
	}

	@Override
	protected void onDestroy() {
		schoolsDao.close();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etSelectSchools:
			onSelectSchoolPressed();
			break;
		case R.id.btnLogin:
			startLogin();
			break;
		default:
			break;
		}
	}

	// If "select school" button pressed, switch to the schools selection
	// activity
	// and stop the submission of the form.
	protected void onSelectSchoolPressed() {
		Intent i = new Intent(this, SelectSchoolActivity.class);
		if (SchoolHolder.getCurrentSchool() != null) {
			i.putExtra("selectedId",
					SchoolHolder.getCurrentSchool().getId());
		}
		startActivityForResult(i, 0);
		loginFinished = true;

	}

	/**
	 * Change the color of pressed buttons.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		float [] color;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Change button colour when pressed
			color  = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(color));
			v.setBackgroundDrawable(v.getBackground());

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Reset button colour
			color  = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(color));
			v.setBackgroundDrawable(v.getBackground());
		}
		return false;
	}
	/**
     * Hide the software key board if a touch is outside the edittext
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	System.out.println("down");
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
            	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
            			InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
	class LoginHandler extends Handler {
		/**
		 * Login was successful
		 */
		public static final int LOGIN_OK = 0;

		/**
		 * Login failed
		 */
		public static final int LOGIN_ERROR = 1;

		/**
		 * User hasn't entered both username and password
		 */
		public static final int UN_PSS_NULL = 2;

		/**
		 * The login process has been started
		 */
		public static final int LOGIN_BEGIN = 3;

		/**
		 * User hasn't selected the school to log in
		 */
		public static final int SCHOOL_NULL = 4;
		
		/**
		 * User information has to be completed
		 */
		public static final int COMPLETE_INFO = 5;

		@Override
		public void handleMessage(Message msg) {
			if (loginFinished) {
				pbWait.setVisibility(View.GONE);
				return;
			}
			switch (msg.what) {
			case LoginHandler.LOGIN_OK:

				// Login Successfully, switch to Main Activity
				Intent i = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(i);
				finish();
				break;

			case LoginHandler.LOGIN_ERROR:
				showErrorDlg((String) msg.obj);
				pbWait.setVisibility(View.GONE);
				break;

			case LoginHandler.UN_PSS_NULL:
				Toast.makeText(LoginActivity.this, "用户名和密码不能为空！",
						Toast.LENGTH_SHORT).show();
				break;

			case LoginHandler.LOGIN_BEGIN:
				pbWait.setVisibility(View.VISIBLE);
				break;

			case LoginHandler.SCHOOL_NULL:
				Toast.makeText(LoginActivity.this, "请选择学校！", Toast.LENGTH_SHORT)
						.show();
				break;
			case LoginHandler.COMPLETE_INFO:
				infocomplete();
				break;
			default:
			}
		}
	}

	/**
	 * Send the completed user information to the server.
	 */
	public class startinfocomplete implements Runnable { 
		public void run() { 
			String userName = info_phone.getText() 
		.toString(); 
			String password = info_mail.getText() 
		.toString(); 
			String userName1 = etUsername.getText() 
		.toString(); 
			String password1 = etPassword.getText() 
		.toString(); 
			String starthour = "0";
			String endhour="15";
			//返回的结果 
			LoginResultInfo completeinfo = JsonParser.getCompleteResultInfo( String.format(LOGIN_COMPLETE, 
		NetUtil.encodeParamter(userName),NetUtil.encodeParamter(password),Integer.parseInt(starthour),Integer.parseInt(endhour),info_spinner.getSelectedItemPosition(),NetUtil.encodeParamter(info_displayname.getText()+"") 
		)); 
			//判断信息完整性 
			if (completeinfo.getResult() == 1) 
		{ 
				if (dg != null && dg.isShowing()) { 
		            dg.dismiss(); 
		        }
				SaveLoginInfo.saveUserInfo(LoginActivity.this, userName1, password1, schoolId);

				final String loginUrl = String.format(LOGIN_URL, schoolId, NetUtil.encodeParamter(userName1),
						NetUtil.encodeParamter(password1));
				handler.post(new Runnable() {
					public void run() {
						wvLogin.loadUrl(loginUrl);
					}
				});

				// Don't update UI directly, use the handler instead.
				handler.obtainMessage(LoginHandler.LOGIN_OK).sendToTarget();
				
		} 
			else 
		{ 
				if (dg != null && dg.isShowing()) { 
		            dg.dismiss(); 
		        }
				
				String errorMessage;
				if (completeinfo.getErrorCode() == null) {
					// no answer from the server
					errorMessage = "不能连接到服务器";
				} else if (completeinfo.getErrorCode().equals("001")) {
					errorMessage = "提交参数有误";
				} else if (completeinfo.getErrorCode().equals("002")) {
					errorMessage = "借阅证号不能为空";
				} else if (completeinfo.getErrorCode().equals("003")) {
					errorMessage = "借阅证密码不能为空";
				} else if (completeinfo.getErrorCode().equals("004")) {
					errorMessage = "对不起，您的链接有误";
				} else if (completeinfo.getErrorCode().equals("005")) {
					errorMessage = "手机号不能为空";
				} else if (completeinfo.getErrorCode().equals("006")) {
					errorMessage = "手机号输入有误";
				} else if (completeinfo.getErrorCode().equals("007")) {
					errorMessage = "手机号已经存在";
				} else if (completeinfo.getErrorCode().equals("008")) {
					errorMessage = "邮箱不能为空";
				} else if (completeinfo.getErrorCode().equals("009")) {
					errorMessage = "您输入的邮箱格式不正确";
				} else if (completeinfo.getErrorCode().equals("010")) {
					errorMessage = "个人账号的密码两次输入不一致";
				} else if (completeinfo.getErrorCode().equals("011")) {
					errorMessage = "开始时间要小于结束时间";
				}  
				else {
					errorMessage = completeinfo.getErrorCode();
				}
				handler.obtainMessage(LoginHandler.LOGIN_ERROR, errorMessage)
						.sendToTarget();
		} 
		}
	}
	
	
}
