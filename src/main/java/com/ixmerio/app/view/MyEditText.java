/*
 * A single-line text field with a hidden title above it and a clear button beside it, built from
 * the my_edit_text layout. Most public methods pass straight through to the inner EditText. A text
 * watcher and a focus listener both call updateClearButton, so the button follows focus and
 * content. The text watcher also forwards each edit to the registered InputListener. Tapping the
 * button empties the field, which runs the same watcher path.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cpsdna.cheqitong.R;

public class MyEditText extends LinearLayout{
	
	EditText editText;
	ImageView clearButton;
	InputListener inputListener;	
	ActionListener actionListener;
	private TextView titleView;
	boolean enabled = true;
	
	public MyEditText(Context context) {
		super(context);
		initViews(context);
	}
	
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context){
		// The layout is inflated with this view as parent and attached to it, so the findViewById
		// calls below look up its children.
		LayoutInflater.from(context).inflate(R.layout.my_edit_text, this);
		
		titleView = (TextView) findViewById(R.id.textView1);
		// The title stays hidden until setTitle gets non-empty text.
		titleView.setVisibility(GONE);
        editText = (EditText) findViewById(R.id.editText1);
        editText.setTextColor(Color.BLACK);
        // The watcher and focus listener are set before any text, so text put in later through
        // setText also updates the button and reaches the InputListener.
        editText.addTextChangedListener(new TextChangeWatcher(this));
        editText.setOnFocusChangeListener(new FocusChangeListener(this));
        clearButton  = (ImageView) findViewById(R.id.imageView1);
        clearButton.setClickable(true);
        // Hidden at start: the field has no focus and no text yet.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new ClearClickListener(this));
	}

	public final String getText() {
		return editText.getText().toString();
	}


	public final void setHintRes(int resid) {
		editText.setHint(resid);
	}

	public final void setTransformationMethod(TransformationMethod method) {
		editText.setTransformationMethod(method);
	}


	public final void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public final void setInputListener(InputListener inputListener) {
		this.inputListener = inputListener;
	}

	public final void setText(final CharSequence text) {
		editText.setText(text);
	}
	
	public final void setTitle(String aTitle){
        // Null and "" both hide the title; any other string shows it.
        if(aTitle == null || aTitle.equals("")){
        	titleView.setVisibility(View.GONE);
        }else{
        	titleView.setVisibility(View.VISIBLE);
        	titleView.setText(aTitle);
        	// Drops any drawables the layout put around the title text.
        	titleView.setCompoundDrawables(null, null, null, null);
        }
	}


	public final void clearComposing() {

		editText.clearComposingText();
		
	}


	public final void setImeOptions(final int imeOptions) {
		editText.setImeOptions(imeOptions);
	}


	public final void setHint(final CharSequence hintText) {
		editText.setHint(hintText);
		
	}


	public final int getSelectionStart() {
		return editText.getSelectionStart();
	}

	public final void setRawInputType(final int type) {
		editText.setRawInputType(type);
		
	}

	public final int getSelectionEnd() {
		return editText.getSelectionEnd();
	}

	public final void setSelection(int i) {

		editText.setSelection(i);
		
	}
	
	/**
	 * A negative length is ignored and keeps the current filters. Any other value replaces every
	 * input filter on the field with just this length limit. A value of 0 allows no input at all.
	 */
	public final void setMaxLength(final int len){
		if(len >= 0){
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
		}
	}

	/**
	 * Told of every change of the field's text.
	 */
	public interface InputListener {
		void onInput(MyEditText view, String text);
	}

	public interface ActionListener {
	}

	/**
	 * The clear button shows while the field has focus and text.
	 */
	private void updateClearButton() {
		clearButton.setVisibility(editText.hasFocus() && editText.length() > 0 ? VISIBLE : GONE);
	}

	private class TextChangeWatcher implements TextWatcher {
		MyEditText view;

		public TextChangeWatcher(MyEditText view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs for every edit, typed or set in code, so the button matches the new length.
			view.updateClearButton();
			if (view.inputListener != null) {
				view.inputListener.onInput(view, s.toString());
			}
		}
	}

	private class FocusChangeListener implements OnFocusChangeListener {
		MyEditText view;

		public FocusChangeListener(MyEditText view) {
			this.view = view;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			view.updateClearButton();
		}
	}

	private class ClearClickListener implements OnClickListener {
		MyEditText view;

		public ClearClickListener(MyEditText view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Emptying the text runs afterTextChanged, which hides the button and sends "" to the
			// InputListener.
			view.editText.setText("");
		}
	}
}
