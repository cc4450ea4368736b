/*
 * Shows article search results in a list view, one row per ArticleApi with cover image, creation
 * date, title and author nickname. getView inflates a row only when no recycled one is given,
 * keeps its child views in a Holder stored in the row's tag, and on every bind puts the article's
 * link into the tag of the clickable area. One shared listener reads that link back on click and
 * opens it with a VIEW intent. setDataList replaces the list and addDataList appends to the held
 * one; both call notifyDataSetChanged so the list redraws.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.ArticleApi;

import com.orange.garlalor.R;

import java.util.List;

import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleImageView;

public class SearchArticleAdapter extends BaseAdapter {
    /**
     * Kept by reference, so addDataList also grows the list object the caller passed in. getCount
     * and getView read it directly.
     */
    private List<ArticleApi> dataList;
    private Activity context;
    /**
     * Shared by every row. It expects the clicked view's tag to be the link String set in getView;
     * any other tag type fails the cast.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            //调用system方法打开URL
            Uri uri = Uri.parse(url);
            Intent it = new Intent();
            it.setAction("android.intent.action.VIEW");
            it.setData(uri);
            context.startActivityForResult(it, 21);
        }
    };

    public SearchArticleAdapter(Activity context, List<ArticleApi> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    public void setDataList(List<ArticleApi> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addDataList(List<ArticleApi> dataList) {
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
        // Each time a row is built or rebound, whatever view holds focus in the activity loses it.
        View currentFocusView = context.getCurrentFocus();
        if (currentFocusView != null) {
            currentFocusView.clearFocus();
        }
        final Holder holder;
        // With no recycled row, inflate the layout and look up the children once. Otherwise reuse
        // the Holder already stored in the row's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_search_article, parent, false);
            holder.imageView = (SimpleImageView) convertView.findViewById(R.id.iv_search_article1);
            holder.time = (TextView) convertView.findViewById(R.id.tv_article_time1);
            holder.title = (TextView) convertView.findViewById(R.id.tv_article_title1);
            holder.author = (TextView) convertView.findViewById(R.id.tv_article_author1);
            holder.clickView = convertView.findViewById(R.id.ll_article1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ArticleApi mApi = dataList.get(position);
        // Set again on every bind, because a recycled row still carries the link of the article it
        // showed before.
        holder.clickView.setTag(mApi.getLink());
        holder.clickView.setOnClickListener(listener);
        ImageUtil.setImage(holder.imageView, mApi.getImage());
        // The label is the create_time string, a space, then the creation time passed through
        // TimeUtil.getTime with the pattern yyyy.MM.dd.
        holder.time.setText(context.getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(mApi.getCreatedAt(), "yyyy.MM.dd"));
        holder.title.setText(mApi.getTitle());
        // The author line is the nickname, a space, then the zhu string resource.
        holder.author.setText(mApi.getAuthor().getNickname() + " " + context.getResources().getString(R.string.zhu));

        return convertView;
    }

    private class Holder {
        SimpleImageView imageView;
        TextView time;
        TextView title;
        TextView author;
        View clickView;
    }
}
