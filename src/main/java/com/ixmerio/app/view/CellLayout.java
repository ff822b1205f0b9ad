/*
 * Lays out DragItemView children at the cells of a columns × rows grid, and lets a dragged item
 * move to another cell while the rest shift around it. GridHelper maps between cell indexes,
 * Positions and pixel rectangles. setItems builds one view per ItemData and keeps them in
 * itemViews, whose order is what getItemData reports. startDrag records dragView and its starting
 * Position. onInterceptTouchEvent then moves it under the finger, and moveItemTo reorders
 * itemViews and sends the other views to their new indexes.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.db.MenuItem;
import com.ixmerio.xfinder.model.ItemData;
import com.cpsdna.cheqitong.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CellLayout extends ViewGroup {

	int columns;
	int rows;
	GridHelper gridHelper;
	/**
	 * Pixels added to the dragged view's width and height while it is lifted, half on each side.
	 */
	int dragPadding = 20;
	OnItemChangeListener itemChangeListener;
	public View dragView;
	ItemInfo dragItemInfo;
	private int pageIndex;
	OnLayoutListener layoutListener;
	/**
	 * Grid cell the dragged item occupies now. moveItemTo compares against it to skip repeated
	 * moves into the same cell.
	 */
	Position currentPosition;
	private final int touchSlop = ViewConfiguration.getTouchSlop();
	boolean locked=false;
	String screenType = AppUtil.getScreenType();
	/**
	 * Static, so the most recently built CellLayout sets it for every instance.
	 */
	static float scale;
	private boolean longClickEnabled = false;

	private int downX;
	/**
	 * Touch x and grid position are taken from the previous event, not from the first down,
	 * because each MOVE overwrites both.
	 */
	private Position lastPosition;
	/**
	 * Items in grid order, kept apart from the child order that bringChildToFront changes. It is
	 * null until setItems runs.
	 */
	private ArrayList itemViews;


	public CellLayout(Context context,int columns,int rows) {
		super(context);
		this.columns=columns;
		this.rows=rows;
		// columns and rows are assigned before computeScale, since the scale divides columns by
		// rows.
		computeScale();
		gridHelper=new GridHelper(this, MyApplication.screenWidth, new OnGridChangeListener(this,columns,rows));
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public CellLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CellLayout,defStyle,0);
		// Both default to 4.
		columns = typedArray.getInteger(R.styleable.CellLayout_columns, 4);
	    rows = typedArray.getInteger(R.styleable.CellLayout_rows, 4);
		// The screenType field initializer has already run by this point, so computeScale can read
		// it.
		computeScale();
	    typedArray.recycle();
	    gridHelper=new GridHelper(this, MyApplication.screenWidth,new OnGridChangeListener(this,columns,rows));
	}

	private void moveDragView(int x, int y) {
		if(dragView==null){
			return;
		}
		// Places the view's top-left at (x, y) through new margin params. Callers pass the touch
		// point less half the view's size, so the view sits centered under the finger.
		MarginLayoutParams lParams = new MarginLayoutParams(dragView.getWidth(), dragView.getHeight());
		lParams.leftMargin=x;
		lParams.topMargin=y;
		dragView.setLayoutParams(lParams);
	}

	/**
	 * Brings the view to the front as the dragged item and enlarges it by the drag padding.
	 */
	static void startDrag(CellLayout layout, View view) {
		layout.bringChildToFront(view);
		layout.dragView = view;
		if (view instanceof DragItemView) {
			// Looks up the dragged item's grid info by the view's cell index and copies its column
			// and row into a new Position, which becomes the starting cell.
			layout.dragItemInfo = layout.gridHelper.itemAt(((DragItemView) view).getCellIndex());
			ItemInfo itemInfo = layout.dragItemInfo;
			Position position = new Position(itemInfo.layout);
			position.column = itemInfo.column;
			position.row = itemInfo.row;
			layout.currentPosition = position;
		}
		if (layout.dragView != null && layout.dragView instanceof DragItemView) {
			((DragItemView) layout.dragView).startDragAnimation(layout.dragPadding, 150);
			MarginLayoutParams params = ((DragItemView) layout.dragView).getMarginParams();
			// With dragPadding 20, the margins drop by 10 and the size grows by 20, so the view
			// swells by 10 on every side around the same center.
			params.leftMargin -= layout.dragPadding >> 1;
			params.topMargin -= layout.dragPadding >> 1;
			params.width += layout.dragPadding;
			params.height += layout.dragPadding;
			layout.dragView.setLayoutParams(params);
			layout.dragView.requestLayout();
			layout.dragView.invalidate();
			layout.dragView.clearFocus();
			layout.dragView.setPressed(false);
		}
	}
	
	private void moveItemTo(Position position) {
		// Null or unchanged positions are ignored, so a finger moving within one cell reorders
		// nothing.
		if(position == null || position.sameAs(currentPosition)){
			return;
		}
		currentPosition = position;
		int childCount = getChildCount();
		int index = position.toIndex(gridHelper);
		// Example with items A B C D E, dragging A to index 3: removal gives B C D E, insertion
		// gives B C D A E, and B, C, D are sent to indexes 0 to 2. An index at or beyond the child
		// count appends at the end.
		itemViews.remove(dragView);
		if(index >= childCount){
			itemViews.add((DragItemView)dragView);
		}else{
			itemViews.add(index, (DragItemView)dragView);
		}
		// The dragged view is skipped because it follows the finger. The others get false as the
		// second argument, while on release the dragged view gets true.
		for(int  i=0;i<childCount;i++){
			if(i!=itemViews.indexOf(dragView)){
				((DragItemView)itemViews.get(i)).moveToIndex(i,false);
			}
		}
		System.out.println("indexOf(dragItemView):"+itemViews.indexOf(dragView));
	}

	private void computeScale(){
    	// Picks a base factor from the screen type string; any unlisted type uses the FWVGA value.
    	// The factor is then scaled by columns over rows, e.g. WSVGA with 4 columns and 3 rows
    	// gives 1.4 * 4 / 3 ≈ 1.867.
    	if(screenType.equals("HVGA")){
    		scale = 1.1764706f;
    	}else if (screenType.equals("WVGA")) {
    		scale = 1.3097345f;
		}else if (screenType.equals("FWVGA")) {
    		scale = 1.3982301f;
		}else if (screenType.equals("WSVGA")) {
			scale = 1.4f;
		}else{
			scale = 1.3982301f;
		}
    	scale = columns*scale/rows;
    }
	
	/**
	 * get all item with data of the layout
	 */
	public final ArrayList getItemData() {
		// Builds one MenuItem per view in itemViews order, so position is the current grid index
		// after any drags and page is this layout's pageIndex. The list is empty if setItems was
		// never called.
		ArrayList data = new ArrayList();
		if(itemViews!=null){
			int size = itemViews.size();
			for(int i = 0; i < size; i++) {
				ItemData info = new MenuItem(null, null, i, null);
				DragItemView itemView = (DragItemView) itemViews.get(i);
				info.key = itemView.getKey();
				info.value = itemView.value;
				info.data = itemView.data;
				info.title = itemView.getText().toString();
				info.page = pageIndex;
				info.position = i;
				info.icon = itemView.getIcon();
				info.view = itemView;
				data.add(info);
			}
			return data;
		}else{
			return data;
		}
	}

	public final void setLayoutListener(OnLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	public final void setItemChangeListener(OnItemChangeListener changeListener) {
		this.itemChangeListener = changeListener;
	}
	
	public final void setItems(List items){
		// A null list leaves the current children alone. Otherwise every view is replaced.
		if(items!=null){
			removeAllViews();
			itemViews=new ArrayList();
			for(Iterator iterator=items.iterator();iterator.hasNext();){
				ItemData itemData = (ItemData)iterator.next();
				DragItemView itemView = new DragItemView(this,getContext());
				itemView.setIcon(itemData.icon).setText(itemData.title);
				itemView.setData(itemData.data);
				itemView.setValue(itemData.value);
				itemView.setKey(itemData.key);
				System.out.println(itemData.position);
				// The item's position is used both as the view id and to pick its grid rectangle.
				// Two items with the same position would therefore share one id and one rectangle.
				itemView.setId(itemData.position);
				Rect rect = gridHelper.getRect(gridHelper.itemAt(itemData.position));
				MarginLayoutParams params = new MarginLayoutParams(gridHelper.getCellWidth(), gridHelper.getCellHeight());
				params.leftMargin=rect.left;
				params.topMargin=rect.top;
				itemData.view=itemView;
				if(longClickEnabled){
					itemView.setOnLongClickListener(new CellLongClickListener(this));
				}
				itemView.setOnClickListener(new CellClickListener(this));
				itemViews.add(itemView);
				// The margins stored on the view are what onLayout and onMeasure read back.
				itemView.setMarginParams(params);
				addView(itemView);
			}
			
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int moveX = (int) event.getX();
		int moveY = (int) event.getY();
		// Without a drag, position stays a fresh Position for this layout. The lastPosition
		// comparisons below only matter while dragging.
		Position position = new Position(this);
		if(dragView!=null){
			position=gridHelper.positionAt(moveX,moveY);
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("action_____-----------down");
			System.out.println("celllayout_rect:" + getLeft() + " " + getTop()
					+ " " + getRight() + " " + getTop());
			downX = moveX;
			lastPosition = position;
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("action_____-----------up" + moveX + " "
					+ downX);
			// On release, if the finger reached another cell since the last event, the item is
			// placed and reordered first. The dragged view is then sent to its final index, capped
			// at the last child. For example, with five items, a drop on cell 9 lands at index 4.
			if (dragView != null && !locked) {
				if (!lastPosition.sameAs(position)) {
					moveDragView(moveX-dragView.getWidth()/2,moveY-dragView.getHeight()/2);
					moveItemTo(position);
				}

				((DragItemView) dragView).moveToIndex(Math.min(position
						.toIndex(gridHelper), getChildCount() - 1), true);
			}
			break;
		// A cancel ends the drag the same way as a release.
		case MotionEvent.ACTION_CANCEL:
			System.out.println("action_____-----------cancel");
			System.out.println("action_____-----------up" + moveX + " "
					+ downX);
			if (dragView != null && !locked) {
				if (!lastPosition.sameAs(position)) {
					moveDragView(moveX-dragView.getWidth()/2,moveY-dragView.getHeight()/2);
					moveItemTo(position);
				}

				((DragItemView) dragView).moveToIndex(Math.min(position
						.toIndex(gridHelper), getChildCount() - 1), true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Slop is measured from the previous event's x, because downX is updated on every
			// move.
			boolean xMoved = Math.abs(moveX - downX) > touchSlop;
			// A sideways move past the slop with no drag returns true, which takes the gesture
			// away from the children so this layout's own touch handling receives it.
			if (xMoved && dragView == null) {
				return true;
			}
			// Once the finger has moved sideways, the dragged view's pending long press is
			// canceled.
			if (xMoved && dragView != null && dragView.isLongClickable()) {
				dragView.cancelLongPress();
			}
			if (dragView != null && !locked) {
				dragView.clearFocus();
				dragView.setPressed(false);
				moveDragView(moveX-dragView.getWidth()/2, moveY-dragView.getHeight()/2);
				moveItemTo(position);
			}
			downX = moveX;
			lastPosition = position;
			break;
		}
		// Returning false keeps events flowing to the children in every case except the slop case.
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only visible DragItemViews are placed, each at its stored margins with its stored width
		// and height.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child instanceof DragItemView) {
				DragItemView childView = (DragItemView) child;
				if (childView.getVisibility() != GONE) {
					final MarginLayoutParams params = childView
							.getMarginParams();
					final int childLeft = params.leftMargin;
					final int childTop = params.topMargin;
					childView.layout(childLeft, childTop, childLeft
							+ params.width, childTop + params.height);
				}
			} 
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = getChildCount();
		int maxChildRight = 0;
		int maxChildBottom = 0;
		// The size is the furthest child edge plus padding, at least the suggested minimum, then
		// resolved against the parent's specs.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child instanceof DragItemView) {
				DragItemView childView = (DragItemView) child;
				if (childView.getVisibility() != GONE) {
					final MarginLayoutParams params = childView
							.getMarginParams();
					int childRight = params.leftMargin + getPaddingLeft()
							+ childView.getMeasuredWidth();
					int childBottom = params.topMargin + getPaddingTop()
							+ childView.getMeasuredHeight();
					maxChildRight = Math.max(maxChildRight, childRight
							+ getPaddingRight());
					maxChildBottom = Math.max(maxChildBottom, childBottom
							+ getPaddingBottom());
				}
			}
		}
		maxChildBottom = Math
				.max(maxChildBottom, getSuggestedMinimumHeight());
		maxChildRight = Math.max(maxChildRight, getSuggestedMinimumWidth());
		int width = resolveSize(maxChildRight, widthMeasureSpec);
		int height = resolveSize(maxChildBottom, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void setAlwaysDrawnWithCacheEnabled(boolean always) {
		super.setAlwaysDrawnWithCacheEnabled(always);
		if (always) {
			buildDrawingCache();
		}
	}
	
	/**
	 * Tells the layout listener which item was tapped.
	 */
	static class CellClickListener implements OnClickListener {
		final CellLayout layout;

		CellClickListener(CellLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onClick(View view) {
			if (layout.layoutListener != null) {
				// Passes the tapped view's key. The cast holds because setItems makes every child
				// a DragItemView.
				layout.layoutListener.onItemClick(view, ((DragItemView) view).getKey());
			}
		}
	}

	/**
	 * A long press starts dragging the item.
	 */
	static class CellLongClickListener implements OnLongClickListener {
		final CellLayout layout;

		CellLongClickListener(CellLayout layout) {
			this.layout = layout;
		}

		@Override
		public boolean onLongClick(View view) {
			// Returning true consumes the long press, so no click follows it.
			startDrag(layout, view);
			return true;
		}
	}
}
