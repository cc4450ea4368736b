/*
 * Lets the user pick interest tags from the tag views in tagContainer and submits the choice as
 * one comma-separated string. On creation the toolbar is set up. initListener then creates the
 * presenter and both selection lists, checks each container child whose tag matches one of the
 * logged-in user's saved tags, and scales each matched view up. selectedTags is the list that
 * clicks toggle and that submission reads. selectedViews is filled only while restoring saved tags
 * and is read once to rebuild selectedTags in container order. The go-in button refuses an empty
 * selection and otherwise hands the joined string to the presenter.
 */
package com.orange.maichong.pages.selectpage;

import android.animation.ObjectAnimator;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.SelectActivityBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.StringUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择页
 */
public class SelectActivity extends BaseActivity implements View.OnClickListener, SelectContract.SelectView {

    private SelectActivityBinding binding;
    private SelectContract.SelectPresenter presenter;

    /**
     * Views checked while restoring saved tags; collectSelectedTags reads it, and clicks never
     * update it.
     */
    private List<View> selectedViews;
    /**
     * Tag strings of the current selection; onClick adds and removes entries and submitSelection
     * joins them in list order.
     */
    private List<String> selectedTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_select);
        binding.setClick(this);
        // initListener creates the presenter and both lists that onClick and the helpers read, so
        // it has to run before any tag can be clicked.
        initData();
        initListener();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.titleBar, this);
    }

    @Override
    public void initListener() {
        presenter = new SelectPresenterImpl(this);
        selectedViews = new ArrayList<>();
        selectedTags = new ArrayList<>();
        binding.tvDone.setText("完 成");
        binding.titleBar.setVisibility(View.VISIBLE);

        // Saved tags are restored only when the logged-in user has a tags string; with null every
        // tag view keeps its layout state.
        if(UserSession.LOGIN_USER.getTags() != null){
            String tags = UserSession.LOGIN_USER.getTags();
            List<String> tagList;
            // Any string containing a bracket loses its first and last character before splitting,
            // e.g. "[a,b]" becomes "a,b" and then the tags a and b; a plain "a,b" is split as it
            // is.
            if(tags.contains("[")) {
                tagList = StringUtils.split(tags.substring(1,tags.length()-1),",");
            }else{
                tagList = StringUtils.split(tags,",");
            }
            for(String tag : tagList){
                // fillSelectedTag returns null when no view matches, and animateScaleUp ignores
                // null.
                animateScaleUp(fillSelectedTag(tag));
            }
            // Rebuilds selectedTags from the checked views, so its order follows the container
            // rather than the saved string.
            collectSelectedTags();
        }
    }

    /**
     * 将以选择的兴趣填充
     */
    private View fillSelectedTag(String tag){
        // Scans children in order and checks only the first one whose String tag
        // StringUtils.matches against the saved tag with a comma separator; children without a tag
        // are skipped.
        int count = binding.tagContainer.getChildCount();
        for(int i=0;i<count;i++){
            String selectedTag = (String) binding.tagContainer.getChildAt(i).getTag();
            if(selectedTag != null && StringUtils.matches(selectedTag,tag,",")){
                binding.tagContainer.getChildAt(i).setBackgroundResource(R.drawable.bg_select_checked);
                ((TextView)binding.tagContainer.getChildAt(i)).setTextColor(getResources().getColor(R.color.select_blue));
                selectedViews.add(binding.tagContainer.getChildAt(i));

                return binding.tagContainer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * 收集所选择的tag
     */
    private void collectSelectedTags(){
        // Clearing first keeps repeated calls from duplicating entries.
        selectedTags.clear();
        int count = binding.tagContainer.getChildCount();
        for(int i=0;i<count;i++){
            if(selectedViews.contains(binding.tagContainer.getChildAt(i))){
                selectedTags.add((String) binding.tagContainer.getChildAt(i).getTag());
            }
        }
    }

    /**
     * List.remove(Object) drops one occurrence per call, so the loop repeats until none is left,
     * e.g. [a,b,a] with a becomes [b].
     */
    private void deselectTag(String tag){
        while (true) {
            if (selectedTags.contains(tag)) {
                selectedTags.remove(tag);
            } else {
                break;
            }
        }
    }

    /**
     * A tag counts as selected when StringUtils.matches pairs it with any selected entry using a
     * comma separator; a null tag is never selected.
     */
    private boolean isTagSelected(String tag){
        for(String selectedTag : selectedTags){
            if(tag != null && StringUtils.matches(tag,selectedTag,",")){
                return true;
            }
        }
        return false;
    }

    private void submitSelection(){
        // Builds the string with no trailing comma, e.g. [a,b,c] gives "a,b,c"; an empty list
        // would give an empty string, which onClick prevents.
        String tags = "";
        for(int i=0;i<selectedTags.size();i++) {
            if(i == selectedTags.size()-1){
                tags += selectedTags.get(i);
            }else{
                tags += selectedTags.get(i)+",";
            }

        }
        presenter.submitTags(tags);
    }


    /**
     * Starts two 500 ms animators together so both axes grow from 1 to 1.5; the view stays at 1.5
     * once they end.
     */
    private void animateScaleUp(View view){
        if(view == null) return;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f);
        animator1.setDuration(500);
        animator2.setDuration(500);
        animator1.start();
        animator2.start();
    }

    /**
     * Always starts from 1.5 whatever the current scale and returns both axes to 1 over 500 ms.
     */
    private void animateScaleDown(View view){
        if(view == null) return;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1f);
        animator1.setDuration(500);
        animator2.setDuration(500);
        animator1.start();
        animator2.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_go_in:
                // At least one tag is required; otherwise an error toast is shown and nothing is
                // sent.
                if(selectedTags.size() == 0){
                    ToastUtil.getToastError("您至少需要选择一个兴趣", this);
                }else{
                    submitSelection();
                }
                break;
            default:
                // Any other clicked view is cast to a TextView carrying its tag string, and its
                // state flips between checked (blue, enlarged) and unchecked (gray, normal size).
                String tag = (String) v.getTag();
                if(!isTagSelected(tag)){
                    v.setBackgroundResource(R.drawable.bg_select_checked);
                    ((TextView)v).setTextColor(getResources().getColor(R.color.select_blue));
                    animateScaleUp(v);
                    selectedTags.add(tag);
                }else{
                    v.setBackgroundResource(R.drawable.bg_select_unchecked);
                    ((TextView)v).setTextColor(getResources().getColor(R.color.select_gray));
                    animateScaleDown(v);
                    deselectTag(tag);
                }
        }
    }

    /**
     * Left empty because initListener constructs the presenter directly.
     */
    @Override
    public void setPresenter(SelectContract.SelectPresenter presenter) {

    }
}
