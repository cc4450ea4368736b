/*
 * Lets the user pick a team for the current match and returns it to the caller. It reuses the
 * article-selection layout, hiding its upload buttons and showing the team hint. All teams are
 * fetched in one request. handleTeamsResponse stores them in allTeams with an extra entry of id 0
 * placed first. filterTeams then copies into teams, the list the adapter shows, those whose name
 * contains the search text. Tapping a team returns it with result code 321.
 */
package com.orange.maichong.pages.otherpages;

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
import com.orange.maichong.config.AppConfig;
import com.orange.maichong.databinding.ActivityMatchSelectArticleBinding;
import com.orange.maichong.databinding.ItemTeamBinding;
import com.orange.maichong.utils.ApiClient;
import com.orange.maichong.utils.MessageUtil;
import com.orange.maichong.utils.ResponseConverter;
import com.orange.maichong.utils.ToolbarUtil;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MatchSelectTeamActivity extends BaseActivity implements View.OnClickListener {
    private ActivityMatchSelectArticleBinding binding;
    /**
     * Team id from the intent extra "team", or -1 when absent. Every row receives it so the row
     * layout can compare it with its own team.
     */
    private int selectedTeamId;
    /**
     * Visible subset read by the adapter. filterTeams refills this same list object instead of
     * replacing it.
     */
    private List<Team> teams;
    private String keyword;
    /**
     * Full list from the server, null until the response arrives.
     */
    private List<Team> allTeams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_select_article);
        initListeners();
        initToolbar();
        initViews();
        requestTeams();
    }

    @Override
    public void initListeners() {
        binding.emptyUploadButton.setOnClickListener(this);
        binding.uploadButton.setOnClickListener(this);
        binding.cleanButton.setOnClickListener(this);
        binding.uploadButton.setVisibility(View.GONE);
        binding.emptyUploadButton.setVisibility(View.GONE);
        binding.teamHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void initToolbar() {
        ToolbarUtil.setupToolbar(binding.titleBar, this);
    }

    @Override
    public void initViews() {
        selectedTeamId = getIntent().getIntExtra("team", -1);
        teams = new ArrayList<>();
        binding.refreshList.setAdapter(adapter);
        // Paging stays off because the whole team list comes in one response.
        binding.refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering is local, so each edit refilters without a request.
                keyword = binding.searchEdit.getText().toString();
                filterTeams();
                if (!TextUtils.isEmpty(keyword)) {
                    binding.cleanButton.setVisibility(View.VISIBLE);
                } else {
                    binding.cleanButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        ((RecyclerView) (binding.refreshList.getRefreshableView())).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard when a fling starts settling. The catch swallows the failure
                // that occurs when no view has focus.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * An empty keyword shows all teams. Otherwise a case-sensitive substring match is used, and
     * teams without a name are skipped. Example: with keyword "ab", a team named "xaby" is kept
     * and one named "AB" is not. While allTeams is null, the list stays empty.
     */
    private void filterTeams() {
        if (TextUtils.isEmpty(keyword)) {
            teams.clear();
            if (allTeams != null) {
                teams.addAll(allTeams);
            }
        } else {
            teams.clear();
            if (allTeams != null) {
                for (Team team : allTeams) {
                    if (team.getName() != null && team.getName().contains(keyword)) {
                        teams.add(team);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void requestTeams() {
        // In RxJava 1, onCompleted and onError never both run, so the indicator is stopped by
        // either stopRefreshing or onTeamsLoadFailed.
        ApiClient.MatchApi.getTeams(AppConfig.matchId)
                .subscribeOn(Schedulers.io())
                .flatMap(body -> Observable.just(ResponseConverter.toJsonObject(body)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTeamsLoaded, this::onTeamsLoadFailed, this::stopRefreshing);
    }

    private void onTeamsLoaded(JSONObject result) {
        loadState = 1001;
        handleTeamsResponse(result);
    }

    private void onTeamsLoadFailed(Throwable e) {
        loadState = 1000;
        MessageUtil.showNetworkError(this);
        binding.refreshList.onRefreshComplete();
    }

    void stopRefreshing() {
        binding.refreshList.onRefreshComplete();
    }

     private void handleTeamsResponse(JSONObject result) {
        int code = result.getInteger("code");
        String msg = result.getString("msg");
        if (code == 0) {
            List<Team> list = JSON.parseArray(result.getJSONObject("data").getString("list"), Team.class);
            // The parsed list becomes allTeams, and the extra entry with id 0 is inserted at index
            // 0. It therefore comes first and is filtered like any other team.
            allTeams = list;
            Team team = new Team();
            team.setId(0);
            team.setName("我不是文学社成员");
            allTeams.add(0,team);
            // Shows the teams that match any keyword already typed.
            filterTeams();
        } else {
            MessageUtil.showMessage(msg, this);
        }
    }

    private RecyclerView.Adapter<TeamViewHolder> adapter = new RecyclerView.Adapter<TeamViewHolder>() {

        @Override
        public void onBindViewHolder(TeamViewHolder holder, int position) {
            // The selected id is bound before the team so each row's layout can compare the two.
            holder.binding.setSelectedTeamId(selectedTeamId);
            holder.binding.setTeam(teams.get(position));
        }

        @Override
        public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MatchSelectTeamActivity.this).inflate(R.layout.item_team, parent, false);
            return new TeamViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return teams.size();
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_team: {
                // The view tag holds the row's Team object. It is returned under "team" with
                // result code 321, and the screen closes.
                Team team = (Team) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("team", team);
                setResult(321, intent);
                finish();
                break;
            }
            case R.id.iv_clean:
                // Clearing the text runs afterTextChanged, which restores the full list and hides
                // this button.
                binding.searchEdit.setText("");
                break;
        }
    }

    private class TeamViewHolder extends RecyclerView.ViewHolder {

        ItemTeamBinding binding;

        public TeamViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Taps on a row's team text go to the activity's onClick.
            binding.teamText.setOnClickListener(MatchSelectTeamActivity.this);
        }
    }

}
