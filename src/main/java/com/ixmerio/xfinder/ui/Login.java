/*
 * Logs a user in and sets up what follows login. onCreate loads saved accounts into the name combo
 * box; picking or typing a saved name fills in its password. The login button validates the fields
 * and sends a command-3 request. On success, onResult copies the server's user data into
 * MyApplication fields, writes the auto-login and account records, sends the push register id as
 * command 79 and finishes with RESULT_OK. The reply to 79 then resets the user's first-open flag
 * and schedules MessageService. Five quick taps in the bottom-right corner show the server
 * addresses.
 */
package com.ixmerio.xfinder.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.AccountAdapter;
import com.ixmerio.app.view.Combox;
import com.ixmerio.app.view.ConfirmDialog;
import com.ixmerio.app.view.OnSelectListener;
import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.db.Account;
import com.ixmerio.xfinder.db.AccountStore;
import com.ixmerio.xfinder.net.NetRequest;
import com.ixmerio.xfinder.protocol.RequestBuilder;
import com.ixmerio.xfinder.protocol.ServerResponse;
import com.ixmerio.xfinder.service.MessageService;
import com.cpsdna.cheqitong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends MyWorkActivity {
	Combox userCombox;
	EditText passwordEdit;
	CheckBox rememberBox;
	CheckBox autoLoginBox;
	/**
	 * Raw list of Account objects read once from AccountStore in onCreate; the selection listener
	 * indexes it and the name watcher scans it.
	 */
	ArrayList accounts;
	AccountAdapter accountAdapter;
	NetRequest netTask;
	AccountStore accountStore;
	Context context;
	private ConfirmDialog loadingDialog;
	private ConfirmDialog errorDialog;
	private PendingIntent alarmIntent;
	private TextView forgetView;
	private ConfirmDialog serverDialog;
	int retryCount = 0;

	private class ForgetPasswordClickListener implements View.OnClickListener {

		public ForgetPasswordClickListener(Login login) {
		}

		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(Login.this, FindPasswordActivity.class);
			startActivity(i);

		}

	}

	private class AccountSelectListener implements OnSelectListener {

		public AccountSelectListener(Login login) {
		}

		@Override
		public void onSelect(int position) {
			// position indexes accounts, the same list the adapter was built from.
			Account account = (Account) accounts.get(position);
			userCombox.setText(account.getName());
			// Setting the name above also fires UserNameWatcher; setting the password afterwards
			// leaves the selected entry's password in place.
			passwordEdit.setText(account.getPassword());
		}

	}

	/** A saved name brings its saved password; any other name clears the password. */
	private class UserNameWatcher implements TextWatcher {

		public UserNameWatcher(Login login) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String name = s.toString().trim();
			// The first account whose name equals the trimmed text wins, and the comparison is
			// case-sensitive.
			for (Object account : accounts) {
				if (((Account) account).getName().equals(name)) {
					passwordEdit.setText(((Account) account).getPassword());
					return;
				}
			}
			passwordEdit.setText("");
		}

	}

	private class LoginClickListener implements View.OnClickListener {

		public LoginClickListener(Login login) {
		}

		@Override
		public void onClick(View arg0) {
			String name = userCombox.getText().trim();
			String pwd = passwordEdit.getText().toString().trim();
			// The checks run in order and stop at the first empty field, so only one toast
			// appears.
			if (AppUtil.isEmpty(name)) {
				Toast.makeText(context, "请输入用户名!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (AppUtil.isEmpty(pwd)) {
				Toast.makeText(context, "请输入密码!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The progress dialog stays open until after the handler has called onResult, so
			// failure messages from showMessage can still show.
			showProgress("登录中......");
			String content = RequestBuilder.buildLogin(name, pwd, AppUtil.encode(MyApplication.deviceModel),
					AppUtil.getUserId(context), AppUtil.getUserToken(context), "1.0", AppUtil.encode(MyApplication.sdkVersionName));
			// Command 3 is the login request; onResult branches on the same number.
			netTask = new NetRequest(handler, 3, content, true, context);
			netTask.start();
		}

	}

	private class RegisterClickListener implements View.OnClickListener {

		public RegisterClickListener(Login login) {
		}

		@Override
		public void onClick(View arg0) {
			startActivity(new Intent(Login.this, Register.class));
		}

	}

	@Override
	public final void onResult(ServerResponse response) {
		if (response.command == 3) {

			// A non-zero result code only clears isLogin; no preference or account is written.
			if (response.resultCode == 0) {
				try {
					JSONObject jsonResult = response.data;
					// userId and mobile are optional and keep their previous values when absent;
					// every other getString below throws if its key is missing.
					if(jsonResult.has("userId"))
					{
						MyApplication.serverUserId = jsonResult.getString("userId");
					}
					if(jsonResult.has("mobile"))
					{
						MyApplication.mobile = jsonResult.getString("mobile");
					}
					MyApplication.aaaToken = jsonResult.getString("aaaToken");
					MyApplication.corpId = jsonResult.getString("corpId");
					MyApplication.deptId = jsonResult.getString("deptId");
					MyApplication.corpName = jsonResult.getString("corpName");
					MyApplication.deptName = jsonResult.getString("deptName");
					MyApplication.userType = jsonResult.getString("roleId");
					MyApplication.bindObjId = jsonResult.getString("bindObjId");
					MyApplication.bindLpno = jsonResult.getString("bindLpno");
					MyApplication.bindIdName = jsonResult.getString("bindIdName");
					MyApplication.bindTime = jsonResult.getString("bindTime");

					// roleId is stored as userType and also decides isSyncing: true for "1", "2"
					// or "5", false for anything else.
					String roleId = jsonResult.getString("roleId");
					if ("1".equals(roleId) || "2".equals(roleId)
							|| "5".equals(roleId)) {
						MyApplication.isSyncing = true;
					} else {
						MyApplication.isSyncing = false;
					}

					// A missing or non-numeric coordinate sets both to 0 instead of failing the
					// login.
					try {
						MyApplication.latitude = jsonResult.getDouble("latitude");
						MyApplication.longitude = jsonResult.getDouble("longitude");
					} catch (JSONException e) {
						e.printStackTrace();
						MyApplication.latitude = 0D;
						MyApplication.longitude = 0D;
					}

					JSONArray array = jsonResult.getJSONArray("userPermissions");
					// This loop only ever sets canReadStatistics to true, when any privilegeCode
					// equals the pm_readstatistics string; it is not cleared here.
					for (int i = 0; i < array.length(); i++) {
						JSONObject permission = array.getJSONObject(i);// 得到权限的值
						String privilegeCode = permission.getString("privilegeCode");
						if (privilegeCode.equals(getResources().getString(R.string.pm_readstatistics))) {// 查看报表
							MyApplication.canReadStatistics = true;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessage(getResString(R.string.errjsondata), false);
					return;
				}

				// Auto-login stores the name and the untrimmed password in xfinder.xml; unticking
				// only turns the flag off and leaves the earlier name and password stored.
				SharedPreferences.Editor e = getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE).edit();
				if (autoLoginBox.isChecked()) {
					e.putBoolean("autologin", true);
					e.putString("autoname", userCombox.getText());
					e.putString("autopwd", passwordEdit.getText().toString());
				} else {
					e.putBoolean("autologin", false);
				}
				e.commit();

				String pwd = "";
				// Without "remember" the account is still saved, but with an empty password.
				if (rememberBox.isChecked()) {
					pwd = passwordEdit.getText().toString().trim();
				} else {
					pwd = "";
				}
				Account account = new Account(userCombox.getText().trim(), pwd);
				this.accountStore = new AccountStore();
				this.accountStore.open(this);
				this.accountStore.save(account);
				this.accountStore.close();
				MyApplication.isLogin = true;
				SharedPreferences sp = this.getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE);
				// Read with a default of 1 and only logged here; the command-79 reply writes 0
				// under the same key.
				int status = sp.getInt("1.0_" + userCombox.getText().trim(), 1);
				String registerId = AppUtil.getPushRegisterId(this);
				Log.e("test", "push register-----------:" + registerId + "firstOpen =" + status);

				String pushContent = RequestBuilder.buildSetPushId(MyApplication.serverUserId, registerId);
				// Sent through the same handler, so its reply reaches this activity's onResult
				// even though finish() is called below.
				netTask = new NetRequest(handler, 79, pushContent, false, this.context);
				netTask.start();

				Intent intent = new Intent();
				intent.putExtra("userId", userCombox.getText());
				intent.putExtra("password", passwordEdit.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				MyApplication.isLogin = false;
			}

		} else if (response.command == 68) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				if (errorDialog == null) {
					errorDialog = new ConfirmDialog(context, null, "", null, null, "确定");
				}

				try {

					String msg = response.data.getString("msg");
					errorDialog.setMessage(msg);
					errorDialog.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (response.command == 79) {

			SharedPreferences.Editor editor = getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE).edit();
			// The key is "1.0_" plus the trimmed name, the same key read after login.
			editor.putInt("1.0_" + userCombox.getText().trim(), 0);
			editor.commit();

			// FLAG_UPDATE_CURRENT gives the same PendingIntent for MessageService each time, so
			// setRepeating on a later login replaces the alarm rather than adding a second.
			alarmIntent = PendingIntent.getService(context, 0, new Intent(context, MessageService.class),
					PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			// The first run is immediate, then it repeats every 120000 ms (two minutes) on the
			// elapsed-time clock, waking the device.
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), // 首次时间
					120000L, alarmIntent);

		}

	}

	@Override
	public final void onFailure(Object message) {
	}

	@Override
	public void onBackPressed() {
		// Back opens MyActivity's exit dialog instead of just closing the login screen.
		confirmExit(true);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.login);
		Log.e("Login", "onCreate");
		context = this;
		userCombox = ((Combox) findViewById(R.id.user_name_combox));
		userCombox.setEditVisible(true);
		userCombox.setLabelText(getResString(R.string.username));
		userCombox.requestFocus();
		Button loginBtn = (Button) findViewById(R.id.btn_login);
		Button registerBtn = (Button) findViewById(R.id.btn_register);
		passwordEdit = ((EditText) findViewById(R.id.edittext_password));
		rememberBox = ((CheckBox) findViewById(R.id.accountStatus));
		rememberBox.setChecked(false);
		autoLoginBox = ((CheckBox) findViewById(R.id.autologin));
		autoLoginBox.setChecked(false);
		boolean autoLogin = getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE).getBoolean("autologin", false);
		autoLoginBox.setChecked(autoLogin);
		accountStore = new AccountStore();
		accountStore.open(this);
		accounts = accountStore.getAccounts();
		accountStore.close();
		accountAdapter = new AccountAdapter(userCombox, getBaseContext(), accounts).build();
		userCombox.setAdapter(accountAdapter);
		userCombox.setSelectionListener(new AccountSelectListener(this));
		// The watcher is attached before the name is set below, so setting the first saved name
		// also fills in its saved password.
		userCombox.getEditText().addTextChangedListener(new UserNameWatcher(this));
		if (accounts.size() > 0) {
			String name = ((Account) accounts.get(0)).getName();
			userCombox.setText(name);
		} else {
			// With no saved account, the name is set first, so the watcher clears the password;
			// the preset password is set after that, and "remember" is ticked so the pair is saved
			// on success.
			userCombox.setText("demo@example");
			passwordEdit.setText("<demo-password>");
			rememberBox.setChecked(true);
		}
		loginBtn.setOnClickListener(new LoginClickListener(this));
		registerBtn.setOnClickListener(new RegisterClickListener(this));
		forgetView = (TextView) findViewById(R.id.forgetword);
		// 为TextView添加下划线
		TextPaint textPaint = forgetView.getPaint();
		textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

		forgetView.setOnClickListener(new ForgetPasswordClickListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public final void showMessage(Object message, boolean isPrompt) {
		// For a success prompt, isFirstStart is set to false only when the fence_setting flag
		// showFenceDirection is stored as false; that flag defaults to true.
		if (isPrompt) {
			boolean isFirst = getSharedPreferences("fence_setting", Context.MODE_PRIVATE).getBoolean("showFenceDirection", true);
			if (!isFirst) {
				MyApplication.isFirstStart = false;
			}
			super.showMessage(getResString(R.string.tip_login_succes), isPrompt);

		} else {
			if (message instanceof ServerResponse) {
				super.showMessage(getResString(R.string.tip_login_failed) + ((ServerResponse) message).message, isPrompt);
				// A server-reported failure (a ServerResponse) empties the password field; a text
				// failure leaves it.
				passwordEdit.setText(null);
			} else {
				super.showMessage(getResString(R.string.tip_login_failed) + (String) message, isPrompt);
			}
		}

	}

	/**
	 * State for the hidden server-info gesture: taps are counted inside tapArea, and the count
	 * resets when more than 1000 ms pass between taps.
	 */
	int tapCount = 0;
	long lastTapTime = 0;
	/**
	 * A 150-pixel square in the bottom-right corner, computed from MyApplication.screenWidth and
	 * screenHeight when the activity object is constructed.
	 */
	Rect tapArea = new Rect(MyApplication.screenWidth - 150, MyApplication.screenHeight - 150, MyApplication.screenWidth,
			MyApplication.screenHeight);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Only finger lifts are counted, so each tap counts once and move events are ignored.
		if (action == MotionEvent.ACTION_UP) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			if (tapArea.contains(x, y)) {
				// E.g. lifts at 0, 600, 1200, 1800 and 2400 ms make five taps and show the dialog;
				// a gap of 1100 ms restarts the count at 1.
				if (System.currentTimeMillis() - lastTapTime > 1000) {
					tapCount = 0;
				}
				lastTapTime = System.currentTimeMillis();
				++tapCount;
				if (tapCount >= 5) {
					// Built and prepared once, then reused by later tap series.
					if (serverDialog == null) {
						serverDialog = new ConfirmDialog(context,
								"服务器地址",
								"app_url: http://service.example:19080/saasapi/saasapi\n\n" +
										"ump_url: http://service.example:19080/saasapi/umpapi\n\n" +
										"version: 1.0",
								null,
								null,
								"确定");
						serverDialog.prepare();
					}

					serverDialog.show();
					tapCount = 0;
					// Returning true keeps the fifth tap from reaching the views; all other events
					// go to super.
					return true; // 拦截本次触屏
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
