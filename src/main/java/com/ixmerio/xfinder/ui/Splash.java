/*
 * Runs the startup sequence: it sends an init request, turns the answer into global lookup tables
 * and config in MyApplication, then either finishes at once or signs in with saved credentials and
 * reports the outcome as its activity result. Server answers arrive in onResult or onFailure keyed
 * by command number: 1 is init, 3 is login, and 79 is the update check that schedules
 * MessageService. The first init answer is posted once more through InitThread and SplashHandler,
 * so the real parsing runs in a later main-thread pass guarded by initialized. A 511 failure
 * carries an update notice, and its dialogs either download and install a package or resume with
 * that same response through onResult.
 */
package com.ixmerio.xfinder.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.ConfirmDialog;
import com.ixmerio.app.view.ThemedDialog;
import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.net.DownloadThread;
import com.ixmerio.xfinder.net.NetRequest;
import com.ixmerio.xfinder.protocol.RequestBuilder;
import com.ixmerio.xfinder.protocol.ServerResponse;
import com.ixmerio.xfinder.service.MessageService;
import com.cpsdna.cheqitong.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends MyWorkActivity {
	/**
	 * Pending service intent for the repeating MessageService alarm set after command 79.
	 */
	private PendingIntent alarmIntent;
	/**
	 * Latest network request; each step of the chain replaces it, and finish cancels whichever one
	 * it holds at that moment.
	 */
	private NetRequest request;
	/**
	 * Text for dialog 1, set from a JSON error, a server message or a plain error string just
	 * before showDialog(1).
	 */
	private String errorMessage = "";
	/**
	 * Auto-login name and password read from preferences; on success they are returned as extras,
	 * and the name is part of the preference key written after command 79.
	 */
	private String userName = "";
	private String password = "";
	/**
	 * False until the first init answer arrives; the second pass through onResult, with this flag
	 * true, does the actual parsing.
	 */
	boolean initialized = false;

	/**
	 * Built on the first 511 notice and reused for later ones.
	 */
	ConfirmDialog updateDialog;
	/**
	 * Set when the notice has isForce 1; it changes the cancel button label and makes cancelling
	 * the download exit instead of continuing.
	 */
	boolean forceUpdate = false;
	/**
	 * Bound to the main looper, so the re-dispatched init answer is handled on the UI thread.
	 */
	Handler initHandler = new SplashHandler(this);
	/**
	 * The running package download, kept so the cancel button can stop it.
	 */
	DownloadThread downloadThread;

	/**
	 * Shows the download dialog and starts fetching the update package.
	 */
	static void showDownloadDialog(Splash splash, ServerResponse response) {
		try {
			// Package location and size come from the update object; a missing key throws
			// JSONException, which is only printed, so no dialog appears.
			JSONObject updateInfo = response.data.getJSONObject("update");
			String filePath = updateInfo.getString("filePath");
			long fileSize = updateInfo.getLong("fileSize");
			ThemedDialog downloadDialog = new ThemedDialog(splash, R.style.ThemeTranslucentDialog);
			downloadDialog.setContentView(R.layout.dialog_download);
			Window window = downloadDialog.getWindow();
			// Clearing the dim flag leaves the splash behind undarkened; the dialog is centred and
			// zooms in.
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.gravity = Gravity.CENTER;
			window.setAttributes(attributes);
			window.setWindowAnimations(R.style.AlertDialogAnimationZoom);
			((TextView) downloadDialog.findViewById(R.id.Title)).setText(splash.getResString(R.string.download_apk));
			TextView progressText = (TextView) downloadDialog.findViewById(R.id.downloadTextView);
			ProgressBar progressBar = (ProgressBar) downloadDialog.findViewById(R.id.downloadProgressBar);
			Button downloadButton = (Button) downloadDialog.findViewById(R.id.downloadButton);
			// Install starts disabled; the button is handed to DownloadProgressHandler together
			// with the progress views, and that handler is what the download thread reports to.
			downloadButton.setEnabled(false);
			downloadButton.setOnClickListener(new DownloadButtonListener(splash));
			Button cancelButton = (Button) downloadDialog.findViewById(R.id.cancelButton);
			// Label reads "cancel" for an optional update and "exit" for a forced one, matching
			// what CancelDownloadListener does in each case.
			if (!splash.forceUpdate) {
				cancelButton.setText("取消");
			} else {
				cancelButton.setText("退出");
			}
			cancelButton.setOnClickListener(new CancelDownloadListener(splash, downloadDialog, response));
			DownloadProgressHandler progressHandler = new DownloadProgressHandler(splash, progressText,
					progressBar, downloadButton);
			// Saved under the name update.apk, the same name DownloadButtonListener installs.
			splash.downloadThread = new DownloadThread(progressHandler, filePath, "update.apk", fileSize, splash);
			splash.downloadThread.start();
			// Not cancelable, so back cannot close it; the only way out is the cancel button.
			downloadDialog.setCancelable(false);
			downloadDialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back does nothing while the splash runs, so the request chain cannot be left halfway.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/**
		 * Hide the title bar
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// requestWindowFeature is called above before super.onCreate and setContentView, since a
		// window feature must be requested before any content is added.
		setContentView(R.layout.splash);

		/**
		 * Collect device information for the init request
		 */
		String deviceModel = AppUtil.encode(MyApplication.deviceModel);
		String sdkVer = AppUtil.encode(MyApplication.sdkVersionName);
		// User id and token are copied into MyApplication so the later login and update-check
		// requests can read them.
		String userId = AppUtil.getUserId(this);
		String token = AppUtil.getUserToken(this);

		MyApplication.screenWidth = this.getWindowManager()
				.getDefaultDisplay().getWidth();
		MyApplication.screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		MyApplication.userId = userId;
		MyApplication.userToken = token;
		
		// The Wi-Fi MAC address goes both into MyApplication and into the init request.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		MyApplication.macAddress = info.getMacAddress();
		// Init request, command 1, with the version fixed at "1.0"; its answer comes back to
		// onResult or onFailure.
		String params = RequestBuilder.buildInit(deviceModel, sdkVer,MyApplication.macAddress, token, "1.0");
		request = new NetRequest(handler, 1, params, true,
				this);
		request.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.e("onCreateDialog", "onCreateDialog");
		Dialog dialog;
		switch (id) {
		// Dialog 1 is the fatal error dialog: errorMessage followed by the plz_exit text, not
		// cancelable, with OK handled by ExitDialogListener. Managed dialogs are built on the
		// first showDialog(1) only, so the message is fixed at that moment.
		case 1:
			ConfirmDialog confirmDialog = new ConfirmDialog(this,
					getResString(R.string.init_failed), errorMessage
							+ getResString(R.string.plz_exit),
					getResString(R.string.btn_ok), null, null);
			dialog = confirmDialog;
			confirmDialog.setCancelable(false);
			confirmDialog.setPositiveListener(new ExitDialogListener(this, confirmDialog));

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void finish() {
		// Cancels the held request before the activity closes.
		if (request != null) {
			request.cancel();
		}
		super.finish();
	}


	
	@Override
	public final void onResult(ServerResponse response) {
		try {
			if (response.command == 1) {
				// The first init response is handed to a background thread before it is processed
				if (initialized == false) {
					// The flag is set before the hand-off, so when SplashHandler calls onResult
					// again with the same response the else branch runs.
					initialized = true;
					Message msg = new Message();
					msg.obj = response;
					msg.what = 100;
					new InitThread(this, msg).start();
				} else {

					// classList fills two parallel arrays index for index: classId goes into
					// spinnerValues and className into spinnerKeys, and the adapter shows the
					// names. An empty list yields zero-length arrays.
					JSONArray carClass = response.data.getJSONArray("classList");
					int carClasslen = carClass.length();
					MyApplication.spinnerValues = new String[carClasslen];
					MyApplication.spinnerKeys = new String[carClasslen];
					MyApplication.isInitialized = true;
					for (int i = 0; i < carClasslen; i++) {
						JSONObject carInfo = carClass.getJSONObject(i);
						MyApplication.spinnerValues[i] = carInfo
								.getString("classId");
						MyApplication.spinnerKeys[i] = carInfo
								.getString("className");
					}
					JSONObject mobileConfig = response.data
							.getJSONObject("sysConfig");
					// Domain and VecIconPath are joined with no separator added, e.g. "d/" and "v"
					// give "d/v"; the insurance logo URL below is built the same way.
					MyApplication.vehicleIconUrl = mobileConfig.getString("Domain")
							+ mobileConfig.getString("VecIconPath");
					MyApplication.spinnerAdapter = new ArrayAdapter<String>(
							this, R.layout.simple_list_item_multiple_choice,
							MyApplication.spinnerKeys);

					
					// privateType
					JSONArray privateTypes = response.data.getJSONArray("privatePoiCat");
					// privatePoiCat is parsed the same way into typeValues and typeKeys.
					int ptLen = privateTypes.length();
					MyApplication.typeValues = new String[ptLen];
					MyApplication.typeKeys = new String[ptLen];
					for (int i = 0; i < ptLen; i++) {
						JSONObject type = privateTypes.getJSONObject(i);
						MyApplication.typeValues[i] = type.getString("classId");
						MyApplication.typeKeys[i] = type.getString("className");
					}
					MyApplication.typeAdapter = new ArrayAdapter<String>(
							this, R.layout.simple_list_item_multiple_choice,
							MyApplication.typeKeys);
					
					MyApplication.insuranceLogoUrl = mobileConfig.getString("Domain")
							+ mobileConfig.getString("InsuranceLogoPath");
					Intent broadCastIntent = new Intent("com.android.broadcasttest.delayInit");
					sendBroadcast(broadCastIntent);

					SharedPreferences settings = getSharedPreferences(
							"xfinder.xml", Context.MODE_PRIVATE);
					// Without autologin it finishes with RESULT_OK and no data, the same result
					// used when login fails, as opposed to RESULT_FIRST_USER on success.
					boolean autologin = settings.getBoolean("autologin", false);
					// get autologin
					if (!autologin) {
						setResult(RESULT_OK, null);
						finish();
						return;
					}
					// Stored name and password default to empty strings and are sent as they are
					// in the login request, command 3.
					userName = settings.getString("autoname", "");
					password = settings.getString("autopwd", "");
					
					String deviceModel = AppUtil.encode(MyApplication.deviceModel);
					String sdkVer = AppUtil.encode(MyApplication.sdkVersionName);
					String params = RequestBuilder.buildLogin(userName, password, deviceModel, MyApplication.userId, MyApplication.userToken, "1.0", sdkVer);
					request = new NetRequest(handler, 3,
							params, true, this);
					request.start();
				}
			} else if (response.command == 3) {
				try {
					JSONObject rsp = response.data;
					// userId and mobile are optional; every other session field is required, and a
					// missing one lands in the catch below.
					if (rsp.has("userId"))
						MyApplication.serverUserId = rsp.getString("userId");
					if (rsp.has("mobile"))
						MyApplication.mobile = rsp.getString("mobile");
					MyApplication.aaaToken = rsp.getString("aaaToken");
					MyApplication.corpId = rsp.getString("corpId");
					MyApplication.deptId = rsp.getString("deptId");
					MyApplication.corpName = rsp.getString("corpName");
					MyApplication.deptName = rsp.getString("deptName");

					MyApplication.bindObjId = rsp.getString("bindObjId");
					MyApplication.bindLpno = rsp.getString("bindLpno");
					MyApplication.bindIdName = rsp.getString("bindIdName");
					MyApplication.bindTime = rsp.getString("bindTime");
					MyApplication.userType = rsp.getString("roleId");
					// Role ids 1, 2 and 5 turn syncing on and any other value turns it off, e.g.
					// roleId "2" gives true and "3" gives false.
					if ("1".equals(MyApplication.userType)||"2".equals(MyApplication.userType)||"5".equals(MyApplication.userType)) {
						MyApplication.isSyncing = true;
					} else {
						MyApplication.isSyncing = false;
					}
					try {
						// Coordinates fall back to 0,0 when either one is missing or not a number;
						// if latitude parsed but longitude failed, both are reset.
						MyApplication.latitude = rsp.getDouble("latitude");
						MyApplication.longitude = rsp.getDouble("longitude");
					} catch (JSONException e) {
						e.printStackTrace();
						MyApplication.latitude = 0D;
						MyApplication.longitude = 0D;
					}

					// This loop only ever sets canReadStatistics to true, when a privilege code
					// equals the pm_readstatistics string; it never clears it.
					JSONArray privileges = rsp.getJSONArray("userPermissions");
					for (int i = 0; i < privileges.length(); i++) {
					     JSONObject permission = privileges.getJSONObject(i);
					     if(permission.getString("privilegeCode").equals(getResources().getString(R.string.pm_readstatistics))){
					    	 MyApplication.canReadStatistics = true;
					     }
					}
					Log.e("Pm_isReadStatistics: ", " : " + MyApplication.canReadStatistics);
				} catch (Exception e) {
					e.printStackTrace();
					// An answer without the session fields is no sign-in: the login screen comes next.
					Toast.makeText(this, getResString(R.string.errjsondata), Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK, null);
					finish();
					return;
				}

				SharedPreferences settings = getSharedPreferences(
						"xfinder.xml", Context.MODE_PRIVATE);
				Editor prefsPrivate = settings.edit();
				// The saved login name comes from MyApplication.loginName, not from the userName
				// read above.
				prefsPrivate.putString("loginname", MyApplication.loginName);
				prefsPrivate.commit();
				
					String userId = AppUtil.getUserId(this);
					// Starts the update check, command 79; unlike the init and login requests, its
					// fourth argument is false.
					String params = RequestBuilder.buildCheckUpdate(MyApplication.serverUserId, userId);
					request = new NetRequest(handler, 79,
							params, false, this);
					request.start();

				// Signed-in result: the saved name goes under the userId extra together with the
				// password.
				Intent intent = new Intent();
				intent.putExtra("userId", userName);
				intent.putExtra("password", password);
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}else if(response.command == 79){
				SharedPreferences settings = getSharedPreferences(
						"xfinder.xml", Context.MODE_PRIVATE);
				Editor prefsPrivate = settings.edit();
				// Resets to 0 an int stored under "1.0_" plus the user name, e.g. "1.0_u1" for
				// user name u1.
				prefsPrivate.putInt("1.0" + "_"+userName, 0);
				prefsPrivate.commit();
				// 启动后台服务
				Intent messageService = new Intent(this, MessageService.class);
				alarmIntent = PendingIntent.getService(this, 0,
						messageService, PendingIntent.FLAG_UPDATE_CURRENT);

				// Repeats every two minutes
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// First run is immediate and then every 120000 ms, waking the device.
				// FLAG_UPDATE_CURRENT keeps one matching PendingIntent, so setting the alarm again
				// replaces it instead of adding another.
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(), 120 * 1000, alarmIntent);
			}
		} catch (JSONException e) {
			// A malformed init answer ends in dialog 1 with the JSON error text; the login branch
			// has its own catch.
			e.printStackTrace();
			errorMessage = getResString(R.string.errjsondata);
			showDialog(1);
		}
	}

	@Override
	public final void onFailure(Object err) {
		if (err instanceof ServerResponse) {
			ServerResponse rsp = (ServerResponse) err;
			// Result code 511 is the update notice: isForce 0 offers OK or skip, and isForce 1
			// sets forceUpdate and offers only OK.
			if (rsp.resultCode == 511) {
				try {
					JSONObject serverInfo = rsp.data.getJSONObject("update");
					int isforce = serverInfo.getInt("isForce");
					if(isforce == 0){
						// Built only once, so later notices show the same dialog, whose listeners
						// hold the first response.
						if (updateDialog == null) {

							updateDialog = new ConfirmDialog(this,
									getResString(R.string.update_tip),
									getResString(R.string.find_new_version),
									getResString(R.string.btn_ok), getResString(R.string.skip), null);
							updateDialog.setCancelable(false);
							updateDialog.setPositiveListener(new UpdateConfirmListener(this,
									rsp));
							updateDialog.setNeutralListener(new UpdateSkipListener(this,
									rsp));
						}						
					}else if(isforce == 1){
						forceUpdate = true;
						if (updateDialog == null) {							
							updateDialog = new ConfirmDialog(this,
									getResString(R.string.update_tip),
									"检测到当前版本必须升级，请点击”确定“升级!",
									getResString(R.string.btn_ok), null, null);
							updateDialog.setCancelable(false);
							updateDialog.setPositiveListener(new ForceUpdateListener(this,rsp));
						}
					}
					updateDialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A failed login (command 3) shows a toast and finishes with RESULT_OK, like a
				// declined auto-login; failures of other commands open dialog 1.
				errorMessage = rsp.message;
				if(rsp.command == 3){
					Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK,null);
	    			finish();
				}else{
					showDialog(1);
				}
			}
		} else {
			// Any error that is not a ServerResponse must be its message string for this cast to
			// hold.
			errorMessage = (String) err;
			showDialog(1);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with the call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Installs the file named by the fileName extra only when the result extra is true; a missing
	 * result counts as failure.
	 */
	public static class DownloadServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isSuccess = intent.getBooleanExtra("result", false);
			if(isSuccess){
				String fileName = intent.getStringExtra("fileName");
				AppUtil.installApk(context, fileName);
			}
		}

	}
	
	/**
	 * Runs onResult again for message 100 (the first init answer, handed over by InitThread).
	 */
	static class SplashHandler extends Handler {
		private final Splash splash;

		SplashHandler(Splash splash) {
			// Uses the main looper rather than the creating thread's, so handleMessage always runs
			// on the UI thread.
			super(Looper.getMainLooper());
			this.splash = splash;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages other than 100 are ignored.
			if (msg.what == 100) {
				splash.onResult((ServerResponse) msg.obj);
			}
		}
	}

	/**
	 * Hands the message to initHandler from its own thread.
	 */
	static class InitThread extends Thread {
		private final Splash splash;
		private final Message msg;

		InitThread(Splash splash, Message msg) {
			this.splash = splash;
			this.msg = msg;
		}

		@Override
		public void run() {
			// sendMessage only queues the message, so the second onResult pass starts after the
			// current main-thread work has finished.
			splash.initHandler.sendMessage(msg);
		}
	}

	/**
	 * OK on the optional update: downloads it.
	 */
	static class UpdateConfirmListener implements DialogInterface.OnClickListener {
		private final Splash splash;
		private final ServerResponse response;

		UpdateConfirmListener(Splash splash, ServerResponse response) {
			this.splash = splash;
			this.response = response;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The response kept from the 511 notice supplies the update object for the download.
			showDownloadDialog(splash, response);
		}
	}

	/**
	 * OK on the forced update: downloads it, as on the optional one.
	 */
	static class ForceUpdateListener extends UpdateConfirmListener {
		/**
		 * Does the same as the optional OK; forceUpdate, already set in onFailure, is what changes
		 * the cancel behaviour.
		 */
		ForceUpdateListener(Splash splash, ServerResponse response) {
			super(splash, response);
		}
	}

	/**
	 * Skip: goes on with the init data that came with the update notice.
	 */
	static class UpdateSkipListener implements DialogInterface.OnClickListener {
		private final Splash splash;
		private final ServerResponse response;

		UpdateSkipListener(Splash splash, ServerResponse response) {
			this.splash = splash;
			this.response = response;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// onResult branches on this response's command; an init answer seen for the first time
			// goes through InitThread, as on the normal path.
			splash.onResult(response);
		}
	}

	/**
	 * The install button of the download dialog.
	 */
	static class DownloadButtonListener implements View.OnClickListener {
		private final Splash splash;

		DownloadButtonListener(Splash splash) {
			this.splash = splash;
		}

		@Override
		public void onClick(View v) {
			// Installs the file DownloadThread was told to save as update.apk.
			AppUtil.installApk(splash, "update.apk");
		}
	}

	/**
	 * Stops the download and closes its dialog, then exits when the update is forced, else goes on
	 * with the init data as UpdateSkipListener does.
	 */
	static class CancelDownloadListener implements View.OnClickListener {
		private final Splash splash;
		private final ThemedDialog dialog;
		private final ServerResponse response;

		CancelDownloadListener(Splash splash, ThemedDialog dialog, ServerResponse response) {
			this.splash = splash;
			this.dialog = dialog;
			this.response = response;
		}

		@Override
		public void onClick(View v) {
			if (splash.downloadThread != null) {
				// Stops the download before the dialog is closed.
				splash.downloadThread.cancel();
			}
			dialog.dismiss();
			// forceUpdate decides the outcome: confirmExit(false) when the update is forced,
			// otherwise the kept response goes on through onResult.
			if (splash.forceUpdate) {
				splash.confirmExit(false);
			} else {
				splash.onResult(response);
			}
		}
	}
}
