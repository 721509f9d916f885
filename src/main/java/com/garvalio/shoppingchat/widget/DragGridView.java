/*
 * A GridView where a long press starts dragging a translucent snapshot of that cell. The touch
 * handler records the finger position, dispatchDraw paints the snapshot under it, and on release
 * the adapter, which must be a TypeDragAdapter, is asked to swap the two positions. While
 * dragPosition is INVALID_POSITION no drag is active, and touches get normal GridView handling.
 */
package com.garvalio.shoppingchat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garvalio.shoppingchat.adapter.TypeDragAdapter;

/**
 * 可拖动排序的GridView:长按某项后拖动其快照,松手处为另一项时交换两者位置
 */
public class DragGridView extends GridView {

	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int lastX, lastY, offsetX, offsetY;
	private final Paint paint = new Paint();

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 180 out of 255 leaves the snapshot partly transparent.
		paint.setAlpha(180);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	private void startDrag(View view, int position) {
		dragPosition = position;
		// lastX and lastY come from the touch event seen just before the long press fired, so this
		// offset keeps the grabbed point under the finger.
		offsetX = lastX - view.getLeft();
		offsetY = lastY - view.getTop();
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragBitmap));
		}
		// Keeps parent views from taking over the gesture while a drag is under way.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		lastX = (int) ev.getX();
		lastY = (int) ev.getY();
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The source index is read before stopDrag resets dragPosition.
			int from = dragPosition;
			int to = pointToPosition(lastX, lastY);
			stopDrag();
			if (to != INVALID_POSITION && to != from) {
				((TypeDragAdapter) getAdapter()).exchange(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	private void stopDrag() {
		dragPosition = INVALID_POSITION;
		dragBitmap = null;
		getParent().requestDisallowInterceptTouchEvent(false);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, paint);
		}
	}
}
