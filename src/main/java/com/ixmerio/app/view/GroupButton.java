/*
 * Builds a row of equal-width buttons that act as tabs, each tied to a page in a content
 * container. initButtons creates one weighted Button per name and records buttons and pages under
 * the same 0-based index. selectButton hides the old page, shows the new one, and gives each
 * visible button an end or middle background, using a pressed variant for the selection. A click
 * selects first and then tells the listener.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixmerio.xfinder.AppUtil;
import com.cpsdna.cheqitong.R;

import java.util.HashMap;

public class GroupButton extends LinearLayout {


    /**
     * Maps a 0-based Integer key to its Button; the key doubles as the page index.
     */
    private HashMap buttons = new HashMap();
    OnButtonSelectListener selectListener;
    /**
     * Pages from contentGroup under the same keys as the buttons; it is empty when no group was
     * given.
     */
    private HashMap contentViews = new HashMap();
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedIndex = -1;
    private int defaultIndex = 0;
    public int buttonCount = 0;
    /**
     * Makes the next selectButton run even for the index already selected; it is cleared after
     * that one use.
     */
    public boolean forceUpdate = false;

    public GroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultStyle();
    }
    public GroupButton(Context context) {
        super(context);
        applyDefaultStyle();
    }

    private void applyDefaultStyle() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.titlebar_bg);
        // 16 dp of side padding, converted to pixels for the current screen density.
        int padding = AppUtil.dipToPx(getContext(), 16.0f);
        setPadding(padding, 0, padding, 0);
    }




    public final void selectButton(int index) {
        // The selection runs when the index differs from the current one and is in range, or
        // whenever forceUpdate is set.
        if (index!=this.selectedIndex && (index<=this.buttons.size()-1 && index>=0) || forceUpdate) {
            forceUpdate = false;
            // Pages are switched only when a content group was supplied.
            if (this.contentViews.size()>0) {
                if (this.selectedIndex>=0 && this.contentViews.get(this.selectedIndex)!=null) {
                    ((View)this.contentViews.get(this.selectedIndex)).setVisibility(View.GONE);
                }
                ((View)this.contentViews.get(index)).setVisibility(View.VISIBLE);
                System.out.println(index);
            }
            this.selectedIndex = index;
            int s = this.buttons.size();
            // This counts only visible buttons; comparing that position with buttonCount picks the
            // left, right or middle shape.
            int buttonIndex = 0;
            for (int i=0; i<s; i++) {
                if (((Button)this.buttons.get(i)).getVisibility()==View.VISIBLE) {
                    buttonIndex++;
                    if (i==index) {
                        if (buttonIndex==1) {
                            ((Button)this.buttons.get(i)).setBackgroundResource(R.drawable.gb_lp);
                        }else if(buttonIndex==this.buttonCount)
                        {
                            ((Button)this.buttons.get(i)).setBackgroundResource(R.drawable.gb_rp);
                        }else{
                            ((Button)this.buttons.get(i)).setBackgroundResource(R.drawable.gb_mp);
                        }
                    }else{
                        if (buttonIndex==1) {
                            ((Button)this.buttons.get(i)).setBackgroundResource(R.drawable.gb_l);
                        }else if(buttonIndex==this.buttonCount)
                        {
                            ((Button)this.buttons.get(i)).setBackgroundResource(R.drawable.gb_r);
                        }else{
                            ((Button)this.buttons.get(i)).setBackgroundResource(R.drawable.gb_m);
                        }
                    }
                }
            }

        }
    }

    public final void setSelectListener(OnButtonSelectListener l) {
        this.selectListener = l;
    }
    /**
     * Requires at least two names and, when a group is given, at least one child per name;
     * otherwise it throws IllegalArgumentException. Calling it again replaces the old buttons.
     */
    public final void initButtons(String[] buttonNames, ViewGroup contentGroup) {

        if (buttonNames==null || buttonNames.length<2) {
            throw new IllegalArgumentException("the number of buttons at least 2");
        }
        if (contentGroup!=null && contentGroup.getChildCount()<buttonNames.length) {
            throw new IllegalArgumentException("the child count of contentGroup must big or equal the button count");
        }

        for (Object old : this.buttons.values()) {
            removeView((View) old);
        }
        this.buttons.clear();

        Button button;
        LayoutParams params;
        for (int i = 0; i < buttonNames.length; i++) {
            button = new Button(getContext());
            button.setHeight(LayoutParams.WRAP_CONTENT);
            button.setWidth(LayoutParams.WRAP_CONTENT);
            button.setText(buttonNames[i]);
            button.setTextSize(12f);
            button.setTextColor(Color.WHITE);
            params = generateDefaultLayoutParams();
            params.weight = 1.0f;
            this.addView(button, params);
            this.buttons.put(i, button);
            button.setOnClickListener(new ButtonClickListener(this, i));

        }
        // Later layouts use this count to recognise the right-end button.
        this.buttonCount = this.buttons.size();
        this.contentViews.clear();
        // Resetting to -1 makes the default selection below always apply, even when it equals the
        // old selection.
        this.selectedIndex = -1;
        if (contentGroup != null) {
        	for (int i=0; i<contentGroup.getChildCount(); i++) {
                View childView = contentGroup.getChildAt(i);
                // Every page starts hidden, including any extra children beyond the button count,
                // so only the selected one shows.
                childView.setVisibility(View.GONE);
                contentViews.put(i, childView);
            }
		}
        this.selectButton(this.defaultIndex);
    }

    /**
     * Told of the button the user chose.
     */
    public interface OnButtonSelectListener {
        void onButtonSelect(GroupButton groupButton, int index);
    }

    /**
     * Selects its button (and its page) and tells the select listener.
     */
    private class ButtonClickListener implements OnClickListener {
        GroupButton groupButton;
        int index;

        public ButtonClickListener(GroupButton groupButton, int index) {
            this.groupButton = groupButton;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The selection changes before the listener runs, so the listener sees the new state.
            groupButton.selectButton(index);
            if (groupButton.selectListener != null) {
                groupButton.selectListener.onButtonSelect(groupButton, index);
            }
        }
    }
}
