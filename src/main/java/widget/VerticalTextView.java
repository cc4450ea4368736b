/*
 * Splits a string into chunks of VISIBILITY_COUNT characters, keeping at most MAX_LINE of them.
 * Each chunk becomes a VerticalTextView2 child of this LinearLayout, shortened with an ellipsis so
 * that roughly max_text characters show. Styling comes from XML attributes in init or from the
 * setters. The setters only store values, so they take effect on the next setText, which clears
 * the children, rebuilds contentList and re-adds the views. Every child shares one LayoutParams
 * object, and the margins are written into it before each add.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.FontUtil;

/**
 * 竖向文本
 */
public class VerticalTextView extends LinearLayout {

    private LayoutParams layoutParams;

    private Context context;

    /**
     * Rebuilt by setContentList; each entry becomes one column child.
     */
    private List<String> contentList = new ArrayList<>();
    //内容  将内容根据VISIBILITY_COUNT截取
    private String content;

    private int TEXT_MARGIN_LEFT;

    private int TEXT_MARGIN_RIGHT;

    private int TEXT_MARGIN_TOP;

    private int TEXT_MARGIN_BOTTOM;

    /**
     * -1 means unset, in which case the child keeps its default size.
     */
    private int TEXT_SIZE = -1;

    /**
     * Holds a color resource id, not a color value; -1 means none was given.
     */
    private int TEXT_COLOR = -1;

    private ColorStateList color;

    /**
     * Characters per column.
     */
    private int VISIBILITY_COUNT = 6;

    /**
     * Maximum number of columns; the last allowed column takes all the remaining text.
     */
    private int MAX_LINE = 1;
    
    //显示9个字
    public int max_text = 9;

