package soldador;

import android.graphics.Color;
import android.view.View;

/**
 * Settings of a dim dialog, chained: the view blurred behind it, blur radius, overlay colour, fade-in
 * time and whether a tap outside closes it.
 */
public class DimFactory {

    View bluringBg;
    int blurRadius = 10;
    int overlayColor = Color.TRANSPARENT;
    int duration;
    boolean clickOutSideExit;

    public DimFactory setBluringBg(View bluringBg) {
        this.bluringBg = bluringBg;
        return this;
    }

    public DimFactory setBLUR_RADIUS(int blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    public DimFactory setOVERLAY_COLOR(int overlayColor) {
        this.overlayColor = overlayColor;
        return this;
    }

    public DimFactory setDURATION(int duration) {
        this.duration = duration;
        return this;
    }

    public DimFactory setClickOutSideExit(boolean clickOutSideExit) {
        this.clickOutSideExit = clickOutSideExit;
        return this;
    }
}
