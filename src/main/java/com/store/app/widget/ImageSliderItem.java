/*
 * Supplies a slide view for the slider library: getView inflates a custom item layout and hands it
 * with its ImageView to the base class's bindEventAndShow, which loads the slide; an exception
 * there is swallowed and the view is still returned.
 */
package com.store.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.store.app.R;

public class ImageSliderItem extends BaseSliderView{

	public ImageSliderItem(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.imageslider_item, null);
		ImageView target = (ImageView) inflate.findViewById(R.id.daimajia_slider_image);
		try {
			bindEventAndShow(inflate, target);
		} catch (Exception e) {
		}
		return inflate;
	}

}
