/*
 * Places a placeholder row from empty_layout3 in a RecyclerView when a list is empty, with a text
 * and one button whose click listener the caller passes on each bind.
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.databinding.EmptyLayout3Binding;

import java.util.List;

public class EmptyHolderButton3 extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 101;

    EmptyLayout3Binding binding;

    public EmptyHolderButton3(View itemView) {
        super(itemView);

        binding = DataBindingUtil.bind(itemView);
    }

    public static EmptyHolderButton3 create(Activity activity, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.empty_layout3,
                viewGroup, false);

        return new EmptyHolderButton3(itemView);
    }

    public static boolean isEmptyState(int status, List data) {

        // True for null or empty data only when status is 1000 or 1001.
        return (data == null || data.size() == 0) && ((status == 1000) || (status == 1001));

    }

    public static void bindRetryButton(RecyclerView.ViewHolder viewHolder, int status, View.OnClickListener listener){

        // Status 1000 sets the fixed text and hides the button. Any other status only shows the
        // button and attaches the listener, leaving text and image untouched, so they keep
        // whatever the layout or an earlier bind set.
        if(status==1000){
            ((EmptyHolderButton3)viewHolder).binding.emptyText.setText("网络连接失败");
            ((EmptyHolderButton3)viewHolder).binding.emptyButton.setVisibility(View.GONE);
        } else {
            ((EmptyHolderButton3)viewHolder).binding.emptyButton.setVisibility(View.VISIBLE);
            ((EmptyHolderButton3)viewHolder).binding.emptyButton.setOnClickListener(listener);
        }
    }

}
