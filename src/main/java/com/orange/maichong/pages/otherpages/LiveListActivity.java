/*
 * Paged list of live sessions with pull-to-refresh. loadLives requests the current page.
 * handleLivesResponse replaces or extends the lives list and picks the pull mode. The adapter
 * draws each Live with a status icon and label that follow the theme. Tapping a card opens a
 * started live's link directly and sends a not-started one to LiveIntroduction. The field page is
 * shared state: pull-down resets it to 1, each successful response increments it, and pull-up
 * loads whatever value it holds.
 */
package com.orange.maichong.pages.otherpages;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Live;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.LiveItemBinding;
import com.orange.maichong.databinding.LiveListBinding;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ResponseParser;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveListActivity extends BaseActivity {
    private LiveListBinding binding;
    private List<Live> lives;
    /**
     * Next page to request, starting at 1; after a successful load it points one past the last
     * page shown.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_list);
        // initListener must run before loadLives because it creates the lives list that the
        // adapter and the response handler read.
        initData();
        initView();
        initListener();
        loadLives();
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
        // The list must exist before the adapter is attached, since getItemCount reads
        // lives.size().
        lives = new ArrayList<>();
        binding.liveList.setAdapter(adapter);
        binding.liveList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 1;
                loadLives();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Requests page without changing it, because the last successful load already
                // advanced it.
                loadLives();
            }
        });
    }

    /**
     * One listener is shared by every card; the card's tag carries its adapter position.
     */
    public View.OnClickListener itemClickListener = view -> onItemClick(view);

    private void onItemClick(View view ) {
        switch (view.getId()) {
            case R.id.card_live:
                // The tag is the position stored in onBindViewHolder, so it indexes straight into
                // lives.
                int position = (int) view.getTag();
                // a live that has started opens its link, otherwise the introduction
                if (lives.get(position).getStatus() != 0) {
                    Intent intent=new Intent();
                    Uri uri =Uri.parse(lives.get(position).getLink());
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("live",lives.get(position));
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LiveIntroduction.class);
                    intent.putExtra("live", lives.get(position));
                    startActivity(intent);
                }
                break;
        }
    }

    private void loadLives() {
        ApiClient.service.getLiveList(page + "", UserSession.TOKEN)
                .subscribeOn(Schedulers.io())
                .flatMap(responseJson -> mapLivesResponse(responseJson))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseJson -> onLivesLoaded(responseJson), e -> onLoadError(e), () -> finishRefresh());
    }

    private static Observable<JSONObject> mapLivesResponse( ResponseBody responseJson) {
        return Observable
                .just(ResponseParser.parse(responseJson));
    }

    private void onLivesLoaded( JSONObject responseJson) {
        handleLivesResponse(responseJson);
    }

    private void onLoadError( Throwable e) {
        ToastUtil.showError(this);
        binding.liveList.onRefreshComplete();
    }

    final void finishRefresh() {
        binding.liveList.onRefreshComplete();
        // The footer is reset only when there are items shown above it.
        if (lives.size() != 0) {
            binding.liveList.resetFooter();
        }
    }

    private void handleLivesResponse( JSONObject responseJson) {
        int code =  responseJson.getInteger("code");
        String msg =  responseJson.getString("msg");
        if (code == 0) {
            // Page 1 replaces the whole list and redraws it. Later pages are appended through
            // ListUtils.appendAndNotify.
            List<Live> livesRespon = JSON.parseArray( responseJson.getJSONObject("data").getString("list"), Live.class);
            // lives may be reassigned here; the adapter reads the field on every call, so it picks
            // up the new list.
            if (page == 1) {
                lives = livesRespon != null ? livesRespon : new ArrayList<>();
                adapter.notifyDataSetChanged();
            } else {
                ListUtils.appendAndNotify(lives, livesRespon, adapter);
            }
            // pageSize is the server's page length; page advances after each successful response,
            // whether or not items came back.
            int psize =  responseJson.getJSONObject("data").getInteger("pageSize");
            page++;
            // a full page means there may be more to load
            if (null == livesRespon || psize != livesRespon.size()) {
                binding.liveList.setMode2(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                binding.liveList.setMode2(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    /**
     * Each nickname is followed by a space, leaving a trailing space; a null list gives an empty
     * string.
     */
    private String joinNicknames(List<User> hosts) {
        String majors = "";
        if (hosts != null) {
            for (int i = 0; i < hosts.size(); i++) {
                majors += hosts.get(i).getNickname() + " ";
            }
        }
        return majors;
    }

    /**
     * The holder binds the item layout once, attaches the shared click listener, and sets an 8 dp
     * corner radius and a card background that follows the current theme.
     */
    private class LiveViewHolder extends RecyclerView.ViewHolder {
        private LiveItemBinding itemBinding;

        public LiveViewHolder(View itemView) {
            super(itemView);
            itemBinding = DataBindingUtil.bind(itemView);
            itemBinding.cardLive.setOnClickListener(itemClickListener);
            itemBinding.cardLive.setRadius(DensityUtil.toPixel(LiveListActivity.this, 8));
            if (Theme.DARK.equals(ThemeUtils.getTheme(LiveListActivity.this))) {
                itemBinding.cardLive.setCardBackgroundColor(getResources().getColor(R.color.activity_background_dark));
            } else {
                itemBinding.cardLive.setCardBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    private RecyclerView.Adapter<LiveViewHolder> adapter = new RecyclerView.Adapter<LiveViewHolder>() {
        @Override
        public int getItemCount() {
            return lives.size();
        }

        @Override
        public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LiveListActivity.this).inflate(R.layout.item_live_list, parent, false);
            LiveViewHolder holder = new LiveViewHolder(view);

            return holder;

        }

        @Override
        public void onBindViewHolder(LiveViewHolder holder, int position) {

            holder.itemBinding.setImage(lives.get(position).getImage());
            // The avatar is taken from the first host, and only when the host list is non-empty.
            if (lives.get(position).getMajor() != null && lives.get(position).getMajor().size() > 0) {
                holder.itemBinding.setAvatar(lives.get(position).getMajor().get(0).getAvatar());
            }
            holder.itemBinding.setViews(lives.get(position).getViews());
            holder.itemBinding.setMajors(joinNicknames(lives.get(position).getMajor()));
            // All three labels are hidden before one is shown, because a recycled holder may still
            // show the label of an earlier item.
            holder.itemBinding.beforeLabel.setVisibility(View.GONE);
            holder.itemBinding.endedLabel.setVisibility(View.GONE);
            holder.itemBinding.livingLabel.setVisibility(View.GONE);
            if (Theme.DARK.equals(ThemeUtils.getTheme(LiveListActivity.this))) {
                // Status 0 shows as before and 2 as ended, and every other value shows as live;
                // dark and light themes differ only in the icon set.
                if (lives.get(position).getStatus() == 0) {
                    holder.itemBinding.statusIcon.setImageResource(R.mipmap.live_before_dark);
                    holder.itemBinding.beforeLabel.setVisibility(View.VISIBLE);
                } else if (lives.get(position).getStatus() == 2) {
                    holder.itemBinding.statusIcon.setImageResource(R.mipmap.live_off_dark);
                    holder.itemBinding.endedLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.itemBinding.statusIcon.setImageResource(R.mipmap.living_dark);
                    holder.itemBinding.livingLabel.setVisibility(View.VISIBLE);
                }
            } else {
                if (lives.get(position).getStatus() == 0) {
                    holder.itemBinding.statusIcon.setImageResource(R.mipmap.live_before);
                    holder.itemBinding.beforeLabel.setVisibility(View.VISIBLE);
                } else if (lives.get(position).getStatus() == 2) {
                    holder.itemBinding.statusIcon.setImageResource(R.mipmap.live_off);
                    holder.itemBinding.endedLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.itemBinding.statusIcon.setImageResource(R.mipmap.living);
                    holder.itemBinding.livingLabel.setVisibility(View.VISIBLE);
                }
            }
            // Stored so onItemClick can find this item; rebinding the holder overwrites it with
            // the new position.
            holder.itemBinding.cardLive.setTag(position);
        }
    };
}
