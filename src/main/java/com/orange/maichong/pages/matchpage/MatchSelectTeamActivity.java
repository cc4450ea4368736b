/*
 * Lets the user pick a team for a contest entry and hands the choice back to the calling screen.
 * onCreate sets up the views and listeners, then loadTeams fetches the team list on an IO thread.
 * The parsed list, with a personal-entry item put first, is stored in allTeams and copied into
 * filteredTeams, which the adapter renders. Each edit of the search box refilters allTeams into
 * filteredTeams, and tapping a row returns that Team in the result Intent and closes the screen.
 * initListener must run before loadTeams because it creates filteredTeams, which filterTeams
 * clears and the adapter reads.
 */
package com.orange.maichong.pages.matchpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Team;
import com.orange.maichong.databinding.ActivityMatchSelectArticleBinding;
import com.orange.maichong.databinding.TeamItemBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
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

public class MatchSelectTeamActivity extends BaseActivity implements View.OnClickListener {

    private ActivityMatchSelectArticleBinding binding;

    /**
     * Full list from the last successful load, with the personal entry at index 0; it stays null
     * until then, which filterTeams tolerates.
     */
    private List<Team> allTeams;//所有团队
    private List<Team> filteredTeams;//显示的团队列表
    /**
     * Read from the "team" extra with a default of 0, the id given to the personal entry, so with
     * no extra that entry is the one marked as selected.
     */
    private int selectedTeamId;//已选中的团队
    private String searchKeyword;//输入的搜索关键字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_select_article);
        initView();
        initData();
        initListener();
        loadTeams();
    }

    @Override
    public void initView() {
        // The layout is the article-selection one, so its confirm and upload buttons are hidden
        // here and the team header is shown instead.
        binding.tvUpload.setOnClickListener(this);
        binding.tvSure.setOnClickListener(this);
        binding.ivClean.setOnClickListener(this);
        binding.tvSure.setVisibility(View.GONE);
        binding.tvUpload.setVisibility(View.GONE);
        binding.teamHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        selectedTeamId = getIntent().getIntExtra("team", 0);
        filteredTeams = new ArrayList<>();
        binding.refreshList.setAdapter(adapter);
        // Pull-to-refresh is disabled, yet refreshList still calls onRefreshComplete after each
        // load.
        binding.refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters at once, including clearing through the clean icon, and the
                // clean icon shows only while there is text.
                searchKeyword = binding.etSearch.getText().toString();
                filterTeams();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    binding.ivClean.setVisibility(View.VISIBLE);
                } else {
                    binding.ivClean.setVisibility(View.INVISIBLE);
                }
            }
        });
        binding.refreshList.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {//列表滑动时收起键盘
                    // getCurrentFocus returns null when no view has focus; the catch absorbs the
                    // resulting exception so a fling never crashes the screen.
                    try {
                        InputMethodManager imm = (InputMethodManager) MatchSelectTeamActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(MatchSelectTeamActivity.this.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * 过滤团队数据
     * 通过输入关键字匹配
     */
    private void filterTeams() {
        // Rebuilds filteredTeams in place so the adapter keeps the same list object. Matching is a
        // case-sensitive substring test, and teams with a null name are skipped; for example
        // keyword "A" keeps "Team A" but not "team a". An empty keyword copies every team.
        if (TextUtils.isEmpty(searchKeyword)) {//未输入关键字
            filteredTeams.clear();
            if (allTeams != null) {
                filteredTeams.addAll(allTeams);
            }
        } else {//已输入关键字
            filteredTeams.clear();
            if (allTeams != null) {
                for (Team team : allTeams) {
                    if (team.getName() != null && team.getName().contains(searchKeyword)) {//匹配团队
                        filteredTeams.add(team);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载团队数据
     */
    private void loadTeams() {
        // The body is parsed on the IO thread and handled on the main thread. refreshList runs on
        // completion and onLoadError calls it too, so the refresh indicator is finished whether
        // the call succeeds or fails.
        ApiClient.api.getTeamList(UserSession.TOKEN)
                .subscribeOn(Schedulers.io())
                .flatMap(MatchSelectTeamActivity::parseResponseBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadSuccess,
                        this::onLoadError,
                        this::refreshList);
    }

    private static Observable<JSONObject> parseResponseBody(ResponseBody body) {
        return Observable.just(ResponseParser.parse(body));
    }

    private void onLoadSuccess(JSONObject jo) {
        refreshCode = 0X3E9;
        parseTeams(jo);
    }

    private void onLoadError(Throwable e) {
        refreshCode = 0X3E8;
        ToastUtil.showError(this);
        refreshList();
    }

    final void refreshList() {
        binding.refreshList.onRefreshComplete();
    }

    /**
     * 解析数据
     */
    private void parseTeams(JSONObject jo) {
        // Only code 0 counts as success; any other code shows the server's msg and leaves allTeams
        // as it was.
        int code = jo.getInteger("code");
        String msg = jo.getString("msg");
        if (code == 0) {
            allTeams = JSON.parseArray(jo.getJSONObject("data").getString("list"), Team.class);
            // The personal-entry team gets id 0 and is put first, so it heads the full list and
            // also the filtered list when its name matches the keyword.
            Team persTeam = new Team();
            persTeam.setId(0);
            persTeam.setName("个人参赛");
            allTeams.add(0, persTeam);
            // Shows the teams that match any keyword already typed.
            filterTeams();
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    /**
     * 团队数据列表Adapter
     */
    private RecyclerView.Adapter<TeamHolder> adapter = new RecyclerView.Adapter() {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTeamHolder((TeamHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTeamHolder(parent, viewType);
        }

        public TeamHolder createTeamHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MatchSelectTeamActivity.this).inflate(R.layout.item_team, parent, false);
            return new TeamHolder(view);
        }

        public void bindTeamHolder(TeamHolder teamHolder, int position) {
            // Every row gets the current selected id next to its team, so the row binding can mark
            // the chosen team.
            teamHolder.itemBinding.setSelectedId(selectedTeamId);//设置已选中的团队id
            Team team = filteredTeams.get(position);
            teamHolder.itemBinding.setTeam(team);
        }

        @Override
        public int getItemCount() {
            return filteredTeams.size();
        }
    };

    /**
     * 团队item的Holder类
     */
    private class TeamHolder extends RecyclerView.ViewHolder {

        TeamItemBinding itemBinding;

        public TeamHolder(View itemView) {
            super(itemView);
            itemBinding = DataBindingUtil.bind(itemView);
            // Taps on a row's tv_team go to the activity's onClick, which reads the Team from the
            // view's tag.
            itemBinding.tvTeam.setOnClickListener(MatchSelectTeamActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_team:
                // The tapped Team goes back in the "team" extra with result code 0X141, and the
                // screen closes.
                Team team = (Team) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("team", team);
                setResult(0X141, intent);
                finish();
                break;
            case R.id.iv_clean:
                // Clearing the text triggers afterTextChanged, which restores the full list and
                // hides this icon.
                binding.etSearch.setText("");
                break;
        }
    }
}
