/*
 * Shows book search results in a list view, one row per PookApi with background image, creation
 * date, title and author nickname. Rows are recycled through a Holder stored in the row's tag, so
 * child lookups happen only when a row is first inflated. Each bind writes the book's link into
 * the clickable area's tag. The one shared listener reads that tag on click and opens the link
 * with a VIEW intent. setDataList replaces the list, addDataList appends to it, and both call
 * notifyDataSetChanged.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.PookApi;

import com.orange.garlalor.R;

import java.util.List;

import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleImageView;

public class SearchBookAdapter extends BaseAdapter {
    /**
     * Not copied, so appending through addDataList changes the caller's list as well.
     */
    private List<PookApi> dataList;
    private Activity context;
    /**
     * Depends on the clicked view's tag being a link String, which getView sets on every bind.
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

    public SearchBookAdapter(Activity context, List<PookApi> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    public void setDataList(List<PookApi> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addDataList(List<PookApi> dataList) {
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
        // Whenever a row is produced, focus is taken from the currently focused view in the
        // activity.
        View currentFocusView = context.getCurrentFocus();
        if (currentFocusView != null) {
            currentFocusView.clearFocus();
        }
        final Holder holder;
        // A non-null convertView already holds its Holder in the tag, so only new rows are
        // inflated and looked up.
        if (convertView == null) {
            holder = new Holder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_search_book, parent, false);
            holder.imageView = (SimpleImageView) convertView.findViewById(R.id.iv_search_book1);
            holder.time = (TextView) convertView.findViewById(R.id.tv_book_time1);
            holder.title = (TextView) convertView.findViewById(R.id.tv_book_title1);
            holder.author = (TextView) convertView.findViewById(R.id.tv_book_author1);
            holder.clickView = convertView.findViewById(R.id.ll_book1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final PookApi mApi = dataList.get(position);
        // Written on each bind, since a reused row would otherwise open the link of the book it
        // showed before.
        holder.clickView.setTag(mApi.getLink());
        holder.clickView.setOnClickListener(listener);
        // The image comes from the book's bgsrc value.
        ImageUtil.setImage(holder.imageView, mApi.getBgsrc());
        // The create_time string, a space, and the creation time formatted by TimeUtil.getTime
        // with the pattern yyyy.MM.dd.
        holder.time.setText(context.getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(mApi.getCreatedAt(), "yyyy.MM.dd"));
        holder.title.setText(mApi.getTitle());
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
