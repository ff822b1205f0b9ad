/*
 * Combines a suggestion text field with a small spinner pinned to its right edge. Callers fetch
 * suggestions themselves and pass them to setSuggestions, which replaces the drop-down's contents,
 * opens it and hides the spinner. Showing and hiding the spinner are posted to a Handler bound to
 * the looper of the thread that built the view, so they take effect on that thread later. Picking
 * an item passes its text to the SuggestionListener.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cpsdna.cheqitong.R;

public class MyAutoCompleteTextView extends RelativeLayout {

    SuggestionTextView textInput;
    ProgressBar progressBar;
    Handler handler = new Handler();

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public MyAutoCompleteTextView(Context context) {
        super(context);
        initViews();
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setGravity(Gravity.CENTER_VERTICAL);
        // The input fills the width, and the spinner is added after it so it draws over the
        // field's right end with a 10 px margin.
        this.textInput = new SuggestionTextView(this, getContext());
        this.textInput.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmallInverse);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = 10;
        this.progressBar.setLayoutParams(layoutParams);
        this.progressBar.setVisibility(View.GONE);
        addView(this.textInput);
        addView(this.progressBar);

    }

    /**
     * The change is posted rather than applied, so it takes effect on the handler's thread after
     * any tasks already queued.
     */
    public final void showLoading() {
        this.handler.post(new ShowProgressTask(this));
    }

    public final void addTextWatcher(TextWatcher watcher) {
        this.textInput.addTextChangedListener(watcher);
    }

    public final void setSuggestionListener(SuggestionListener listener) {
        this.textInput.setSuggestionListener(listener);
    }

    /**
     * The spinner is hidden once results arrive, because loading has finished.
     */
    public final void setSuggestions(String[] results) {
        this.textInput.setSuggestions(results);
        hideLoading();
    }

    public final void hideLoading() {
       this.handler.post(new HideProgressTask(this));
    }

    public final void resetHint() {
       this.textInput.setHint(R.string.hint_input);
    }

    public final Editable getInputText() {
       return this.textInput.getText();
    }

    public final boolean isPopupShowing() {
       return this.textInput.isSuggestionShowing();
    }

    public final void dismissSuggestions() {
       this.textInput.dismissSuggestions();
    }

    /**
     * Told of the suggestion the user chose.
     */
    public interface SuggestionListener {
        void onSuggestionSelected(String suggestion);
    }

    /**
     * The input: shows the suggestions it is given in its drop-down list.
     */
    private class SuggestionTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener {
        MyAutoCompleteTextView parentView;
        SuggestionListener suggestionListener;

        public SuggestionTextView(MyAutoCompleteTextView parentView, Context context) {
            super(context);
            this.parentView = parentView;
            setOnItemClickListener(this);
        }

        public void setSuggestionListener(SuggestionListener listener) {
            this.suggestionListener = listener;
        }

        public void setSuggestions(String[] results) {
            // Each call installs a new adapter, so old suggestions are dropped rather than merged.
            setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, results));
            // The list opens at once instead of waiting for more typing.
            showDropDown();
        }

        public boolean isSuggestionShowing() {
            return isPopupShowing();
        }

        public void dismissSuggestions() {
            dismissDropDown();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (this.suggestionListener != null) {
                // The items come from an ArrayAdapter of String, which makes the cast hold.
                this.suggestionListener.onSuggestionSelected((String) parent.getItemAtPosition(position));
            }
        }
    }

    private class ShowProgressTask implements Runnable {
        MyAutoCompleteTextView view;

        public ShowProgressTask(MyAutoCompleteTextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private class HideProgressTask implements Runnable {
        MyAutoCompleteTextView view;

        public HideProgressTask(MyAutoCompleteTextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.progressBar.setVisibility(View.GONE);
        }
    }
}
