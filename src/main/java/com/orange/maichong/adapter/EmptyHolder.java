/*
 * Supplies the placeholder row a RecyclerView shows when a list has nothing to display. An adapter
 * first asks isEmptyState or isBothEmpty whether the placeholder applies, builds the row with
 * create, then fills it through the static bind, passing one of the EMPTY_TEXT strings or its own
 * text. The bound views live only in the package-private binding, which bind reaches by casting
 * the generic holder.
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.databinding.LayoutEmptyBinding;

import java.util.List;

public class EmptyHolder extends RecyclerView.ViewHolder {

    /**
     * View type for this row; the other empty holders in this package declare the same value 101.
     */
    public static final int VIEW_TYPE = 101;

    public static final String EMPTY_TEXT_1="还没有作者向您投稿...";
    public static final String EMPTY_TEXT_2="还没有任何杂志...";
    public static final String EMPTY_TEXT_3="还没有您的投稿记录...";
    public static final String EMPTY_TEXT_4="还没有草稿...";
    public static final String EMPTY_TEXT_5="还没有订阅过杂志...";
    public static final String EMPTY_TEXT_6="还没有任何动态...";
    public static final String EMPTY_TEXT_7="还没有人关注我...";
    public static final String EMPTY_TEXT_8="还没有人关注他...";
    public static final String EMPTY_TEXT_9="还没有关注任何人...";
    public static final String EMPTY_TEXT_10="还没有收到评论...";
    public static final String EMPTY_TEXT_11="还没有收到私信...";
    public static final String EMPTY_TEXT_12="还没有收到通知...";
    public static final String EMPTY_TEXT_13="还没有发布文章...";
    public static final String EMPTY_TEXT_14="您还未投过稿";
    public static final String EMPTY_TEXT_15="没有搜到文章";
    public static final String EMPTY_TEXT_16="没有搜到作者";
    public static final String EMPTY_TEXT_17="没有搜到杂志";


    LayoutEmptyBinding binding;

    public EmptyHolder(View itemView) {
        super(itemView);

        binding = DataBindingUtil.bind(itemView);
    }

    public static EmptyHolder create(Activity activity, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_empty,
                viewGroup, false);

        return new EmptyHolder(itemView);
    }

    public static boolean isEmptyState(int status, List data) {

        // Status must be 1000 or 1001 and the list null or of size 0, so any other status yields
        // false even with no data.
        return (data == null || data.size() == 0) && ((status == 1000) || (status == 1001));

    }

    public static boolean isBothEmpty(int status, List data1, List data2){
        // Both lists must be null or empty, and the status test is the same: with status 1001, one
        // empty list and one list of two items, the result is false.
        return ((data1 == null || data1.size() == 0) && (data2 == null || data2.size() == 0)) && ((status == 1000) || (status == 1001));
    }

    /**
     * The holder must be an EmptyHolder, or the casts throw ClassCastException. Status 1000 shows
     * connect_err with a fixed message and ignores text; every other status shows empty_icon with
     * text. Both branches set image and text, so a recycled holder keeps nothing from its last bind.
     */
    public static void bind(RecyclerView.ViewHolder viewHolder,String text, int status){

        if(status==1000){
            ((EmptyHolder)viewHolder).binding.emptyImage.setImageResource(R.mipmap.connect_err);
            ((EmptyHolder)viewHolder).binding.emptyText.setText("网络连接失败");
        } else {
            ((EmptyHolder)viewHolder).binding.emptyImage.setImageResource(R.mipmap.empty_icon);
            ((EmptyHolder)viewHolder).binding.emptyText.setText(text);
        }
    }

}
