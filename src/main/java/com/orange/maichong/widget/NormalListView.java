/*
 * ListView whose dividers are set to zero height, with the overscroll effect turned off on one
 * device maker.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class NormalListView extends ListView {
    public NormalListView(Context context) {
        super(context);
        configureList();
    }

    public NormalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureList();
    }

    public NormalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureList();
    }

    private void configureList() {
        // The maker string is compared case-insensitively with Build.MANUFACTURER. Only devices
        // that report it lose the overscroll effect; all others keep the default.
        if (Build.MANUFACTURER.equalsIgnoreCase("smartisan")) {
            this.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }

        this.setDividerHeight(0);

    }

}
