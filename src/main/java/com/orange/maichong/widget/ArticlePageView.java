/*
 * Lays out one page of an article as a vertical stack of child views and turns touches on it into
 * link or image clicks or a 翟路 text selection. setArticle stores the reader, and rebuildContent
 * creates one child in binding.contentLayout per ArticleContent, sized from the page's
 * ArticleReaderInfo and colored by darkTheme. Outside selection mode, onTouchEvent forwards every
 * event to every child and tracks the drag length since the last down. While currentBean and a
 * listener are set, it instead extends or cancels the selection shown by the ZhailuView overlay.
 * super.onTouchEvent detects the long press that onLongPress turns into a selection from
 * lastEvent, and an up with little drag goes through findTouchedView and handleClick.
 */
package com.orange.maichong.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleContent;
import com.orange.maichong.bean.ArticleReader;
import com.orange.maichong.bean.FontSize;
import com.orange.maichong.bean.ZailuBean;
import com.orange.maichong.databinding.ArticlePageBinding;
import com.orange.maichong.util.ArticleWebClient;
import com.orange.maichong.util.DensityUtil;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;

import widget.SimpleImageView;

/**
 * 文章分页布局
 */

public class ArticlePageView extends FrameLayout {

    /**
     * Overlay that shows the current selection; it is added on top of this frame on long press and
     * removed when a down lands outside it.
     */
    private ZhailuView zhailuView;
    /**
     * Article shown on this page; null shows emptyView and leaves the content layout empty.
     */
    private ArticleReader reader;
    /**
     * Set to true when a down cancels a selection; isSelected and setSelected read and write only
     * this field.
     */
    private boolean selected = false;
    private String sd;
    private int articleCount;
    /**
     * Checked by handleClick; set by setTouch and overwritten by findTouchedView on every up
     * outside selection mode.
     */
    private boolean touchEnabled;
    /**
     * True from a down until the next up, so moves count toward touchDistance only during a
     * gesture whose down this view saw.
     */
    private boolean touching;
    /**
     * Last finger position in this view's coordinates; it stays (0,0) until the first down, which
     * distanceFrom treats as unset.
     */
    private Point lastPoint;
    /**
     * Holds the sum of the step lengths of all moves since the last down, not a straight line; 50
     * or more blocks both the click in handleClick and the text long press.
     */
    private int touchDistance; //两次down事件之间的距离
    private ArticleWebClient touchHelper;

    private int position;


