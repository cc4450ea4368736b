/*
 * Vertical container of MatchArticleItem rows from which the user assembles a list of articles.
 * The items list mirrors the child views one for one, since rows are added to and removed from
 * both at the same index, and refreshItems then renumbers positions and toggles delete buttons and
 * labels. initItems must run before any other item method, because items is null until then.
 * Clicks from the rows arrive at onClick, which reads the row position from the view tag and
 * checks whether that row's front panel is slid open before calling the Listener.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.orange.garlalor.R;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MatchList;

import java.util.ArrayList;
import java.util.List;

public class SelectArticleContain extends LinearLayout implements View.OnClickListener{
	private boolean longMode=false;
	
	private List<MatchArticleItem> items;
	private Listener listener;
	private MatchList matchList;

	public SelectArticleContain(Context context) {
		this(context, null);
	}

	public SelectArticleContain(Context context, AttributeSet attrs) {		
		this(context,attrs, 0);
	}

	public SelectArticleContain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initItems(){
		items=new ArrayList<MatchArticleItem>();
		addFirstItem();
	}
	
	public void setMatchList(MatchList matchList) {
		this.matchList=matchList;
		for(MatchArticleItem item:items){
			item.setMatchList(matchList);
		}
	}

	public void addItem() {
		MatchArticleItem item=new MatchArticleItem(getContext());
		// The new item's position equals its index, since it is appended at the end.
		item.setPosition(items.size());
		item.setClickListener(this);
		item.setMatchList(matchList);
		items.add(item);
		addView(item);
		refreshItems();
	}

	public void setArticleApi2(ArticleApi api, int index){
		if (items.size()>index){
			if(api!=null)
				items.get(index).setArticleApi(api);
		}
	}
	
	public List<Integer> getArticleList(){
		List<Integer> list = new ArrayList<Integer>();
		for (int i=0;i<items.size();i++){
			list.add(items.get(i).getArticleApiId());
		}
		return list;
	}
	
	public int getArticleFontSize(){
		int fontSize=0;
		for(int i=0;i<items.size();i++){
			// Rows without an article contribute zero words to the total.
			if(items.get(i).getArticleApi()!=null)
				fontSize+=items.get(i).getArticleApi().getWordsCount();
		}
		return fontSize;
	}
	
	private void refreshItems(){
		for(int i=0;i<items.size();i++){
			items.get(i).setPosition(i);
			// Delete buttons appear only when more than one row exists, so a single remaining row
			// shows none.
			if(items.size()>1)
				items.get(i).showDeleteButton();
			else
				items.get(i).hideDeleteButton();
			if(longMode)
				items.get(i).showLabel();
			else
				items.get(i).hideLabel();
		}
	}
	
	public void applyLongMode(boolean longMode){
		// Only stores the flag; labels change on the next refreshItems, for example when a row is
		// added or removed.
		this.longMode=longMode;
	}
	
	private void removeItem(int position){
		removeViewAt(position);
		items.remove(position);
		refreshItems();
	}
	
	public List<MatchArticleItem> getArticleItemList(){
		return items;
	}
	
	private void addFirstItem(){
		MatchArticleItem item=new MatchArticleItem(getContext());
		item.setPosition(0);
		item.setClickListener(this);
		item.hideDeleteButton();
		item.setMatchList(matchList);
		addView(item);
		items.add(item);
		if(!longMode){
			item.hideLabel();
		}
	}
	
	public void setLong(boolean longMode) {
		this.longMode = longMode;
	}
	
	@Override
	public void onClick(View v) {
		if(listener!=null){
			// The clicked view's tag is read as the row position that indexes items.
			int position = (Integer) v.getTag();
			switch(v.getId()){
			case R.id.tv_title:
				// A title click only requests a change while the row is closed and its item allows
				// editing.
				if(!isItemOpen(position) && items.get(position).canEdit())
					listener.onArticleChange(items.get(position).getArticleApiId()+"", position);
				break;
			case R.id.tv_change_article:
				if(isItemOpen(position))
					listener.onArticleChange(items.get(position).getArticleApiId()+"", position);
				break;
			case R.id.tv_edit_article:
				if(isItemOpen(position))
					if(items.get(position).getArticleApi()!=null)
						listener.onArticleEdit(items.get(position).getArticleApi(), position);
				break;
			case R.id.tv_delete_article:
				if(isItemOpen(position))
					removeItem(position);
				listener.onItemDelete(position);
				break;
			case R.id.iv_open:
				if(!isItemOpen(position))
					listener.onItemOpen(items.get(position).getFrontView());
				break;
			}
		}		
	}
	
	private boolean isItemOpen(int position){
		boolean flag=false;
		if(items.size()>position){
			FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) items.get(position).getFrontView().getLayoutParams();
			// A row counts as open only when its front panel's right margin equals the maximum
			// slide distance kept statically by SelectArticleView, meaning it is fully slid out.
			if(params.rightMargin==SelectArticleView.getMaxScrollLength())
				flag= true;
		}
		return flag;
	}
	
	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener{
		public void onItemOpen(View parentView);
		public void onArticleChange(String articleId, int position);
		public void onArticleEdit(ArticleApi articleApi, int position);
		public void onItemDelete(int position);
	}


}
