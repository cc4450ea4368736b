/*
 * Shows a poem from a PoemAdapter in a horizontal RecyclerView wrapped in a FrameLayout.
 * setAdapter sizes the list to the adapter's width and to the tallest column from getMaxHeight,
 * animates it toward its far end and blocks user touches. setCanTouch later lifts the block and
 * scrolls back 100 pixels.
 */
package widget;

import adapter.PoemAdapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import utils.DeviceUtil;

public class PoemTextView extends FrameLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Context context;
    private PoemAdapter adapter;

    /**
     * While false, the touch listener installed by setAdapter consumes every event, so the user
     * cannot scroll the list.
     */
    private boolean canTouch = true;

    public PoemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        recyclerView = new RecyclerView(context);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView);
    }

    @Override
    public void onClick(View v) {

    }

    public PoemTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PoemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setAdapter(PoemAdapter poemAdapter) {
        // The field must be assigned before getMaxHeight is called a few lines below, because
        // getMaxHeight reads it and returns 0 when it is null.
        adapter = poemAdapter;
        recyclerView.setAdapter(poemAdapter);

        canTouch = false;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(poemAdapter.getWidth(), getMaxHeight());
        recyclerView.setLayoutParams(params);

        // A 100000-pixel smooth scroll carries the list as far toward its end as its content
        // allows.
        recyclerView.smoothScrollBy(100000, 0);

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the event consumed, so the RecyclerView never receives it
                // while canTouch is false.
                return !canTouch;
            }
        });
    }

    public void setCanTouch() {
        canTouch = true;
        recyclerView.smoothScrollBy(-100, 0);
    }

    public PoemAdapter getAdapter() {
        return adapter;
    }

    /**
     * The result is the larger of two heights. One is the title column: title length times (title
     * size + 3). The other is each content line: its length times the text view height plus
     * DeviceUtil.dp2px(context, 50). For example, a 5-character title at size 20 gives 115, and a
     * 7-character line at height 40 gives 280 plus that extra. Any exception, such as a null
     * content list, yields 0.
     */
    public int getMaxHeight() {
        int maxHeight = 0;
        try {
            if (null != adapter) {
                maxHeight = adapter.getPoemTitle().length() * (adapter.getPoemTitleSize() + 3);
                List<String> contentList = adapter.getContentList();
                for (int i = 0; i < contentList.size(); i++) {
                    int height = contentList.get(i).length() * adapter.getTextViewHeight() + DeviceUtil.dp2px(context, 50);
                    if (height > maxHeight) {
                        maxHeight = height;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            maxHeight = 0;
        }
        return maxHeight;
    }

}
