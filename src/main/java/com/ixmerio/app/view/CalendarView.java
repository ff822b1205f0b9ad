/*
 * Draws one month as a row of weekday names above a 6×7 grid of day cells, and lets a tap pick a
 * day of that month. buildCells turns the MonthDisplayHelper's rows into CalendarCell objects with
 * fixed rectangles. onDraw and onTouchEvent both walk that same cells array, so the grid must be
 * rebuilt whenever monthHelper changes. A tap on an in-month cell records selectedDay, then either
 * opens the time picker or sends message 1 to the handler. The picker's listener writes hour and
 * minute back into this view and sends the same message.
 */
package com.ixmerio.app.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.MyApplication;
import com.cpsdna.cheqitong.R;

import java.util.Calendar;

public class CalendarView extends ImageView {
	
    private int cellWidth = 40;
    private int cellHeight = 40;
    
    private int marginTop = 1;
    private int marginLeft = 4;
    
    private Calendar calendar = null;
    MonthDisplayHelper monthHelper;
    
    
	/**
	 * Six rows of seven, matching the rows that buildCells asks the helper for. buildCells fills
	 * every slot, so drawing and hit testing never meet an empty one.
	 */
	private CalendarCell[][] cells = new CalendarCell[6][7];
	/**
	 * Day of month. It stays zero until a day is tapped, unless the shown month is the current
	 * one, in which case buildCells preselects today.
	 */
	private int selectedDay;
	
	String[] dayNames;
	TimePickerDialog timePickerDialog = null;
	
	private boolean pickerEnabled=true;
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimeSetListener(this);
	/**
	 * Set to the current time at construction and used as the picker's starting time.
	 * TimeSetListener overwrites them with the time the user sets.
	 */
	int hour,minute ;
	Handler handler;
	
	public CalendarView(Context context) {
		this(context , null);
	}
	
	public CalendarView(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public CalendarView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		dayNames = MyApplication.appResources.getStringArray(R.array.day_name);
		calendar = Calendar.getInstance();
		monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
		// The sizes above go through AppUtil.dipToPx here, before buildCells, because the cell
		// rectangles are built from them.
		cellWidth=AppUtil.dipToPx(getContext(), cellWidth);
		cellHeight=AppUtil.dipToPx(getContext(), cellHeight);
		marginTop=AppUtil.dipToPx(getContext(), marginTop);
		marginLeft=AppUtil.dipToPx(getContext(), marginLeft);
		buildCells();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// One dialog is made for the view's lifetime and shown again on later taps. The final true
		// selects 24-hour mode.
		timePickerDialog = new TimePickerDialog(getContext(), timeSetListener,
		hour, minute, true); 
	}


	
	/**
	 * 创建所有方格
	 */
	private void buildCells() {
		DayInfo[][] dmyInfos = new DayInfo[6][7];
		//填充所有方格
		for(int r=0;r<dmyInfos.length;r++){
			int[] digitsForRow = monthHelper.getDigitsForRow(r);
			for(int i=0;i<digitsForRow.length;i++){
				boolean isWithinCurrentMonth = monthHelper.isWithinCurrentMonth(r, i);
				if(isWithinCurrentMonth){
					dmyInfos[r][i] = new DayInfo(this,digitsForRow[i], true);
				}else{
					dmyInfos[r][i] = new DayInfo(this,digitsForRow[i]);
				}
			}
		}
		
		// Today is preselected only when the shown month is today's month. Otherwise selectedDay
		// keeps its earlier value, so a number picked in one month is also highlighted after
		// switching months.
		Calendar current = Calendar.getInstance();
		if(monthHelper.getYear()==current.get(Calendar.YEAR) && monthHelper.getMonth()==current.get(Calendar.MONTH)){
			selectedDay=current.get(Calendar.DAY_OF_MONTH);
		}
		
		// The first cell row starts half a cell down, below the cellHeight/2 header that onDraw
		// draws. With 40 px cells and margins of 4 and 1, the first cell is (4, 21)-(44, 61).
		Rect cellRect = new Rect(marginLeft,marginTop + cellHeight/2,marginLeft+cellWidth,cellHeight*3/2 + marginTop);
		for(int row=0;row<cells.length;row++){
			for(int col=0;col<cells[row].length;col++){
				if(dmyInfos[row][col].inMonth){//是当前月的
					// Columns 0 and 6 become red WeekendCells, matching the red header names drawn
					// in onDraw.
					if(col==0 || col==6){
						// Each cell gets its own copy of cellRect. cellRect is moved after every
						// column, so a shared instance would put every cell at the final spot.
						cells[row][col] = new WeekendCell(CalendarView.this,dmyInfos[row][col].day,new Rect(cellRect));
					}else{
						cells[row][col] = new CalendarCell(dmyInfos[row][col].day,new Rect(cellRect));
					}
					cells[row][col].enabled=true;
					if(dmyInfos[row][col].day == selectedDay){
						cells[row][col].selected=true;
					}
				}else{
					// Days spilling in from the previous or next month are drawn grey and
					// disabled, so onTouchEvent never selects them.
					cells[row][col] = new OutOfMonthCell(CalendarView.this,dmyInfos[row][col].day,new Rect(cellRect));
					cells[row][col].enabled=false;
				}
				cellRect.offset(cellWidth, 0);
			}
			// After seven columns the rectangle moves down one row and returns to the left margin.
			cellRect.offset(0, cellHeight);
			cellRect.left=marginLeft;
			cellRect.right=marginLeft+cellWidth;
		}
	}
	
	/**
	 * 得到显示日历的年份
	 */
	public final int getYear(){
		return monthHelper.getYear();
	}
	
	/**
	 * 得到显示日历的月份
	 */
	public final int getMonth(){
		return monthHelper.getMonth();
	}
	
