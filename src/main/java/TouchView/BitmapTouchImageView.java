/*
 * Wraps a TouchImageView in a RelativeLayout that fills it completely, with both views on a black
 * background. Both constructors store the context before calling init, which creates the child
 * view, so the getter and setters work as soon as construction ends. setBitmap hands a string to
 * ImageUtil.setImageM, and setScaleType goes straight to the child.
 */
package TouchView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orange.garlalor.R;

import utils.ImageUtil;

/**
 * 可以触摸的imageView
 */
public class BitmapTouchImageView extends RelativeLayout {

	protected Context mContext;

	/** The main image for this view. */
	protected TouchImageView mImageView;

	public BitmapTouchImageView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();

	}

	public BitmapTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	/**
	 * Runs from both constructors after mContext is assigned, because the child TouchImageView is
	 * built from that context; the MATCH_PARENT params make it cover the whole layout.
	 */
	protected void init() {
		setBackgroundResource(R.color.black);
		mImageView = new TouchImageView(mContext);
		mImageView.setBackgroundResource(R.color.black);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		addView(mImageView);

	}

	public void setBitmap(String bitmap) {
		ImageUtil.setImageM(mImageView, bitmap);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		mImageView.setScaleType(scaleType);
	}

}
