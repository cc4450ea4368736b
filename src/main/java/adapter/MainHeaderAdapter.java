/*
 * Feeds a ViewPager of spotlight banners: each page inflates an image layout, loads the spotlight
 * image and tags the page with its Spotlight so the shared click listener can open it. getCount
 * reports a large page count for lists of more than one item, and instantiateItem wraps positions
 * with modulo, so the same banners repeat as the user swipes. The context is cast to Activity when
 * inflating, so it must be one.
 */
package adapter;

import activity.WebActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import bean.Spotlight;

import com.orange.garlalor.R;

import java.util.List;

import utils.ImageUtil;

import widget.SimpleImageView;

public class MainHeaderAdapter extends PagerAdapter {

    private List<Spotlight> dataList;
    private Context context;
    /**
     * Reads the Spotlight stored as the page tag in instantiateItem; links beginning with "http"
     * open WebActivity with the link under "url", and anything else is handed to the system as an
     * ACTION_VIEW Uri.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Spotlight spotlight = (Spotlight) v.getTag();
            String link = spotlight.getLink();

            if(link.startsWith("http")){
                Intent web = new Intent(context, WebActivity.class);
                web.putExtra("url",link);
                context.startActivity(web);
            }else{

                Uri uri = Uri.parse(link);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(uri);
                context.startActivity(it);
            }


        }
    };

    public MainHeaderAdapter(Context context ,List<Spotlight> dataList){
        this.context = context;
        this.dataList = dataList;
        notifyDataSetChanged();
    }



    public void updateData(List<Spotlight> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
        // updateData shows the new list straight away.
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_main_image, container, false);
        // With a null or empty list the page is still added, but blank, with no tag and no click
        // listener.
        if(dataList != null && dataList.size() != 0){
            SimpleImageView imageView = (SimpleImageView) view.findViewById(R.id.iv_main_viewpager_top);
            try {
                // Modulo maps the virtual position onto the list: with 3 spotlights, position 7
                // shows item 1. An image failure is printed and the page still gets its tag and
                // listener.
                ImageUtil.setImage(imageView, dataList.get(position % dataList.size()).getImage());
            }catch (Exception e){
                e.printStackTrace();
            }
            view.setTag(dataList.get(position % dataList.size()));
            view.setOnClickListener(listener);
        }
        container.addView(view);
        return view;
    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    @Override
    public int getCount() {
        // A null list or more than one item gives 10000 pages for looping; one item or an empty
        // list gives a single page.
        return dataList == null ||  dataList.size() > 1 ? 10000 : 1;
    }
}
