/*
 * A map view that reports when the user has dragged the map and then left it alone for a while.
 * onTouchEvent records where a touch starts. If the finger lifts more than 20 px away, it marks
 * the shared timer thread as moved and resets its count. The daemon thread counts 100 ms ticks
 * and, after checkInterval of them, posts fireMapEvent to uiHandler, which calls the
 * MapEventListener. A new drag, or resetTouchState, restarts or cancels the wait.
 */
package com.ixmerio.xfinder.map;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.mapapi.map.MapView;

public class MyMapView extends MapView {
	/**按下时横坐标**/
	float downX;
	/**按下时纵坐标**/
	float downY;
	/**抬起事件监听**/
	private TouchUpListener touchUpListener;
	/**
	 * One timer thread per view, created here and started by whichever constructor runs.
	 */
	TouchTimerThread touchThread = new TouchTimerThread(this);
	private TouchDownListener touchDownListener;
	
	int currentCount = 0;
	/**
	 * With the 100 ms tick, the default of 15 means the event fires about 1.5 s after the last
	 * drag.
	 */
	public int checkInterval = 15;
	boolean isPaused = false;

	/**ui Handler*/
	public Handler uiHandler = null;
	/**定义是否自动移动空间*/
	public boolean autoScroll = true;
	
	/**
	 * 定义构造方法
	 * @param context
	 * @param attrs
	 */
	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchThread.start();
	}

	public MyMapView(Context context) {
		super(context);
		currentCount = i(); 
		touchThread.start();
	}
	

	public MyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchThread.start();
	}

	public final void setTouchDownListener(TouchDownListener touchDownListener){
		this.touchDownListener = touchDownListener;
	}
	
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		if(!isClickable()){
			// While the view is not clickable, every touch is consumed here and never reaches the
			// map.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	/* (non-Javadoc)
	 * 功能描述：触摸事件方法
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		long now = System.currentTimeMillis();
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(touchDownListener != null){
				touchDownListener.onTouchDown();
			}
			downX = x;
			downY = y;
			// A new press cancels a pending event, but count keeps its old value until the next
			// drag resets it.
			touchThread.moved =  false;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// 移动距离超过20时视为拖动
			if(Math.abs(x - downX) > 20 || Math.abs(y - downY) > 20){
				touchThread.moved = true;
				// Resetting count makes every drag restart the full wait.
				touchThread.count = 0;
			}
			// Set only on release and only inside this class.
			lastTouchTime = now;
		}
		return super.onTouchEvent(event);
		
		
	}

	long lastTouchTime;

	/**
	 * 方法作用：设置Map事件监听器
	 * 
	 * @param mapEventListener
	 */
	public final void setMapEventListener(MapEventListener mapEventListener) {
		this.mapEventListener = mapEventListener;
	}
	private MapEventListener mapEventListener;
	/**
	 * 方法作用：重置触摸事件
	 */
	public final void resetTouchState(){
		this.touchThread.moved = false;
		this.touchThread.count = 0;
	}
	
	/**
	 * 触发地图事件
	 * 
	 * @return 是否有监听器
	 */
	public final boolean fireMapEvent() {
		//如果map事件监听器不等于null,则通知并返回true
		boolean ret = false;
		if (mapEventListener != null) {
			mapEventListener.onMapEvent();
			ret = true;
		}
		// False means no listener was set and nothing was notified.
		return ret;
	}

	/**
	 * Ticks every 100 ms. Once the map was dragged (moved), it counts the ticks and after
	 * checkInterval of them has fireMapEvent run through uiHandler; no ticks count while isPaused.
	 */
	static class TouchTimerThread extends Thread {
		private final MyMapView mapView;
		/**
		 * Volatile because the UI thread writes these flags and the timer thread reads them.
		 */
		volatile boolean moved = false;
		volatile int count = 0;

		TouchTimerThread(MyMapView mapView) {
			this.mapView = mapView;
			// A daemon thread does not keep the process alive on its own, and the loop has no
			// other exit than an interrupt.
			setDaemon(true);
		}

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				if (!moved || mapView.isPaused)
					continue;
				if (++count >= mapView.checkInterval) {
					// The flags are cleared before posting, so one drag fires at most one event.
					// They are cleared even when uiHandler is null, and then that event is lost.
					moved = false;
					count = 0;
					Handler handler = mapView.uiHandler;
					if (handler != null)
						handler.post(new Runnable() {
							public void run() {
								mapView.fireMapEvent();
							}
						});
				}
			}
		}
	}

}