    public VerticalTextView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Unset attributes keep their field defaults because each read is guarded by hasValue.
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextViewAttr);

        if (types.hasValue(R.styleable.VerticalTextViewAttr_TEXT_SIZE)) {
            TEXT_SIZE = types.getDimensionPixelOffset(R.styleable.VerticalTextViewAttr_TEXT_SIZE, -1);
        }
        if (types.hasValue(R.styleable.VerticalTextViewAttr_TEXT_MARGIN_LEFT)) {
            TEXT_MARGIN_LEFT = types.getDimensionPixelOffset(R.styleable.VerticalTextViewAttr_TEXT_MARGIN_LEFT, 0);
        }
        if (types.hasValue(R.styleable.VerticalTextViewAttr_TEXT_MARGIN_RIGHT)) {
            TEXT_MARGIN_RIGHT = types.getDimensionPixelOffset(R.styleable.VerticalTextViewAttr_TEXT_MARGIN_RIGHT, 0);
        }
        if (types.hasValue(R.styleable.VerticalTextViewAttr_TEXT_MARGIN_TOP)) {
            TEXT_MARGIN_TOP = types.getDimensionPixelOffset(R.styleable.VerticalTextViewAttr_TEXT_MARGIN_TOP, 0);
        }
        if (types.hasValue(R.styleable.VerticalTextViewAttr_TEXT_MARGIN_BOTTOM)) {
            TEXT_MARGIN_BOTTOM = types.getDimensionPixelOffset(R.styleable.VerticalTextViewAttr_TEXT_MARGIN_BOTTOM, 0);
        }


        if (types.hasValue(R.styleable.VerticalTextViewAttr_TEXT_COLOR)) {
            TEXT_COLOR = types.getResourceId(R.styleable.VerticalTextViewAttr_TEXT_COLOR, -1);
        }

        // A literal color in XML is not a resource reference, so getResourceId returns the -1
        // default and the value is read here as a ColorStateList instead. If the attribute is
        // absent, color stays null.
        if (TEXT_COLOR == -1) {
            color = types.getColorStateList(R.styleable.VerticalTextViewAttr_TEXT_COLOR);
        }

        if (types.hasValue(R.styleable.VerticalTextViewAttr_MAX_LINE)) {
            MAX_LINE = types.getInteger(R.styleable.VerticalTextViewAttr_MAX_LINE, 1);
        }

        if (types.hasValue(R.styleable.VerticalTextViewAttr_VISIBILITY_COUNT)) {
            VISIBILITY_COUNT = types.getInteger(R.styleable.VerticalTextViewAttr_VISIBILITY_COUNT, 6);
        }

        types.recycle();

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * removeAllViews runs first so that the children rebuilt from the new chunks replace the old
     * ones rather than add to them.
     */
    public void setText(String content) {
        this.content = content;
        removeAllViews();
        setContentList();
        addTextViews();
    }

    private void addTextViews() {
        for (int i = 0; i < contentList.size(); i++) {
            VerticalTextView2 textView = new VerticalTextView2(context);
            // The second column is cut to two characters plus an ellipsis when it is longer than
            // three; for example, "abcdef" shows as "ab…".
            if (i == 1 && contentList.get(i) != null && contentList.get(i).length() > 3) {
                textView.setText(contentList.get(i).substring(0, 2) + "…");  //第2列从左到右显示两个
            } else if (contentList.get(i) != null && contentList.get(i).length() >= max_text) {
            		  textView.setText(contentList.get(i).substring(0,max_text-1)+"…");  //超过9个字，最后一列多一个省略号
            } else if(i != 0 && contentList.get(i) != null && max_text < (contentList.get(i).length()+VISIBILITY_COUNT * i)){
            		int s = Math.max(0, max_text - 1 - VISIBILITY_COUNT * i);
            		textView.setText(contentList.get(i).substring(0,s) + "…");
            } else {
                textView.setText(contentList.get(i));    
            }
            if (TEXT_SIZE != -1) {
                // TEXT_SIZE is a pixel dimension, so the unit is set to pixels rather than scaled
                // units.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            }
            // A resource color takes precedence over the XML ColorStateList.
            if (TEXT_COLOR != -1) {
                textView.setTextColor(getResources().getColor(TEXT_COLOR));
            } else if (color != null) {
                textView.setTextColor(color);
            }
            textView.setTypeface(FontUtil.fzFace);

            // The margins are reapplied on every pass because all children share this params
            // object.
            layoutParams.setMargins(TEXT_MARGIN_LEFT, TEXT_MARGIN_TOP, TEXT_MARGIN_RIGHT, TEXT_MARGIN_BOTTOM);
            textView.setLayoutParams(layoutParams);


            addView(textView);
        }
    }




    /**
     * Returns 2 only when there are exactly two chunks; 0, 1 or 3 or more chunks all return 1.
     */
    public int getContentListSize() {
        if (contentList != null && contentList.size() == 2) {
            return 2;
        }
        return 1;
    }

    private void setContentList() {
        // With null content the list is left as it is, not cleared.
        if (content != null) {
            contentList.clear();
            // Number of columns needed: 14 characters at 6 per column give ceil(2.33) = 3; empty
            // content gives 0 and adds nothing.
            int line = (int) Math.ceil((content.length() * 1.0 / VISIBILITY_COUNT));
            if (line > MAX_LINE) {
                for (int i = 0; i < MAX_LINE; i++) {
                    // The last allowed column takes the rest of the text. For example, 14
                    // characters with MAX_LINE 2 give chunks 0-6 and 6-14, and addTextViews then
                    // shortens the 8-character one. The return ends the loop there.
                    if (i == MAX_LINE - 1) {
                        contentList.add(content.substring(VISIBILITY_COUNT * i, content.length()));
                        return;
                    }
                    if (content.length() > (i + 1) * VISIBILITY_COUNT) {
                        contentList.add(content.substring(VISIBILITY_COUNT * i, (i + 1) * VISIBILITY_COUNT));
                    } else {
                        contentList.add(content.substring(VISIBILITY_COUNT * i, content.length()));
                    }
                }
            } else {
                for (int i = 0; i < line; i++) {
                    if (content.length() > (i + 1) * VISIBILITY_COUNT) {
                        contentList.add(content.substring(VISIBILITY_COUNT * i, (i + 1) * VISIBILITY_COUNT));
                    } else {
                        contentList.add(content.substring(VISIBILITY_COUNT * i, content.length()));
                    }
                }
            }
        }
    }


    /**
     * 设置文字颜色  从color.xml中获取
     */
    public void setTextColor(int color) {
        TEXT_COLOR = color;
    }

    /**
     * 设置边距
     */
    public void setTextMargin(int l, int t, int r, int b) {
        TEXT_MARGIN_LEFT = l;
        TEXT_MARGIN_TOP = t;
        TEXT_MARGIN_RIGHT = r;
        TEXT_MARGIN_BOTTOM = b;
    }

    /**
     * 文字左侧边距
     */
    public void setTextMarginLeft(int left) {
        TEXT_MARGIN_LEFT = left;
    }

    /**
     * 文字头部边距
     */
    public void setTextMarginTop(int top) {
        TEXT_MARGIN_TOP = top;
    }

    /**
     * 文字右侧边距
     */
    public void setTextMarginRight(int right) {
        TEXT_MARGIN_RIGHT = right;
    }

    /**
     * 文字底部边距
     */
    public void setTextMarginBottom(int bottom) {
        TEXT_MARGIN_BOTTOM = bottom;
    }

    /**
     * 设置最大显示行数  没有列的限制 谨慎使用
     */
    public void setMaxLines(int count) {
        MAX_LINE = count;
    }

    /**
     * 设置每列显示字数
     */
    public void setVisibilityCount(int count) {
        VISIBILITY_COUNT = count;
    }

    /**
     * 设置textsize
     */
    public void setTextSize(int size) {
        TEXT_SIZE = size;
    }

    /**
     * 获取中心点
     */
    public int getCenter() {
        // Horizontal midpoint in the parent's coordinates.
        return (getLeft() + getRight()) / 2;
    }


}
