/*
 * Shows magazine search results in a list view, one row per MookApi with background image,
 * creation date, title and main author's nickname. getView inflates and caches a row's child views
 * in a Holder only when no recycled row is given. It then binds the magazine and puts its link in
 * the clickable area's tag. A single listener shared by all rows reads the link from the tag and
 * opens it with a VIEW intent. setDataList swaps the list, and addDataList adds to the one held;
 * each triggers a redraw.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.MookApi;

import com.orange.garlalor.R;

import java.util.List;

import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleImageView;

public class SearchMagazineAdapter extends BaseAdapter {
    /**
     * Holds the caller's list, which addDataList extends in place.
     */
    private List<MookApi> dataList;
    private Activity context;
    /**
     * Casts the clicked view's tag to String, so it relies on getView having stored the link
     * there.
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

    public SearchMagazineAdapter(Activity context, List<MookApi> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    public void setDataList(List<MookApi> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addDataList(List<MookApi> dataList) {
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
        // Focus is cleared from the activity's focused view each time a row is bound.
        View currentFocusView = context.getCurrentFocus();
        if (currentFocusView != null) {
            currentFocusView.clearFocus();
        }
        final Holder holder;
        // New rows are inflated and their children cached once. Recycled rows reuse the Holder
        // from their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_search_magazine, parent, false);
            holder.imageView = (SimpleImageView) convertView.findViewById(R.id.iv_search_magazine1);
            holder.time = (TextView) convertView.findViewById(R.id.tv_magazine_time1);
            holder.title = (TextView) convertView.findViewById(R.id.tv_magazine_title1);
            holder.author = (TextView) convertView.findViewById(R.id.tv_magazine_author1);
            holder.clickView = convertView.findViewById(R.id.ll_magazine1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final MookApi mApi = dataList.get(position);
        // Refreshed on each bind so a recycled row opens the current magazine's link and not a
        // stale one.
        holder.clickView.setTag(mApi.getLink());
        holder.clickView.setOnClickListener(listener);
        ImageUtil.setImage(holder.imageView, mApi.getBgsrc());
        // The create_time string, then a space, then the creation time passed through
        // TimeUtil.getTime with the pattern yyyy.MM.dd.
        holder.time.setText(context.getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(mApi.getCreatedAt(), "yyyy.MM.dd"));
        holder.title.setText(mApi.getTitle());
        // Unlike the article and book rows, this uses getMainAuthor and ends with the write string
        // rather than zhu.
        holder.author.setText(mApi.getMainAuthor().getNickname() + " " + context.getResources().getString(R.string.write));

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
