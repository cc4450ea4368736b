/*
 * Lists the images of one category, whose tag is read from the launching intent's data string and
 * handed to a DetailPresenterImpl. The presenter reports back through setImages, appendImages,
 * setPageIndex, setRefreshMode, showTitle and stopRefresh. While a row is bound, its full image is
 * also fetched with ImageLoader; once loaded, it is written to local storage on a new thread and
 * its URL is marked in cachedImages. Tapping an image returns its local file path under the extra
 * "di" with result code 15 and finishes, but only once that URL has been marked.
 */
package com.orange.maichong.pages.defaultimagepage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.DefaultImage;
import com.orange.maichong.databinding.ActivityDefaultImageGridBinding;
import com.orange.maichong.databinding.ItemGridDefaultBinding;
import com.orange.maichong.util.BitmapSaveUtils;
import utils.FileUtil;
import utils.ImageUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.NormalListView;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultImageDetailActivity extends BaseActivity implements View.OnClickListener, DetailContract.DetailView {

    class GridItemHolder {
        ItemGridDefaultBinding binding;
    }

    /**
     * Defaults to 0 until either pull-down sets it to 1 or the presenter stores a page through
     * setPageIndex.
     */
    int pageIndex;

    List<DefaultImage> images;
    private View view;
    private TextView textView;
    DetailContract.DetailPresenter presenter;
    // image urls whose bitmap has been saved locally
    Map<String, String> cachedImages = Collections.synchronizedMap(new HashMap<>());

    /**
     * getItem and getItemId return fixed values because the tapped item is taken from the image
     * view's tag instead.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GridItemHolder holder = null;

            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_grid_default, parent, false);
                holder.binding = DataBindingUtil.bind(convertView);
                // The click listener is set once, when the cell is created. The item it acts on is
                // the one later put in the tag at each bind.
                holder.binding.ivImage.setOnClickListener(DefaultImageDetailActivity.this);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            DefaultImage image = images.get(position);
            // Re-tagged on every bind, because a recycled cell may now show a different position.
            holder.binding.ivImage.setTag(image);

            // A load starts on every bind, including re-binds while scrolling. The same URL can
            // therefore be saved more than once, and each save puts the same key into cachedImages
            // again.
            ImageLoader.getInstance().loadImage(image.getRealImage(), new ImageLoadingListener() {
                // Saves first and marks second, so onClick can only see "true" for a URL after
                // saveBitmap has returned for it.
                private void saveAndMark(Bitmap loadedImage,String url){
                    BitmapSaveUtils.saveBitmap(loadedImage,url);
                    // "true" is the exact value onClick compares against, using equalsIgnoreCase.
                    cachedImages.put(url,"true");
                }
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The disk write runs on its own thread, off the thread that delivers the
                    // callback. cachedImages is written from these threads and read in onClick,
                    // which is why it is a synchronized map.
                    new Thread(() -> saveAndMark(bitmap, s)).start();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });

            // Display is done separately here; the loadImage call above only feeds the local save.
            ImageUtil.setImage(holder.binding.ivImage, image.getRealImage());

            return convertView;
        }
    };
    private ActivityDefaultImageGridBinding binding;

    @Override
    public void bindPresenter(Object presenter) {
        // The cast throws ClassCastException for any object that is not a DetailPresenter. The
        // presenter this screen uses is the one built in initListener.
        attachPresenter((DetailContract.DetailPresenter) presenter);
    }

    public void attachPresenter(DetailContract.DetailPresenter presenter) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_default_image_grid);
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
        // Created before setAdapter so that getCount never sees a null list.
        images = new ArrayList<>();
        binding.refreshView.setAdapter(adapter);
        // The intent's data URI as a string, or null if the intent carries no data. It is passed
        // unchanged to the presenter as the category tag.
        String defaultTag = getIntent().getDataString();
        presenter = new DetailPresenterImpl(this, defaultTag);

        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Reset before loading, so a pull-down always restarts at page 1 whatever page was
                // reached before.
                pageIndex = 1;
                presenter.loadPage(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                presenter.loadPage(pageIndex);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the presenter is started again each time the screen comes back.
        presenter.start();
    }

    @Override
    public void stopRefresh() {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void setImages(List<DefaultImage> images) {
        this.images = images;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendImages(List<DefaultImage> images) {
        this.images.addAll(images);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.refreshView.setMode(mode);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onClick(View v) {
        // The DefaultImage placed on the view by getView.
        DefaultImage image = (DefaultImage) v.getTag();

        // Example: if the bitmap is still loading, get returns null, "true".equalsIgnoreCase(null)
        // is false, and the tap does nothing. The same happens if the load failed, since no
        // failure ever marks the URL.
        if("true".equalsIgnoreCase(cachedImages.get(image.getRealImage()))){
            Intent res = new Intent();
            // The path is computed from the same real-image URL that was passed to saveBitmap.
            res.putExtra("di",FileUtil.getImgPath(image.getRealImage()));
            // Result code 15 is the value DefaultImageActivity checks before forwarding this
            // intent to its caller.
            setResult(15, res);
            finish();
        }
    }

    @Override
    public void showTitle(String title) {
        binding.tvTitle.setText(title);
    }
}
