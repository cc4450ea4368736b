package com.orange.maichong.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The reader's progress bar: the user drags it to a place in the article, which the listener
 * gets when the finger lets go.
 */
public class ReadProgressView extends AppCompatSeekBar {

    public interface Listener {
        void onProgressChosen(SeekBar seekBar);
    }

    public ReadProgressView(Context context) {
        super(context);
    }

    public ReadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final Listener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onProgressChosen(seekBar);
            }
        });
    }
}
