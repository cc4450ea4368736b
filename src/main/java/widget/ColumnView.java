/*
 * Shows a list of text items as rows of removable chips, with a "+" cell always after the last
 * chip. Items live in contentList. addItem appends an item and calls addTextView, which places the
 * new chip before the "+" cell in the bottom row. When that row is full, addTextView moves the "+"
 * into a new row and grows this view's height by one row. removeItem and initList rebuild every
 * row from contentList through initViews, which keeps each chip's tag equal to its list index.
 * Listeners and style values are read only when a view is built.
 */
package widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.maichong.bean.Column;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.DeviceUtil;

/**
 * 栏目编辑器
 */
public class ColumnView extends LinearLayout {
    //每行多少个TextView
    private int lines_num = 3;
    /**
     * Pixel height of one row and its cells, from 50dp; addTextView sets this view's height in
     * multiples of it.
     */
    private int lineHeigth;
    /**
     * Cap on contentList size: addItem drops content once it is reached, so initList keeps only
     * the first this many titles.
     */
    private int maxTextView = 5;

    /**
     * Chip text size in sp; 0 keeps the TextView default.
     */
    private int textSize;
    /**
     * Drawable resource id for the backgrounds of chips and the "+" cell; 0 leaves them without
     * one.
     */
    private int textBackground = R.drawable.bg_create_magazine_column;
    /**
     * A color resource id, resolved through getColor, not a color value; 0 keeps the default text
     * color.
     */
    private int textColor = R.color.black;
    private Context context;
    /**
     * Item texts in display order; each entry's index is the tag on its chip and on its delete
     * icon.
     */
    private List<String> contentList;
    private View.OnClickListener addClick;
    private View.OnClickListener removeClick;
    private View.OnClickListener updateClick;
    /**
     * l, layoutParams, lineParams and imageL are built once in init, and the same instances are
     * set on every cell, chip, row and icon created later.
     */
    private LayoutParams l;
    private FrameLayout.LayoutParams layoutParams;
    private LayoutParams lineParams;
    private FrameLayout.LayoutParams imageL;
    /**
     * The most recently built "+" cell. It is the only one attached, because initViews clears all
     * rows and addTextView removes the old one before building a new one.
     */
    private View addView;

