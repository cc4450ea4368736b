/*
 * Image view whose measured size follows an aspect ratio: with style WIDTH the width comes from
 * the spec and the height is width divided by ratio, with HEIGTH the reverse, and with no style
 * both spec sizes are used unchanged.
 */
package com.orange.garlalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RectangularImageView extends ImageView {
	
	public enum Orientation {
		WIDTH(1), HEIGTH(2);

		Orientation(int nativeInt) {
		}
	}
	
	private double ratio = 1.0;
	
	private Orientation style;

	public RectangularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RectangularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectangularImageView(Context context) {
		super(context);
	}
	
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	
	public void setStyle(Orientation style) {
		this.style = style;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: a width of 300 and ratio 1.5 give a height of 200; the int cast drops any
		// fraction.
		if (style == Orientation.WIDTH)
			setMeasuredDimension(width, (int) (width / ratio));
		else if (style == Orientation.HEIGTH)
			setMeasuredDimension((int) (height * ratio), height);
		else
			setMeasuredDimension(width, height);
	}
}
