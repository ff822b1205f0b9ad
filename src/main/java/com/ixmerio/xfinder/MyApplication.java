/*
 * Holds process-wide shared state as public static fields: login and session tokens, user and
 * company details, the bound vehicle, shared collections, the last map position and device
 * information. Nothing here fills the fields apart from their initializers. onCreate only calls
 * the superclass, so the values are set by other code. The collections are raw types, so entries
 * come out as Object and callers must cast.
 */
package com.ixmerio.xfinder;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.ixmerio.xfinder.net.tcp.TcpWork;
import com.ixmerio.xfinder.service.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class MyApplication extends Application {


	public static String userId;
	public static boolean isLogin;
	public static String[] spinnerKeys;
	public static String[] spinnerValues;
	public static ArrayAdapter spinnerAdapter;
	
	public static String[] typeKeys;
	public static String[] typeValues;
	public static ArrayAdapter typeAdapter;

	/**
	 * This and the other session strings stay null until assigned, so readers must handle null.
	 */
	public static String userToken;
	public static String aaaToken;
	public static String userName;
	public static InputMethodManager inputMethodManager;
	public static int screenWidth;
	public static int screenHeight;

	// service
	public static LocationService locationService;
	public static String vehicleIconUrl;
	public static String insuranceLogoUrl;
	public static String serverUserId;
	public static String loginName;
	public static String loginPassword;
	public static String macAddress;
	
	// 单位信息
	
	public static String deptId;
	public static String corpId;
	public static String deptName;
	public static String corpName;
	
	public static String userType;
	public static String bindObjId;
	public static String bindLpno;
	public static String bindIdName;
	public static String bindTime;
	
	
	/**
	 * Null until some other code assigns a connection object.
	 */
	public static TcpWork tcpWork = null;

	public static Resources appResources = null;

	/** cache **/
	public static HashMap cacheMap = new HashMap();

	/**
	 * 请求队列
	 */
	public static ArrayList pendingList = new ArrayList();

	/**
	 * http请求
	 */
	public static HashMap requestMap = new HashMap();

	/** Activity 堆栈 **/
	public static Stack activityStack = new Stack();

	/**
	 * Boxed Doubles starting at 0, so unboxing them never throws until something assigns null.
	 */
	public static Double latitude = 0d;
	public static Double longitude = 0d;
	public static float zoomLevel = 0; 

	public static boolean isFirstStart = false;
	
	/**
	 * 消息列表
	 */
	public static ArrayList messageList = new ArrayList();
	/**
	 * 选择的主题
	 */
	public static int selectedTheme = -1;

	/**
	 * These device values are read once when the class loads and never change during the process.
	 */
	public static final String deviceModel = android.os.Build.MODEL;

	/**
	 * The older string form of the SDK level, next to the int form below.
	 */
	public static final String sdkVersionName = android.os.Build.VERSION.SDK;
	
	public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

	public static final String osVersion = android.os.Build.VERSION.RELEASE;
	
	/**可查看报表*/
	public static boolean canReadStatistics = false;
	
	/**
	 * 临时变量list
	 */
	public static ArrayList tempList = new ArrayList();
	
	/**临时变量counter*/
	public static int counter = 0;
	
	/**换行符*/
	public static String lineSeparator = System.getProperty("line.separator");
	
	/**初始化完成*/
	public static boolean isInitialized = false;
	
	public static boolean isSyncing = false;
	
	public static boolean isDriver(){
		// The constant goes first, so a null userType gives false instead of throwing.
		return "EntDriver".equals(userType);
	}
	
	public static boolean isAdmin(){
		return "EntAdmin".equals(userType);
	}
	
	// 推送信息
	public static String pushToken = "";
	public static String mobile = "";

	@Override
	public void onCreate() {
		super.onCreate();
		
	}


	@Override
	public void onLowMemory() {
		System.out.println("onLowMemory....................");
		
		// System.gc only asks the VM to collect and may do nothing.
		System.gc();
		super.onLowMemory();
	}

}
