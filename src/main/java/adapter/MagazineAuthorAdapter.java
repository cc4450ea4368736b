/*
 * Shows users as rows with avatar, nickname, signature and a summary line built from age tag,
 * location and fan count. Tapping a row's click area opens the user's link through an ACTION_VIEW
 * intent. The shared listener finds the user from the row position stored as the click view's tag
 * on each bind. setDataList replaces the list and refreshes the view at once.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.User;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.ImageUtil;
import utils.NumUtil;

import widget.SimpleCircleImageView;

public class MagazineAuthorAdapter extends BaseAdapter {

    private List<User> dataList;
    private Activity activity;
    /**
     * One listener serves every row; it turns the position tag back into a user from whatever list
     * is current at click time and hands the parsed link to the system.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            User u = dataList.get(position);
            Uri uri = Uri.parse(u.getLink());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    };

    public MagazineAuthorAdapter(Activity activity) {
        dataList = new ArrayList<>();
        this.activity = activity;
    }

    public void setDataList(List<User> dataList) {
        this.dataList = dataList;
        // Unlike the constructor's empty list, a replacement list triggers an immediate refresh.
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
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        Holder holder;
        if (null == convertView) {
            holder = new Holder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_magazine_author, parent, false);
            holder.ageTextView = (TextView) convertView.findViewById(R.id.tv_magazine_author_age);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_magazine_author_name);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_magazine_author_note);
            holder.iconView = (SimpleCircleImageView) convertView.findViewById(R.id.iv_magazine_author_head);
            holder.onclick = convertView.findViewById(R.id.ll_click);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Tag and listener are set on every bind, not only at inflation, because a recycled row
        // moves to a different position.
        holder.onclick.setTag(position);
        holder.onclick.setOnClickListener(listener);
        User user = dataList.get(position);
        ImageUtil.setImage(holder.iconView, user.getAvatar());
        // A null location would otherwise be concatenated as the text "null"; the replacement is
        // written into the User object itself.
        if (user.getLocation() == null) {
            user.setLocation("");
        }
        holder.nameTextView.setText(user.getNickname());
        holder.contentTextView.setText(user.getSignature());
        // The summary reads: age tag, the sui resource string, a space, the location, a space, the
        // fans_number resource string, then the fan count formatted by NumUtil.getNum.
        holder.ageTextView.setText(user.getAgeTag() + activity.getResources().getString(R.string.sui)
                + " " + user.getLocation() + " " + activity.getResources().getString(R.string.fans_number)
                + NumUtil.getNum(user.getFansCount()));
        return convertView;
    }

    private class Holder {
        TextView ageTextView;
        View onclick;
        TextView nameTextView;
        TextView contentTextView;
        SimpleCircleImageView iconView;
    }
}
