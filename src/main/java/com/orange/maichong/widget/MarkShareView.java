/*
 * Share panel that offers two MarkShareItem card styles as the two pages of a ViewPager, with two
 * radio buttons kept in step with the selected page. The constructor builds both items. initPager
 * must then be called once the view's layout is in place, because it creates the data binding that
 * every other method reaches through. The background choice drives the text color: a default
 * resource hides the mask and gives the cards the title color, while a custom URL loaded by
 * ImageLoader shows the mask and turns the card text white.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.MarkShareViewBinding;
import com.orange.maichong.util.StringUtils;

public class MarkShareView extends LinearLayout {

    private MarkShareViewBinding mainBinding;

    private MarkShareItem type1Item;
    private MarkShareItem type2Item;

    public MarkShareView(Context context) {
        this(context, null);
    }

    public MarkShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createItems();
    }

    /**
     * Inflated without a parent, so each layout is attached only through MarkShareItem.setupView.
     * type1Item and type2Item become pages 0 and 1 of the pager.
     */
    private void createItems() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        type1Item = new MarkShareItem(getContext());
        View view1 = inflater.inflate(R.layout.item_mark_share_type1, null);
        type1Item.setupView(view1, 1);

        type2Item = new MarkShareItem(getContext());
        View view2 = inflater.inflate(R.layout.item_mark_share_type2, null);
        type2Item.setupView(view2, 2);
    }

    /**
     * Binds this view to its generated layout binding, shows the first background resource, and
     * wires up the pager adapter, both radio buttons and a page-change listener.
     */
    public void initPager() {
        mainBinding = DataBindingUtil.bind(this);

        mainBinding.ivBackground.setImageResource(R.mipmap.mark_share0);

        if (mainBinding != null) {
            mainBinding.viewPager.setAdapter(pagerAdapter);
            mainBinding.rbTypeOne.setOnCheckedChangeListener(this::onFirstChecked);
            mainBinding.rbTypeTwo.setOnCheckedChangeListener(this::onSecondChecked);

            mainBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setStyle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Checking the first radio button selects page 0. Unchecks are ignored, so only the newly
     * checked button moves the pager.
     */
    final void onFirstChecked(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            mainBinding.viewPager.setCurrentItem(0);
        }
    }

    private void onSecondChecked(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            mainBinding.viewPager.setCurrentItem(1);
        }
    }

    /**
     * Runs on every page selection and checks the radio button for that page, so swiping and
     * tapping end in the same state. Checking the button calls onFirstChecked or onSecondChecked,
     * which asks the pager for the page it already shows. ViewPager does not report a selection
     * again for its current item, so the round trip stops there. Position 0 maps to the first
     * button and any other position to the second.
     */
    private void setStyle(int position) {
        mainBinding.viewPager.setCurrentItem(position);

        if(position == 0){
            mainBinding.rbTypeOne.setChecked(true);
        }else {
            mainBinding.rbTypeTwo.setChecked(true);
        }
    }

    public void setDefaultImage(int imageId) {
        mainBinding.ivBackground.setImageResource(imageId);
        mainBinding.viewMask.setVisibility(GONE);

        type1Item.setDefaultImage(imageId);
        type2Item.setDefaultImage(imageId);
    }

    public void setCustomImage(String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, mainBinding.ivBackground);
        mainBinding.viewMask.setVisibility(VISIBLE);

        type1Item.setTextWhite();
        type2Item.setTextWhite();
    }

    /**
     * Formats the author name once and passes the same string to both cards, and each card then
     * cuts it to its own length limit.
     */
    public void bindArticle(ArticleApi articleApi, String authorName) {
        String str = StringUtils.formatText(authorName);

        type1Item.bindArticle(articleApi, str);
        type2Item.bindArticle(articleApi, str);
    }

    /**
     * Serves exactly two pages. Both are the item instances built in createItems; no view is
     * inflated per page.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Does not remove the page from the container.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view  = null;
            // Position 0 yields the first style. Every other position falls through to default and
            // yields the second.
            switch (position){
                case 0:{
                    container.addView(type1Item);
                    view = type1Item;
                }break;
                default:{
                    container.addView(type2Item);
                    view = type2Item;
                }
            }

            return view;
        }
    };
}
