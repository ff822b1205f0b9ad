/*
 * A field that is either editable text or a plain label, with an arrow button that opens a
 * drop-down list below it. initViews inflates the combox layout, wires the field, the arrow and
 * the list rows to small listener classes, and keeps the popup's content view ready. The
 * PopupWindow itself is made on the first toggle. editVisible decides whether getText, setText and
 * requestFocus use the edit text or the label. Choosing a row writes its string into the field,
 * closes the popup and calls the adapter's select listener.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.MyApplication;
import com.cpsdna.cheqitong.R;

public class Combox extends LinearLayout{
	AccountAdapter adapter;
	PopupWindow popupWindow;
	Context context;
	ListView dropdownList;
	RelativeLayout editLayout;
	OnSelectListener selectionListener;
	/**
	 * Index of the last row chosen; -1 until one is.
	 */
	int selectedIndex=-1;
	private ImageButton arrowButton;
	private EditText editText;
	private TextView labelView;
	private LinearLayout rootView;
	private LayoutInflater inflater;
	View popupView;
	private boolean editVisible=true;
	
	Handler handler=new ComboxHandler(this);
	
	public Combox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public Combox(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	static void hideSoftInput(View view) {
		// Hides the keyboard only while the input method is active and the view has a window
		// token, since hideSoftInputFromWindow needs that token.
		if (view != null && MyApplication.inputMethodManager.isActive() && view.getWindowToken() != null) {
			MyApplication.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	static void togglePopup(Combox combox) {
		if (combox.popupWindow == null) {
			// Made on the first toggle, when editLayout has been measured, so the popup takes its
			// width. It keeps that width afterwards.
			combox.popupWindow = new PopupWindow(combox.popupView, combox.editLayout.getMeasuredWidth(), 150);
			combox.popupWindow.setFocusable(true);
			combox.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// When the popup is open, a toggle closes it. When the list has no rows, nothing opens.
		if (combox.popupWindow.isShowing()) {
			combox.popupWindow.dismiss();
		} else if (combox.dropdownList.getCount() > 0) {
			// the popup shows at most three rows
			if (combox.dropdownList.getCount() == 1) {
				// Heights are multiples of one 40 dip row: one row gives 40, two give 80, and
				// three or more give 120, with the rest reached by scrolling.
				combox.popupWindow.setHeight(AppUtil.dipToPx(combox.context, 40.0F));
			} else if (combox.dropdownList.getCount() == 2) {
				combox.popupWindow.setHeight(AppUtil.dipToPx(combox.context, 40.0F) * 2);
			} else {
				combox.popupWindow.setHeight(AppUtil.dipToPx(combox.context, 40.0F) * 3);
			}
			combox.popupWindow.showAsDropDown(combox.editLayout);
		}
	}
	
	private void initViews(){
		// 设置控件焦点
		setFocusableInTouchMode(true);
		setFocusable(true);
		// 为该控件添加自己的XML视图
		inflater = LayoutInflater.from(getContext());
		// Inflated without a parent, then added to this layout once its children are found.
		rootView=(LinearLayout)inflater.inflate(R.layout.combox, null);
		editLayout=(RelativeLayout)rootView.findViewById(R.id.combox_editlayout);
		EditLayoutClickListener editLayoutClickListener = new EditLayoutClickListener(this);
		editLayout.setOnClickListener(editLayoutClickListener);
		editText=(EditText)editLayout.findViewById(R.id.edittext);
		labelView = (TextView)editLayout.findViewById(R.id.lable);
		popupView = inflater.inflate(R.layout.popup_listview, null);
		dropdownList=(ListView)popupView.findViewById(R.id.comlist);	
		ItemClickListener itemClickListener = new ItemClickListener(this);
		dropdownList.setOnItemClickListener(itemClickListener);
		addView(rootView);
		arrowButton = (ImageButton) editLayout.findViewById(R.id.imagebtn);
		ArrowClickListener arrowClickListener = new ArrowClickListener(this);
		arrowButton.setOnClickListener(arrowClickListener);
	}
	
    public final EditText getEditText(){
    	return editText;
    }
    
	public final void setAdapter(AccountAdapter adapter) {
		this.adapter=adapter;
		dropdownList.setAdapter(adapter);
	}
	
	/**
	 * Call this after setAdapter. The listener is copied into the adapter only if an adapter is
	 * already set, and row taps read only the adapter's copy.
	 */
	public final void setSelectionListener(OnSelectListener selectionListener){
		this.selectionListener=selectionListener;
		if(adapter!=null){
			adapter.selectListener=this.selectionListener;
		}
	}
	
	public final void setLabelText(String text){
		if(labelView!=null){
			labelView.setText(text);
		}
	}
	
	/**
	 * This also switches getText and setText between the edit text and the label.
	 */
	public final void setEditVisible(boolean editVisible){
		this.editVisible=editVisible;
		if(this.editVisible){
			editText.setVisibility(View.VISIBLE);
		}else{
			editText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads whichever widget is in use; the + "" turns its CharSequence into a String.
	 */
	public final String getText(){
		if(editVisible){
			return editText.getText()+"";
		}else{
			return labelView.getText()+"";
		}
	}
	
	public final void setText(String text){
		if(editVisible){
			editText.setText(text);
		}else{
			setLabelText(text);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On release of Enter the keyboard is toggled. The event is always passed on to normal
		// dispatch afterwards.
		if (event.getAction() == KeyEvent.ACTION_UP) { // 仅处理弹起动作
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER:
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				if (imm.isActive()){   
				    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);   
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
    	if(editVisible){
    		return editText.requestFocus();
    	}else{
    		return arrowButton.requestFocus();
    	}
    }

	/** The Combox's handler field; nothing sends it a message. */
	private static class ComboxHandler extends Handler {
		Combox combox;

		ComboxHandler(Combox combox) {
			this.combox = combox;
		}
	}

	/** In label mode a tap on the field opens or closes the list. */
	private static class EditLayoutClickListener implements OnClickListener {
		Combox combox;

		EditLayoutClickListener(Combox combox) {
			this.combox = combox;
		}

		@Override
		public void onClick(View v) {
			if (!combox.editVisible) {
				togglePopup(combox);
			}
		}
	}

	private static class ArrowClickListener implements OnClickListener {
		Combox combox;

		ArrowClickListener(Combox combox) {
			this.combox = combox;
		}

		@Override
		public void onClick(View v) {
			hideSoftInput(combox.editText);
			togglePopup(combox);
		}
	}

	/** A chosen row becomes the text; the list closes and the adapter's listener is told. */
	private static class ItemClickListener implements AdapterView.OnItemClickListener {
		Combox combox;

		ItemClickListener(Combox combox) {
			this.combox = combox;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			combox.selectedIndex = position;
			// The row's item is shown through String.valueOf, i.e. its toString.
			combox.setText(String.valueOf(parent.getItemAtPosition(position)));
			if (combox.popupWindow != null) {
				combox.popupWindow.dismiss();
			}
			// Notifies through the adapter's listener, not the Combox's own field. A row can only
			// be tapped if an adapter was set, so adapter is never null here.
			if (combox.adapter.selectListener != null) {
				combox.adapter.selectListener.onSelect(position);
			}
		}
	}
}
