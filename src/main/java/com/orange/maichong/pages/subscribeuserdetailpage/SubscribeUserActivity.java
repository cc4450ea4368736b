/*
 * Shows a fixed list of users handed over in the intent extra "users", with no request of its own.
 * onCreate sets the binding first, then initView sets the title from titleRes() and the toolbar,
 * initData reads the list, and initListener attaches a RecyclerView adapter over it. Subclasses
 * change only the title by overriding titleRes(). Each row binds one SubscribeOperator and a
 * shared click handler.
 */
package com.orange.maichong.pages.subscribeuserdetailpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.SubscribeOperator;
import com.orange.maichong.databinding.ActivitySubscribeOperatorsBinding;
import com.orange.maichong.databinding.ItemSubscribeOperatorBinding;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of one 关注 feed row (extra "users", a list of SubscribeOperator); a tap opens one.
 */
public class SubscribeUserActivity extends BaseActivity {

    ActivitySubscribeOperatorsBinding binding;
    /**
     * Never null after initData, which the adapter relies on for its item count.
     */
    List<SubscribeOperator> operators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the init calls, which all go through binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_subscribe_operators);
        initView();
        // initData runs before initListener, so the adapter is attached only once operators holds
        // a list.
        initData();
        initListener();
    }

    /**
     * The screen's title.
     */
    protected int titleRes() {
        return R.string.subscribe_users;
    }

    @Override
    public void initView() {
        binding.setTitle(getString(titleRes()));
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        // An unchecked cast of the serialized extra; when the extra is absent the list becomes
        // empty and getItemCount returns 0.
        operators = (List<SubscribeOperator>) getIntent().getSerializableExtra("users");
        if (operators == null) {
            operators = new ArrayList<>();
        }
    }

    @Override
    public void initListener() {
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.list.setAdapter(new RecyclerView.Adapter<OperatorHolder>() {
            @Override
            public OperatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new OperatorHolder(ItemSubscribeOperatorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }

            @Override
            public void onBindViewHolder(OperatorHolder holder, int position) {
                holder.binding.setOperator(operators.get(position));
                // Applies the new operator at once, so a recycled row does not show the previous
                // operator until the next frame.
                holder.binding.executePendingBindings();
            }

            @Override
            public int getItemCount() {
                return operators.size();
            }
        });
    }

    static class OperatorHolder extends RecyclerView.ViewHolder {
        final ItemSubscribeOperatorBinding binding;

        OperatorHolder(ItemSubscribeOperatorBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The click handler is set once when the holder is created, since it does not depend
            // on the row's position.
            binding.setClick(ToolbarUtils.ARTICLE_CLICK);
        }
    }
}
