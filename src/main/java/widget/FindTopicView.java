/*
 * Lays out a list of topics as a grid of three cells per row, each cell an icon beside a title,
 * with 1 px separators between them. setTopics clears the view and passes the list to setData.
 * setData builds one horizontal row for every three topics, fills the cells from getChild, puts
 * getDeliver separators between cells and adds a getVDeliver line under each row. Sizes and
 * LayoutParams are computed once in init, and each instance is shared by every view it is set on,
 * so none of them may be changed for a single view.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.maichong.bean.Theme;
import bean.Topic;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;

import db.ThemeDao;

import java.util.ArrayList;
import java.util.List;

import utils.ClickUtil;
import utils.DeviceUtil;

public class FindTopicView extends LinearLayout {
    private Context context;
    private List<Topic> topics = new ArrayList<>();
    /**
     * childWidth is a third of the device width, not of this view; childHeight is 50 dp.
     */
    private int childHeight, childWidth;

    /**
     * layoutParams sizes each cell, layoutParamsD each separator between cells, and delvierl the
     * full-width line under a row.
     */
    private LinearLayout.LayoutParams layoutParams,layoutParamsD,delvierl;
    private FrameLayout.LayoutParams layoutParamsFram;
    private LinearLayout.LayoutParams imageLp,textLp;

    public FindTopicView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FindTopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public FindTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        childWidth = DeviceUtil.getDeviceWidth(context) / 3;
        childHeight = DeviceUtil.dp2px(context, 50);
        // The icon is a square three fifths of the cell height, 30 dp in a 50 dp cell.
        imageLp= new LinearLayout.LayoutParams(childHeight * 3 / 5, childHeight * 3 / 5);
        textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        delvierl=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        textLp.gravity = Gravity.CENTER;
        layoutParamsFram = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsFram.gravity = Gravity.CENTER;
        layoutParams = new LinearLayout.LayoutParams(childWidth,
                childHeight);
        layoutParams.gravity = Gravity.CENTER;
        setOrientation(LinearLayout.VERTICAL);
        // The separator between cells is 1 px wide and as tall as the icon.
        layoutParamsD = new LinearLayout.LayoutParams(1, childHeight * 3 / 5);
        layoutParamsD.gravity = Gravity.CENTER;
    }

    public void setTopics(List<Topic> ts) {
        // The rows of an earlier call are removed first; a null or empty list then adds nothing.
        removeAllViews();
        topics = ts;
        setData();
    }

    private void setData() {
        if (topics != null && topics.size() > 0) {
            int t;
            // Row count is the ceiling of size / 3: 7 topics give 3 rows, 6 topics give 2.
            if (topics.size() % 3 == 0) {
                t = topics.size() / 3;
            } else {
                t = topics.size() / 3 + 1;
            }
            for (int i = 0; i < t; i++) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (i == t - 1) {
                    // The last row holds size - 3 * (t - 1) cells, written here as 3 - t * 3 +
                    // size. With 7 topics and t = 3 that is 1 cell; with 6 topics and t = 2 it is
                    // 3, so a full last row also goes through this branch.
                    for (int j = 0; j < 3 - t * 3 + topics.size(); j++) {
                        linearLayout.addView(getChild(topics.get(i * 3 + j).getThumb(), topics.get(i * 3 + j).getTitle(), topics.get(i * 3 + j).getLink()));
                        // No separator follows a row's last cell, so n cells get n - 1 separators.
                        if (j != 3 - t * 3 + topics.size() - 1) {
                            linearLayout.addView(getDeliver());
                        }
                    }
                } else {
                    for (int j = 0; j < 3; j++) {
                        linearLayout.addView(getChild(topics.get(i * 3 + j).getThumb(), topics.get(i * 3 + j).getTitle(), topics.get(i * 3 + j).getLink()));
                        if (j != 2) {
                            linearLayout.addView(getDeliver());
                        }
                    }
                }
                addView(linearLayout);
                // A horizontal line follows every row, the last one included.
                addView(getVDeliver());
            }
        }
    }

    private View getVDeliver(){
        View v = new View(context);
        v.setBackgroundResource(R.mipmap.deliver);
        v.setLayoutParams(delvierl);
        return  v;
    }

    private View getDeliver() {
        View v = new View(context);
        v.setBackgroundResource(R.mipmap.deliver);
        v.setLayoutParams(layoutParamsD);
        return v;
    }

    private FrameLayout getChild(String url, String text, String link) {
        ImageView imageView = new ImageView(context);
        TextView textView = new TextView(context);
        // The title colour follows the stored theme at the moment the cell is built; setTopics
        // must run again for a later theme change to show.
        if(Theme.DARK.equals(ThemeDao.getTheme(context))){
            textView.setTextColor(context.getResources().getColor(R.color.title_dark));
        }else {
            textView.setTextColor(context.getResources().getColor(R.color.font_mook_article));
        }
        textView.setText(text);
        imageView.setLayoutParams(imageLp);
        // Padding of a tenth of the cell height on every side shrinks the drawn icon inside its
        // square.
        imageView.setPadding(childHeight / 10, childHeight / 10, childHeight / 10, childHeight / 10);
        textView.setLayoutParams(textLp);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(imageView);

        linearLayout.addView(textView);
        linearLayout.setLayoutParams(layoutParamsFram);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(linearLayout);
        // ImageLoader may fill the image view after this cell has been returned and added.
        ImageLoader.getInstance().displayImage(url, imageView);
        frameLayout.setLayoutParams(layoutParams);
        // The link is kept as the cell's tag, and the same ClickUtil.linkClick listener is set on
        // every cell.
        frameLayout.setTag(link);
        frameLayout.setOnClickListener(ClickUtil.linkClick);
        return frameLayout;
    }

}
