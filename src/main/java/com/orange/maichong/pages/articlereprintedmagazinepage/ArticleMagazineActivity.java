/*
 * Lists the magazines passed in the intent extra "M" in a vertical RecyclerView, one data-bound
 * row per MookApi. onCreate sets the layout binding first. initData then reads the list, and only
 * after that does initView attach the adapter, which reads the magazines field for its count and
 * its rows.
 */
package com.orange.maichong.pages.articlereprintedmagazinepage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.databinding.ActivityArticleMagazineBinding;
import com.orange.maichong.databinding.ItemArticleMagazineBinding;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The magazines that hold an article (extra "M", the article's mooks); a row opens its magazine.
 */
public class ArticleMagazineActivity extends BaseActivity {

    private ActivityArticleMagazineBinding binding;
    private List<MookApi> magazines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_article_magazine);
        initData();
        initView();
        initListener();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
        // The extra is cast unchecked to List<MookApi>. A missing extra gives null, which is
        // replaced below with an empty list so getItemCount returns 0.
        magazines = (List<MookApi>) getIntent().getSerializableExtra("M");
        if (magazines == null) {
            magazines = new ArrayList<>();
        }
    }

    @Override
    public void initView() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(new RecyclerView.Adapter<MagazineHolder>() {
            @Override
            public MagazineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MagazineHolder(ItemArticleMagazineBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }

            @Override
            public void onBindViewHolder(MagazineHolder holder, int position) {
                holder.binding.setMagazine(magazines.get(position));
                // executePendingBindings applies the new magazine at once, so a recycled row does
                // not briefly show its previous item.
                holder.binding.executePendingBindings();
            }

            @Override
            public int getItemCount() {
                return magazines.size();
            }
        });
    }

    @Override
    public void initListener() {
    }

    static class MagazineHolder extends RecyclerView.ViewHolder {
        /**
         * The row's binding is kept so onBindViewHolder can set the magazine without looking up
         * views.
         */
        final ItemArticleMagazineBinding binding;

        MagazineHolder(ItemArticleMagazineBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
