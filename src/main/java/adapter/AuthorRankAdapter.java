/*
 * Binds a list of User records to list rows, each showing avatar, nickname, an age-and-location
 * line, a gender badge and up to two of the user's articles. Callers replace the whole list with
 * updateData or append to it with addData, and both trigger a redraw. getView inflates a row only
 * when none is offered for reuse and caches its child views in a Holder stored as the row's tag.
 * It then rebinds every field on each call, so a recycled row never keeps values from an earlier
 * user.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.User;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.ClickUtil;
import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleCircleImageView;
import widget.SimpleImageView;

public class AuthorRankAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this with its argument, so the adapter works on the caller's list
	 * object itself, and addData appends into that same object.
	 */
	private List<User> dataList = new ArrayList<User>();
	private Activity context;

	public AuthorRankAdapter(Activity context,List<User> dataList) {
		this.context=context;
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	public void updateData(List<User> dataList){
		this.dataList=dataList;
		notifyDataSetChanged();
	}
	public void addData(List<User> dataList){
		// Appends to whichever list was last passed in, so the caller's own list grows by the
		// added users as well.
		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return dataList.size();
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
		// Runs on every bind, dropping focus from whatever view in the activity holds it before
		// the row is filled.
		View focus=context.getCurrentFocus();
		if(focus!=null){
			focus.clearFocus();
		}
		Holder holder;
		// A null convertView means no row is available for reuse, so views are looked up once here
		// and reached through the Holder on every later bind.
		if (convertView == null) {
			holder = new Holder();
			
			convertView = context.getLayoutInflater().inflate(R.layout.item_default_author, parent, false);
			holder.ageTextView=(TextView)convertView.findViewById(R.id.tv_find_author_title);
			holder.nameTextView=(TextView)convertView.findViewById(R.id.tv_find_author_name);
			holder.iconView=(SimpleCircleImageView)convertView.findViewById(R.id.iv_find_author_head);
			holder.clickView=convertView.findViewById(R.id.ll_party_author_click);
			holder.gender=(ImageView)convertView.findViewById(R.id.iv_find_author_gender);
			holder.article1=convertView.findViewById(R.id.item_find_default_author_article1);
			holder.article2=convertView.findViewById(R.id.item_find_default_author_article2);
			holder.articleTitle1=(TextView) holder.article1.findViewById(R.id.tv_find_author_article_title);
			holder.articleTitle2=(TextView) holder.article2.findViewById(R.id.tv_find_author_article_title);
			holder.articleTime1=(TextView) holder.article1.findViewById(R.id.tv_find_author_article_time);
			holder.articleTime2=(TextView) holder.article2.findViewById(R.id.tv_find_author_article_time);
			holder.articleBg1=(SimpleImageView) holder.article1.findViewById(R.id.iv_find_default_author_article);
			holder.articleBg2=(SimpleImageView) holder.article2.findViewById(R.id.iv_find_default_author_article);
			
			// One shared listener instance serves all three click targets; the link set as each
			// view's tag further down is the only per-row data they carry.
			holder.article1.setOnClickListener(ClickUtil.linkClick);
			holder.article2.setOnClickListener(ClickUtil.linkClick);
			holder.clickView.setOnClickListener(ClickUtil.linkClick);
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		User data=dataList.get(position);
		holder.clickView.setTag(data.getLink());
		ImageUtil.setImage(holder.iconView, data.getAvatar());
		// Writes back into the User itself, so the empty location persists for later binds; for
		// example, age tag 25 with no location yields 25, then the sui string, then a trailing
		// space.
		if(data.getLocation()==null){
			data.setLocation("");
		}
		holder.nameTextView.setText(data.getNickname());
		holder.ageTextView.setText(data.getAgeTag()+context.getResources().getString(R.string.sui)+" "+data.getLocation());
		// Reset to visible first because a recycled row may have had the badge hidden for a
		// previous user.
		holder.gender.setVisibility(View.VISIBLE);
		// Gender "2" picks the female label, "1" the male label, and any other value, null
		// included, hides the badge.
		if("2".equals(data.getGender())){
			holder.gender.setImageResource(R.mipmap.female_label);
		}else if("1".equals(data.getGender())){
			holder.gender.setImageResource(R.mipmap.male_label);
		}else{
			holder.gender.setVisibility(View.GONE);
		}
		List<ArticleApi> articles = data.getArticles();
		// Both slots start hidden so a reused row drops stale articles; a user with one article
		// shows only the first slot, and articles past the second are never shown.
		holder.article1.setVisibility(View.GONE);
		holder.article2.setVisibility(View.GONE);
		if(articles!=null&&articles.size()>0){
			
			holder.article1.setVisibility(View.VISIBLE);
			holder.article1.setTag(articles.get(0).getLink());
			holder.articleTitle1.setText(articles.get(0).getTitle());
			holder.articleTime1.setText(TimeUtil.getTime(articles.get(0).getCreatedAt(), "yyyy.MM.dd"));
			ImageUtil.setImage(holder.articleBg1, articles.get(0).getImage());
		}
		if(articles!=null&&articles.size()>1){
			
			holder.article2.setVisibility(View.VISIBLE);
			holder.article2.setTag(articles.get(1).getLink());
			holder.articleTitle2.setText(articles.get(1).getTitle());
			holder.articleTime2.setText(TimeUtil.getTime(articles.get(1).getCreatedAt(), "yyyy.MM.dd"));
			ImageUtil.setImage(holder.articleBg2, articles.get(1).getImage());
		}
		return convertView;
	}
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	private class Holder{
		TextView nameTextView,ageTextView,articleTitle1,articleTitle2,articleTime1,articleTime2;
		View article1,article2,clickView;
		SimpleImageView articleBg1,articleBg2;
		SimpleCircleImageView iconView;
		ImageView gender;
	}
}
