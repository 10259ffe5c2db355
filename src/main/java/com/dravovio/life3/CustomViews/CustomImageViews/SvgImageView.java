package com.dravovio.life3.CustomViews.CustomImageViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for the user's own node (foto and fundo in item_no_user*). It adds no behaviour;
 * it only has to be inflatable from the layouts.
 */
public class SvgImageView extends ImageView {

	public SvgImageView(Context context) {
		super(context);
	}

	public SvgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SvgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
