/*
 * Robolectric tests that build each custom control on a plain resumed activity, drive it as a user
 * would and check its visible state and what its listener reported. Listeners append to told,
 * which starts empty in every test because JUnit makes a new instance per test method. Posted work
 * runs only when a test idles the main looper, so those calls sit between an action and the checks
 * that depend on it.
 */
package com.ixmerio.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cpsdna.cheqitong.R;
import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	Activity activity;
	List<Object> told = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Runs the tasks queued on the main looper so that posted messages land before the next check.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Touches the middle of column col, with 40 dp cells starting 4 dp in, at a height of 1 dp
	 * plus 40 dp plus row cells. Row 0, column 0 therefore gives the point (24 dp, 41 dp).
	 */
	private void touch(CalendarView cv, int row, int col) {
		int w = AppUtil.dipToPx(activity, 40), m = AppUtil.dipToPx(activity, 1);
		cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				AppUtil.dipToPx(activity, 4) + col * w + w / 2, m + w + row * w, 0));
	}

	@Test
	public void calendarSelectsInMonthDaysAndKeepsPickedTime() {
		MyApplication.appResources = activity.getResources();
		CalendarView cv = new CalendarView(activity);
		cv.setHandler(new Handler(Looper.getMainLooper(), msg -> told.add(msg.what)));
		cv.setYearMonth(2024, 1); // February 2024: row 0 starts with 28 January
		int before = cv.getSelectedDay();
		// Row 0, column 0 is 28 January, outside the month, so the selection does not change and
		// no picker opens.
		touch(cv, 0, 0);
		assertEquals(before, cv.getSelectedDay());
		assertFalse(cv.timePickerDialog.isShowing());
		// Row 2 begins on 11 February, so column 4 is the 15th, which becomes selected and opens
		// the picker.
		touch(cv, 2, 4);
		assertEquals(15, cv.getSelectedDay());
		assertTrue(cv.timePickerDialog.isShowing());
		// Confirming 09:30 stores the hour and minute and, after idling, sends one message with
		// what 1.
		cv.timePickerDialog.updateTime(9, 30);
		cv.timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(9, cv.hour);
		assertEquals(30, cv.minute);
		assertEquals(List.of(1), told);
		// With the picker off, row 3, column 1 (the 19th) is selected at once and sends a second
		// what 1.
		cv.disablePicker();
		touch(cv, 3, 1);
		idle();
		assertEquals(19, cv.getSelectedDay());
		assertEquals(List.of(1, 1), told);
	}

	@Test
	public void dropDownChoosesRowOrKeepsEmpty() {
		DropDownBox box = new DropDownBox(activity);
		activity.setContentView(box);
		assertEquals(activity.getColor(R.color.text_dark), box.getCurrentTextColor()); // its default style
		box.setAdapter(new DropDownBox.DropDownAdapter(activity, new String[0], new String[0]));
		assertNull(box.getSelectedValue());
		box.setAdapter(new DropDownBox.DropDownAdapter(activity, new String[] {"全部", "在线"}, new String[] {"0", "1"}));
		box.setSelectionListener((b, text, value) -> told.add(text + value));
		// A filled adapter shows its first label at once, before any click.
		assertEquals("全部", box.getText().toString());
		box.performClick();
		assertTrue(box.popupWindow.isShowing());
		box.listView.performItemClick(null, 2, 2); // position 0 is the header
		assertEquals("在线", box.getText().toString());
		assertEquals("1", box.getSelectedValue());
		assertFalse(box.popupWindow.isShowing());
		// The listener was set after the adapter, so only the click reached it, reported as label
		// plus value.
		assertEquals(List.of("在线1"), told);
	}

	@Test
	public void groupButtonSelectsPageAgainAfterNewNamesOrRefusesOneName() {
		GroupButton gb = new GroupButton(activity);
		FrameLayout pages = new FrameLayout(activity);
		for (int i = 0; i < 3; i++) {
			pages.addView(new View(activity));
		}
		gb.setSelectListener((g, index) -> told.add(index));
		gb.initButtons(new String[] {"日", "周", "月"}, pages);
		// A second initButtons call with three names still leaves three buttons and shows page 0
		// again.
		gb.initButtons(new String[] {"今日", "本周", "本月"}, pages);
		assertEquals(3, gb.getChildCount());
		assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
		// Button 2 reports index 2, shows page 2 and sets page 0 to GONE.
		gb.getChildAt(2).performClick();
		assertEquals(List.of(2), told);
		assertEquals(View.VISIBLE, pages.getChildAt(2).getVisibility());
		assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
		// A single name with no pages is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> gb.initButtons(new String[] {"日"}, null));
	}

	@Test
	public void suggestionsEndSpinnerAndChoiceIsTold() {
		MyAutoCompleteTextView ac = new MyAutoCompleteTextView(activity);
		activity.setContentView(ac);
		ac.setSuggestionListener(told::add);
		ac.showLoading();
		idle();
		assertEquals(View.VISIBLE, ac.progressBar.getVisibility());
		ac.setSuggestions(new String[] {"沪A1", "沪A2"});
		idle();
		assertEquals(View.GONE, ac.progressBar.getVisibility());
		assertTrue(ac.isPopupShowing());
		// The control's first child is its AutoCompleteTextView. Completing row 1 reports 沪A2 and
		// closes the popup.
		AutoCompleteTextView input = (AutoCompleteTextView) ac.getChildAt(0);
		input.setListSelection(1);
		input.performCompletion();
		assertEquals(List.of("沪A2"), told);
		assertFalse(ac.isPopupShowing());
	}

	@Test
	public void editTextClearButtonAndMaxLength() {
		MyEditText et = new MyEditText(activity);
		activity.setContentView(et);
		et.setInputListener((v, text) -> told.add(text));
		et.editText.requestFocus();
		et.setText("abc");
		assertEquals(View.VISIBLE, et.clearButton.getVisibility());
		// Clearing empties the text, hides the button and reports the empty string after abc.
		et.clearButton.performClick();
		assertEquals("", et.getText());
		assertEquals(View.GONE, et.clearButton.getVisibility());
		assertEquals(List.of("abc", ""), told);
		et.setMaxLength(3);
		et.setMaxLength(-1); // ignored: the limit of 3 stays
		// Text beyond the limit of 3 is cut to abc.
		et.setText("abcdef");
		assertEquals("abc", et.getText());
	}

	@Test
	public void webViewProgressHidesAtHundred() {
		MyWebView web = new MyWebView(activity, null);
		web.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, web.progressBar.getProgress());
		assertEquals(View.VISIBLE, web.progressBar.getVisibility());
		web.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, web.progressBar.getVisibility());
	}

	@Test
	public void footViewStatesAndProgressLayout() {
		MyFootView foot = new MyFootView(activity);
		// showFailure shows the refresh button, and showEnd hides it again.
		foot.showFailure("加载失败");
		assertEquals(View.VISIBLE, foot.getRefreshButton().getVisibility());
		foot.showEnd("没有更多了");
		assertEquals(View.GONE, foot.getRefreshButton().getVisibility());
		assertTrue(new MyProgress(activity, null).progressView instanceof ProgressBar);
	}

	@Test
	public void flipLayoutWrapsRoundWhenCircularAndSnapsBackFromACancelledDrag() {
		// The layout is circular, so scrolling past either end of the three 480 by 800 pages wraps
		// round.
		FlipLayout flip = new FlipLayout(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.isCircular, "true").build());
		for (int i = 0; i < 3; i++) {
			flip.addView(new View(activity));
		}
		flip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		flip.layout(0, 0, 480, 800);
		// Target -1 wraps to page 2 and target 3 wraps to page 0. Idling 3 s lets the scroll
		// finish before computeScroll applies it.
		for (int target : new int[] {-1, 3}) {
			flip.scrollToPage(target, 1.0f);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			flip.computeScroll();
			flip.computeScroll();
			told.add(flip.getCurrentIndex());
		}
		assertEquals(List.of(2, 0), told);
		assertEquals(0, flip.getScrollX());
		// The sequence is down at x 300, a move to x 100, then cancel. The offset follows the 200
		// px drag, and the settle after the cancel brings it back to 0.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL}) {
			flip.onTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 300 : 100, 400, 0));
		}
		assertEquals(200, flip.getScrollX());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		flip.computeScroll();
		assertEquals(0, flip.getScrollX());
	}
}
