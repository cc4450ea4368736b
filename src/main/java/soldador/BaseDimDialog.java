package soldador;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;

/**
 * A full-screen dialog over a blurred picture of a view of the screen below (DimFactory), shown
 * and closed through SkipUtils.
 */
public abstract class BaseDimDialog extends Dialog {

    DimFactory factory = new DimFactory();

    public BaseDimDialog(Activity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public abstract int getLayoutID();

    /**
     * Runs before the dialog closes.
     */
    protected abstract void startAnimExit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        setCanceledOnTouchOutside(factory.clickOutSideExit);
        updateBgBluringView();
        View content = getWindow().getDecorView();
        content.setAlpha(0);
        content.animate().alpha(1).setDuration(factory.duration);
    }

    /**
     * Blurs what the view shows now (drawn small, then stretched with filtering) under the overlay
     * colour, as the dialog's background.
     */
    public void updateBgBluringView() {
        View view = factory.bluringBg;
        Drawable overlay = new ColorDrawable(factory.overlayColor);
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            getWindow().setBackgroundDrawable(overlay);
            return;
        }
        int scale = Math.max(1, factory.blurRadius);
        Bitmap small = Bitmap.createBitmap(Math.max(1, view.getWidth() / scale),
                Math.max(1, view.getHeight() / scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(1f / scale, 1f / scale);
        view.draw(canvas);
        BitmapDrawable blurred = new BitmapDrawable(getContext().getResources(), small);
        blurred.setFilterBitmap(true);
        getWindow().setBackgroundDrawable(new LayerDrawable(new Drawable[]{blurred, overlay}));
    }

    @Override
    public void dismiss() {
        startAnimExit();
        super.dismiss();
    }
}
