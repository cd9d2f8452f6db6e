/*
 * A TextView that checks getCompoundDrawables() for a drawable at index 1, the top slot in
 * Android's left, top, right, bottom order. When one is present, it resets the view's top padding
 * and shifts the canvas before the normal TextView drawing runs.
 */
package com.store.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可设置图片居中的TextView
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[1];
            if (drawableLeft != null) {
	            float textWidth = getPaint().getTextSize();
	            float drawablePadding = getCompoundDrawablePadding();
	            float drawableHeight = drawableLeft.getIntrinsicHeight();
	            // The block height is text size plus drawable height plus drawable padding. With
	            // values of 40, 48 and 8 on a 200-pixel view, bodyHeight is 96, the top padding
	            // becomes 104 − 20 = 84, and the canvas moves up 52.
	            float bodyHeight = textWidth + drawableHeight + drawablePadding;
	            setPadding(0, (int) (getHeight() - bodyHeight) - (int) (getPaint().getTextSize() / 2), 0, 0);
	            canvas.translate(0, ((bodyHeight) - getHeight()) / 2);
            }
        }
        super.onDraw(canvas);
    }
}