    //-2 记为 1，2 记为 -1
    public void setPosition(int position) {
        // Any value other than -2 and 2 is kept as is, so 0 stays 0 and -1 stays -1.
        if (position == -2) {
            position = 1;
        } else if (position == 2) {
            position = -1;
        }
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setArticle(ArticleReader article, FontSize fontSize) {
        // Rebuilds only when a different reader object is passed or none was set, so calling again
        // with the same instance leaves children, title and page index alone, while passing null
        // twice clears each time.
        if (reader != article || reader == null) {
            if (article == null) {
                binding.emptyView.setVisibility(View.VISIBLE);
            } else {
                binding.emptyView.setVisibility(View.GONE);
            }
            reader = article;
            // rebuildContent reads the reader field, so the field must be assigned before this
            // call.
            rebuildContent();
            if (article != null) {
                binding.setTitle(article.getTitle());
                // The page index reads as -position/total-, e.g. position 3 of 12 gives "-3/12-".
                binding.setPageIndex("-" + article.getPosition() + "/" +article.getTotal() + "-");
            } else {
                binding.setTitle("");
                binding.setPageIndex("");
            }
        }
    }

    /**
     * Last event seen by onTouchEvent; the long-click callback gets no event, so onLongPress reads
     * the finger position from here.
     */
    private MotionEvent lastEvent;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This local shadows the field and is the return value: true in selection mode, so the
        // whole gesture stays with this view, otherwise whatever super.onTouchEvent returns.
        boolean selected = true;
        lastEvent = event;
        // In selection mode children get no events and touchDistance is not updated; only downs
        // and moves are handled.
        if (listener != null && currentBean != null) {   //“翟路”选中时
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down inside the overlay keeps the selection; only one outside it clears
                // currentBean, tells the listener with null and removes the overlay.
                if (!zhailuView.hitTest(event)) {
                    //取消选中
                    currentBean = null;
                    listener.onTextSelected(null);
                    this.removeView(zhailuView); //取消翟路选中时的的显示
                    this.selected = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The overlay supplies the end point that is not under the finger; null means this
                // move does not change the selection.
                Point point = zhailuView.getUnTouchPoint(); //获取未选中点的位置
                Log.d("untouch", (point == null? true: false) + "");
                if (point != null) {
                    Point currentPoint = new Point();
                    currentPoint.x = (int) event.getX();
                    currentPoint.y = (int) event.getY();
                    // The new selection runs from that point to the finger within the view found
                    // at long press; a null result keeps the previous selection and listener text.
                    if (touchedView != null && touchedView instanceof ArticleContentView) {
                        ZailuBean bean = ((ArticleContentView) touchedView).getSelection(point, currentPoint);
                        if (bean != null) {
                            zhailuView.setData(bean);
                            listener.onTextSelected(bean.getText());
                            currentBean = bean;
                        }
                    } else if (touchedView != null && touchedView instanceof ArticleContentQuateView) {
                        ZailuBean bean = ((ArticleContentQuateView) touchedView).getSelectionBetween(point, currentPoint);
                        if (bean != null) {
                            zhailuView.setData(bean);
                            listener.onTextSelected(bean.getText());
                            currentBean = bean;
                        }
                    }



                }
            }
        } else {
            // Each child gets the event unchanged, in this page's coordinates and not translated
            // to the child; the child's own code decides what to do with it.
            for (int i = 0; i < binding.contentLayout.getChildCount(); i++) {
                //将事件分发给所有子View
                binding.contentLayout.getChildAt(i).onTouchEvent(event);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The drag total is reset and measured from this down.
                    this.touchDistance = 0;
                    lastPoint.set((int) event.getX(), (int) event.getY());
                    touching = true;
                    break;
                // The lookup for the up also resets touchEnabled, and handleClick then drops the
                // click if the drag reached 50.
                case MotionEvent.ACTION_UP:
                    touching = false;
                    View view = findTouchedView(event);
                    handleClick(view);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touching) {
                        // Each move adds its straight step from lastPoint, so a path out and back
                        // still counts fully, e.g. 30 right then 30 left gives 60.
                        this.touchDistance += distanceFrom(event);
                        lastPoint.x = (int) event.getX();
                        lastPoint.y = (int) event.getY();
                    }
                    break;
            }

            // super.onTouchEvent runs the framework's long-press timing for the listener set in
            // the constructor, so it must see every event of the gesture.
            selected = super.onTouchEvent(event);
        }
        return selected;
    }

    /**
     * @param event
     * @return 当前触碰点与上次的距离，如果上次触碰点未放入，返回0
     */
    private int distanceFrom(MotionEvent event) {
        // Both coordinates must be non-zero, so a last point with x or y of 0 also yields 0.
        // Example: last (10,20), event (13,24) gives sqrt(9+16) = 5, and the cast truncates any
        // fraction.
        int distance = 0;
        if (lastPoint.x != 0 && lastPoint.y != 0) {
            distance = (int) Math.sqrt((lastPoint.x - event.getX()) * (lastPoint.x - event.getX()) + (lastPoint.y - event.getY()) * (lastPoint.y - event.getY()));
        }
        return distance;
    }


    public void setArticleCount(int count) {
        this.articleCount = count;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    private ArticlePageBinding binding;

    /**
     * The context must be an Activity, since its layout inflater is reached by a cast. The page
     * layout is inflated without a parent, bound and added as this frame's child; zhailuView is
     * created here but only added on long press.
     */
    public ArticlePageView(Context context) {
        super(context);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.view_article_page, null, false);
        binding = (ArticlePageBinding) DataBindingUtil.bind(v);
        addView(v);
        lastPoint = new Point();
        zhailuView = new ZhailuView(getContext());

        // Registering a long-click listener makes the view long-clickable, which lets
        // super.onTouchEvent fire onLongPress.
        this.setOnLongClickListener(view -> onLongPress(view));
    }

    /**
     * Starts a selection at the finger position saved in lastEvent, and only when none is active.
     */
    private boolean onLongPress(View view) {
        //查找当前手指位置的坐标
        touchedView = findContentView(lastEvent);
        //判断是否处于翟路选中模式
        if (zhailuView != null && touchedView instanceof ArticleContentView && currentBean == null && touchDistance < 50){
            currentBean = ((ArticleContentView) touchedView).getWordAt(lastEvent); //获取翟路数据
            // The overlay appears only with a listener and a non-empty word.
            if (listener != null && !TextUtils.isEmpty(currentBean.getText())) {
                //翟路相关资源按照设置的字体大小进行放大。
                zhailuView.scaleBitmaps(reader.getArticlePage().getArticleReaderInfo().getLineHeight(), (reader.getArticlePage().getArticleReaderInfo().getLineHeight() - reader.getArticlePage().getArticleReaderInfo().getFontSize()) / 2);
                zhailuView.setData(currentBean);
                listener.onTextSelected(currentBean.getText());
                //当前无翟路选中时，直接添加
                this.removeView(zhailuView);
                this.addView(zhailuView);
            }
        } else if (touchedView != null && touchedView instanceof ArticleContentQuateView && currentBean == null) {
            currentBean = ((ArticleContentQuateView) touchedView).getSelectedText(lastEvent); //获取翟路数据
            if (listener != null && !TextUtils.isEmpty(currentBean.getText())) {
                //翟路相关资源按照设置的字体大小进行放大。
                zhailuView.scaleBitmaps(reader.getArticlePage().getArticleReaderInfo().getLineHeight(), (reader.getArticlePage().getArticleReaderInfo().getLineHeight() - reader.getArticlePage().getArticleReaderInfo().getFontSize()) / 2);
                zhailuView.setData(currentBean);
                listener.onTextSelected(currentBean.getText());
                //当前无翟路选中时，直接添加
                this.removeView(zhailuView);
                this.addView(zhailuView);
            }
        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    /**
     * Replaces View's selected state with a plain field and does not call super, so drawable state
     * and children are not updated.
     */
    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void setSelected(boolean select) {
        this.selected = select;
    }

    /**
     * Non-null means a selection is active; together with a listener it switches onTouchEvent into
     * selection mode.
     */
    private ZailuBean currentBean; //当前翟路

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouch(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Content or quote view found under the finger at long press; later selection moves measure
     * against it.
     */
    private View touchedView;

    private boolean darkTheme = false;

    /**
     * The flag is stored first so children created later by rebuildContent pick it up; applyTheme
     * recolors those already present.
     */
    public void setTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        binding.setNightMode(darkTheme);
        applyTheme();
    }

    private void applyTheme() {
        for (int i = 0; i < binding.contentLayout.getChildCount(); i++) {
            View view = binding.contentLayout.getChildAt(i);
            // Every tag set in this class is a String or unset, so the cast holds; image tags are
            // sources and match none of the names.
            String tag = (String) view.getTag();
            if ("title".equals(tag)) {
                //标题
                if (darkTheme) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.article_title_dark));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.article_title_normal));
                }
            } else if ("author".equals(tag)) {
                //作者
                if (darkTheme) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.article_name_night));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.article_name_light));
                }
            } else if ("time".equals(tag)) {
                //时间
                if (darkTheme) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.article_name_night));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.article_name_light));
                }
            } else if (view instanceof ArticleContentQuateView) {
                ((ArticleContentQuateView)view).setTheme(darkTheme);
            } else if (view instanceof ArticleContentView) {
                ((ArticleContentView)view).setTheme(darkTheme);
            }
        }
    }

    private void rebuildContent() {
        // With no reader or page the layout is just emptied.
        if (reader == null || reader.getArticlePage() == null) {
            binding.contentLayout.removeAllViews();
            return;
        }
        binding.contentLayout.removeAllViews();
        // Children are added in content order, and that order decides which child wins in
        // findContentView and findTouchedView.
        for (ArticleContent content : reader.getArticlePage().getArticleContents()) {
            View view = null;
            // A type with no case here adds no child.
            switch (content.getType()) {
                case HEADERIMAGE:
                    //头图
                    view = createHeaderImage(content);
                    binding.contentLayout.addView(view);
                    // The image is added first, then loaded from the content text, which
                    // createHeaderImage also stored as its tag for the slideshow click.
                    ImageUtil.setImage((SimpleImageView) view, content.getContentText());
                    break;
                case TITLE:
                    //标题
                    view = createTitle(content);
                    binding.contentLayout.addView(view);
                    break;
                case AUTHOR:
                    //作者
                    view = createAuthor(content);
                    binding.contentLayout.addView(view);
                    break;
                case TIME:
                    //时间
                    view = createTime(content);
                    binding.contentLayout.addView(view);
                    break;
                case TEXTCONTENT:
                    //内容文本
                    view = createTextContent(content);
                    binding.contentLayout.addView(view);
                    break;
                case IMAGEDESCRIBE:
                    //图片描述
                    view = createImageDescription(content);
                    binding.contentLayout.addView(view);
                    break;
                case IMAGE:
                    //图片
                    view = createImage(content);
                    binding.contentLayout.addView(view);
                    ImageUtil.setImage((SimpleImageView) view, content.getContentText());
                    break;
                case HR:
                    //划线
                    view = getHrView();
                    binding.contentLayout.addView(view);
                    break;
                case QUOTE:
                    //摘录文字
                    view = createQuote(content);
                    binding.contentLayout.addView(view);
                    break;
            }
        }
    }

    private SimpleImageView createHeaderImage(ArticleContent content) {
        SimpleImageView view = new SimpleImageView(getContext());
        view.setTag(content.getContentText());
        // The view is imgHeight tall, and its bottom margin fills the rest of headerImageHeight,
        // e.g. 600 and 450 give a 150 margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, reader.getArticlePage().getArticleReaderInfo().getImgHeight());
        lp.setMargins(0, 0, 0, reader.getArticlePage().getArticleReaderInfo().getHeaderImageHeight() - reader.getArticlePage().getArticleReaderInfo().getImgHeight());
        view.setLayoutParams(lp);
        return view;
    }

    private SimpleImageView createImage(ArticleContent content) {
        SimpleImageView v = new SimpleImageView(getContext());
        // The height is the first rect's height minus sectionSpacing, which comes back as the
        // bottom margin, so image plus gap fill the rect, e.g. 500 and 30 give 470 + 30; the
        // content needs at least one rect.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(reader.getArticlePage().getArticleReaderInfo().getImgWidth(), content.getRects().get(0).height() - reader.getArticlePage().getArticleReaderInfo().getSectionSpacing());
        lp.setMargins(0, 0, 0, reader.getArticlePage().getArticleReaderInfo().getSectionSpacing());
        v.setLayoutParams(lp);
        v.setTag(content.getContentText());
        return v;
    }

    private TextView createTitle(ArticleContent content) {
        TextView v = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, reader.getArticlePage().getArticleReaderInfo().getTitleMarginTop(), 0, 0);
        v.setLayoutParams(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setLetterSpacing takes ems, so the pixel spacing is divided by the title size, e.g.
            // 4 over 40 gives 0.1; older platforms skip it.
            v.setLetterSpacing(reader.getArticlePage().getArticleReaderInfo().getLetterSpacing() * 1.0f / reader.getArticlePage().getArticleReaderInfo().getTitleSize());
        }
        // Extra spacing is the doubled gap between title line height and title size, passed
        // through toPixel, with a multiplier of 1.
        v.setLineSpacing(DensityUtil.toPixel(getContext(), (reader.getArticlePage().getArticleReaderInfo().getTitleLineHeight() - reader.getArticlePage().getArticleReaderInfo().getTitleSize()) * 2), 1);
        v.setText(content.getContentText());
        // The title size is already in pixels.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, reader.getArticlePage().getArticleReaderInfo().getTitleSize());
        v.setTag("title");
        if (darkTheme) {
            v.setTextColor(getResources().getColor(R.color.article_title_dark));
        } else {
            v.setTextColor(getResources().getColor(R.color.article_title_normal));
        }
        return v;
    }

    private TextView createAuthor(ArticleContent content) {
        TextView v = new TextView(getContext());
        // The view is exactly nameLineHeight tall, and gravity puts the text at its bottom.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, reader.getArticlePage().getArticleReaderInfo().getNameLineHeight());
        v.setGravity(Gravity.BOTTOM);
        v.setLayoutParams(lp);
        v.setText(content.getContentText());
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.6f);
        v.setTag("author");
        if (darkTheme) {
            v.setTextColor(getResources().getColor(R.color.article_name_night));
        } else {
            v.setTextColor(getResources().getColor(R.color.article_name_light));
        }
        return v;
    }

    private TextView createTime(ArticleContent content) {
        TextView v = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Fixed margins of 24 above and 55 below, converted by DensityUtil.toPixel, separate the
        // time from the body.
        lp.setMargins(0, com.orange.maichong.util.DensityUtil.toPixel(getContext(), 24), 0, com.orange.maichong.util.DensityUtil.toPixel(getContext(), 55));
        v.setLayoutParams(lp);
        v.setText(content.getContentText());
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.6f);
        v.setTag("time");
        if (darkTheme) {
            v.setTextColor(getResources().getColor(R.color.article_name_night));
        } else {
            v.setTextColor(getResources().getColor(R.color.article_name_light));
        }
        return v;
    }

    private ArticleContentView createTextContent(ArticleContent content) {
        ArticleContentView v = new ArticleContentView(getContext(), content, reader.getArticlePage().getArticleReaderInfo());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A bottom margin of one line height separates paragraphs; the theme is set now because
        // applyTheme only reaches existing children.
        lp.setMargins(0, 0, 0, reader.getArticlePage().getArticleReaderInfo().getLineHeight());
        v.setLayoutParams(lp);
        v.setTheme(darkTheme);
        return v;
    }

    private TextView createImageDescription(ArticleContent content) {
        TextView v = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, reader.getArticlePage().getArticleReaderInfo().getDescriptionHeight());
        // The negative top margin pulls the caption up by 17 converted units toward the preceding
        // child.
        lp.setMargins(0, -com.orange.maichong.util.DensityUtil.toPixel(getContext(), 17), 0, com.orange.maichong.util.DensityUtil.toPixel(getContext(), 14));
        lp.gravity = Gravity.CENTER;
        v.setLayoutParams(lp);
        // One underlined line, at most 15 ems wide, cut with an ellipsis at the end.
        v.setMaxEms(15);
        v.setMaxLines(1);
        v.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.setText(content.getContentText());
        // Half the body font size in pixels, e.g. 32 gives 16. This view gets no tag, so
        // applyTheme leaves its color.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, reader.getArticlePage().getArticleReaderInfo().getFontSize() / 2);
        return v;
    }


    private ArticleContentQuateView createQuote(ArticleContent content) {
        //翟录文字
        ArticleContentQuateView v = new ArticleContentQuateView(getContext(), content, reader.getArticlePage().getArticleReaderInfo());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Quotes get the same one-line-height gap below as paragraphs.
        lp.setMargins(0, 0, 0, reader.getArticlePage().getArticleReaderInfo().getLineHeight());
        v.setLayoutParams(lp);
        v.setTheme(darkTheme);
        return v;
    }

    private View getHrView() {
        View v = new View(getContext());
        // A centered rule 80 units wide after toPixel and 3 pixels high, followed by one line
        // height of space.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(com.orange.maichong.util.DensityUtil.toPixel(getContext(), 80), 3);
        lp.setMargins(0, 0, 0, reader.getArticlePage().getArticleReaderInfo().getLineHeight());
        lp.gravity = Gravity.CENTER;
        v.setLayoutParams(lp);
        v.setBackgroundColor(getResources().getColor(R.color.article_hr));
        return v;
    }

    private TextListener listener;

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    /**
     * Called on each up outside selection mode with the view from findTouchedView; it does nothing
     * for null, for a drag of 50 or more, or when touchEnabled is false.
     */
    public void handleClick(View view) {
        if (view == null || touchDistance >= 50){
            //拖动距离超过50时不处理点击事件
            return;
        }

        if (!touchEnabled) {
            return;
        }
        // An image's tag holds its source, passed as the src parameter of a VIEW intent with the
        // garlalor scheme.
        if (view instanceof SimpleImageView) {
            String url = (String) view.getTag();
            Uri datauri = Uri.parse("garlalor://imageSlideShow?src=" + url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(datauri);
            getContext().startActivity(intent);
        } else if (view instanceof ArticleContentView) {
            // Text and quote views supply the link to open through getClickLink.
            String url = ((ArticleContentView) view).getClickLink();
            IntentUtils.openLink(getContext(), url);
        } else if (view instanceof ArticleContentQuateView) {
            String url = ((ArticleContentQuateView) view).getClickLink();
            IntentUtils.openLink(getContext(), url);
        }
    }

    /**
     * Only text and quote children can be found here, and the first one whose hit rect holds the
     * point wins (the content layout sits at the page's origin, so it is in the page's
     * coordinates, as the event is).
     */
    private View findContentView(MotionEvent event) {
        Point e = new Point();
        Rect r = new Rect();
        e.x = (int) event.getX();
        e.y = (int) event.getY();

        for (int i = 0; i < binding.contentLayout.getChildCount(); i++) {
            View v = binding.contentLayout.getChildAt(i);
            if (v instanceof ArticleContentView) {
                v.getHitRect(r);
                if (r.contains((int) event.getX(), (int) event.getY())) {
                    return v;
                }
            } else if (v instanceof ArticleContentQuateView) {
                v.getHitRect(r);
                if (r.contains((int) event.getX(), (int) event.getY())) {
                    return v;
                }
            }
        }
        // Null when the finger is over a title, image or gap, and onLongPress then does nothing.
        return null;
    }

    /**
     * Besides finding the view, sets touchEnabled: true when a view is returned, false otherwise,
     * so a setTouch value lasts only until the next up.
     */
    private View findTouchedView(MotionEvent event) {
        Point e = new Point();
        Rect r = new Rect();
        e.x = (int) event.getX();
        e.y = (int) event.getY();

        // Images are hit by their hit rect, text and quotes only when a link is under the
        // finger. The first match in child order wins.
        for (int i = 0; i < binding.contentLayout.getChildCount(); i++) {
            View v = binding.contentLayout.getChildAt(i);
            if (v instanceof SimpleImageView) {
                v.getHitRect(r);
                if (r.contains((int) event.getX(), (int) event.getY())) {
                    touchEnabled = true;
                    return v;
                }
            } else if (v instanceof ArticleContentView) {
                if (((ArticleContentView) v).hitLink(event)) {
                    touchEnabled = true;
                    return v;
                }
            } else if (v instanceof ArticleContentQuateView) {
                if (((ArticleContentQuateView) v).updateClickLink(event)) {
                    touchEnabled = true;
                    return v;
                }
            }
        }
        touchEnabled = false;
        return null;
    }


    /**
     * Receives the selected text on each change, or null when a down outside the overlay clears
     * the selection.
     */
    public interface TextListener {
        void onTextSelected(String value);
    }
}
