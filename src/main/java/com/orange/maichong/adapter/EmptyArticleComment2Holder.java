/*
 * Builds a RecyclerView row from the item_article_middle2 layout and attaches the caller's click
 * listener to its action view once, in the constructor, so the listener stays fixed for the
 * holder's life.
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.databinding.ItemArticleMiddle2Binding;

import java.util.List;

public class EmptyArticleComment2Holder extends RecyclerView.ViewHolder{

    public static final int VIEW_TYPE = 101;

    public ItemArticleMiddle2Binding binding;

    public EmptyArticleComment2Holder(View itemView,View.OnClickListener listener) {
        super(itemView);

        binding= DataBindingUtil.bind(itemView);

        binding.actionView.setOnClickListener(listener);
    }

    public static EmptyArticleComment2Holder create(Activity activity, ViewGroup viewGroup, View.OnClickListener listener) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_article_middle2,
                viewGroup, false);

        return new EmptyArticleComment2Holder(itemView,listener);
    }

    public static boolean isEmptyState(int status, List data) {

        // True only when the list is null or empty and status is 1000 or 1001: status 1001 with an
        // empty list gives true, but status 1001 with one item, or status 1002 with none, gives
        // false.
        return (data == null || data.size() == 0) && ((status == 1000) || (status == 1001));

    }

}
