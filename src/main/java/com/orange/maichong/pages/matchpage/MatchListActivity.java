/*
 * Lists the user's entries for one contest and lets each be reopened. initData reads the contest
 * id from the intent. Every onResume asks the server for that contest's entries, replaces the list
 * with the answer, sets the empty flag and redraws. Each row stores its position as its view tag.
 * onClick uses that tag to pick the entry, or opens the new-entry screen when the button is
 * tapped.
 */
package com.orange.maichong.pages.matchpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.MatchList;
import com.orange.maichong.databinding.ActivityMatchListBinding;
import com.orange.maichong.databinding.ItemMatchListBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import utils.ToastUtil;

/**
 * My entries of a contest (the "match" extra: its id, 0 for the current one), drafts and
 * submitted: a tap goes on editing one; the button starts a new one.
 */
public class MatchListActivity extends BaseActivity implements View.OnClickListener {

    private ActivityMatchListBinding binding;
    private int matchId;
    /**
     * Each answer replaces the whole list. The adapter reads it on every bind, so the rows match
     * it only after notifyDataSetChanged.
     */
    private List<MatchList> entries = new ArrayList<>();
    private RecyclerView.Adapter<EntryHolder> adapter = new RecyclerView.Adapter<EntryHolder>() {
        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryHolder(LayoutInflater.from(MatchListActivity.this).inflate(R.layout.item_match_list, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            holder.binding.setMatch(entries.get(position));
            // The position is stored on the row so onClick can tell which entry was tapped.
            holder.binding.getRoot().setTag(position);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which uses binding.list.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_list);
        binding.setClick(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
        // Read in onCreate, so it is set before the first onResume request uses it.
        matchId = getIntent().getIntExtra("match", 0);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, so an entry changed elsewhere shows its new state.
        // defer builds the call only at subscription, with the matchId held then.
        ResponseParser.request(Observable.defer(() -> ApiClient.api.getMatchList(UserSession.TOKEN, matchId)), answer -> {
            entries = JSON.parseArray(answer.getString("data"), MatchList.class);
            binding.setEmpty(entries.isEmpty());
            adapter.notifyDataSetChanged();
        }, msg -> ToastUtil.getToastError(msg, this));
    }

    @Override
    public void onClick(View v) {
        // Rows and the new-entry button share this listener; any view other than the button is
        // taken to be a row carrying a position tag.
        if (v.getId() == R.id.tv_new_entry) {
            startActivity(new Intent(this, MatchSelectActivity.class));
        } else {
            Intent intent = new Intent(this, MatchUploadActivity.class);
            // For example, tapping the third row reads tag 2 and passes entries.get(2) as the
            // "match" extra.
            intent.putExtra("match", entries.get((int) v.getTag()));
            startActivity(intent);
        }
    }

    private class EntryHolder extends RecyclerView.ViewHolder {
        final ItemMatchListBinding binding;

        EntryHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Rows report taps to the activity's onClick, not to a listener of their own.
            itemView.setOnClickListener(MatchListActivity.this);
        }
    }
}
