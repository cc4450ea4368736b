/*
 * Lets the user pick one category for the article whose id comes from intent extra "a" and submit
 * it through the presenter. Each category view carries its category value in its tag. Clicking any
 * view other than the complete button stores that tag and restyles the category row. Tapping
 * complete submits only once a category has been chosen.
 */
package com.orange.maichong.pages.uploadsuccessmainpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.ActivityUploadMainBinding;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;

public class UploadSuccessMainActivity extends BaseActivity implements View.OnClickListener, UploadMainContract.UploadMainView {

    private UploadMainContract.UploadMainPresenter presenter;
    private ActivityUploadMainBinding binding;
    private String articleId;
    /**
     * Holds the tag of the last category clicked; it stays null until a category is picked.
     */
    private String selectedCategory;//记录选中的分类


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_upload_main);
        binding.setClick(this);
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
        articleId = getIntent().getStringExtra("a");
        // The presenter is bound to the article id read from the intent.
        presenter = new UploadMainPresenterImpl(this, articleId);
    }


    private void highlightCategory(String tag) {
        // Every child of layoutCategory is cast to TextView. Only the child whose tag equals the
        // chosen value gets the blue style; all others, including children with a null tag, get
        // the gray style.
        for (int i = 0; i < binding.layoutCategory.getChildCount(); i++) {
            TextView textView = (TextView) binding.layoutCategory.getChildAt(i);
            if (textView.getTag() != null && textView.getTag().equals(tag)) {
                textView.setTextColor(getResources().getColor(R.color.color_select_blue));
                textView.setBackgroundResource(R.drawable.shape_radio_blue4);
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_column));
                textView.setBackgroundResource(R.drawable.shape_upload_main_gray);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_complete:
                // isEmpty covers both null and "", so tapping before any pick shows the error
                // toast.
                if (TextUtils.isEmpty(selectedCategory)) {
                    ToastUtil.getToastError("您还没有选择分类", this);
                } else {
                    presenter.submit(selectedCategory);
                }
                break;
            default:
                // Any click other than complete counts as a category pick. A view with a null tag
                // clears the choice, so the next tap on complete warns again.
                selectedCategory = (String) view.getTag();
                highlightCategory(selectedCategory);
                break;
        }
    }



    @Override
    public void setPresenter(UploadMainContract.UploadMainPresenter presenter) {

    }
}
