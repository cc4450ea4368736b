/*
 * Fills list rows from User records with avatar, nickname, an age-and-location line, a gender
 * badge and up to two article previews. The list arrives through the constructor, can be replaced
 * by updateData or extended by addData, and each of these asks the list to redraw. getView reuses
 * recycled rows through a Holder kept in the row's tag and overwrites every shown field, so no
 * value leaks from one user to the next.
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

public class AuthorUpdateAdapter extends BaseAdapter{
	/**
	 * Overwritten by the constructor with the caller's list, which is then shared rather than
	 * copied, so additions through addData show up in the caller's list too.
	 */
	private List<User> dataList = new ArrayList<User>();
	private Activity context;

	public AuthorUpdateAdapter(Activity context,List<User> dataList) {
		this.context=context;
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	public void updateData(List<User> dataList){
		this.dataList=dataList;
		notifyDataSetChanged();
	}
	public void addData(List<User> dataList){
		// Adds into the list most recently supplied by the constructor or updateData.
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
		// Done on each bind: any focused view in the activity loses focus before this row is
		// populated.
		View focus=context.getCurrentFocus();
		if(focus!=null){
			focus.clearFocus();
		}
		Holder holder;
		// Only a fresh row needs inflating and its child views looked up; a recycled row brings
		// its Holder back through getTag.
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
			
			// All three targets share a single listener; each gets its own link as a tag during
			// binding, which is what distinguishes them.
			holder.clickView.setOnClickListener(ClickUtil.linkClick);
			holder.article1.setOnClickListener(ClickUtil.linkClick);
			holder.article2.setOnClickListener(ClickUtil.linkClick);
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		User data=dataList.get(position);
		ImageUtil.setImage(holder.iconView, data.getAvatar());
		// Replacing null with an empty string changes the User object itself, so the age line
		// never contains "null"; for example, age tag 30 with no location gives 30, the sui string
		// and a trailing space.
		if(data.getLocation()==null){
			data.setLocation("");
		}
		holder.clickView.setTag(data.getLink());
		holder.nameTextView.setText(data.getNickname());
		holder.ageTextView.setText(data.getAgeTag()+context.getResources().getString(R.string.sui)+" "+data.getLocation());
		// Forced visible before the checks because a reused row may still carry a hidden badge
		// from the last user.
		holder.gender.setVisibility(View.VISIBLE);
		// "2" selects the female label and "1" the male label; every other value, including null,
		// hides the badge.
		if("2".equals(data.getGender())){
			holder.gender.setImageResource(R.mipmap.female_label);
		}else if("1".equals(data.getGender())){
			holder.gender.setImageResource(R.mipmap.male_label);
		}else{
			holder.gender.setVisibility(View.GONE);
		}
		List<ArticleApi> articles = data.getArticles();
		// Hiding both slots first clears leftovers from a reused row; with zero or a null list
		// nothing shows, with one article only the first slot shows, and any third or later
		// article is ignored.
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
	 * Holds a row's child views so lookups happen once per inflated row instead of on every bind.
	 */
	private class Holder{
		TextView nameTextView,ageTextView,articleTitle1,articleTitle2,articleTime1,articleTime2;
		View article1,article2,clickView;
		SimpleImageView articleBg1,articleBg2;
		SimpleCircleImageView iconView;
		ImageView gender;
	}
	
}
