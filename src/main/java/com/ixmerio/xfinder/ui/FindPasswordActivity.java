/*
 * Sends a password-reset request for a login name, by phone or by e-mail. The radio group picks
 * the mode, shows that mode's input and clears the other. onClick checks the name and the current
 * mode's field, cancels any running request and starts a command-68 request behind a progress
 * dialog. MyWorkActivity's handler passes the reply to onResult, which shows the server's msg in a
 * dialog whose OK button finishes the screen.
 */
package com.ixmerio.xfinder.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.ConfirmDialog;
import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.net.NetRequest;
import com.ixmerio.xfinder.protocol.RequestBuilder;
import com.ixmerio.xfinder.protocol.ServerResponse;
import com.cpsdna.cheqitong.R;

import org.json.JSONException;

public class FindPasswordActivity extends MyWorkActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	Button returnButton;
	Button hiddenButton;
	TextView titleView;
	private EditText loginNameEdit; // 一次输入登陆名、手机号码、邮箱地址
	private EditText phoneEdit;
	private EditText mailEdit;
	private LinearLayout phoneLayout; // 两个不同的输入框，分别为手机号输入框和邮箱地址输入框
	private LinearLayout mailLayout;
	private RadioGroup styleGroup;
	private Button sendButton;
	/**
	 * onClick reads this to pick which field to check, and it is also the mode passed to
	 * RequestBuilder.buildFindPassword.
	 */
	private int sendMode = 0; // 发送方式,0：手机；1：邮箱
	private Toast promptToast; // 提示用的 Toast

	NetRequest netTask;
	ConfirmDialog messageDialog;

	@Override
	public final void onResult(ServerResponse response) {
		// 忘记密码
		if (response.command == 68) {
			// The progress dialog is closed here before the message dialog opens, so the handler's
			// later check finds it already gone.
			progressDialog.dismiss();
			// 重置密码(修改)
			if (messageDialog == null) {
				messageDialog = new ConfirmDialog(this, null, "", "确定", null, null);
				messageDialog.setListener(new OkClickListener(this));
			}

			try {

				String msg = response.data.getString("msg");
				messageDialog.setMessage(msg);
				messageDialog.show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public final void onFailure(Object message) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_phone) {
			// 按手机号码发送
			mailLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			// Clearing the hidden field means the request carries an empty value for the mode that
			// was not chosen.
			mailEdit.setText("");
			sendButton.setText(R.string.sendPswToPhone);
			sendMode = 0;
		} else {
			// 按邮箱地址发送
			phoneLayout.setVisibility(View.GONE);
			mailLayout.setVisibility(View.VISIBLE);
			phoneEdit.setText("");
			sendButton.setText(R.string.sendPswToMail);
			sendMode = 1;
		}

	}

	// 按钮点击事件
	@Override
	public void onClick(View arg0) {
		if (arg0.equals(sendButton)) {

			boolean isOK = false;
			boolean checkPhone = false; // 判断手机号码是否已填写
			boolean checkMail = false; // 判断邮箱地址是否已填写
			String tmp; // 输入框中的文字

			// With an empty name both check flags stay false, so isOK is false and no request is
			// sent.
			if (AppUtil.isEmpty(loginNameEdit.getText().toString().trim()))
			{
				promptToast.setText("请填写用户名!");
				promptToast.show();
			} else {

				if (sendMode == 1) // 邮箱地址方式,进行不同的校验
				{

					tmp = mailEdit.getText().toString().trim();
					if (AppUtil.isEmpty(tmp)) {
						promptToast.setText("请填写绑定的邮箱地址!");
						promptToast.show();
					} else {
						checkMail = true;
					}
				} else { // 手机号码方式,进行不同的校验

					tmp = phoneEdit.getText().toString().trim();
					if (AppUtil.isEmpty(tmp)) {
						promptToast.setText("请填写绑定的手机号码!");
						promptToast.show();
					} else {
						checkPhone = true;
					}
				}
			}
			// Only the flag for the current mode counts; e.g. sendMode 1 with a filled mail field
			// gives true whatever the phone field holds.
			isOK = ((sendMode == 1) ? checkMail : checkPhone);
			if (isOK) {
				String loginId = loginNameEdit.getText().toString().trim();
				String phone = phoneEdit.getText().toString().trim();
				String mail = mailEdit.getText().toString().trim();
				// Any earlier request is cancelled before netTask is replaced by the new one.
				if (netTask != null) {
					netTask.cancel();
				}
				showProgress("密码重置中......");

				String content = RequestBuilder.buildFindPassword(loginId, sendMode, phone, mail);
				// Command 68 must match the number onResult checks, or the reply is ignored.
				netTask = new NetRequest(handler, 68, "http://service.example:19080/saasapi/umpapi", content, this);
				netTask.start();
			}
		} else if (arg0.equals(returnButton)) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_psw);

		titleView = (TextView) findViewById(R.id.title_textView);
		titleView.setText("忘记密码");

		returnButton = (Button) findViewById(R.id.button1);
		returnButton.setText(R.string.btn_return);
		returnButton.setOnClickListener(this);
		hiddenButton = (Button) findViewById(R.id.button2);
		hiddenButton.setVisibility(View.INVISIBLE);

		styleGroup = (RadioGroup) findViewById(R.id.rg_changstyle);
		styleGroup.setOnCheckedChangeListener(this);

		phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
		mailLayout = (LinearLayout) findViewById(R.id.ll_mail);

		loginNameEdit = (EditText) findViewById(R.id.et_loginName);

		phoneEdit = (EditText) findViewById(R.id.et_phoneNum);
		mailEdit = (EditText) findViewById(R.id.et_mailaddress);
		sendButton = (Button) findViewById(R.id.btn_sendPsw);
		sendButton.setOnClickListener(this);

		// One toast is made here and reused, with new text, by every validation message.
		promptToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

	}

	/** The result dialog's button closes the screen. */
	private class OkClickListener implements DialogInterface.OnClickListener {
		public OkClickListener(FindPasswordActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
}
