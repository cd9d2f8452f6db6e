/*
 * Horizontal row of ImageView dots that marks the current page, with one dot drawn in the selected
 * drawable and the rest in the normal one. Only the two-argument constructor reads the attributes
 * and keeps the context used to create dots. setCount only stores the count and resets the
 * position, so createIndicators must follow it before positions are set.
 */
package com.store.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.store.app.res.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewPagerIndicator extends LinearLayout {

    private Drawable normalDrawable;

    private Drawable selectedDrawable;

    private int count = 0;

    private int itemMargin;

    private int itemWidth;

    private int itemHeight;

    private int currentPosition = 0;

    private List<ImageView> indicators = new ArrayList<ImageView>();

    private Context context;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by index: 0 count, 1 width, 2 height, 3 margin, 4 normal drawable, 5
        // selected drawable.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomIndicator);
        itemMargin = (int) ta.getDimension(3, 0);
        itemWidth = (int) ta.getDimension(1, 0);
        itemHeight = (int) ta.getDimension(2, 0);
        count = ta.getInteger(0, 0);
        normalDrawable = ta.getDrawable(4);
        selectedDrawable = ta.getDrawable(5);
        ta.recycle();
        if(count!=0){
            createIndicators();
        }
    }

    /**
     * Clamps into 0..count-1, so moveNext on the last dot stays there: with count 3, position 5
     * becomes 2 and -1 becomes 0. Needs count above 0 and dots already built for that count.
     */
    public void setCurrentPosition(int position){
        currentPosition = position;
        if(currentPosition<0){
            currentPosition = 0;
        }
        if(currentPosition>count-1){
            currentPosition = count-1;
        }
        for (int i = 0; i < count; i++) {
            indicators.get(i).setBackgroundDrawable(normalDrawable);
        }
        indicators.get(currentPosition).setBackgroundDrawable(selectedDrawable);
    }

    public void moveNext(){
        setCurrentPosition(currentPosition + 1);
    }

    public void movePrevious(){
        setCurrentPosition(currentPosition - 1);
    }

    public void setCount(int count){
        this.count =count;
        this.currentPosition = 0 ;
    }

    /**
     * Rebuilds all dots. A width or height of 0 means wrap content, every dot but the last gets
     * the right margin, and the first dot is selected.
     */
    public void createIndicators() {
        if(indicators!=null){
                indicators.clear();
        }
        removeAllViews();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                ImageView item = new ImageView(context);
                indicators.add(item);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(itemWidth==0?LinearLayout.LayoutParams.WRAP_CONTENT:itemWidth, itemHeight==0?LinearLayout.LayoutParams.WRAP_CONTENT:itemHeight);
                if (i != count - 1) {
                    params.rightMargin = itemMargin;
                }
                item.setLayoutParams(params);
                item.setBackgroundDrawable(normalDrawable);
                addView(item);
            }
            setCurrentPosition(0);
        }
    }
}
