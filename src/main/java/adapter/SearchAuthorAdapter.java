/*
 * Shows user search results in a list view, one row per User with avatar, nickname, location,
 * signature and an optional gender badge. getView reuses recycled rows through a Holder kept in
 * the row's tag. On each bind it stores the user's link in the tag of the clickable area, where
 * the single shared listener reads it on click and opens it with a VIEW intent. setDataList swaps
 * in a new list and addDataList appends to the current one; both notify the view so it redraws.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.bean.User;

import com.orange.garlalor.R;

import java.util.List;

import utils.ImageUtil;

import widget.SimpleCircleImageView;

public class SearchAuthorAdapter extends BaseAdapter {
    /**
     * The caller's list object itself. addDataList appends to it in place rather than copying.
     */
    private List<User> dataList;
    private Activity context;
    /**
     * Reads the tag as a String, so it only works on views whose tag getView set to a link.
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

    public SearchAuthorAdapter(Activity context, List<User> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    public void setDataList(List<User> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addDataList(List<User> dataList) {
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
        // Clears focus from the activity's focused view, if there is one, on every row bind.
        View currentFocusView = context.getCurrentFocus();
        if (currentFocusView != null) {
            currentFocusView.clearFocus();
        }
        final Holder holder;
        // Inflation and findViewById run only for new rows. Recycled rows bring their cached
        // Holder in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_search_author, parent, false);
            holder.head = (SimpleCircleImageView) convertView.findViewById(R.id.iv_find_author_head1);
            holder.name = (TextView) convertView.findViewById(R.id.tv_find_author_name1);
            holder.location = (TextView) convertView.findViewById(R.id.tv_find_author_title1);
            holder.note = (TextView) convertView.findViewById(R.id.tv_find_author_note1);
            holder.gender = (ImageView) convertView.findViewById(R.id.iv_find_author_gender1);
            holder.clickView = convertView.findViewById(R.id.ll_search_author1);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final User mApi = dataList.get(position);
        // Replaced on each bind so a reused row never opens the previous user's link.
        holder.clickView.setTag(mApi.getLink());
        holder.clickView.setOnClickListener(listener);
        ImageUtil.setImage(holder.head, mApi.getAvatar());
        holder.name.setText(mApi.getNickname());
        holder.location.setText(mApi.getLocation());
        holder.note.setText(mApi.getSignature());
        // Made visible first because a recycled row may have been hidden by the last branch below
        // for an earlier user.
        holder.gender.setVisibility(View.VISIBLE);
        // Gender "1" shows the male badge and "2" the female badge. Any other value hides the
        // badge with GONE, which also frees its space in the row.
        if (mApi.getGender().equals("1")) {
            holder.gender.setImageResource(R.mipmap.male_label);
        } else if (mApi.getGender().equals("2")) {
            holder.gender.setImageResource(R.mipmap.female_label);
        } else {
            holder.gender.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class Holder {
        SimpleCircleImageView head;
        TextView name;
        TextView location;
        TextView note;
        ImageView gender;
        View clickView;
    }
}
