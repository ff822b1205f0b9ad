/*
 * A text view that acts as a select box. Tapping it opens a popup list below it; the chosen row's
 * text is shown and its matching value is kept. DropDownAdapter holds parallel text and value
 * arrays. setAdapter preselects the first row and selectSecondItem the second. One
 * DropDownClickListener both opens the popup and handles row taps, offsetting positions by the
 * empty header view and telling the selection listener.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmerio.xfinder.AppUtil;
import com.cpsdna.cheqitong.R;

public class DropDownBox extends TextView {

	ListView listView;
	OnDropDownSelectListener selectionListener;
	/**
	 * Field initializers run after the super constructor and before init, so the inflater is ready
	 * when init uses it.
	 */
	LayoutInflater inflater = LayoutInflater.from(getContext());
	String selectedValue;
	PopupWindow popupWindow;
	private DropDownAdapter adapter;
	String selectedText;

	public DropDownBox(Context context) {
		this(context, null);
	}

	public DropDownBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropDownBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.style.DropDownBox);
		init();
	}

	public final String getSelectedValue() {
		return selectedValue;
	}

	private void init() {
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.dropdown);
		View popupView = inflater.inflate(R.layout.dropdown_list, null);
		listView = (ListView) popupView.findViewById(R.id.listView1);
		// The empty header and footer take list positions 0 and count + 1, and onItemClick maps
		// them out.
		listView.addHeaderView(new View(getContext()));
		listView.addFooterView(new View(getContext()));
		// Goes through super because this class's own setOnClickListener ignores its argument.
		super.setOnClickListener(new DropDownClickListener(this));
		// Full width and wrapped height. The popup is focusable, takes outside touches and has a
		// background drawable, so a tap outside closes it.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		if(listView.getAdapter() != null){
			if(listView.getAdapter().getCount()>4){
				layoutParams.height=AppUtil.dipToPx(getContext(), 48.0F)*4; 
				listView.setLayoutParams(layoutParams);
			}
		}else{
			layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT; 
			listView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		return;
	}

	public final void setAdapter(DropDownAdapter adapter) {
		if(adapter!=null){
			this.adapter = adapter;
			listView.setAdapter(adapter);
			// An empty adapter makes getItem(0) null and leaves the text and selection unset. A
			// null adapter is ignored entirely.
			if(adapter.getItem(0)!=null){
				String text = adapter.getText(0);
				setText(text);
				selectedText=text;
				selectedValue = adapter.getValue(0);
			}
		}
	}


	public final void setSelectionListener(OnDropDownSelectListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public final String getSelectedText() {
		return selectedText;
	}
	
	public final void selectSecondItem(){
		// Does nothing when the adapter has fewer than two rows or none is set.
		if(adapter!=null && adapter.getItem(1)!=null){
			String text = adapter.getText(1);
			setText(text);
			selectedText=text;
			selectedValue = adapter.getValue(1);
		}
	}

	/**
	 * Told of the row chosen from the popup.
	 */
	public interface OnDropDownSelectListener {
		void onDropDownSelect(DropDownBox box, String text, String value);
	}

	/**
	 * The popup's rows: each shows its text and stands for its value.
	 */
	public static class DropDownAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * Texts and values are matched by index. values must be at least as long as texts, since
		 * getValue reads the same index.
		 */
		private final String[] texts;
		private final String[] values;

		public DropDownAdapter(Context context, String[] texts, String[] values) {
			this.context = context;
			this.texts = texts;
			this.values = values;
		}

		@Override
		public int getCount() {
			return texts.length;
		}

		/**
		 * The row's text, or null for a position out of range.
		 */
		@Override
		public Object getItem(int i) {
			// The null for out-of-range positions is how onItemClick recognizes header and footer
			// taps.
			return i >= 0 && i < texts.length ? texts[i] : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public String getText(int i) {
			return texts[i];
		}

		public String getValue(int i) {
			return values[i];
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; otherwise inflates the platform's one-line
			// list item.
			TextView view = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
			view.setText(texts[i]);
			return view;
		}
	}

	/**
	 * Opens the popup under the box; a chosen row becomes the box's text and value.
	 */
	private class DropDownClickListener implements OnClickListener, AdapterView.OnItemClickListener {
		DropDownBox box;

		public DropDownClickListener(DropDownBox box) {
			this.box = box;
			// The same object also receives the list's row taps.
			box.listView.setOnItemClickListener(this);
		}

		@Override
		public void onClick(View v) {
			box.popupWindow.showAsDropDown(box);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header takes position 0, so the first entry is at position 1.
			int i = position - box.listView.getHeaderViewsCount();
			// With three entries the list holds positions 0 to 4. Tapping the header gives -1 and
			// the footer gives 3, both null here, so nothing changes; position 2 selects entry 1.
			if (box.adapter.getItem(i) == null) {
				return;
			}
			box.selectedText = box.adapter.getText(i);
			box.selectedValue = box.adapter.getValue(i);
			box.setText(box.selectedText);
			// The popup closes before the listener is told of the choice.
			box.popupWindow.dismiss();
			if (box.selectionListener != null) {
				box.selectionListener.onDropDownSelect(box, box.selectedText, box.selectedValue);
			}
		}
	}
}
