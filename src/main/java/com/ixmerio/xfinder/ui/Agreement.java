/*
 * Shows the agreement text: onCreate reads the raw agreement resource in one read, decodes it as
 * UTF-8 and puts it in a text view, and the back button finishes the screen.
 */
package com.ixmerio.xfinder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cpsdna.cheqitong.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * Extends Activity rather than MyActivity, so it sets its own theme and is never added to
 * MyApplication.activityStack, the list the exit path finishes.
 */
public class Agreement extends Activity{
	TextView contentView;
	Button backButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.ThemeTranslucent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		backButton = (Button)findViewById(R.id.btn_return);
		backButton.setOnClickListener(new BackClickListener(this));
		contentView = (TextView)findViewById(R.id.agreement_content);
		String text = "";
		try {
			InputStream in = getResources().openRawResource(R.raw.agreement);
			// The buffer is sized by available(); if reading throws, text stays empty and the view
			// shows nothing.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			text = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		contentView.setText(text);
	}
	
	private class BackClickListener implements OnClickListener
	{
		Agreement agreement;
		public BackClickListener( Agreement agreement)
		{
			this.agreement = agreement;
		}
		@Override
		public void onClick(View arg0) {
			agreement.finish();
		}
		
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
