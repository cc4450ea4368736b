/*
 * Lets the user pick a story type and, for the novel type, up to three tags from eight checkboxes,
 * then opens MatchUploadActivity with the choice. Tag ids are read from each checkbox's String tag
 * and kept in selectedTags, which both the checkbox listener and the radio-group listener change.
 * Choosing the non-novel radio button unchecks and hides the tags and stores the single value 0.
 * On confirm, the list goes out as a JSON array string in the "ln" extra, together with "al" set
 * to true, and this screen finishes.
 */
package com.orange.maichong.pages.matchpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.ActivityMatchSelectBinding;
import com.orange.maichong.util.EventTracker;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchSelectActivity extends BaseActivity {


    private ActivityMatchSelectBinding binding;
    private List<Integer> selectedTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_select);
        // clickListener is a field initializer, so it is already set when the layout binding
        // receives it here.
        binding.setClick(clickListener);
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
        // The list has to exist before any checkbox or radio listener can fire.
        selectedTags = new ArrayList<>();
        binding.cbTag1.setOnCheckedChangeListener(tagListener);
        binding.cbTag2.setOnCheckedChangeListener(tagListener);
        binding.cbTag3.setOnCheckedChangeListener(tagListener);
        binding.cbTag4.setOnCheckedChangeListener(tagListener);
        binding.cbTag5.setOnCheckedChangeListener(tagListener);
        binding.cbTag6.setOnCheckedChangeListener(tagListener);
        binding.cbTag7.setOnCheckedChangeListener(tagListener);
        binding.cbTag8.setOnCheckedChangeListener(tagListener);
        binding.rgType.setOnCheckedChangeListener((group, checkedId) -> {
            // Each type change empties the list first, so tags picked earlier don't carry over.
            selectedTags.clear();
            if (checkedId == R.id.rb_novel) {
                binding.llTags.setVisibility(View.VISIBLE);
            } else {
                // Each uncheck calls onTagChecked with false; the list was just cleared, so those
                // removals find nothing and change nothing.
                binding.cbTag1.setChecked(false);
                binding.cbTag2.setChecked(false);
                binding.cbTag3.setChecked(false);
                binding.cbTag4.setChecked(false);
                binding.cbTag5.setChecked(false);
                binding.cbTag6.setChecked(false);
                binding.cbTag7.setChecked(false);
                binding.cbTag8.setChecked(false);
                binding.llTags.setVisibility(View.GONE);
                // The non-novel type is sent as the single id 0, so the extra becomes "[0]".
                selectedTags.add(0);
            }
        });
    }

    private void onTagChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Caps the list at three. A fourth check is undone below, which calls back here with
            // false; that id was never added, so the removal leaves the list as it was.
            if (selectedTags.size() < 3) {
                // Each checkbox tag must be a String holding an integer, e.g. "5" becomes 5; any
                // other tag makes parseInt throw.
                selectedTags.add(Integer.parseInt((String) buttonView.getTag()));
            } else {
                ToastUtil.getToastError("最多选择3个标签哦~", this);
                buttonView.setChecked(false);
            }
        } else {
            // The cast to Integer selects List.remove(Object), so tag "2" removes the value 2, not
            // the element at index 2.
            selectedTags.remove((Integer) Integer.parseInt((String) buttonView.getTag()));
        }
    }


    private CompoundButton.OnCheckedChangeListener tagListener = (buttonView, isChecked) -> onTagChecked(buttonView, isChecked);


    /**
     * Confirm needs a type; the novel type also needs at least one tag. Both failures show the
     * same toast.
     */
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sure:
                if (!binding.rbNovel.isChecked() && !binding.rbOther.isChecked()) {
                    ToastUtil.getToastError("请选择故事标签哦~", this);
                } else if (binding.rbNovel.isChecked() && selectedTags.size() == 0) {
                    ToastUtil.getToastError("请选择故事标签哦~", this);
                } else {
                    EventTracker.onEvent(this, "sure_story_type");
                    Intent intent = new Intent(this, MatchUploadActivity.class);
                    intent.putExtra("al", true);
                    // E.g. tags 1 and 4 give "[1,4]"; the non-novel type gives "[0]".
                    intent.putExtra("ln", JSON.toJSONString(selectedTags));
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    public View.OnClickListener clickListener = view -> handleClick(view);

}
