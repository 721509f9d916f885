/*
 * An ImageView that clips its own drawing to a circle or a rounded rectangle before the normal
 * image drawing runs. The shape is rebuilt from the current view size on every draw.
 */
package com.garvalio.shoppingchat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garvalio.shoppingchat.R;

/**
 * 圆形(type circle)或圆角(type round,半径borderRadius)显示图片的ImageView
 */
public class CircularImage extends ImageView {

	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;

	private int type = TYPE_CIRCLE;
	private float borderRadius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public CircularImage(Context context) {
		this(context, null);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
		// Without a borderRadius attribute, the radius defaults to 10 dp converted to pixels. The
		// type attribute uses 0 for circle and 1 for rounded.
		borderRadius = a.getDimension(R.styleable.CircularImage_borderRadius,
				10 * getResources().getDisplayMetrics().density);
		type = a.getInt(R.styleable.CircularImage_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		if (type == TYPE_ROUND) {
			path.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		} else {
			// The circle's radius is half the shorter side, so a 100 by 60 view gets a circle of
			// radius 30 in its centre.
			path.addCircle(rect.centerX(), rect.centerY(),
					Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
		}
		// Saving and restoring around the clip keeps it from applying to anything drawn on this
		// canvas afterwards.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
