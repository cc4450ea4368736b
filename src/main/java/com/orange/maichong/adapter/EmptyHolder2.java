/*
 * Gives a RecyclerView a placeholder row built from layout_empty2 for lists that have no entries
 * to show. The adapter checks isEmptyState, or isBothEmpty for screens fed by two lists, creates
 * the row with create, and then fills image and message with the static bind, using an EMPTY_TEXT
 * constant or other text. The bound views sit in the package-private binding and are reached by
 * casting the holder.
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.databinding.LayoutEmpty2Binding;

import java.util.List;

public class EmptyHolder2 extends RecyclerView.ViewHolder {

    /**
     * Returned as the empty row's view type; it is 101, as in the other empty holders of this
     * package.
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



    LayoutEmpty2Binding binding;

    public EmptyHolder2(View itemView) {
        super(itemView);

        binding=DataBindingUtil.bind(itemView);
    }

    public static EmptyHolder2 create(Activity activity, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_empty2,
                viewGroup, false);

        return new EmptyHolder2(itemView);
    }

    public static boolean isEmptyState(int status, List data) {

        // Example: status 1000 with a null list gives true, so the row shows; status 1000 with a
        // three-item list gives false.
        return (data == null || data.size() == 0) && ((status == 1000) || (status == 1001));

    }

    public static boolean isBothEmpty(int state, List data1, List data2){
        // The parameter is named state here, but the check is the same: true only if both lists
        // are null or empty and state is 1000 or 1001.
        return ((data1 == null || data1.size() == 0) && (data2 == null || data2.size() == 0)) && ((state == 1000) || (state == 1001));
    }

    /**
     * Casts to EmptyHolder2, so any other holder type throws. Status 1000 replaces text with a fixed
     * message and the connect_err image; all other statuses use empty_icon and text. Image and text
     * are set on every path.
     */
    public static void bind(RecyclerView.ViewHolder viewHolder,String text, int status){

        if(status==1000){
            ((EmptyHolder2)viewHolder).binding.emptyImage.setImageResource(R.mipmap.connect_err);
            ((EmptyHolder2)viewHolder).binding.emptyText.setText("网络连接失败");
        } else {
            ((EmptyHolder2)viewHolder).binding.emptyImage.setImageResource(R.mipmap.empty_icon);
            ((EmptyHolder2)viewHolder).binding.emptyText.setText(text);
        }
    }

}
