/*
 * Runs the login screen: it checks the app version with the server, takes an account and password,
 * shows an image captcha when the server asks for one, and posts the login request. The account
 * field's focus listener and a tap on the captcha image call requestCode, whose answer shows or
 * hides the captcha row. toLogin sends the captcha only while that row is visible. A successful
 * login keeps the parsed user in a static field on MyApplication, writes the session tokens and
 * last user, and moves to MainActivity. The version check's answer and the update dialog's confirm
 * and cancel callbacks decide whether an update link opens, the screen closes, or an "auto" launch
 * goes straight to MainActivity.
 */
package com.quavetor.trans.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.AsyncHttpResponseHandler;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.quavetor.trans.main.bean.LoginUserBean;
import com.quavetor.trans.main.bean.PreferenceUtils;
import com.quavetor.trans.main.bean.Utils;
import com.quavetor.trans.main.common.IMSession;
import com.quavetor.trans.main.common.SessionConfig;

/**
 * Acts as the click listener for every view wired in initView and as both callbacks of the update
 * MessageDialog.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,MessageDialog.OnConfirmListener,MessageDialog.OnCancelListener{

	private PreferenceUtils pre;
	private AsyncHttpClient ahc;
	private EditText et_phonenumber,et_password;
	private Button btn_login;
	private TextView tv_forgot_pwd,tv_register;
	private RelativeLayout rl_login;
	private LinearLayout ll_bg_login;
	private EditText et_code;

	private LinearLayout ll_code;

	private ImageView iv_code,iv_clear_account,iv_clear_pwd,iv_clear_code;

	private Dialog dialog;


	/**
	 * Account for which the captcha check was last sent; comparing against it keeps an unchanged
	 * field from sending the request again.
	 */
	private String phone;
	
	
	/**
	 * Sends the captcha check when the account field loses focus with a new value.
	 */
	private View.OnFocusChangeListener PhoneFocusListener=new View.OnFocusChangeListener()
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			// Example: phone is null at start, so the first time the field loses focus a check is
			// sent; later blurs send one only if the trimmed text differs from the stored value.
			if (TextUtils.isEmpty(phone)||!phone.equals(et_phonenumber.getText().toString().trim())) {
				// Acts only when focus has left the field, so the check runs on the finished
				// account rather than when the user starts typing.
				if (!et_phonenumber.hasFocus()) {
					phone=et_phonenumber.getText().toString().trim();
					requestCode();
				}
			}
		}
		
	};
	

	/**
	 * Shows the clear icon while the account field has text and hides it when the field is empty;
	 * the two watchers below do the same for the password and captcha fields.
	 */
	private TextWatcher AccountListener =new TextWatcher(){  
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if (s.length()>0) {
        		iv_clear_account.setVisibility(View.VISIBLE);
			} else {
				iv_clear_account.setVisibility(View.GONE);
			}
        }
          
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
          
        }  
          
        public void afterTextChanged(Editable s) {  
          
        }  
          
    };
    
    private TextWatcher PasswordListener =new TextWatcher(){  
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if (s.length()>0) {
           		iv_clear_pwd.setVisibility(View.VISIBLE);
        	} else {
        		iv_clear_pwd.setVisibility(View.GONE);
        	}
        }
          
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
          
        }  
          
        public void afterTextChanged(Editable s) {  
          
        }  
          
    };  
    private TextWatcher CodeListener =new TextWatcher(){  
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if (s.length()>0) {
           		iv_clear_code.setVisibility(View.VISIBLE);
        	} else {
        		iv_clear_code.setVisibility(View.GONE);
        	}
        }
          
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
          
        }  
          
        public void afterTextChanged(Editable s) {  
          
        }  
          
    };  

	/**
	 * Filled from the version check response. onConfirm opens upgradeurl and onCancel reads
	 * isForceUpdate; both dialogs are created only after these fields are set.
	 */
	private String upgradeurl;
	private String version;
    private Boolean isForceUpdate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_login2);
	//	获取更新包的URL
		updateurl();
		// updateurl builds its own client, so this shared client, which the login and captcha
		// requests use, can be created after the version check starts.
		ahc = new AsyncHttpClient(5000);
		pre = new PreferenceUtils(this);
		initView();
		isKickOut();
		setData();

		// An account passed in the "user" extra is set after setData, so it replaces any prefilled
		// last account.
		String id = getIntent().getStringExtra("user");
		if (id != null) {
			et_phonenumber.setText(id);
		}
	}

	private void isKickOut() {
		
		// Clears the static kick-out flag so a later check of it reads false.
		if (MyApplication.isKickout) {
			MyApplication.isKickout = false;
		}
	}

	
	private void setData() {
		// The last account is prefilled only when auto-login is off; true is passed as the default
		// for a missing value.
		if (!pre.getPrefBoolean("isAutoLogin", true,this)) {
			et_phonenumber.setText(SessionConfig.getLastUserAccount(this));
			et_phonenumber.setSelection(et_phonenumber.getText().toString().trim().length());
		}
	}

	private void initView() {
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_forgot_pwd = (TextView) findViewById(R.id.tv_forgot_pwd);
		tv_register = (TextView) findViewById(R.id.tv_register);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		ll_bg_login = (LinearLayout) findViewById(R.id.ll_bg_login);
		iv_code= (ImageView) findViewById(R.id.iv_code);
		iv_clear_code= (ImageView) findViewById(R.id.iv_clear_code);
		iv_clear_pwd= (ImageView) findViewById(R.id.iv_clear_pwd);
		iv_clear_account= (ImageView) findViewById(R.id.iv_clear_account);
		et_code= (EditText) findViewById(R.id.et_code);
		ll_code= (LinearLayout) findViewById(R.id.ll_code);
		rl_login.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forgot_pwd.setOnClickListener(this);
		iv_code.setOnClickListener(this);
		iv_clear_account.setOnClickListener(this);
		iv_clear_pwd.setOnClickListener(this);
		et_phonenumber.addTextChangedListener(AccountListener);
		et_password.addTextChangedListener(PasswordListener);
		et_code.addTextChangedListener(CodeListener);
		iv_clear_code.setOnClickListener(this);
		et_phonenumber.setOnFocusChangeListener(PhoneFocusListener);
		// Alpha 220 out of 255 leaves the login panel's background slightly see-through.
		ll_bg_login.getBackground().setAlpha(220);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login:
			// Tapping the background hides the soft keyboard.
			hiddenKeyboard(et_phonenumber);
			break;
		case R.id.iv_clear_account:
			et_phonenumber.setText("");
			break;
		case R.id.iv_clear_pwd:
			et_password.setText("");
			break;
		case R.id.iv_clear_code:
			et_code.setText("");
			break;
		case R.id.iv_code:
			requestCode();
			break;
			
		case R.id.btn_login:
			if (checkNull()) {
				toLogin();
			}
			break;
		case R.id.tv_forgot_pwd:
			toAct(ForgotPwdAct.class, null);
			break;
		case R.id.tv_register:
			toAct(RegisterAct.class, null);
			break;

		default:
			break;
		}
	}

	private void toLogin() {
		// The loading dialog is kept in a field so the response branches and setLoginData can
		// dismiss it.
		dialog = LoadingDialog.createLoadingDialog(this, "登录中...");
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("client_secret", "YOUR_CLIENT_SECRET");
		params.put("grant_type", "password");

		params.put("username", et_phonenumber.getText().toString().trim());
		// The password goes through Utils.getPwd before it is sent; the raw field text is not put
		// into the params.
		String passw = Utils.getPwd(et_password.getText().toString().trim());
		params.put("password", passw);
		params.put("clienttype", "2");
		// The captcha is sent only while its row is visible; setCode shows that row and a "0"
		// answer in requestCode hides it.
		if (ll_code.getVisibility()==View.VISIBLE) {
			params.put("verifycode", et_code.getText().toString().trim());
		}
		Log.i("urls", "login url="+ConstantNet.LOGIN);
		//写入log文件
		FileUtils.writeLog2File(new Exception("login"));
		ahc.post(ConstantNet.LOGIN, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				JSONObject obj = JSONObject.parseObject(content);

				// Code "0" is success; setLoginData dismisses the loading dialog itself before
				// leaving the screen.
				if ("0".equals(obj.getString("ack_code"))) {
					setLoginData(content);

				} else if("1".equals(obj.getString("ack_code"))) {
					dialog.dismiss();
					Utils.toastShort(LoginActivity.this, obj.getString("ack_desc"));
					if (obj.getString("verify_pic")!=null) {
						setCode(obj.getString("verify_pic"));
					}
				}else if("2".equals(obj.getString("ack_code"))) {
					dialog.dismiss();
					setCode(obj.getString("verify_pic"));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dialog.dismiss();
				Utils.toastShort(LoginActivity.this, "请求超时");
			}
		});
	}

	protected void setLoginData(String content) {
		pre.setPrefBoolean("isFirst", false);
		// The whole response is mapped onto LoginUserBean and kept in a static field on
		// MyApplication.
		MyApplication.loginUserBean = JSONObject.parseObject(content,LoginUserBean.class);

		// The uid must parse as a long; otherwise Long.parseLong throws before any session data is
		// written.
		IMSession im=new IMSession(this,Long.parseLong(MyApplication.loginUserBean.getParameter().getUid()));
		im.setAccessToken(MyApplication.loginUserBean.getAccess_token());
		im.setRefreshToken(MyApplication.loginUserBean.getRefresh_token());
		im.setExpiresIn(MyApplication.loginUserBean.getExpires_in());
		im.setAesData(MyApplication.loginUserBean.getParameter().getAeskey(),MyApplication.loginUserBean.getParameter().getAesiv());
		// Token, expiry, AES data and timestamp are all set on the session before commit is
		// called.
		im.setTokenTimestamp();
		im.commit();

		FileUtils.writeLog2File(new Exception("login getAccess_token()"));
	
		MyApplication.getInstance();
		// Stores the uid and the trimmed account as the last user; setData prefills from
		// SessionConfig.getLastUserAccount.
		SessionConfig.setLastUser(this, Long.parseLong(MyApplication.loginUserBean.getParameter().getUid()), et_phonenumber.getText().toString().trim());
		// Turning auto-login on means setData will skip the prefill on a later visit.
		pre.setPrefBoolean("isAutoLogin", true);
		pre.setPrefString("isAutoUserLogin", et_phonenumber.getText().toString());
		dialog.dismiss();
		startActivity(new Intent(this,MainActivity.class));
		// Finishing removes the login screen from the back stack, so Back in MainActivity does not
		// return here.
		finish();
	}

	protected void setCode(String pic) {
		ll_code.setVisibility(View.VISIBLE);
		// The response carries the captcha image as Base64 text; it is decoded to bytes and then
		// to a bitmap.
		byte[] decode = Base64.decode(pic, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
		iv_code.setImageBitmap(bitmap);
	}

	/**
	 * Checks the account, then the password, then the captcha if its row is visible. The b guard
	 * stops at the first empty field so only one toast appears; for example, if both account and
	 * password are empty, only the account prompt is shown.
	 */
	private boolean checkNull() {
		boolean b=true;
		if (TextUtils.isEmpty(et_phonenumber.getText().toString().trim())) {
			Utils.toastShort(LoginActivity.this, "请输入账号");
			b= false;
		}
		if(b)
		{
			if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
			Utils.toastShort(LoginActivity.this, "请输入密码");
			b=false;
		    }

		}
		if (ll_code.getVisibility()==View.VISIBLE) {
			if (b){
				if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
					Utils.toastShort(LoginActivity.this, "请输入验证码");
					b= false;
				}
			}
		}
		return b;
	}

	// 请求图形验证码
	protected void requestCode() {
		// Asks the server, with grant type checkVerify and the trimmed account, whether a captcha
		// is needed; it posts to the same URL as toLogin.
		RequestParams rp=new RequestParams();
		rp.put("client_id", "YOUR_CLIENT_ID");
		rp.put("client_secret", "YOUR_CLIENT_SECRET");
		rp.put("grant_type", "checkVerify");
		rp.put("acc", et_phonenumber.getText().toString().trim());
		//写入log文件
		FileUtils.writeLog2File(new Exception("checkVerify"));
		ahc.post(ConstantNet.LOGIN, rp, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				JSONObject object = JSONObject.parseObject(content);
				// "0" hides the captcha row, so toLogin stops sending verifycode; "2" shows the
				// new image; any other code shows the server's message.
				if ("0".equals(object.getString("ack_code"))) {
					ll_code.setVisibility(View.GONE);
				} else if("2".equals(object.getString("ack_code"))){
					setCode(object.getString("verify_pic"));
				}else{
					Utils.toastShort(LoginActivity.this, object.getString("ack_desc"));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.toastShort(LoginActivity.this, "请求异常,请稍后重试");
			}
			
		});
	}

