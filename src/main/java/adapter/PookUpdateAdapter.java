/*
 * Binds PookApi entries into update rows showing background image, author avatar, title, author,
 * description and a line with refresh and creation times. Tapping a row's click view follows two
 * tags: the click view holds the background image view, and that view holds the current item's
 * link, which is opened as ACTION_VIEW.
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

import java.util.ArrayList;
import java.util.List;

import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleCircleImageView;
import widget.SimpleImageView;

public class PookUpdateAdapter extends BaseAdapter {
    private Activity context;
    private List<PookApi> dataList = new ArrayList<>();


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The two-step lookup matches the tags set in getView; any failure, such as a
                // missing link, is caught and printed.
                View view = (View) v.getTag();

                String link = (String) view.getTag();

                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);

                context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
    };

    /**
     * The given list becomes the adapter's list; addData appends to it, so it must be mutable.
     */
    public PookUpdateAdapter(Activity context, List<PookApi> dataList){
        this.context = context;
        this.dataList = dataList;

        notifyDataSetChanged();
    }

    public void updateData(List<PookApi> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }



    public void addData(List<PookApi> dataList){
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
        // Clears whatever view holds focus in the activity before every bind.
        View focusView = context.getCurrentFocus();
        if(focusView != null){
            focusView.clearFocus();
        }
        Holder holder = null;
        if(convertView == null){
            convertView = context.getLayoutInflater().inflate(R.layout.item_find_book_update,parent,false);
            holder = new Holder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_book_title);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.tv_book_author);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_book_content);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_find_book_create_time);
            holder.pookUpBg = (SimpleImageView) convertView.findViewById(R.id.iv_book_bg);
            holder.clickView = convertView.findViewById(R.id.ll_party_book_click);
            holder.icon = (SimpleCircleImageView) convertView.findViewById(R.id.tv_find_book_author_icon);

            // Set once at inflation because the background view belongs to the row; only its link
            // tag changes per item.
            holder.clickView.setTag(holder.pookUpBg);

            holder.clickView.setOnClickListener(onClickListener);

            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        PookApi pookApi = dataList.get(position);
        // The link is retagged on every bind, so a recycled row opens the item it currently shows.
        holder.pookUpBg.setTag(pookApi.getLink());
        ImageUtil.setImage(holder.pookUpBg, pookApi.getBgsrc());
        // Combines the time since the refresh time, marked "更新", with the creation date in its own
        // pattern, separated by spaces.
        holder.timeTextView.setText(TimeUtil.getMinutesBefore(pookApi.getReflashTime()) + "更新" + "   " + TimeUtil.getTime(pookApi.getCreatedAt(), "yyyy.MM.dd创建"));
        holder.titleTextView.setText(pookApi.getTitle());
        holder.authorTextView.setText(pookApi.getAuthor().getNickname() + " " + context.getResources().getString(R.string.zhu));
        holder.contentTextView.setText(pookApi.getDesc());
        ImageUtil.setImage(holder.icon, pookApi.getAuthor().getAvatar());

        return convertView;
    }

    private class Holder{
        TextView titleTextView;
        TextView authorTextView;
        TextView contentTextView;
        TextView timeTextView;
        SimpleImageView pookUpBg;
        View clickView;
        SimpleCircleImageView icon;
    }
}
