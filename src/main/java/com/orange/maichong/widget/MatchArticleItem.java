/*
 * Row view for one article in a match list: a front area with the title and chapter label, plus
 * change, edit and delete views. setPosition tags every clickable child with the row index, so the
 * one listener passed to setClickListener can tell rows apart. setMatchList should come before
 * setArticleApi, because the editable state is worked out from both. getMaxScrollWidth tells how
 * far the front may slide to uncover the action views.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MatchList;
import utils.TimeUtil;

public class MatchArticleItem extends FrameLayout {

    private TextView title;
    private boolean isEdit = true;
    private TextView tagLabel;
    private View close;
    private MatchList matchList;
    private View change;
    private View edit;
    private View remove;
    private int position;
    private ArticleApi articleApi;
    private View frontView;

    public MatchArticleItem(Context context) {
        this(context, null);
    }

    public MatchArticleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this frame, then looks up each child by id.
     */
    public MatchArticleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addView(inflate(getContext(), R.layout.layout_match_article, null));

        frontView = findViewById(R.id.front);
        tagLabel = (TextView) findViewById(R.id.tv_label);
        title = (TextView) findViewById(R.id.tv_title);
        close = findViewById(R.id.iv_open);
        change = findViewById(R.id.tv_change_article);
        edit = findViewById(R.id.tv_edit_article);
        remove = findViewById(R.id.tv_delete_article);
    }

    public void setMatchList(MatchList matchList) {
        this.matchList = matchList;
    }

    public void hideDeleteButton() {
        remove.setVisibility(GONE);
    }

    public void showDeleteButton() {
        remove.setVisibility(VISIBLE);
    }

    public void showLabel() {
        tagLabel.setVisibility(VISIBLE);
    }

    public void hideLabel() {
        tagLabel.setVisibility(GONE);
    }

    /**
     * Returns 0 when no article is set, so callers always get a number.
     */
    public int getArticleApiId() {
        return articleApi == null ? 0 : articleApi.getArticleId();
    }

    public ArticleApi getArticleApi() {
        return articleApi;
    }

    public View getFrontView(){
        return frontView;
    }

    /**
     * Uses the change view's measured width as the unit: two units when the delete view is gone,
     * three when it is visible. A 90-pixel change view gives 180 or 270. The result is only
     * meaningful after a measure pass.
     */
    public int getMaxScrollWidth() {
        return (remove.getVisibility()==GONE)?(change.getMeasuredWidth() * 2):(change.getMeasuredWidth() * 3);
    }

    public void setArticleApi(ArticleApi articleApi) {
        this.articleApi = articleApi;
        if (articleApi != null) {
            title.setText(articleApi.getTitle());
        }
        // Each call first resets the row to editable with the close view shown. It then locks the
        // row only when a match list is set, its status is neither TYPE_NOT_UPLOUD nor
        // TYPE_WAITING_AUDITING, and the article's id is already among the list's article ids.
        isEdit = true;
        close.setVisibility(VISIBLE);
        if (matchList != null && matchList.getStatus() != MatchList.TYPE_NOT_UPLOUD && matchList.getStatus() != MatchList.TYPE_WAITING_AUDITING && matchList.getArticleIds().contains(articleApi.getArticleId())) {
            close.setVisibility(GONE);
            isEdit = false;
        }
    }

    public boolean isEditable() {
        return isEdit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        // The label shows a 1-based chapter number: position 0 passes 1 to TimeUtil.num2Chinese
        // and wraps the result in 第…章.
        tagLabel.setText("第" + TimeUtil.num2Chinese(position + 1) + "章");
        tagLabel.setTag(position);

        title.setTag(position);
        close.setTag(position);
        change.setTag(position);
        edit.setTag(position);
        remove.setTag(position);
    }

    public void setClickListener(OnClickListener listener) {
        tagLabel.setOnClickListener(listener);
        title.setOnClickListener(listener);
        close.setOnClickListener(listener);
        change.setOnClickListener(listener);
        remove.setOnClickListener(listener);
        edit.setOnClickListener(listener);
    }

    public boolean canEdit() {
        return isEdit;
    }
}
