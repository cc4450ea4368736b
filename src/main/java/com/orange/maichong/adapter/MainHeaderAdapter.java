/*
 * Feeds a ViewPager header with image pages built from a list of Spotlight items, each page
 * opening its item's link when tapped. With several items the page count is raised to 10000 and
 * positions wrap onto the list; every data change rebuilds all pages.
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.bean.Spotlight;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;
import widget.SimpleImageView;

import java.util.List;

public class MainHeaderAdapter extends PagerAdapter {

    private Activity activity;
    private List<Spotlight> spotlights;

    public MainHeaderAdapter(Activity activity,List<Spotlight> spotlights) {
        this.activity = activity;
        this.spotlights = spotlights;

        notifyDataSetChanged();
    }

    public void setSpotlights(List<Spotlight> spotlights) {
        this.spotlights = spotlights;

        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_main_image, container, false);

        if (spotlights != null && spotlights.size() > 0) {
            // position % size wraps positions, so with 3 spotlights position 7 maps to item 1. Tag
            // and listener are set only when the list has items, so the click handler only ever
            // runs on tagged pages.
            ImageUtil.setImage((SimpleImageView) view.findViewById(R.id.iv_main_viewpager_top), spotlights.get(position % spotlights.size()).getImage());
            view.setTag(spotlights.get(position % spotlights.size()));
            view.setOnClickListener(itemClickListener);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
        // which setSpotlights and refresh rely on.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list or more than one item gives 10000 pages; zero or one item gives a single
        // page, so a lone spotlight is not repeated.
        return spotlights ==null || spotlights.size()>1 ?10000:1;
    }

    /**
     * Draws the pages again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public List<Spotlight> getSpotlights() {
        return spotlights;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String href = ((Spotlight) v.getTag()).getLink();

            IntentUtils.openLink((Context) activity, href);

        }
    };

}
