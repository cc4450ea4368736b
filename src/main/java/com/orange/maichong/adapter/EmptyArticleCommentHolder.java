/*
 * Builds a RecyclerView row from item_article_middle: create inflates the layout, and the
 * constructor binds it and attaches the supplied listener to actionView.
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.databinding.ItemArticleMiddleBinding;

import java.util.List;

public class EmptyArticleCommentHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 101;

    /**
     * Package-private, so only code in this package reaches the bound views.
     */
    ItemArticleMiddleBinding binding;

    public EmptyArticleCommentHolder(View itemView, View.OnClickListener listener) {
        super(itemView);

        binding = DataBindingUtil.bind(itemView);

        binding.actionView.setOnClickListener(listener);
    }

    public static EmptyArticleCommentHolder create(Activity activity, ViewGroup viewGroup, View.OnClickListener listener) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // resolves the layout params.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_article_middle,
                viewGroup, false);

        return new EmptyArticleCommentHolder(itemView,listener);
    }

    public static boolean isEmptyState(int status, List data) {

        return (data == null || data.size() == 0) && ((status == 1000) || (status == 1001));

    }

}
