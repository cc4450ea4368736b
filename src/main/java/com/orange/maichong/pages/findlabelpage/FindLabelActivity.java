/*
 * Shows a screen of label items and turns a tap on one into a FindArticleActivity launch for that
 * label. onCreate hooks this activity into the layout's click binding and sets up the toolbar, and
 * onClick builds the intent from the tapped item's tag and caption.
 */
package com.orange.maichong.pages.findlabelpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.FindLabelBinding;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.pages.findarticlepage.FindArticleActivity;

public class FindLabelActivity extends BaseActivity implements View.OnClickListener {
    private FindLabelBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_find_label);
        binding.setClick(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        String li = (String) v.getTag();
        // Views without a tag are ignored. A tagged view must be a ViewGroup whose child at index
        // 1 is a TextView. That text travels as the "ln" extra next to the tag as "li".
        if (li != null) {
            Intent intent = new Intent(this, FindArticleActivity.class);
            ViewGroup ll = (ViewGroup) v;
            intent.putExtra("li", li);
            intent.putExtra("ln", ((TextView) ll.getChildAt(1)).getText().toString());
            startActivity(intent);
        }
    }

}