    public ColumnView(Context context) {
        super(context);
        init(context);
    }

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sizes and shared params must exist before initViews runs, since getAddView uses l and
     * layoutParams.
     */
    private void init(Context context){
        this.context = context;
        contentList = new ArrayList<>();
        setOrientation(VERTICAL);
        lineHeigth = DeviceUtil.dp2px(context,50);
        // Usable width is split evenly by the lines_num value at construction; e.g. 990px left
        // after the margin gives 330px cells.
        int width = DeviceUtil.getDeviceWidth(context)-DeviceUtil.dp2px(context,30);
        this.l = new LayoutParams(width/lines_num, lineHeigth);
        // Chip box: full cell width and 80% of the row height, centred; a 150px row gives 120px.
        this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,lineHeigth*8/10);
        layoutParams.gravity = Gravity.CENTER;
        this.lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.imageL = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageL.gravity = Gravity.RIGHT;
        initViews();
    }

    //根据文本生成TextView
    private FrameLayout getTextView(Context context, String content,int tag){
        // Builds a fixed-size cell holding a centred single-line TextView, with an ellipsis at the
        // end when the text is too long, and a delete icon at the top right.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(l);
        frameLayout.setPadding(10,10,10,10);
        TextView textView = new TextView(context);
        textView.setText(content);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(30,0,30,0);
        if(textBackground!=0)textView.setBackgroundResource(textBackground);
        if(textColor!=0) textView.setTextColor(getResources().getColor(textColor));
        if(textSize!=0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(layoutParams);
        // Tapping the name hands the view (its tag the item's index) to the update listener.
        textView.setTag(tag);
        if(updateClick!=null)textView.setOnClickListener(updateClick);
        frameLayout.addView(textView);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.editer_delete);
        // The tag is the item's index in contentList, so a remove listener can pass it to
        // removeItem. removeItem rebuilds every view, which keeps tags equal to indices.
        imageView.setTag(tag);
        imageView.setLayoutParams(imageL);
        if(removeClick!=null)imageView.setOnClickListener(removeClick);
        frameLayout.addView(imageView);
        return frameLayout;
    }

    //生成添加视图
    private FrameLayout getAddView(Context context){
        // Builds the "+" cell with the same size and background as a chip, and stores it in the
        // addView field as a side effect.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(l);
        frameLayout.setPadding(10,10,10,10);

        FrameLayout f = new FrameLayout(context);
        f.setPadding(30,30,30,30);
        if(textBackground!=0)f.setBackgroundResource(textBackground);
        f.setLayoutParams(layoutParams);

        TextView imageView = new TextView(context);
        imageView.setGravity(Gravity.CENTER);
        imageView.setTextColor(getResources().getColor(R.color.white));
        imageView.setText("+");
        f.addView(imageView);

        frameLayout.addView(f);
        addView = frameLayout;
        return frameLayout;
    }

    public int getLines_num() {
        return lines_num;
    }

    /**
     * Changes how many cells a row holds, counting the "+" cell, but not the cell width already
     * computed in init.
     */
    public void setLines_num(int lines_num) {
        this.lines_num = lines_num;
    }

    public int getTextBackground() {
        return textBackground;
    }

    /**
     * The style setters only affect cells built afterwards, so set them before addItem or
     * initList.
     */
    public void setTextBackground(int textBackground) {
        this.textBackground = textBackground;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getMaxTextView() {
        return maxTextView;
    }

    /**
     * Lowering the limit keeps items already in contentList; it only blocks later additions and
     * limits how many chips setTextViews rebuilds.
     */
    public void setMaxTextView(int maxTextView) {
        this.maxTextView = maxTextView;
    }

    //初始化
    private void initViews(){
        // Leaves exactly one row, holding only a new "+" cell, which gets the stored add listener
        // because it is a new view.
        removeAllViews();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(lineParams);
        FrameLayout addView = getAddView(context);
        linearLayout.addView(addView);
        if(addClick!=null)addView.setOnClickListener(addClick);
        addView(linearLayout);
    }

    //添加Text
    public void addItem(String content){
        // The entry must be in the list before addTextView runs, because addTextView reads the
        // text by index.
        if(contentList.size()< maxTextView){
            contentList.add(content);
            addTextView(contentList.size()-1);
        }
    }


    public List<String> getContentList() {
        return contentList;
    }


    /**
     * Puts a comma after every item, the last included: ["a","b"] gives "a,b,", and an empty list
     * gives "".
     */
    public String getContentListString(){
        String result = "";
        for(int i =0;contentList!=null&&i<contentList.size();i++){
            result+= contentList.get(i)+",";
        }
        return result;
    }

    /**
     * Rebuilds every chip instead of removing one, so later chips get tags that match their
     * shifted indices. E.g. removing 1 from [a,b,c] leaves a tagged 0 and c tagged 1.
     */
    public void removeItem(int position){
        initViews();
        if(contentList!=null&&contentList.size()>position){
            contentList.remove(position);
            setTextViews();
        }
    }

    /**
     * Replaces the content with each Column's title, in order, through addItem. A null or empty
     * list leaves only the "+" cell.
     */
    public void initList(List<Column> columnList){
        initViews();
        contentList.clear();
        if(columnList!=null&&columnList.size()>0){
            for(Column column:columnList){
                addItem(column.getTitle());
            }
        }
    }

    /**
     * Re-adds chips in index order, so rows fill and wrap the same way as repeated addItem calls.
     */
    private void setTextViews(){
        for(int i = 0;i< contentList.size();i++){
            if(i<maxTextView) addTextView(i);
        }
    }

    /**
     * Always works on the last row, whose final child is the "+" cell. With lines_num 3, [+]
     * becomes [t0,+] and then [t0,t1,+]. The third chip takes the "+" cell's place, giving
     * [t0,t1,t2], and a new row [+] is added.
     */
    private void addTextView(int position){
        int count = getChildCount();
        LinearLayout linearLayout = (LinearLayout) getChildAt(count-1);
        if(linearLayout.getChildCount()< lines_num){
            FrameLayout frameLayout = getTextView(context, contentList.get(position),position);
            // Inserting at childCount-1 keeps the "+" cell last.
            linearLayout.addView(frameLayout,linearLayout.getChildCount()-1);
        }else {
            linearLayout.removeViewAt(linearLayout.getChildCount()-1);
            FrameLayout frameLayout = getTextView(context,contentList.get(position),position);
            linearLayout.addView(frameLayout);
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(HORIZONTAL);
            ll.setLayoutParams(lineParams);
            FrameLayout addView = getAddView(context);
            ll.addView(addView);
            if(addClick!=null)addView.setOnClickListener(addClick);
            addView(ll);
            // count is the number of rows before the new one, so adding a second row sets the
            // height to 2 × lineHeigth.
            int h = lineHeigth*(count+1);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = h;
            setLayoutParams(layoutParams);
            invalidate();
        }
    }

    /**
     * Keeps the listener for "+" cells built later and attaches it to the current one, which init
     * has already built.
     */
    public void setAddClick(View.OnClickListener click){
        this. addClick = click;
        addView.setOnClickListener(addClick);
    }

    /**
     * Only delete icons built after this call get the listener.
     */
    public void setRemoveClick(View.OnClickListener click){
        this.removeClick = click;
    }

    /**
     * Reaches only names built after this call.
     */
    public void setUpdateClick(View.OnClickListener click){
        this.updateClick = click;
    }
}
