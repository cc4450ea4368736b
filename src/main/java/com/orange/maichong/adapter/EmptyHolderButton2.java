/*
 * Makes a placeholder row from empty_layout2 with an image, a main text, a sub text and an action
 * button, for a RecyclerView list that has no data. An adapter tests isEmptyState, builds the row
 * with create, and fills it through bindWithButtons. That method either shows the connect_err
 * state with the button hidden, or the empty state with labels and a click listener.
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.databinding.EmptyLayout2Binding;

import java.util.List;

public class EmptyHolderButton2 extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 101;

    /**
     * The strings sit in two groups of three, each holding a short main text, a longer line and a
     * brief label, in that order.
     */
    public static final String EMPTY_TEXT_1 = "还没有发布过文章...";
    public static final String EMPTY_TEXT_2 = "发布的文章可投稿给首页或杂志，有更多热爱故事的人读到你的佳作";
    public static final String EMPTY_TEXT_3 = "发布文章";

    public static final String EMPTY_TEXT_4 = "还没有任何关注...";
    public static final String EMPTY_TEXT_5 = "你关注作者或订阅杂志后可以看到他们的更新信息";
    public static final String EMPTY_TEXT_6 = "去逛逛";

    EmptyLayout2Binding binding;

    public EmptyHolderButton2(View itemView) {
        super(itemView);

        // The binding holds every view that bindWithButtons writes to; it is assigned only here.
        binding = DataBindingUtil.bind(itemView);
    }

    public static EmptyHolderButton2 create(Activity activity, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.empty_layout2,
                viewGroup, false);

        return new EmptyHolderButton2(itemView);
    }

    public static boolean isEmptyState(int status, List data) {

        // Same rule as the other empty holders: null or empty data plus status 1000 or 1001, so
        // status 1000 with an empty list returns true.
        return (data == null || data.size() == 0) && ((status == 1000) || (status == 1001));

    }

    /**
     * Holder must be an EmptyHolderButton2. buttonText becomes the button label and subText the sub text, in
     * that order. Status 1000 hides the button and sets only image and main text, so the sub text
     * keeps its previous value. Other statuses set all three texts, show the button and attach the
     * listener.
     */
    public static void bindWithButtons(RecyclerView.ViewHolder viewHolder,String text, int status, String buttonText, String subText, View.OnClickListener listener){

        if(status==1000){
            ((EmptyHolderButton2)viewHolder).binding.emptyImage.setImageResource(R.mipmap.connect_err);
            ((EmptyHolderButton2)viewHolder).binding.emptyText.setText("网络连接失败");
            ((EmptyHolderButton2)viewHolder).binding.emptyButton.setVisibility(View.GONE);
        } else {
            ((EmptyHolderButton2)viewHolder).binding.emptyImage.setImageResource(R.mipmap.empty_icon);
            ((EmptyHolderButton2)viewHolder).binding.emptyText.setText(text);
            ((EmptyHolderButton2)viewHolder).binding.emptyButton.setVisibility(View.VISIBLE);
            ((EmptyHolderButton2)viewHolder).binding.emptyButton.setText(buttonText);
            ((EmptyHolderButton2)viewHolder).binding.emptySubText.setText(subText);
            ((EmptyHolderButton2)viewHolder).binding.emptyButton.setOnClickListener(listener);

        }
    }

}
