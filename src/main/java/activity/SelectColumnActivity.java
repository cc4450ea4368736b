/*
 * Shows a magazine's columns in a two-per-row grid under a header row, and lets the user either
 * set an article as the headline or file it into a chosen column. The header toggles the column
 * list, fetching it once over HTTP when the passed-in magazine has none, and the adapter then lays
 * the list out in pairs. Tapping a column or the headline action opens a confirm dialog, whose
 * confirm button fires the matching HTTP request. Every network callback reports back through a
 * message handler, which shows toasts, closes the loading dialog and refreshes the list.
 */
package activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.Column;
import bean.MookApi;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;

import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.SimpleImageView;

/**
 * 选择栏目
 */
public class SelectColumnActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private Dialog loadingDialog;
    /**
     * Id from the "ai" intent extra, sent by setTop when the headline dialog is confirmed.
     */
    private String haveId;
    private View left;
    /**
     * Magazine passed in as the "M" extra; it supplies the initial column list and the link whose
     * "id" query value is used to fetch columns.
     */
    private MookApi mookApi;
    private String token;
    /**
     * Null means the columns are not loaded yet, which is what makes getColumns go to the network;
     * the adapter, reprintClick and setColumn all read it.
     */
    private List<Column> dataList;
    /**
     * Article id from the "a" extra, sent with the chosen column id in setColumn.
     */
    private String articleId;
    private View topCancel;
    private View topSure;
    private Dialog topDialog;
    /**
     * Arrow image in the header row, assigned by the TopHolder constructor, so it stays null until
     * the header has been created.
     */
    private ImageView iv;
    /**
     * When false the adapter reports only the header row, so the list is collapsed.
     */
    private boolean showColumn = false;
    private Dialog columnDialog;
    private View columnCancel;
    private View columnSure;
    private TextView columnName;
    /**
     * Index into dataList of the column last tapped, kept so that setColumn still knows it after
     * the confirm dialog closes.
     */
    private int position;
    /**
     * Created during construction, so the handler is bound to the thread that built the activity
     * and its UI work runs there, whatever thread a network callback comes from.
     */
    private MyHandler handler = new MyHandler(SelectColumnActivity.this);

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder;
            // Type 0 is the header row (row 0 only, see getItemViewType); every other row uses the
            // two-column layout.
            if ((viewType == 0)) {
                view = getLayoutInflater().inflate(R.layout.item_reprint_top, parent, false);
                holder = new TopHolder(view);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_magazine_column, parent, false);
                holder = new ContentHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TopHolder) {
                ((TopHolder) holder).setTopView.setOnClickListener(topClick);
                ((TopHolder) holder).showColumnView.setOnClickListener(clickListener);
            }

            if (holder instanceof ContentHolder) {
                // With an empty list getItemCount returns 2, so this single content row shows the
                // empty message instead of any columns.
                if (dataList.size() == 0) {
                    ((ContentHolder) holder).right.setVisibility(View.GONE);
                    ((ContentHolder) holder).left.setVisibility(View.GONE);
                    ((ContentHolder) holder).empty.setVisibility(View.VISIBLE);
                    ((ContentHolder) holder).emptyTv.setText("您还没有栏目");
                } else {
                    ((ContentHolder) holder).empty.setVisibility(View.GONE);
                    ((ContentHolder) holder).left.setVisibility(View.VISIBLE);
                    // The left cell takes the first index of the pair, and the right cell takes
                    // the next index only when that index exists.
                    bindLeftData(holder, getTruthPosition(position));
                    if (hasRight(position)) {
                        ((ContentHolder) holder).right.setVisibility(View.VISIBLE);
                        bindRightData(holder, getTruthPosition(position) + 1);
                    } else {
                        ((ContentHolder) holder).right.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        private void bindLeftData(RecyclerView.ViewHolder holder, int position) {
            Column data = dataList.get(position);
            ((ContentHolder) holder).titleViewLeft.setText(data.getTitle());
            ((ContentHolder) holder).countViewLeft.setText(data.getCount() + "篇");
            ImageUtil.setImage(((ContentHolder) holder).bgLeft, data.getImage());
            ((ContentHolder) holder).bgLeft.setTag(position);
            ((ContentHolder) holder).bgLeft.setOnClickListener(reprintClick);
        }

        private void bindRightData(RecyclerView.ViewHolder holder, int position) {
            Column data = dataList.get(position);
            ((ContentHolder) holder).titleViewRight.setText(data.getTitle());
            ((ContentHolder) holder).countViewRight.setText(data.getCount() + "篇");
            ImageUtil.setImage(((ContentHolder) holder).bgRight, data.getImage());
            ((ContentHolder) holder).bgRight.setTag(position);
            ((ContentHolder) holder).bgRight.setOnClickListener(reprintClick);
        }

        // Row 0 is the header; every following row shows two columns
        private int getTruthPosition(int position) {
            // Row 1 maps to index 0 and row 2 to index 2, so each row covers the pair starting at
            // its result.
            return (position - 1) * 2;
        }

        private boolean hasRight(int position) {
            // Checks that index 2*position-1 exists: with 3 columns, row 1 gives 2<=3 and shows
            // index 1, while row 2 gives 4<=3 and hides the right cell; with 4 columns row 2 gives
            // 4<=4 and shows index 3.
            return position * 2 <= dataList.size();
        }

        @Override
        public int getItemCount() {
            // Header plus one row per pair, rounding up: 4 columns give 4/2+1 = 3 rows, 3 columns
            // give 3/2+2 = 3 rows, and an empty list still gets one row for the empty message.
            int size = 0;
            if (!showColumn) {
                size = 1;
            } else {
                if (dataList.size() == 0) {
                    size = 2;
                } else if (dataList.size() % 2 == 0) {
                    size = (dataList.size() / 2) + 1;
                } else {
                    size = (dataList.size() / 2) + 2;
                }
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expanding loads or refreshes the columns, while collapsing only refreshes, and
            // getItemCount then drops to the header alone.
            showColumn = !showColumn;

            if (showColumn) {
                iv.setImageResource(R.mipmap.gotop);
                getColumns();
            } else {
                iv.setImageResource(R.mipmap.gobottom);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener topClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            topDialog.show();
        }
    };

    private View.OnClickListener reprintClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the dataList index stored by bindLeftData or bindRightData.
            position = (int) v.getTag();
            columnName.setText(dataList.get(position).getTitle());
            columnDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before init, because init attaches listeners to the dialog buttons
        // that findViews looks up.
        setContentView(R.layout.activity_select_column);
        findViews();
        setAction();
        init();
        // Because showColumn starts false, this load only fills dataList and the list stays
        // collapsed until the header is tapped.
        getColumns();
    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_upload_article);
        loadingDialog = DialogUtil.createLoadingDialog(SelectColumnActivity.this);

        // Each dialog's cancel and confirm buttons share the ids tv_cancel and tv_sure, and are
        // looked up inside that dialog.
        topDialog = DialogUtil.createSetTopDialog(SelectColumnActivity.this);
        topCancel = topDialog.findViewById(R.id.tv_cancel);
        topSure = topDialog.findViewById(R.id.tv_sure);

        columnDialog = DialogUtil.createColumnDialog(SelectColumnActivity.this);
        columnCancel = columnDialog.findViewById(R.id.tv_cancel);
        columnSure = columnDialog.findViewById(R.id.tv_sure);
        columnName = (TextView) columnDialog.findViewById(R.id.tv_title);
    }

    @Override
    public void setAction() {
        left = findViewById(R.id.ll_left);
        ClickUtil.finishActivity(left, SelectColumnActivity.this);
    }

    @Override
    public void init() {
        haveId = getIntent().getStringExtra("ai");
        articleId = getIntent().getStringExtra("a");
        mookApi = (MookApi) getIntent().getSerializableExtra("M");
        token = UserDao.getToken(SelectColumnActivity.this);
        // May be null, in which case getColumns fetches the list over HTTP.
        dataList = mookApi.getColumnList();
        LinearLayoutManager manager = new LinearLayoutManager(SelectColumnActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        topCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topDialog.dismiss();
            }
        });
        topSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topDialog.dismiss();
                // The dialog is closed first, then the request is sent.
                setTop();
            }
        });

        columnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                columnDialog.dismiss();
            }
        });
        columnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                columnDialog.dismiss();
                // Uses the position saved by reprintClick to pick the column id.
                setColumn();
            }
        });
    }

    private class TopHolder extends RecyclerView.ViewHolder {
        View showColumnView;
        View setTopView;
        ImageView bottomImage;

        public TopHolder(View itemView) {
            super(itemView);
            showColumnView = itemView.findViewById(R.id.ll_reprint_top);
            setTopView = itemView.findViewById(R.id.tv_reprint_article);
            bottomImage = (ImageView) itemView.findViewById(R.id.iv_set_column_bottom);
            // Each new header holder replaces the activity's arrow reference, which clickListener
            // uses to flip the arrow image.
            iv = bottomImage;
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        TextView titleViewLeft;
        TextView countViewLeft;
        SimpleImageView bgLeft;
        View left;
        TextView titleViewRight;
        TextView countViewRight;
        SimpleImageView bgRight;
        View right;
        View empty;
        TextView emptyTv;

        public ContentHolder(View itemView) {
            super(itemView);
            titleViewLeft = (TextView) itemView.findViewById(R.id.tv_magazine_column_title_left);
            countViewLeft = (TextView) itemView.findViewById(R.id.tv_magazine_column_num_left);
            bgLeft = (SimpleImageView) itemView.findViewById(R.id.iv_magazine_column_left);
            left = itemView.findViewById(R.id.fl_magazine_column_left);
            titleViewRight = (TextView) itemView.findViewById(R.id.tv_magazine_column_title_right);
            countViewRight = (TextView) itemView.findViewById(R.id.tv_magazine_column_num_right);
            bgRight = (SimpleImageView) itemView.findViewById(R.id.iv_magazine_column_right);
            right = itemView.findViewById(R.id.fl_magazine_column_right);
            empty = itemView.findViewById(R.id.empty);
            emptyTv = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }

    private void getColumns() {
        // Fetches only while no list is held, so after one successful load later toggles just
        // redraw.
        if (dataList == null) {
            loadingDialog.show();
            // Pulls the "id" query value out of the magazine link and asks for that magazine's
            // columns.
            HttpUtil.getColumnByMagazine(SchemeUtil.getUrlMap(mookApi.getLink()).get("id").toString(), new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");

                        if (code == 0) {
                            // The array is read from data.list; the loading dialog was already
                            // closed at the start of this callback.
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), Column.class);
                            // Message 1 swaps a null list for an empty one on the handler's thread
                            // and redraws, so an empty list shows the empty message.
                            sendMessage(1, null);
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setTop() {
        // Replies code 0 to message 3 for a success toast; any other code or a parse failure goes
        // to message 0 with the server message or the connection error string.
        HttpUtil.setArticleTop(token, haveId, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");

                    if (code == 0) {
                        sendMessage(3, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    private void setColumn() {
        loadingDialog.show();
        // Any response first sends message 2 to close the loading dialog, then message 4 on code
        // 0, or message 0 with an error text.
        HttpUtil.setColumn(dataList.get(position).getId(), articleId, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                sendMessage(2, null);

                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");

                    if (code == 0) {
                        sendMessage(4, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Holds the activity only weakly, so a pending message does not keep it alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<SelectColumnActivity> reference;
        MyHandler(SelectColumnActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Once the activity has been collected this is null; the field accesses below then
                // throw and the catch absorbs it.
                SelectColumnActivity activity = reference.get();
                // obj is the error text for message 0 and null for all the others.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;

                    case 1:
                        // Guards the case where parsing gave no list, so the adapter never reads a
                        // null list.
                        if (activity.dataList == null) {
                            activity.dataList = new ArrayList<>();
                        }
                        activity.adapter.notifyDataSetChanged();
                        break;

                    case 2:
                        activity.loadingDialog.dismiss();
                        break;

                    case 3:
                        ToastUtil.getToastSuccess("设置头条成功", activity);
                        break;

                    case 4:
                        ToastUtil.getToastSuccess("文章设置栏目成功", activity);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Every network callback routes its outcome through here, using what codes 0 to 4 handled in
     * MyHandler.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
