// Stand-in for TouchGallery's pager adapter (ru.truba.touchgallery.GalleryWidget, not served;
// the app names it GalleryWidget.BitmapPagerAdapter): one in-tree TouchView.BitmapTouchImageView
// page per image url.
package GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import TouchView.BitmapTouchImageView;

public class BitmapPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> urls;

    public BitmapPagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BitmapTouchImageView page = new BitmapTouchImageView(context);
        page.setBitmap(urls.get(position));
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).currentView = (View) object;
    }
}