	/**
	 * 设置要显示的年月
	 */
	public final void setYearMonth(int year,int month){
		// The month is zero-based, as in Calendar. A new helper is built, then the cells are
		// rebuilt before the redraw.
		monthHelper = new MonthDisplayHelper(year, month);
		buildCells();
		invalidate();//刷新视图重新显示
	}
	
	public final void setDateMillis(long millis){
		calendar.setTimeInMillis(millis);
		buildCells();
		invalidate();
	}
	
	/**
	 * 得到当前选中的日期
	 */
	public final int getSelectedDay() {
		return selectedDay;
	}
	
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	Paint strokePaint ;
	Paint textPaint ;
	{
		strokePaint = new Paint();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * 不设置时间,直接确定的时候调用
	 */
	public final void disablePicker(){
		pickerEnabled=false;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		textPaint.setTextSize(12);
		textPaint.setColor(Color.BLACK);
		
        strokePaint.setStyle(Style.STROKE); 
        strokePaint.setColor(Color.BLACK );
 		Rect cellRect=new Rect(marginLeft ,marginTop,marginLeft+cellWidth,marginTop+cellHeight/2);
 		// The centering offset uses the width of the first day name for all seven columns. Half
 		// the ascent drops each name to the middle of the header row.
 		int leftTrans = (cellWidth/2)-(int)strokePaint.measureText(String.valueOf(dayNames[0]))/2;
 		int topTrans = (-(int)strokePaint.ascent())/2;
        // Header row: seven stroked boxes, each cellHeight/2 tall.
        for(int i=0; i<7; i++) {
        	strokePaint.setColor(Color.BLACK );
            canvas.drawRect(cellRect, strokePaint); 
            if(i==0 || i==6){
    			textPaint.setColor(Color.RED);
    		}else{
    			textPaint.setColor(Color.BLACK);
    		}
            canvas.drawText(dayNames[i],leftTrans+marginLeft+(i*cellWidth),cellRect.centerY()+topTrans,textPaint);
            cellRect.offset(cellWidth, 0);
        }
		for(CalendarCell[] rows : cells){
			for(CalendarCell cell : rows){
				cell.draw(canvas);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed by the cell sizes and ignores the measure specs. With 40 px cells it
		// is 7*40+9 = 289 wide and 6*40+20+5 = 265 tall.
		int w = (cellWidth) * 7 + 9;
		int h = (cellHeight * 6 +cellHeight/2 + 5);
	    setMeasuredDimension(w, h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every cell is deselected first. A tap outside the grid or on a grey cell therefore
		// leaves nothing highlighted, while selectedDay keeps its old value.
		for(CalendarCell[] rows : cells){
			for(CalendarCell cell : rows){
				cell.selected=false;
				if(cell.hitTest((int)event.getX() , (int)event.getY())){
					requestFocus();
					if(cell.enabled){
						cell.selected = true;
						selectedDay = cell.getDay();
						System.out.println("dmy=="+selectedDay+" "+DateUtils.getMonthString(monthHelper.getMonth(), DateUtils.LENGTH_LONG)+" "+monthHelper.getYear());
						invalidate();
						// Without the picker the handler is told at once. Otherwise the dialog is
						// shown only if it is not already up, so repeated taps do not reopen it.
						if(!pickerEnabled){
							handler.sendEmptyMessage(1);
						}else if(!timePickerDialog.isShowing()){
							timePickerDialog.show();
						}
					}
				}
			}
		}
		// The result is whatever ImageView's own handling returns.
		return super.onTouchEvent(event);
	}

	/**
	 * One day of the grid: its number drawn in the middle of its rectangle, on a highlight when
	 * selected.
	 */
	static class CalendarCell {
		boolean enabled;
		boolean selected;
		private final int day;
		private final Rect rect;
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		CalendarCell(int day, Rect rect) {
			this.day = day;
			this.rect = rect;
			paint.setColor(Color.BLACK);
			// Text is half the cell height, e.g. 20 px in a 40 px cell.
			paint.setTextSize(rect.height() / 2f);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		void draw(Canvas canvas) {
			if (selected) {
				Paint fill = new Paint();
				fill.setColor(0xFF99CCFF);
				canvas.drawRect(rect, fill);
			}
			// Shifting the baseline by half of ascent plus descent centers the digits vertically.
			// With an ascent of -15 and a descent of 4, text is drawn at centerY + 5.5.
			canvas.drawText(String.valueOf(day), rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
		}

		boolean hitTest(int x, int y) {
			return rect.contains(x, y);
		}

		int getDay() {
			return day;
		}
	}

	private static class WeekendCell extends CalendarCell {
		WeekendCell(CalendarView calendarView, int day, Rect rect) {
			super(day, rect);
			paint.setColor(Color.RED);
		}
	}

	private static class OutOfMonthCell extends CalendarCell {
		OutOfMonthCell(CalendarView calendarView, int day, Rect rect) {
			super(day, rect);
			paint.setColor(Color.LTGRAY);
		}
	}

	private static class DayInfo {
		int day;
		boolean inMonth;

		DayInfo(CalendarView calendarView, int day) {
			this(calendarView, day, false);
		}

		DayInfo(CalendarView calendarView, int day, boolean inMonth) {
			this.day = day;
			this.inMonth = inMonth;
		}
	}

	/**
	 * Keeps the picked time, then tells the handler (message 1) when one is set.
	 */
	private static class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
		CalendarView calendarView;

		TimeSetListener(CalendarView calendarView) {
			this.calendarView = calendarView;
		}

		@Override
		public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
			calendarView.hour = hourOfDay;
			calendarView.minute = minute;
			if (calendarView.handler != null) {
				calendarView.handler.sendEmptyMessage(1);
			}
		}
	}
}
