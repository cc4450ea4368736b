/*
 * Feeds a RecyclerView with subscription updates, picking one of four row layouts per item from
 * its numeric type, or one placeholder row when EmptyHolderButton2.isEmptyState reports the list
 * empty for the current emptyState. getItemCount and getItemViewType test that state before
 * touching subscribeList, so the placeholder never indexes the list. Each row holder binds its
 * layout and wires the shared clickListener, which reads view tags to open a link, show several
 * operators, or switch the MainActivity tab. editMode and emptyState are read only at bind time,
 * so a change to either shows only after a notify call such as refresh().
 */
package com.orange.maichong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.bean.SubscribeData;
import com.orange.maichong.bean.SubscribeOperator;
import com.orange.maichong.databinding.SubscribeArticleBinding;
import com.orange.maichong.databinding.SubscribeMagazineBinding;
import com.orange.maichong.databinding.SubscribePersonMagazineBinding;
import com.orange.maichong.databinding.SubscribeUserBinding;
import utils.TimeUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.orange.maichong.pages.subscribemagazinedetailpage.SubscribeMagazinesActivity;
import com.orange.maichong.pages.subscribeuserdetailpage.SubscribeUserActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host screen, used as the Context for inflating, opening links and starting activities, and
     * cast to MainActivity when the empty-state button is tapped.
     */
    private Activity activity;
    /**
     * Passed to every row binding in onBindViewHolder; setEditMode does not notify, so rows keep
     * the old value until they are bound again.
     */
    private boolean editMode;
    /**
     * Starts as an empty list; setSubscribeList replaces it with the caller's own list object and
     * refreshList appends into it.
     */
    private List<SubscribeData> subscribeList;
    /**
     * Handed to EmptyHolderButton2 both to decide whether the placeholder row is shown and to bind
     * it; setEmptyState does not notify.
     */
    private int emptyState;
    /**
     * View-type codes for the four row layouts; getValue maps them to 0 to 3, the same numbers as
     * their declaration order.
     */
    private enum ItemType {
        TYPE_ARTICLE,
        TYPE_USER,
        TYPE_MAGAZINE,
        TYPE_PERSON;
        int getValue() {
            int value=0;
            switch (this) {
                case TYPE_ARTICLE:
                    value = 0;
                    break;
                case TYPE_USER:
                    value = 1;
                    break;
                case TYPE_MAGAZINE:
                    value = 2;
                    break;
                case TYPE_PERSON:
                    value = 3;
                    break;
            }
            return value;
        }
    }

    public SubscribeAdapter(Activity activity){
        this.activity = activity;
        subscribeList = new ArrayList<>();
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Returns the very list the adapter reads, so a caller's edits reach the screen only once a
     * notify call redraws the rows.
     */
    public List<SubscribeData> getSubscribeList() {
        return subscribeList;
    }

    public void setSubscribeList(List<SubscribeData> subscribeList) {
        // A null list is ignored and the previous list and rows stay as they were; otherwise the
        // given list becomes the backing list and every row is redrawn.
        if(subscribeList != null){
            this.subscribeList = subscribeList;
            notifyDataSetChanged();
        }
    }

    /**
     * Draws the rows again (after the theme changed).
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public int getEmptyState() {
        return emptyState;
    }

    public void setEmptyState(int emptyState) {
        this.emptyState = emptyState;
    }

    /**
     * The merge into the current list and any change notification are left to ListUtils.appendAndNotify,
     * which receives this adapter.
     */
    public void refreshList(List<SubscribeData> list){
        ListUtils.appendAndNotify(subscribeList,list,this);
    }


    /**
     * One listener shared by every row holder and by the placeholder's button; handleClick tells
     * the clicked views apart by id.
     */
    public View.OnClickListener clickListener = v -> handleClick(v);

    private void handleClick(View v){
        // The row and the icon carry their link as a String tag, so a tag of any other type here
        // throws ClassCastException.
        if(v.getId() == R.id.item_layout || v.getId() == R.id.icon_image){
            String id = (String) v.getTag();
            IntentUtils.openLink((Context) activity,id);
        }else if(v.getId() == R.id.name_text){
            // The name text carries its row position as an Integer tag, which is used to look up
            // that row's operators.
            int position = (int) v.getTag();
            List<SubscribeOperator> operatorList = subscribeList.get(position).getOperators();
            // One operator opens its link directly; with more than one, the first operator's title
            // picks the screen: an empty title opens SubscribeUserActivity, any other title opens
            // SubscribeMagazinesActivity. A null or empty list does nothing.
            if(operatorList != null && operatorList.size() == 1){
                IntentUtils.openLink((Context) activity,operatorList.get(0).getLink());
            }else if(operatorList != null && operatorList.size()>1){
                Intent intent;
                if(TextUtils.isEmpty(operatorList.get(0).getTitle())){
                    intent = new Intent(activity, SubscribeUserActivity.class);
                }else {
                    intent = new Intent(activity, SubscribeMagazinesActivity.class);
                }
                // The whole list is sent under the key users to either screen; the cast requires
                // the list object to be Serializable.
                intent.putExtra("users", (Serializable) operatorList);
                activity.startActivity(intent);
            }
        }else if(v.getId() == R.id.empty_button){
            ((MainActivity)activity).selectTab(2);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder ;
        // The placeholder type is checked first; among row types, anything not article, magazine
        // or person falls through to the user layout.
        if (viewType == EmptyHolderButton2.VIEW_TYPE) {
            holder = EmptyHolderButton2.create(activity, parent);
        } else if (viewType == ItemType.TYPE_ARTICLE.getValue()) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_subscribe_article, parent, false);
            holder = new ArticleViewHolder(convertView);
        } else if (viewType == ItemType.TYPE_MAGAZINE.getValue()) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_subscribe_magazine, parent, false);
            holder = new MagazineViewHolder(convertView);
        } else if (viewType == ItemType.TYPE_PERSON.getValue()) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_subscribe_person_magazine, parent, false);
            holder = new PersonMagazineViewHolder(convertView);
        } else {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_subscribe_user, parent, false);
            holder = new UserViewHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder row gets fixed prompt, button and hint texts plus the shared listener
        // for its button; every other holder reads subscribeList at this position.
        if(holder instanceof EmptyHolderButton2){
            EmptyHolderButton2.bindWithButtons(holder,"还没有任何关注...",emptyState,"去逛逛","你关注作者或订阅杂志后可以看到他们的更新信息",clickListener);
        }else {
            SubscribeData subscribeData = subscribeList.get(position);
            // The four branches set the same fields on their own binding type; the position is
            // stored so a click on the name can find this row's operators.
            if (holder instanceof ArticleViewHolder) {
                ((ArticleViewHolder) holder).binding.setEditMode(editMode);
                ((ArticleViewHolder) holder).binding.setTypeName(StringUtils.getTypeName(subscribeData.getType()));
                ((ArticleViewHolder) holder).binding.setTime(TimeUtil.formatTime(subscribeData.getTime()));
                ((ArticleViewHolder) holder).binding.setLink(subscribeData.getInfo().getLink());
                ((ArticleViewHolder) holder).binding.setInfo(subscribeData.getInfo());
                ((ArticleViewHolder) holder).binding.setPosition(position);
                ((ArticleViewHolder) holder).binding.descText.setText(subscribeData.getInfo().getDesc());

                // joinOperatorNames returns an empty string for a null or empty operator list, so
                // this needs no guard.
                String subscriberString = joinOperatorNames(subscribeData.getOperators());

                ((ArticleViewHolder) holder).binding.setOperatorNames(subscriberString);
                // The guard keeps get(0) from failing on a null or empty operator list.
                if (subscribeData.getOperators() != null && subscribeData.getOperators().size() > 0) {
                    ((ArticleViewHolder) holder).binding.setOperator(subscribeData.getOperators().get(0));
                }

            } else if (holder instanceof UserViewHolder) {
                ((UserViewHolder) holder).binding.setEditMode(editMode);
                ((UserViewHolder) holder).binding.setTypeName(StringUtils.getTypeName(subscribeData.getType()));
                ((UserViewHolder) holder).binding.setTime(TimeUtil.formatTime(subscribeData.getTime()));
                ((UserViewHolder) holder).binding.setInfo(subscribeData.getInfo());
                ((UserViewHolder) holder).binding.descText.setText(subscribeData.getInfo().getDesc());
                ((UserViewHolder) holder).binding.setLink(subscribeData.getInfo().getLink());
                ((UserViewHolder) holder).binding.setPosition(position);
                String subscriberString = joinOperatorNames(subscribeData.getOperators());
                ((UserViewHolder) holder).binding.setOperatorNames(subscriberString);
                if (subscribeData.getOperators() != null && subscribeData.getOperators().size() > 0) {
                    ((UserViewHolder) holder).binding.setOperator(subscribeData.getOperators().get(0));
                }
            } else if (holder instanceof MagazineViewHolder) {
                ((MagazineViewHolder) holder).binding.setEditMode(editMode);
                ((MagazineViewHolder) holder).binding.setTypeName(StringUtils.getTypeName(subscribeData.getType()));
                ((MagazineViewHolder) holder).binding.setTime(TimeUtil.formatTime(subscribeData.getTime()));
                ((MagazineViewHolder) holder).binding.setInfo(subscribeData.getInfo());
                ((MagazineViewHolder) holder).binding.setLink(subscribeData.getInfo().getLink());
                ((MagazineViewHolder) holder).binding.setPosition(position);
                ((MagazineViewHolder) holder).binding.descText.setText(subscribeData.getInfo().getDesc());
                String subscribeString = joinOperatorNames(subscribeData.getOperators());
                ((MagazineViewHolder) holder).binding.setOperatorNames(subscribeString);
                if (subscribeData.getOperators() != null && subscribeData.getOperators().size() > 0) {
                    ((MagazineViewHolder) holder).binding.setOperator(subscribeData.getOperators().get(0));
                }
            } else if (holder instanceof PersonMagazineViewHolder) {
                ((PersonMagazineViewHolder) holder).binding.setEditMode(editMode);
                ((PersonMagazineViewHolder) holder).binding.setTypeName(StringUtils.getTypeName(subscribeData.getType()));
                ((PersonMagazineViewHolder) holder).binding.setTime(TimeUtil.formatTime(subscribeData.getTime()));
                ((PersonMagazineViewHolder) holder).binding.setInfo(subscribeData.getInfo());
                ((PersonMagazineViewHolder) holder).binding.setLink(subscribeData.getInfo().getLink());
                ((PersonMagazineViewHolder) holder).binding.setPosition(position);
                ((PersonMagazineViewHolder) holder).binding.descText.setText(subscribeData.getInfo().getDesc());
                String subscribeString = joinOperatorNames(subscribeData.getOperators());
                ((PersonMagazineViewHolder) holder).binding.setOperatorNames(subscribeString);
                if (subscribeData.getOperators() != null && subscribeData.getOperators().size() > 0) {
                    ((PersonMagazineViewHolder) holder).binding.setOperator(subscribeData.getOperators().get(0));
                }
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // In the empty state every position maps to the placeholder type, and getItemCount makes
        // position 0 the only one.
        if(EmptyHolderButton2.isEmptyState(emptyState,subscribeList)){
            return EmptyHolderButton2.VIEW_TYPE;
        }
        SubscribeData subscribeData = subscribeList.get(position);
        int type;
        // Data types 0 and 1 both use the article row, 2 the user row, 4 the magazine row, and
        // every other value, such as 3 or 5, the person row; for example data type 4 gives view
        // type 2.
        if(subscribeData.getType() == 0 || subscribeData.getType() == 1){
            type = ItemType.TYPE_ARTICLE.getValue();
        }else if(subscribeData.getType() == 2){
            type = ItemType.TYPE_USER.getValue();
        }else if(subscribeData.getType() == 4){
            type = ItemType.TYPE_MAGAZINE.getValue();
        }else {
            type = ItemType.TYPE_PERSON.getValue();
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // One row for the placeholder; otherwise one row per list entry, so an empty list outside
        // the empty state shows no rows.
        if(EmptyHolderButton2.isEmptyState(emptyState,subscribeList)){
            return 1;
        }
        return subscribeList.size();
    }

    /**
     * Builds the names in list order, using each operator's nickname when it is not empty and its
     * title otherwise, with 、 between entries and none after the last. For nickname A, then an
     * empty nickname with title B, then nickname C, the result is A、B、C; a null or empty list
     * gives an empty string.
     */
    private String joinOperatorNames(List<SubscribeOperator> operatorList){
        String result = "";
        if (operatorList != null && operatorList.size() > 0) {
            for (int i = 0; i < operatorList.size(); i++) {
                if(StringUtils.isNotEmpty(operatorList.get(i).getNickname())){
                    result += operatorList.get(i).getNickname();
                    if (i != operatorList.size() - 1) {
                        result += "、";
                    }
                }else {
                    result += operatorList.get(i).getTitle();
                    if (i != operatorList.size() - 1) {
                        result += "、";
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each holder binds its inflated view once and attaches the shared clickListener to the row
     * layout, icon and name, so handleClick receives all three taps. The other three holders
     * follow the same pattern with their own binding classes.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder{
        private SubscribeArticleBinding binding;
        public ArticleViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.itemLayout.setOnClickListener(clickListener);
            binding.iconImage.setOnClickListener(clickListener);
            binding.nameText.setOnClickListener(clickListener);
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder{
        private SubscribeUserBinding binding;
        public UserViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.itemLayout.setOnClickListener(clickListener);
            binding.iconImage.setOnClickListener(clickListener);
            binding.nameText.setOnClickListener(clickListener);
        }
    }

    private class MagazineViewHolder extends RecyclerView.ViewHolder{
        private SubscribeMagazineBinding binding;
        public MagazineViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.itemLayout.setOnClickListener(clickListener);
            binding.iconImage.setOnClickListener(clickListener);
            binding.nameText.setOnClickListener(clickListener);
        }
    }

    private class PersonMagazineViewHolder extends RecyclerView.ViewHolder{
        private SubscribePersonMagazineBinding binding;
        public PersonMagazineViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.itemLayout.setOnClickListener(clickListener);
            binding.iconImage.setOnClickListener(clickListener);
            binding.nameText.setOnClickListener(clickListener);
        }
    }

}
