/*
 * Shows a paged list of a user's fans. The list is first filled from a cached JSON list and then
 * kept current by a FansContract.Presenter, which calls back into the view methods. The url extra
 * keys both the cache entry and the presenter. Pull-down resets pageIndex to 1, while pull-up
 * reuses whatever index the presenter last stored through setPageIndex. The adapter reads the
 * shared users list and refreshCode, and shows one placeholder row when EmptyHolder reports an
 * empty state. Taps on a row's follow button go through onClick to the presenter, along with the
 * row position.
 */
package com.orange.maichong.pages.personfanpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.ActivityAttentionBinding;
import com.orange.maichong.databinding.ItemAttentionBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.CacheKeys;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity implements
		View.OnClickListener, FansContract.View {
	private ActivityAttentionBinding binding;
	private int pageIndex = 1;
	/**
	 * Starts as the cached list, or an empty list when there is no cache. setUsers replaces it and
	 * appendUsers extends it in place.
	 */
	private List<User> users;
	private String userId;
	private RecyclerView.Adapter userAdapter = new RecyclerView.Adapter() {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// 101 is the view type of the empty placeholder
			if (viewType == 101) {
				return EmptyHolder.create(FansActivity.this, parent);
			} else {
				return new AttentionHolder(LayoutInflater.from(FansActivity.this)
						.inflate(R.layout.item_attention, parent, false));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// Placeholder rows get the empty text. User rows get the user, the follow label from
			// getFollowStatus and their position.
			if (holder instanceof EmptyHolder) {
				// Uses one wording when the signed-in user is viewing their own fans and the other
				// wording otherwise, including when nobody is signed in.
				if (UserSession.LOGIN_USER != null && UserSession.LOGIN_USER.getId().equals(userId))
					EmptyHolder.bind(holder, "还没有人关注我...", refreshCode);
				else EmptyHolder.bind(holder, "还没有人关注他...", refreshCode);
			} else {
				((AttentionHolder) holder).itemBinding.setUser(users.get(position));
				((AttentionHolder) holder).itemBinding.tvFollow.setText(getFollowStatus(users.get(position).getId()));
				((AttentionHolder) holder).itemBinding.setPosition(position);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// While the empty state holds, every position gets type 101, which matches
			// getItemCount reporting exactly one row.
			return EmptyHolder.isEmptyState(refreshCode, users) ?
					101 : super.getItemViewType(position);
		}

		@Override
		public int getItemCount() {
			return EmptyHolder.isEmptyState(refreshCode, users) ? 1 : users.size();
		}
	};

	/**
	 * Keeps the default label unless both session id sets are loaded. An id in both sets gets the
	 * mutual label, an id only in followIds gets the unfollow label, and an id only in fanIds
	 * keeps the default.
	 */
	private String getFollowStatus(String id) {
		String text = "关注";
		if (UserSession.fanIds != null && UserSession.followIds != null) {
			if (UserSession.fanIds.contains(id) && UserSession.followIds.contains(id)) {
				text = "相互关注";
			} else if (!UserSession.fanIds.contains(id) && UserSession.followIds.contains(id)) {
				text = "取消关注";
			}
		}
		return text;
	}
	private FansContract.Presenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_attention);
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
		String url = getIntent().getStringExtra("url");
		// A missing or unparsable cache entry yields null, which the next line replaces with an
		// empty list so the adapter never sees null at start.
		users = JSON.parseArray(CacheUtils.get("fans" + CacheKeys.of(url)), User.class);
		if (users == null) users = new ArrayList<>();
		presenter = new FansPresenter(this, url);
		binding.refreshList.setAdapter(userAdapter);
		binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Pull-down always restarts from page 1, so the presenter can replace the list
				// rather than append to it.
				pageIndex = 1;
				presenter.loadPage(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Pull-up asks for pageIndex as last set by the presenter through setPageIndex.
				presenter.loadPage(pageIndex);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. The presenter already exists because onCreate built it in
		// initListener.
		presenter.start();
	}

	@Override
	public void finish() {
		// Every exit reports result code 20 to the caller, whichever way the screen closes.
		setResult(20);
		super.finish();
	}

	private class AttentionHolder extends RecyclerView.ViewHolder {
		private ItemAttentionBinding itemBinding;

		public AttentionHolder(View itemView) {
			super(itemView);
			itemBinding = DataBindingUtil.bind(itemView);
			// Each follow button sends its taps to the activity's onClick.
			itemBinding.tvFollow.setOnClickListener(FansActivity.this);
		}
	}

	@Override
	public void setEmptyState(int code) {
		refreshCode = code;
	}

	@Override
	public void setRefreshMode(PullToRefreshBase.Mode mode) {
		binding.refreshList.setMode(mode);
	}

	@Override
	public void setPageIndex(int index) {
		pageIndex = index;
	}

	@Override
	public void finishRefresh() {
		binding.refreshList.onRefreshComplete();
	}

	@Override
	public void finishLoadMore(int index) {
		binding.refreshList.resetFooter();
	}

	@Override
	public void setUsers(List<User> users) {
		this.users = users;
		userAdapter.notifyDataSetChanged();
	}

	public void attachPresenter(FansContract.Presenter presenter) {

	}

	@Override
	public void appendUsers(List<User> users) {
		ListUtils.appendAndNotify(this.users, users, userAdapter);
	}

	@Override
	public void notifyItemChanged(int position) {
		userAdapter.notifyItemChanged(position);
	}

	@Override
	public void showMessage(String msg) {
		binding.setMessage(msg);
	}

	@Override
	public void setUserId(String id) {
		userId = id;
	}

	@Override
	public void setPresenter(Object presenter) {
		attachPresenter((FansContract.Presenter) presenter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_follow:
				// The row position is read from the view's tag as an Integer and passed to the
				// presenter together with that user.
				int position = (int) v.getTag();
				User user = users.get(position);
				presenter.toggleFollow(user, position);
				break;
		}
	}
}
