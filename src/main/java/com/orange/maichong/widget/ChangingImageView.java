/*
 * Shows a bitmap, then starts a runnable that reposts itself every 20 ms, incrementing frame and
 * invalidating each time. Once frame passes 150, it sends one message to the handler, which calls
 * onAnimationEnd on the handler's thread.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChangingImageView extends ImageView {

    private OnAnimationListener listener;
    int frame = 1;

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            // frame starts at 1 and rises once per tick, so about 150 ticks of 20 ms pass, roughly
            // three seconds, before the end fires. animationNotified keeps that to a single
            // message.
            if (!animationNotified && frame > 150) {
                handler.sendEmptyMessage(2);
                animationNotified = true;
            }
            frame++;
            invalidate();
            postDelayed(this, 20);
        }
    };

    private boolean animationNotified = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 2) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }
    };

    public ChangingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChangingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangingImageView(Context context) {
        super(context);
    }


    public void showBitmap(Bitmap bitmap, int animationStyleIndex) {
        setImageBitmap(bitmap);
        postDelayed(animator, 20);
    }

    public void setScaleInterface(OnAnimationListener listener) {
        this.listener = listener;
    }

    public interface OnAnimationListener {
        void onAnimationEnd();
    }

}