//	检查是否有新版本，并保存更新包的URL地址
	private void updateurl() {
		// A local client with default settings, separate from the ahc field.
		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("client_secret", "YOUR_CLIENT_SECRET");
		params.put("grant_type", "version_query");
		params.put("clienttype", "2");
		Log.i("urls", "检查更新url=" + ConstantNet.UPDATECHECK);
		//写入log文件
		FileUtils.writeLog2File(new Exception("version_query"));
		ahc.post(ConstantNet.LOGIN, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject obj = JSONObject.parseObject(content);

				// Only a "0" answer is acted on; any other code or a failed request leaves the
				// screen as it is.
				if ("0".equals(obj.getString("ack_code"))) {
					String minver = obj.getString("minver");
					upgradeurl = obj.getString("upgradeurl");
					String lastver = obj.getString("lastver");
					try {
						version = getVersionName();
						System.out.println("localVersion:" + version);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reset before the dialogs so that onCancel treats an optional update as
					// optional.
					isForceUpdate = false;

					// Example: local "1.2.0" against minver "1.3" gives -1 at the second segment,
					// so a forced update dialog is shown with the server's upgrademsg.
					if (compare(version,minver)==-1){

						isForceUpdate = true;

						MessageDialog dialog = new MessageDialog(LoginActivity.this, R.style.dialog_base,
								obj.getString("upgrademsg"), LoginActivity.this, LoginActivity.this);
						dialog.show();

					}else if(compare(version,lastver)==-1){

						String strupinfo = obj.getString("upinfo");
						MessageDialog dialog = new MessageDialog(LoginActivity.this, R.style.dialog_base,
								"软件有新版本，是否更新？\n" + strupinfo, LoginActivity.this, LoginActivity.this);

						dialog.show();
					}else{

						// When the app is up to date, an "auto" extra of 1 opens MainActivity
						// directly and closes the login screen.
						int autoLoginFlag = getIntent().getIntExtra("auto",0);

						if(autoLoginFlag == 1) {
							Intent toAct = new Intent(LoginActivity.this, MainActivity.class);
							toAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(toAct);
							finish();
						}
					}

				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	/**
	 * flag -1表示v1<v2
	 * flag 1 表示v1>v2
	 * flag 0 表示v1=v2
	 * @param version1
	 * @param version2
	 * @return -1 1 0
	 */
	public static int compare(String version1,String version2)
	{

		// Both strings must be non-empty; otherwise an IllegalArgumentException is thrown.
		if(version1==null || version1.length()==0 || version2==null || version2.length()==0){
			throw new IllegalArgumentException("Invalid parameter!");
		}

		int index1 = 0;
		int index2 = 0;
		// Compares both strings one dot-separated segment at a time as integers, so "1.10" against
		// "1.9" returns 1. Comparison stops when either string runs out, so "1.2" against "1.2.1"
		// returns 0.
		while(index1 < version1.length() && index2 < version2.length())
		{
			int[] number1 = getValue(version1, index1);
			int[] number2 = getValue(version2, index2);

			if(number1[0] < number2[0])
			{
				return -1;
			}else if(number1[0] > number2[0])
			{
				return 1;
			}else{
				// Moves each index one past the dot that ended the segment.
				index1 = number1[1]+1;
				index2 = number2[1]+1;
			}
		}
		return 0;
	}


	/**
	 * Reads characters from index up to the next dot or the end, and returns {number, index of
	 * that dot or the end}; for example ("1.10", 2) gives {10, 4}. An empty or non-numeric segment
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public static int[] getValue(String version,int index)
	{
		int[] value_index = new int[2];
		StringBuilder sb = new StringBuilder();
		while(index < version.length() && version.charAt(index) !='.')
		{
			sb.append(version.charAt(index));
			index++;
		}

		value_index[0] = Integer.parseInt(sb.toString());
		value_index[1] = index;

		return value_index;
	}

//	获取app当前版本号
	private String getVersionName() throws Exception{
		// 0代表是获取版本信息
		PackageInfo packInfo = getPackageManager().getPackageInfo("com.quavetor.trans.main",0);
		// Flag 0 asks the PackageManager for no extra package details; only versionName is used.
		String version = packInfo.versionName;
		return version;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//	提示更新版本信息Dialog的回调方法
	@Override
	public void onConfirm() {
		// Opens the upgrade link with ACTION_VIEW and closes the login screen, whether the update
		// was forced or optional.
		Uri uri = Uri.parse(upgradeurl);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
		finish();
	}
	@Override
	public void onCancel() {

		// Declining a forced update closes the screen. Declining an optional one leads to the same
		// "auto" check as the up-to-date branch.
		if(isForceUpdate){

			finish();
		}else{
			int autoLoginFlag = getIntent().getIntExtra("auto",0);

			if(autoLoginFlag == 1) {
				Intent toAct = new Intent(LoginActivity.this, MainActivity.class);
				toAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(toAct);
				finish();
			}
		}
	}
}
