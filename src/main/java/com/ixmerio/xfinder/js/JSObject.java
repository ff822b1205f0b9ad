/*
 * Methods that act for page script on a given WebView and the XFinder activity. They navigate,
 * load HTML or a URL, open the dialer, and pass decoded JSON to the activity's vehicle detail
 * panel. openWindow reports its result through the Handler as message 1 or 2.
 */
package com.ixmerio.xfinder.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.ixmerio.xfinder.ui.XFinder;

import java.net.URLDecoder;

public class JSObject {
	XFinder activity;
	WebView webView;
	Handler handler;
	
	public JSObject(Context context, WebView webView, Handler handler){
		// The context must be an XFinder activity, or this cast throws ClassCastException.
		this.activity = (XFinder) context;
		this.webView = webView;
		this.handler = handler;
	}
	
	public void goBack() {
		this.webView.goBack();
		System.err.println("goBack ");
	}

	public void goForward() {
		this.webView.goForward();
		System.err.println("goForward ");
	}

	public void loadData(String text) {
		// An empty base URL loads the HTML with no page origin, so relative links inside it have
		// nothing to resolve against.
		this.webView.loadDataWithBaseURL("", text, "text/html", "utf-8", "");
		System.err.println("loadData ");
	}

	public void loadUrl(String url) {
		this.webView.loadUrl(url);
		System.err.println("loadUrl "+url);
	}

	public void openWindow(String json) {
		Log.e("JSObject","openWindow:");
		// Null, empty or the literal "null" sends message 2. Otherwise the data is shown and
		// message 1 is sent. If decoding or showing throws, message 2 is sent.
		if(json != null && !"".equals(json) && !"null".equals(json)){
            try 
            {
            	// The one-argument URLDecoder.decode uses the platform default charset and turns
            	// "+" into a space. Malformed % escapes throw, which falls into the catch and
            	// sends message 2.
            	json = URLDecoder.decode(json);
            	activity.getVehicleDetailPanel().showData(json);
      			Message msg = new Message();
    			msg.what = 1;
    			handler.sendMessage(msg);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
			
		}else{
			handler.sendEmptyMessage(2);
		}
	}

	public void phoneCall(final String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
		// place the call. The number is put into the tel: URI as given.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));    				
		activity.startActivity(intent);
		System.err.println("phoneCall "+phoneNumber);
	}

}
