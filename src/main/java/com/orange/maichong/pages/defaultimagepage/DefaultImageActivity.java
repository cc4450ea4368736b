/*
 * Shows a two-column, pull-to-refresh grid of DefaultImage entries, and opens a tapped entry's
 * link as an ACTION_VIEW intent for a result. A DefaultImageFetcher, created in initListener and
 * started on every onResume, loads pages and pushes them back through setImages, appendImages,
 * setPageIndex, setRefreshMode and stopRefresh. When the opened screen returns result code 15,
 * that intent is handed unchanged to this activity's own caller and the activity closes. onCreate
 * must run initView, initData and initListener in that order: the images list and the presenter
 * only exist after initListener.
 */
package com.orange.maichong.pages.defaultimagepage;

import android.content.Intent;
import android.net.Uri;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.DefaultImage;
import com.orange.maichong.databinding.ActivityDefaultImageBinding;
import com.orange.maichong.databinding.ItemDefaultImageBinding;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class DefaultImageActivity extends BaseActivity implements DefaultImageContract.DefaultImageView {

    private List<DefaultImage> images;
    private DefaultImageContract.DefaultImagePresenter presenter;

    /**
     * Starts at 1. Pull-up requests whatever page the presenter last stored through setPageIndex,
     * while pull-down always asks for page 1 and leaves this field alone.
     */
    private int pageIndex = 1;

    /**
     * Reads the images field on every call, so a list swapped in by setImages is picked up at the
     * next notifyDataSetChanged. getItem and getItemId return fixed values because clicks index
     * images by position directly.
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

            ItemHolder holder = null;

            // Inflates only when no recycled view is offered, and keeps the binding in the view's
            // tag through ItemHolder, so a recycled cell reuses its binding instead of binding
            // again.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_default_image, parent, false);
                holder.binding = DataBindingUtil.bind(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            DefaultImage image = images.get(position);
            // The bound layout renders the item from this variable, so the same cell can show a
            // different image after it is recycled.
            holder.binding.setImage(image);
            return convertView;
        }
    };

    @Override
    public void bindPresenter(Object presenter) {
        // The cast throws ClassCastException for any object that is not a DefaultImagePresenter.
        // The presenter this screen uses is the one created in initListener.
        attachPresenter((DefaultImageContract.DefaultImagePresenter) presenter);
    }

    public void attachPresenter(DefaultImageContract.DefaultImagePresenter presenter) {
    }

    private ActivityDefaultImageBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding must be set here, before initData reads binding.toolbar.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_default_image);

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
        presenter = new DefaultImageFetcher(this);
        // The gap is 4 pixels, the unit GridView uses for spacing.
        binding.refreshView.getRefreshableView().setHorizontalSpacing(4);
        binding.refreshView.getRefreshableView().setNumColumns(2);
        binding.refreshView.setAdapter(adapter);
        // a category opens its images, whose pick comes back here as result 15
        binding.refreshView.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(Intent.ACTION_VIEW, Uri.parse(images.get(position).getLink())), 15));
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                presenter.loadPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                presenter.loadPage(pageIndex);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the opened link, so the presenter gets a
        // start call each time the screen comes back.
        presenter.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pass the image chosen on the detail page on to the caller
        if(resultCode == 15){
            setResult(15, data);
            finish();
        }
    }

    @Override
    public void stopRefresh() {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void setImages(List<DefaultImage> images) {
        // Keeps the caller's list itself, and appendImages later calls addAll on it, so the list
        // given here must accept additions.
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

    /**
     * Holds one cell's binding in the view tag so that getView can find it again.
     */
    private class ItemHolder {
        ItemDefaultImageBinding binding;
    }

}
