/*
 * Collects registration details in six MyEditText fields, each given a title, hint, keyboard type
 * and IME action in onCreate. The register button checks that every field is filled, that the two
 * passwords match and that the agreement box is ticked, then sends a command-80 request. The
 * agreement link opens Agreement, and the return button finishes the screen. Replies come through
 * MyWorkActivity's handler: onResult toasts success and onFailure toasts the error text.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.net.NetRequest;
import com.ixmerio.xfinder.protocol.RequestBuilder;
import com.ixmerio.xfinder.protocol.ServerResponse;
import com.cpsdna.cheqitong.R;
import com.umeng.analytics.MobclickAgent;

public class Register extends MyWorkActivity{
	MyEditText userNameEdit ;
	MyEditText emailEdit ;
	MyEditText nicknameEdit;
	MyEditText phoneEdit;
	MyEditText passwordEdit;
	MyEditText confirmPasswordEdit;
	CheckBox agreeBox;
	TextView agreementLink;
	Button registerButton;
	Button returnButton;
	NetRequest netTask;
	Context context;
	@Override
	public final void onResult(ServerResponse response) {
		// Any successful reply shows the success text; the response data is not read and the
		// screen stays open.
		Toast.makeText(this, getResString(R.string.registersucess), Toast.LENGTH_SHORT).show();
	}
	@Override
	public final void onFailure(Object message) {
		// Only a String or a ServerResponse message is shown; any other type is ignored. This
		// screen opens no progress dialog, so the base showMessage adds no second toast.
		if(message instanceof String){
			Toast.makeText(this, (String)message, Toast.LENGTH_SHORT).show();
		}else if(message instanceof ServerResponse){
			Toast.makeText(this, ((ServerResponse)message).message, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, but MyActivity.onCreate then calls setTheme again with the
		// selected theme.
		setTheme(R.style.ThemeTranslucent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		context = this;
		// The hint array needs at least six entries; indexes 0 to 5 go to the fields in the order
		// they are set up below.
		String[] tips = getResStringArray(R.array.regist_hine_tip);
		
		userNameEdit = (MyEditText)findViewById(R.id.EditText05);
		userNameEdit.setTitle(getResString(R.string.input_username_1));
		userNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		userNameEdit.setHint(tips[0]);
		
		emailEdit = (MyEditText)findViewById(R.id.EditText01);
		emailEdit.setTitle(getResString(R.string.input_email));
		emailEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		emailEdit.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailEdit.setHint(tips[1]);
		
		nicknameEdit =  (MyEditText)findViewById(R.id.EditText02);
		nicknameEdit.setTitle(getResString(R.string.input_nickname));
		nicknameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		nicknameEdit.setHint(tips[2]);
		
		phoneEdit = (MyEditText)findViewById(R.id.EditTextNum);
		phoneEdit.setTitle(getResString(R.string.phonenum));
		phoneEdit.setHint(tips[3]);
		phoneEdit.setRawInputType(EditorInfo.TYPE_CLASS_PHONE);
		phoneEdit.setMaxLength(11);

		
		passwordEdit = (MyEditText)findViewById(R.id.EditText03);
		passwordEdit.setTitle(getResString(R.string.input_password));
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// setRawInputType below only picks the keyboard; the characters are hidden by this
		// PasswordTransformationMethod.
		passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
		passwordEdit.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setHint(tips[4]);
		
		
		confirmPasswordEdit = (MyEditText)findViewById(R.id.EditText04);
		confirmPasswordEdit.setTitle(getResString(R.string.input_psw_again));
		confirmPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordEdit.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordEdit.setHint(tips[5]);
		
		agreementLink = (TextView)findViewById(R.id.TextView01);
		agreeBox = (CheckBox)findViewById(R.id.CheckBox01);
		registerButton = (Button)findViewById(R.id.Button01);
		returnButton = (Button)findViewById(R.id.btn_return);
		agreementLink.setOnClickListener(new AgreementClickListener(this));
		registerButton.setOnClickListener(new RegisterSubmitListener(this));
		returnButton.setOnClickListener(new ReturnClickListener(this));
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// The onPause here and the onResume below pair up for Umeng's per-screen analytics
		// sessions.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private class AgreementClickListener implements View.OnClickListener {
		public AgreementClickListener(Register register) {
		}
		@Override
		public void onClick(View arg0) {
			startActivity(new Intent(Register.this, Agreement.class));
		}
	}

	private class ReturnClickListener implements View.OnClickListener {
		public ReturnClickListener(Register register) {
		}
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

	/** Every field filled, the two passwords equal, the agreement accepted; a toast names the first that fails. */
	private class RegisterSubmitListener implements View.OnClickListener {
		public RegisterSubmitListener(Register register) {
		}
		@Override
		public void onClick(View arg0) {
			// fields and titles are parallel arrays, and title i names field i in the toast, so
			// both must keep the same order; e.g. an empty nickname gives a toast built from
			// input_nickname.
			MyEditText[] fields = {userNameEdit, emailEdit, nicknameEdit, phoneEdit, passwordEdit, confirmPasswordEdit};
			int[] titles = {R.string.input_username_1, R.string.input_email, R.string.input_nickname, R.string.phonenum,
					R.string.input_password, R.string.input_psw_again};
			for (int i = 0; i < fields.length; i++) {
				// Blank text counts as empty because it is trimmed first.
				if (AppUtil.isEmpty(fields[i].getText().trim())) {
					Toast.makeText(context, "请填写" + getResString(titles[i]), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The passwords are compared untrimmed, so "abc" and "abc " differ, and the untrimmed
			// password is the one sent.
			if (!passwordEdit.getText().equals(confirmPasswordEdit.getText())) {
				Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!agreeBox.isChecked()) {
				Toast.makeText(context, "请阅读并同意" + getResString(R.string.agreement), Toast.LENGTH_SHORT).show();
				return;
			}
			String content = RequestBuilder.buildRegister(userNameEdit.getText().trim(), emailEdit.getText().trim(),
					nicknameEdit.getText().trim(), phoneEdit.getText().trim(), passwordEdit.getText());
			// Sent without showProgress, so no loading dialog appears while the request runs.
			netTask = new NetRequest(handler, 80, content, true, context);
			netTask.start();
		}
	}
}
