/*
 * Lists the magazines of the user whose id comes from the under_line extra. When that user is the
 * signed-in one, the list gets an extra header row and an owner-only swipe mode. MagazinePresenter
 * loads the pages and pushes results back through setMagazines, appendMagazines, removeMagazine
 * and the refresh callbacks. The shared magazines list backs the adapter. The owner's adapter
 * positions sit one above the list indices because of the header, so the bind and delete paths
 * subtract one. A delete starts from a back-view tap, goes through a confirm dialog, and ends in
 * presenter.deleteMagazine.
 */
package com.orange.maichong.pages.personmagazinepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.databinding.ActivityPersonMagazineBinding;
import com.orange.maichong.databinding.ItemMagazineBinding;
import com.orange.maichong.databinding.ItemMagazineHeaderBinding;
import com.orange.maichong.pages.createoreditmagazinepage.CreateOrEditMagazineActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import utils.SchemeUtil;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.swipelistview.SwipeListView;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.List;

public class PersonMagazineActivity extends BaseActivity implements
		View.OnClickListener, MagazineContract.View {
	private ActivityPersonMagazineBinding binding;
	private int page = 1;
	/**
	 * For the owner, position 0 is the header (type 0) and position n binds magazines[n-1]. For
	 * anyone else, every row is a magazine at its own index.
	 */
	private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			if (viewType == 0) {
				View view = LayoutInflater.from(PersonMagazineActivity.this)
						.inflate(R.layout.item_person_magazine_header, parent, false);
				holder = new HeaderHolder(view);
			} else {
				View view = LayoutInflater.from(PersonMagazineActivity.this)
						.inflate(R.layout.item_magazine, parent, false);
				holder = new MagazineHolder(view);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof MagazineHolder) {
				// the owner's list starts with a header row
				int realPosition = position;
				if (userId.equals(UserSession.LOGIN_USER.getId())) realPosition--;
				((MagazineHolder) holder).magazineBinding.magazineLayout.tagView.setVisibility(View.GONE);
				((MagazineHolder) holder).magazineBinding.setMagazine(magazines.get(realPosition));
			}
		}

		@Override
		public int getItemCount() {
			// For example, an owner with 4 magazines gets 5 rows: the header plus 4 magazines.
			return UserSession.LOGIN_USER.getId().equals(userId)?magazines.size()+1:magazines.size();
		}

		@Override
		public int getItemViewType(int position) {
			return UserSession.LOGIN_USER.getId().equals(userId) && position == 0 ? 0 : 1;
		}
	};
	private List<MookApi> magazines ;
	private MagazineContract.Presenter presenter;
	private String userId;
	/**
	 * Adapter position of the row whose delete was tapped. It is kept until the dialog's confirm
	 * button uses it.
	 */
	private int deletePosition;
	/**
	 * Positions passed to the swipe list, rebuilt from scratch on each updateSwipePositions call.
	 */
	private List<Integer> positionList;
	private Dialog deleteDialog;
	private View cancelButton;
	private View sureButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_person_magazine);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// The dialog buttons are looked up here once. initListener attaches their listeners, so
		// initView must run first.
		deleteDialog = DialogUtils.createDeleteDialog(this);
		cancelButton = deleteDialog.findViewById(R.id.tv_cancel);
		sureButton = deleteDialog.findViewById(R.id.tv_sure);
	}

	@Override
	public void initData() {
		ToolbarUtils.setup(binding.toolbar, this);
	}

	@Override
	public void initListener() {
		positionList = new ArrayList<>();
		magazines = new ArrayList<>();
		// 0 is the default when the extra is absent and selects the empty-layout branch below.
		int magazineId = getIntent().getIntExtra("M", 0);
		// userId is compared with UserSession.LOGIN_USER.getId() throughout, so a signed-in user
		// must exist while this screen is open.
		userId = SchemeUtil.getId(getIntent().getStringExtra("under_line"));
		presenter = new MagazinePresenter(this, userId);
		// With no magazine id, the list is hidden. The empty layout is shown only to the owner;
		// for anyone else, both are left as the layout defines them.
		if (magazineId == 0) {
			binding.listLayout.getRoot().setVisibility(View.GONE);
			if (userId.equals(UserSession.LOGIN_USER.getId())) {
				binding.emptyLayout.getRoot().setVisibility(View.VISIBLE);
			}
		} else {
			binding.listLayout.getRoot().setVisibility(View.VISIBLE);
			binding.emptyLayout.getRoot().setVisibility(View.GONE);
		}
		if (userId.equals(UserSession.LOGIN_USER.getId())){
			binding.tvTitle.setText("我的杂志");
			binding.emptyLayout.btnCreate.setVisibility(View.VISIBLE);
		} else {
			binding.emptyLayout.btnCreate.setVisibility(View.GONE);
			binding.tvTitle.setText("TA的杂志");
		}
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		binding.emptyLayout.setClick(this);
		binding.listLayout.refreshList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
		binding.listLayout.refreshList.getRefreshableView().setStationaryPosition(2);
		binding.listLayout.refreshList.setAdapter(adapter);
		binding.listLayout.refreshList.getRefreshableView().setSwipeListViewListener(new SwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {

			}

			@Override
			public void onClosed(int position, boolean fromRight) {

			}

			@Override
			public void onListChanged() {

			}

			@Override
			public void onChoiceStarted() {

			}

			@Override
			public void onDismiss(int[] result) {

			}

			@Override
			public int onChangeSwipeMode(int index) {
				// The owner gets swipe mode 3; anyone else gets 0.
				return UserSession.LOGIN_USER.getId().equals(userId)?3:0;
			}

			@Override
			public void onStartOpen(int position, int x, boolean selected) {

			}

			@Override
			public void onMove(int position, float positionX) {

			}

			@Override
			public void onStartClose(int position, boolean selected) {

			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {

			}

			@Override
			public void onLastListItem() {

			}

			@Override
			public void onClickFrontView(int position, int direction) {
				// The create action opens the editor for a result, which onActivityResult handles.
				if (direction == R.id.tv_create) {
					Intent intent = new Intent(PersonMagazineActivity.this, CreateOrEditMagazineActivity.class);
					startActivityForResult(intent, 0);
				} else {
					// Example: the owner tapping position 3 opens magazines[2]. Another user
					// tapping position 3 bumps it to 4 and opens magazines[3], the same row index.
					if (position > 0) {
						if (!UserSession.LOGIN_USER.getId().equals(userId)) position++;
						IntentUtils.openLink((Context) PersonMagazineActivity.this, magazines.get(position - 1).getLink());
					} else if (position == 0) {
						IntentUtils.openLink((Context) PersonMagazineActivity.this,magazines.get(0).getLink());
					}
				}
			}

			@Override
			public void onClickBackView(int position, int direction) {
				if (direction == R.id.tv_delete) {
					// Only the delete back view starts a removal, and only after the dialog is
					// confirmed.
					deletePosition = position;
					deleteDialog.show();
				}
			}

			@Override
			public void onChoiceEnded() {

			}

			@Override
			public void onFirstListItem() {

			}
		});
		binding.listLayout.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				page = 1;
				// Pull-down always reloads from page 1.
				presenter.loadPage(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				// Pull-up asks for the page the presenter last stored through setPage.
				presenter.loadPage(page);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the editor.
		presenter.start();
	}

	@Override
	public void finish() {
		// Every exit reports result code 20 to the caller.
		setResult(20);
		super.finish();
	}

	public void attachPresenter(MagazineContract.Presenter presenter) {

	}
	@Override
	public void setPresenter(Object presenter) {
		attachPresenter((MagazineContract.Presenter) presenter);
	}

	@Override
	public void updateSwipePositions() {
		positionList.clear();
		if (magazines != null && magazines.size() != 0) {
			for (int i = 0; i < magazines.size(); i++) {
				// A magazine not owned by the session user is recorded at index+3. For example,
				// foreign magazines at indices 0 and 2 give positions 3 and 5.
				if (!UserSession.isOwnMook(magazines.get(i).getId())) {
					positionList.add(i + 3);
				}
			}
		}
		binding.listLayout.refreshList.getRefreshableView().setPositionList(positionList);
	}

	@Override
	public void updateEmptyView() {
		// Toggles between list and empty layout from the current magazines size, so the list must
		// be non-null here.
		if (magazines.size() > 0) {
			binding.listLayout.getRoot().setVisibility(View.VISIBLE);
			binding.emptyLayout.getRoot().setVisibility(View.GONE);
		} else {
			binding.listLayout.getRoot().setVisibility(View.GONE);
			binding.emptyLayout.getRoot().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void removeMagazine(int position) {
		// the adapter position includes the header row
		magazines.remove(position - 1);
		// The adapter is notified with the adapter position, not the list index, so the header row
		// keeps its place; any open swipe rows are then closed.
		adapter.notifyItemRemoved(position);
		binding.listLayout.refreshList.getRefreshableView().closeOpenedItems();
	}

	@Override
	public void setEmptyState(int code) {
		refreshCode = code;
	}

	@Override
	public void setRefreshMode(PullToRefreshBase.Mode mode) {
		binding.listLayout.refreshList.setMode2(mode);
	}

	@Override
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public void finishRefresh() {
		binding.listLayout.refreshList.onRefreshComplete();
		// The footer is reset only when there is at least one magazine.
		if (magazines.size() != 0) {
			binding.listLayout.refreshList.resetFooter();
		}
	}

	@Override
	public void finishLoadMore(int index) {
		binding.listLayout.refreshList.showFooterLoading();
	}

	@Override
	public void setMagazines(List<MookApi> mookApis) {
		this.magazines = mookApis;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void appendMagazines(List<MookApi> mookApis) {
		// Adds to the current list object in place and lets ListUtils notify the adapter.
		ListUtils.appendAndNotify(this.magazines, mookApis, adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 38 is handled. It reloads the current page and opens the link of the
		// MookApi returned under extra M, so data must carry that extra.
		if (resultCode == 38) {
			presenter.loadPage(page);
			MookApi api = (MookApi) data.getSerializableExtra("M");
			IntentUtils.openLink((Context) this, api.getLink());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_create:
				startActivityForResult(new Intent(this, CreateOrEditMagazineActivity.class), 0);
				break;
			case R.id.tv_sure:
				// deletePosition is an adapter position, so one is subtracted to reach the
				// magazine. The dialog closes right after the presenter is called.
				presenter.deleteMagazine(magazines.get(deletePosition - 1).getId(), deletePosition);
				deleteDialog.dismiss();
				break;
			case R.id.tv_cancel:
				deleteDialog.dismiss();
				break;
		}
	}

	private class HeaderHolder extends RecyclerView.ViewHolder {
		ItemMagazineHeaderBinding headerBinding;

		public HeaderHolder(View itemView) {
			super(itemView);
			headerBinding = DataBindingUtil.bind(itemView);
			// Clicks bound in the header reach the activity's onClick.
			headerBinding.setClick(PersonMagazineActivity.this);
		}
	}

	private class MagazineHolder extends RecyclerView.ViewHolder {
		ItemMagazineBinding magazineBinding;
		public MagazineHolder(View itemView) {
			super(itemView);
			magazineBinding = DataBindingUtil.bind(itemView);
		}
	}
}
