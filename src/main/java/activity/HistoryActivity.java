/*
 * Lists the stored reading histories from HistoryDao and lets the user open or delete them.
 * getHistories reloads dataList from the DAO at start, after a deletion and whenever an opened
 * article returns. The delete toggle flips showSelect, which makes each row show two check boxes.
 * Checking the visible box is passed on to the hidden one, whose listener adds or removes that
 * row's history id in ids. The confirm button deletes every id in ids and reloads, and the
 * select-all button fills or empties ids in one step.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.History;

import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshMainListView;

import db.HistoryDao;

import java.util.ArrayList;
import java.util.List;

import utils.ClickUtil;
import utils.MeizuUtil;

public class HistoryActivity extends BaseActivity {

    private List<History> dataList;
    private PullToRefreshMainListView listView;
    private TextView right;
    private View bottom, sure, returnView;
    private TextView allSelect;
    /**
     * Whether the select-all button last selected every row. It decides the button's next action
     * and label, and setShow resets it.
     */
    private boolean selectAll = false;
    /**
     * Ids of the histories marked for deletion. The check listener tests for an id before adding
     * it, and every mode change or deletion clears the list.
     */
    private List<String> ids;
    private HistoryDao historyDao;
    /**
     * True while rows show their check boxes. getHistories sets it back to false when the list
     * becomes empty.
     */
    private boolean showSelect;
    private BaseAdapter adapter = new BaseAdapter() {
        // Attached to each row's checkBox1, whose tag holds that row's checkBox. It copies the new
        // state onto checkBox so that the id bookkeeping in onCheckedChangeListener runs. A failed
        // cast or a missing tag is only printed.
        private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    CheckBox checkBox = (CheckBox) buttonView.getTag();
                    checkBox.setChecked(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // When a recycled view is passed in, the holder kept in its tag is reused, so the view
            // lookups run once per inflated row.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_history, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.tv_history_title);
                holder.schedule = (TextView) convertView.findViewById(R.id.tv_history_schedule);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_history_select);
                holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.cb_select1);
                holder.tc = convertView.findViewById(R.id.view_tc);
                holder.name1 = (TextView) convertView.findViewById(R.id.tv_history_author);
                holder.name2 = (TextView) convertView.findViewById(R.id.tv_history_author2);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            History history = dataList.get(position);
            // A missing history or id returns the row as it was inflated or last bound, with no
            // text or listeners changed.
            if (history == null || history.getId() == null) {
                return convertView;
            }
            // The schedule is shown as a percentage, so 42 becomes 42%.
            holder.schedule.setText(history.getSchedule() + "%");
            holder.title.setText("《" + history.getArticle().getTitle() + "》 ");
            holder.checkBox1.setTag(holder.checkBox);

            // A long title and author pair shows the tc view and the second author label. A
            // shorter pair shows only the first label.
            if (isLongArticle(history.getArticle())) {
                holder.tc.setVisibility(View.VISIBLE);
                holder.name1.setVisibility(View.GONE);
                holder.name2.setVisibility(View.VISIBLE);
                holder.name2.setText(history.getArticle().getAuthor().getNickname() + "文");
            } else {
                holder.tc.setVisibility(View.GONE);
                holder.name1.setVisibility(View.VISIBLE);
                holder.name2.setVisibility(View.GONE);
                holder.name1.setText(history.getArticle().getAuthor().getNickname() + "文");
            }
            // The tag and listener on checkBox are set before checkBox1's state, so a state change
            // passed on from checkBox1 is recorded against this row's id. checkBox1 shows whether
            // ids already holds the id.
            if (showSelect) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox1.setVisibility(View.VISIBLE);
                holder.checkBox.setTag(history.getId());
                holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
                if (ids.contains(history.getId())) {
                    holder.checkBox1.setChecked(true);
                } else {
                    holder.checkBox1.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox1.setVisibility(View.GONE);
            }
            // Attached on every bind, including outside selection mode.
            holder.checkBox1.setOnCheckedChangeListener(listener);
            return convertView;
        }

        // Estimates the row's width by weighting each title character by 14 and each nickname
        // character by 11, then compares the sum with 200. A 10-character title and a 6-character
        // nickname give 140 + 66 = 206, which is long; with a 5-character nickname the sum is 195,
        // which is short.
        private boolean isLongArticle(ArticleApi api) {
            int length = 0;
            length += api.getTitle().length() * 14;
            length += api.getAuthor().getNickname().length() * 11;
            if (length > 200) {
                return true;
            } else {
                return false;
            }
        }

        // Keeps ids in step with checkBox, using the history id in its tag. Checking adds the id
        // once and unchecking removes it. Either way the list is redrawn, so the checkBox1 states
        // follow ids.
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String id = (String) buttonView.getTag();
                if (isChecked) {
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                } else {
                    if (ids.contains(id)) {
                        ids.remove(id);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before setAction and init use them. init creates dataList and historyDao
        // before getHistories needs them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        findViews();
        setAction();
        init();
        getHistories();
    }

    @Override
    public void findViews() {
        returnView = findViewById(R.id.iv_history_left);
        listView = (PullToRefreshMainListView) findViewById(R.id.lv_history);
        listView.getRefreshableView().setSelector(R.color.white);
        listView.getRefreshableView().setDividerHeight(0);
        right = (TextView) findViewById(R.id.tv_history_delete);
        bottom = findViewById(R.id.fl_history_bottom);
        sure = findViewById(R.id.tv_history_sure);
        allSelect = (TextView) findViewById(R.id.tv_history_all);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(returnView, this);
        if (MeizuUtil.hasSmartBar) {
            returnView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        dataList = new ArrayList<>();
        ids = new ArrayList<>();
        historyDao = new HistoryDao(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of dataList, so position 1 is the first history. A
                // position that would index past the end of the list is ignored.
                if (dataList == null || dataList.size() == 0 || position - 1 >= dataList.size())
                    return;
                // Opens the article through a VIEW intent on a garlalor URI that carries the
                // history id, with the read schedule as the "history" extra. It is started for a
                // result so that onActivityResult reloads the list.
                Uri uri = Uri.parse("garlalor://article/get?id=" + dataList.get(position - 1).getId());

                Intent intent = new Intent();
                intent.putExtra("history", dataList.get(position - 1).getSchedule());
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivityForResult(intent, 0);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing while the list is empty. getHistories already leaves
                // selection mode when the list empties.
                if (dataList.size() == 0) {
                    return;
                }
                showSelect = !showSelect;
                setShow();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes each marked id through the DAO, then clears ids and reloads so the list
                // shows only what remains.
                for (String id : ids) {
                    historyDao.deleteHistory(id);
                }
                ids.clear();
                getHistories();
            }
        });

        allSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ids is emptied first, so the select branch holds exactly the current rows' ids
                // and the other branch leaves none marked.
                ids.clear();
                if (!selectAll) {
                    for (History history : dataList) {
                        ids.add(history.getId());
                    }
                    selectAll = true;
                    allSelect.setText(getResources().getString(R.string.no_select_all));
                } else {
                    selectAll = false;
                    allSelect.setText(getResources().getString(R.string.select_all));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Entering or leaving selection mode drops the current marks and resets the select-all state
     * and label. The header button reads cancel while selecting and delete otherwise, and the
     * bottom bar shows only while selecting.
     */
    private void setShow() {
        ids.clear();
        selectAll = false;
        allSelect.setText(getResources().getString(R.string.select_all));
        if (showSelect) {
            right.setText(getResources().getString(R.string.cancel));
            bottom.setVisibility(View.VISIBLE);
        } else {
            right.setText(getResources().getString(R.string.delete));
            bottom.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void getHistories() {
        // A null result from the DAO is replaced by an empty list, so the adapter's count stays
        // valid.
        dataList = historyDao.getHistories();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        adapter.notifyDataSetChanged();
        // With no histories left, selection mode is turned off and its controls are hidden.
        if (dataList.size() == 0) {
            showSelect = false;
            setShow();
        }
    }

    /**
     * The cached child views of one row, stored as the row view's tag.
     */
    private class Holder {
        TextView title, schedule, name1, name2;
        CheckBox checkBox, checkBox1;
        View tc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getHistories();
    }
}
