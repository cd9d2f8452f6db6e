/*
 * Draws a pill-shaped track with a white knob whose colour and side follow one boolean; the open
 * and close methods only set it and redraw, and a click does not change it by itself.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An on/off switch. Its owner flips it from its click listener with openSwitch/closeSwitch.
 */
public class EaseSwitchButton extends FrameLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean open;

	public EaseSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FrameLayout skips onDraw by default; without this the switch would stay blank.
		setWillNotDraw(false);
		setClickable(true);
	}

	public void openSwitch() {
		open = true;
		invalidate();
	}

	public void closeSwitch() {
		open = false;
		invalidate();
	}

	public boolean isSwitchOpen() {
		return open;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50x30 dp, for example 100x60 px at density 2, unless the parent's measure spec
		// limits it.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float r = h / 2f;
		track.set(0, 0, w, h);
		paint.setColor(open ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is r minus 2 to leave a rim; with w=100 and h=60 it sits at x=70 when
		// open and x=30 when closed, radius 28.
		canvas.drawCircle(open ? w - r : r, r, r - 2, paint);
	}
}
