/*
 * Draws separator strips between RecyclerView children and reserves room for them. getItemOffsets
 * adds dividerHeight pixels below every child, while onDraw picks a drawing routine from the
 * orientation fixed at construction: drawHorizontal paints a strip across the padded width under
 * each child, drawVertical paints a strip over the padded height to the right of each child. The
 * strip comes from a Drawable (the theme's listDivider or a given resource), from a solid-colour
 * Paint, or from both, and each source that is non-null is painted into the same rectangle.
 */
package com.store.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

	/*
	 * 使用Android默认的主题风格中的android.R.attr.listDivider属性作为分隔条
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	/**
	 * Null when the theme defines no listDivider; both draw methods skip it then.
	 */
	private Drawable divider;

	/**
	 * Thickness in pixels for both the reserved offset and the painted strip.
	 */
	private int dividerHeight = 2;// 分隔条高度

	private int orientation;

	private Paint paint;

	public DividerItemDecoration(Context context, int orientation) {// 默认分隔条
		// Only the two LinearLayoutManager constants are accepted, so onDraw's if/else always
		// meets one of them.
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("请输入正确的参数！");
		}
		this.orientation = orientation;

		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		// TypedArray instances are pooled, so this one is recycled as soon as the drawable has
		// been read.
		a.recycle();
	}

	/**
	 * 设置自定义的Drawable
	 * 
	 * @param context
	 * @param orientation
	 *            列表的方向
	 * @param drawableId
	 *            分隔条资源
	 */
	public DividerItemDecoration(Context context, int orientation, int drawableId) {
		this(context, orientation);
		divider = ContextCompat.getDrawable(context, drawableId);
		// The strip thickness follows the resource's own height instead of the 2px default.
		dividerHeight = divider.getIntrinsicHeight();
	}

	/**
	 * 通过颜色来设置分隔条
	 * 
	 * @param context
	 * @param orientation
	 *            列表的方向
	 * @param dividerHeight
	 *            分隔条高度
	 * @param dividerColor
	 *            分隔条颜色
	 */
	public DividerItemDecoration(Context context, int orientation,
			int dividerHeight, int dividerColor) {
		this(context, orientation);
		this.dividerHeight = dividerHeight;
		// The theme drawable from the chained constructor stays set, so when present it is drawn
		// first and this fill is painted over it.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {// 每一个view都会调用该方法
		super.getItemOffsets(outRect, view, parent, state);

		// Only the bottom edge is offset, whatever the orientation; with dividerHeight 2 every
		// item gets 2px of space beneath it.
		outRect.set(0, 0, 0, dividerHeight); // 表示偏移位置
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		// 绘制分隔条
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	private void drawHorizontal(Canvas c, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int right = parent.getMeasuredWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();

			// Example: child bottom 300, bottom margin 8 and height 2 give a strip from y=308 to
			// y=310.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerHeight;
			if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}

			if (paint != null) {
				c.drawRect(left, top, right, bottom, paint);
			}
		}
	}

	private void drawVertical(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Example: child right 200, right margin 4 and height 2 give a strip from x=204 to
			// x=206.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + dividerHeight;
			if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			if (paint != null) {
				c.drawRect(left, top, right, bottom, paint);
			}
		}
	}
}
