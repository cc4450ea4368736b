package com.orange.maichong.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.databinding.EmptyLayoutBinding;

import java.util.List;

public class EmptyHolderButton extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 101;

    public static final String EMPTY_TEXT_1 = "还没有任何收藏...";
    public static final String EMPTY_TEXT_2 = "去首页看看";

    EmptyLayoutBinding binding;


    public EmptyHolderButton(View itemView) {
        super(itemView);

        binding = DataBindingUtil.bind(itemView);
    }

    public static EmptyHolderButton create(Activity activity, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.empty_layout,
                viewGroup, false);

        return new EmptyHolderButton(itemView);
    }

    /**
     * False for an empty list unless the status is 1000 or 1001.
     */
    public static boolean isEmptyState(int status, List data) {

        return (data == null || data.size() == 0) && ((status == 1000) || (status == 1001));

    }

    /**
     * Holder must be an EmptyHolderButton. Status 1000 hides the button and shows connect_err with
     * a fixed message; text, buttonText and listener go unused then. Other statuses show empty_icon with text
     * and make the button visible with label buttonText and the listener, so a holder reused after a 1000
     * bind gets its button back.
     */
    public static void bindWithButton(RecyclerView.ViewHolder viewHolder,String text, int status, String buttonText, View.OnClickListener listener){

        if(status==1000){
            ((EmptyHolderButton)viewHolder).binding.emptyImage.setImageResource(R.mipmap.connect_err);
            ((EmptyHolderButton)viewHolder).binding.emptyText.setText("网络连接失败");
            ((EmptyHolderButton)viewHolder).binding.emptyButton.setVisibility(View.GONE);
        } else {
            ((EmptyHolderButton)viewHolder).binding.emptyImage.setImageResource(R.mipmap.empty_icon);
            ((EmptyHolderButton)viewHolder).binding.emptyText.setText(text);
            ((EmptyHolderButton)viewHolder).binding.emptyButton.setVisibility(View.VISIBLE);
            ((EmptyHolderButton)viewHolder).binding.emptyButton.setText(buttonText);
            ((EmptyHolderButton)viewHolder).binding.emptyButton.setOnClickListener(listener);
        }
    }

}
