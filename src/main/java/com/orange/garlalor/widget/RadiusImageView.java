/*
 * Draws its image as a rounded rectangle, optionally outlined by a border. When the bitmap, border
 * width or view size changes, updateShader wraps the current bitmap in a BitmapShader and insets
 * the drawing rectangle by the border width. It then has updateMatrix scale and centre the bitmap
 * so it covers that rectangle, and onDraw only paints the two prepared paints. The image setters
 * first convert whatever they receive into a bitmap. Shader work requested before setup has run is
 * held in pendingSetup and replayed once setup marks the view initialized.
 */
package com.orange.garlalor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.orange.garlalor.R;

public class RadiusImageView extends ImageView {
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int COLOR_BITMAP_SIZE = 2;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    /**
     * Only the styled-attribute constructor falls back to this value; the single-argument
     * constructor leaves radius at 0, so corners stay square until setRadius is called.
     */
    private static float DEFAULT_RADIUS = 10;

    private Context context;
    private final RectF drawRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapHeight;
    private int bitmapWidth;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH; 
    private float radius;
    private boolean initialized;
    private boolean pendingSetup;
    private ColorFilter colorFilter;

    public RadiusImageView(Context context) {
        super(context);
        this.context = context;
        setup();
    }
    

    public RadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attribute indices 0, 1 and 2 of the styleable give border width in pixels, border colour
        // and corner radius, each falling back to the defaults above when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        borderColor = a.getColor(1, DEFAULT_BORDER_COLOR);
        radius = a.getDimension(2, DEFAULT_RADIUS);
        a.recycle();
        setup();
    }

    private void setup() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any mode other than CENTER_CROP throws; passing CENTER_CROP changes nothing, since setup
        // already applied it through super.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // The shader supplies the pixels, so filling drawRect with rounded corners shows the
        // bitmap as positioned by updateMatrix; the border stroke then follows the same outline,
        // centred on its edge.
        canvas.drawRoundRect(drawRect, radius, radius, imagePaint);
        if (borderWidth != 0) {
        	canvas.drawRoundRect(drawRect, radius, radius, borderPaint);
        }        
    }
    
    public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // drawRect and the shader scale are derived from getWidth and getHeight, so a new size
        // requires rebuilding both.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        // Border width moves drawRect's inset and the shader translation, so the whole shader is
        // rebuilt rather than just the paint.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference; the filter goes on imagePaint only, so it tints the image but not
        // the border.
        if (cf == this.colorFilter) {
            return;
        }
        this.colorFilter = cf;
        imagePaint.setColorFilter(this.colorFilter);
        invalidate();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable is painted into a 2 by 2 bitmap, which the shader matrix then
                // stretches over the whole drawing area.
                bitmap = Bitmap.createBitmap(COLOR_BITMAP_SIZE, COLOR_BITMAP_SIZE, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}

	private void updateShader() {
        // Calls made before setup, such as an image set while the superclass constructor is still
        // running, are only flagged here; the rectangles and paints are not touched until the view
        // is initialized.
        if (!initialized) {
            pendingSetup = true;
            return;
        }
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        viewRect.set(0, 0, getWidth(), getHeight());
        // drawRect is the view inset by borderWidth on every side: a 100 by 100 view with a 4 px
        // border gives (4, 4, 96, 96), a 92 by 92 area.
        drawRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        updateMatrix();
        invalidate();
    }
    private void updateMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;
        shaderMatrix.set(null);
        // Cross-multiplied aspect comparison: if the bitmap is relatively wider than drawRect,
        // height sets the scale and a negative dx centres the excess width; otherwise width sets
        // it and dy centres the height. A 200 by 100 bitmap in a 100 by 100 rect gives 20000 >
        // 10000, scale 1, dx -50.
        if (bitmapWidth * drawRect.height() > drawRect.width() * bitmapHeight) {
            scale = drawRect.height() / (float) bitmapHeight;
            dx = (drawRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawRect.width() / (float) bitmapWidth;
            dy = (drawRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds the offset, so dx -50 becomes -49; borderWidth is
        // added because drawRect starts at the inset, not at 0.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }
}
