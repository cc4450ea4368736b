/*
 * Shows marks in two swipeable pages, one loaded with HttpUtil.getMarks("other", …) and one with
 * HttpUtil.getMarks("mine", …), and keeps two radio buttons in step with the visible page. Each
 * page is a pull-to-refresh list: pulling down fetches page 1 and pulling up fetches the page
 * after the one last received. The HTTP callbacks parse the JSON reply into a Pagination and a
 * list of MarkApi, store them in the activity's fields, and post numbered messages to a Handler.
 * The Handler then refreshes the adapter, the list footer and the pull state. Each row shows a
 * nickname and an article title that can be tapped to open their links with an ACTION_VIEW intent.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.orange.maichong.bean.MarkApi;
import bean.Pagination;
import com.orange.maichong.bean.Theme;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import db.MsgCountDao;
import db.ThemeDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.ClickSpan;
import widget.SimpleCircleImageView;

public class MarkActivity extends BaseActivity {

    private View left;
    private ViewPager viewPager;
    private RadioButton mineButton, otherButton;

    /**
     * Created by the pager adapter when its page is first instantiated, so each stays null until
     * then; setSelectPosition and the Handler reach the lists through these fields.
     */
    private PullToRefreshListView mineList;
    private PullToRefreshListView otherList;
    private View mineView;
    private View otherView;
    /**
     * Null until a request for that list succeeds. A non-null value means at least one load has
     * finished, and it controls three things: the empty placeholder row, the number of the next
     * page to fetch, and whether selecting the mine tab starts a first load.
     */
    private Pagination minePagination;
    private Pagination otherPagination;

    /**
     * Replaced by a new list when page 1 arrives and appended to for later pages; the adapters and
     * click spans read the field each time they run, so they see the replacement.
     */
    private List<MarkApi> mineDataList;
    private List<MarkApi> otherDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);

        findViews();
        setAction();
        init();
        MsgCountDao.cleanMark(this);
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.ll_message_notation_left);
        viewPager = (ViewPager) findViewById(R.id.vp_notation);
        mineButton = (RadioButton) findViewById(R.id.rb_notation_mine);
        otherButton = (RadioButton) findViewById(R.id.rb_notation_other);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        // INVISIBLE hides the back area but keeps its space in the layout, unlike GONE.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        mineDataList = new ArrayList<MarkApi>();
        otherDataList = new ArrayList<MarkApi>();
        viewPager.setAdapter(pagerAdapter);

        // Page 0 is the others list and page 1 is the mine list. Swiping checks the matching
        // button, and that button's listener calls setSelectPosition for the page that is already
        // showing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    otherButton.setChecked(true);
                } else {
                    mineButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Only the change to checked acts; the call with isChecked false, when the button loses
        // its check, is ignored.
        otherButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setSelectPosition(0);
                }
            }
        });

        mineButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setSelectPosition(1);
                }
            }
        });

        // Starts on the others tab. The listener, and with it setSelectPosition(0), runs only if
        // the button was not already checked, because setChecked does not notify when the state is
        // unchanged.
        otherButton.setChecked(true);
    }


    /**
     * Position 1 selects the mine tab; any other value selects the others tab. The selected
     * button's text becomes white (dark in the dark theme) and the other button's becomes blue
     * (darkBlue), then the pager moves to the page.
     */
    private void setSelectPosition(int i) {
        switch (i) {
            case 1:
                // First load of the mine list is deferred until its tab is chosen. It happens only
                // when nothing has loaded yet and the page view already exists; otherwise no
                // request starts here.
                if (minePagination == null && mineList != null) {
                    mineList.setRefreshing();
                }
                if (!ThemeDao.getTheme(this).equals(Theme.DARK)) {
                    mineButton.setTextColor(getResources().getColor(R.color.white));
                    otherButton.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    mineButton.setTextColor(getResources().getColor(R.color.dark));
                    otherButton.setTextColor(getResources().getColor(R.color.darkBlue));
                }
                viewPager.setCurrentItem(1);
                break;
            default:
                if (!ThemeDao.getTheme(this).equals(Theme.DARK)) {
                    mineButton.setTextColor(getResources().getColor(R.color.blue));
                    otherButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mineButton.setTextColor(getResources().getColor(R.color.darkBlue));
                    otherButton.setTextColor(getResources().getColor(R.color.dark));
                }
                viewPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * Two fixed pages, each built at most once and then reused.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // match.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            switch (position) {
                case 1:
                    if (mineView == null) {
                        mineView = getLayoutInflater().inflate(R.layout.item_pullrefresh_gray, container, false);
                        mineList = (PullToRefreshListView) mineView.findViewById(R.id.lv_main);
                        mineList.setMode(PullToRefreshBase.Mode.BOTH);
                        mineList.setAdapter(mineAdapter);
                        mineList.getRefreshableView().setDividerHeight(0);
                        mineList.setOnRefreshListener(mineListener);
                        // Added to the container only when first built. destroyItem leaves both
                        // views attached, so later calls return the cached view without adding it
                        // again, which would throw because it already has a parent.
                        container.addView(mineView);
                    }
                    view = mineView;
                    break;
                default:
                    if (otherView == null) {
                        otherView = getLayoutInflater().inflate(R.layout.item_pullrefresh_gray, container, false);
                        otherList = (PullToRefreshListView) otherView.findViewById(R.id.lv_main);
                        otherList.setMode(PullToRefreshBase.Mode.BOTH);
                        otherList.setAdapter(otherAdapter);
                        otherList.getRefreshableView().setDividerHeight(0);
                        otherList.setOnRefreshListener(otherListener);
                        container.addView(otherView);
                        // The others list starts loading as soon as its page exists, while the
                        // mine list waits for setSelectPosition(1).
                        otherList.setRefreshing();
                    }
                    view = otherView;
                    break;
            }
            return view;
        }

        // Empty on purpose for the caching above: views are never removed, so both pages stay in
        // the container for the activity's lifetime.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    };

    /**
     * Pulling down always restarts at page 1; pulling up continues from the last page received.
     */
    private PullToRefreshBase.OnRefreshListener2 mineListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            getMineNotifies(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // For example, if the last reply was page 2, this requests page 3. Before any
            // successful load there is no page to continue from, so message 4 just ends the pull
            // animation.
            if (minePagination != null) {
                getMineNotifies(minePagination.getPage() + 1);
            } else {
                sendMessage(4, null);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2 otherListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            getOtherNotifies(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Same rule as the mine list, using message 3 to end the others list's pull state.
            if (otherPagination != null) {
                getOtherNotifies(otherPagination.getPage() + 1);
            } else {
                sendMessage(3, null);
            }
        }
    };

    /**
     * Builds rows from mineDataList and adds one placeholder row when a successful load returned
     * no marks.
     */
    private BaseAdapter mineAdapter = new BaseAdapter() {
        // One span instance is shared by all rows. The widget passed in is the row's TextView,
        // whose tag is the row position set in getView; that position selects the mark whose user
        // link is opened.
        private ClickSpan nameClick = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                int p = (Integer) widget.getTag();
                String link = mineDataList.get(p).getUser().getLink();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        };

        // Works like nameClick but opens the article link of the tapped row's mark.
        private ClickSpan articleClick = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                int p = (Integer) widget.getTag();
                String link = mineDataList.get(p).getArticle().getLink();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        };

        @Override
        public int getCount() {

            // Before any load the list is empty and pagination is null, giving 0 rows. After a
            // load with an empty list it gives 1, the placeholder. With 5 marks it gives 5.
            return mineDataList.size() == 0 && minePagination != null ? 1 : mineDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from mineDataList in getView, so getItem returns null and
            // every id is 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Holder holder;
            // A fresh row view gets its child views looked up once into a Holder kept as its tag;
            // a recycled row reuses that Holder.
            if (v == null) {
                holder = new Holder();
                v = getLayoutInflater().inflate(R.layout.item_other_notation, parent, false);
                holder.icon = (SimpleCircleImageView) v.findViewById(R.id.iv_notation_head);
                holder.article = (TextView) v.findViewById(R.id.tv_mark);
                holder.content = (TextView) v.findViewById(R.id.tv_notation_content);
                holder.wordNum = (TextView) v.findViewById(R.id.tv_notation_word_num);
                holder.clickView = v.findViewById(R.id.ll_mark_click);

                holder.empty = v.findViewById(R.id.empty);
                holder.notEmpty = v.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) v.findViewById(R.id.tv_empty);
                holder.newView = v.findViewById(R.id.iv_notation_new);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            // Same condition as getCount, so the single placeholder row appears exactly when
            // getCount returns 1 for an empty list.
            if (position == 0 && mineDataList.size() == 0 && minePagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_my_mark);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                // Cleared first because a recycled row may still show the marker; only the row at
                // position 0 gets it.
                holder.newView.setVisibility(View.GONE);
                if (position == 0) {
                    holder.newView.setVisibility(View.VISIBLE);
                }

                // Position indexes mineDataList directly, which holds because getCount equals the
                // list size whenever the list is not empty.
                MarkApi notifyApi = mineDataList.get(position);

                // Tapping the row outside the spans opens the mark's own link through
                // onClickListener.
                holder.clickView.setTag(notifyApi.getLink());
                holder.clickView.setOnClickListener(onClickListener);


                // The text is nickname, space, message, space, title. For a nickname "Ann", the
                // name span covers 0 to 3. The title span covers the last title-length
                // characters of the text.
                String content = notifyApi.getUser().getNickname() + " "
                        + getResources().getString(R.string.notify_your_article)
                        + " " + notifyApi.getArticle().getTitle();
                SpannableString ss = new SpannableString(content);
                if (ThemeDao.getTheme(MarkActivity.this).equals(Theme.DARK)) {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.darkBlue)), 0, notifyApi.getUser().getNickname()
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.darkBlue)), content.length() - notifyApi.getArticle()
                            .getTitle().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.color1)), 0, notifyApi.getUser().getNickname()
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.color1)), content.length() - notifyApi.getArticle()
                            .getTitle().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The click spans cover the same two ranges as the colour spans, nickname at the
                // start and title at the end.
                ss.setSpan(nameClick, 0, notifyApi.getUser().getNickname()
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(articleClick, content.length() - notifyApi
                        .getArticle().getTitle().length(), content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.article.setText(ss);
                // The position stored here is what nameClick and articleClick read back from the
                // widget.
                holder.article.setTag(position);
                // LinkMovementMethod passes taps on the text to the click spans set above.
                holder.article.setMovementMethod(LinkMovementMethod.getInstance());
                holder.content.setText(notifyApi.getWords());
                // The empty-string concatenation turns the count into text; if getCount returns an
                // int, passing it straight to setText would look it up as a string resource id.
                holder.wordNum.setText(notifyApi.getCount() + "");

                // The avatar carries the user's link as its tag, which the shared click listener
                // reads.
                holder.icon.setTag(notifyApi.getUser().getLink());
                holder.icon.setOnClickListener(click);
                ImageUtil.setImage(holder.icon, notifyApi.getUser().getAvatar());
            }
            return v;
        }
    };

    /**
     * Mirrors mineAdapter for otherDataList and otherPagination, with its own placeholder text and
     * no new marker.
     */
    private BaseAdapter otherAdapter = new BaseAdapter() {
        private ClickSpan nameClick = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                int p = (Integer) widget.getTag();
                String link = otherDataList.get(p).getUser().getLink();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        };

        private ClickSpan articleClick = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                int p = (Integer) widget.getTag();
                String link = otherDataList.get(p).getArticle().getLink();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        };

        @Override
        public int getCount() {
            return otherDataList.size() == 0 && otherPagination != null ? 1 : otherDataList.size();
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
        public View getView(int position, View v, ViewGroup parent) {
            Holder holder;
            if (v == null) {
                holder = new Holder();
                v = getLayoutInflater().inflate(R.layout.item_other_notation, parent, false);
                holder.icon = (SimpleCircleImageView) v.findViewById(R.id.iv_notation_head);
                holder.article = (TextView) v.findViewById(R.id.tv_mark);
                holder.content = (TextView) v.findViewById(R.id.tv_notation_content);
                holder.wordNum = (TextView) v.findViewById(R.id.tv_notation_word_num);
                holder.clickView = v.findViewById(R.id.ll_mark_click);

                holder.empty = v.findViewById(R.id.empty);
                holder.notEmpty = v.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) v.findViewById(R.id.tv_empty);
                // holder.newView stays null in these rows; this adapter never touches it.
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            if (position == 0 && otherDataList.size() == 0 && otherPagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_other_mark);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                // Indexes otherDataList directly, as in the mine adapter.
                MarkApi notifyApi = otherDataList.get(position);

                holder.clickView.setTag(notifyApi.getLink());
                holder.clickView.setOnClickListener(onClickListener);


                // Text is nickname, space, message, space, title. With a 20-character text and the
                // title "Tea", the title spans cover 17 to 20.
                String content = notifyApi.getUser().getNickname() + " "
                        + getResources().getString(R.string.notify_other_article)
                        + " " + notifyApi.getArticle().getTitle();
                SpannableString ss = new SpannableString(content);
                if (ThemeDao.getTheme(MarkActivity.this).equals(Theme.DARK)) {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.darkBlue)), 0, notifyApi.getUser().getNickname()
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.darkBlue)), content.length() - notifyApi.getArticle()
                            .getTitle().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.color1)), 0, notifyApi.getUser().getNickname()
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.color1)), content.length() - notifyApi.getArticle()
                            .getTitle().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ss.setSpan(nameClick, 0, notifyApi.getUser().getNickname()
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(articleClick, content.length() - notifyApi
                        .getArticle().getTitle().length(), content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.article.setText(ss);
                holder.article.setTag(position);
                holder.article.setMovementMethod(LinkMovementMethod.getInstance());
                holder.content.setText(notifyApi.getWords());
                holder.wordNum.setText(notifyApi.getCount() + "");

                holder.icon.setTag(notifyApi.getUser().getLink());
                holder.icon.setOnClickListener(click);
                ImageUtil.setImage(holder.icon, notifyApi.getUser().getAvatar());
            }
            return v;
        }
    };

    /**
     * Opens the link stored as the tapped view's tag. Any exception thrown while parsing the link
     * or starting the activity is printed and the tap does nothing.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String link = (String) v.getTag();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the mark link stored as the row tag. Unlike the click listener above, exceptions here
     * are not caught.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String link = (String) v.getTag();
            Uri uri = Uri.parse(link);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        }
    };


    /**
     * Requests page i of the mine marks. The reply is expected to hold code, msg and a data object
     * with pagination and list.
     */
    private void getMineNotifies(int i) {
        HttpUtil.getMarks("mine", i, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // The page number in the reply, not the requested i, decides whether the
                        // list is replaced or extended.
                        minePagination = JSON.parseObject(resultJson.getJSONObject("data")
                                .getString("pagination"), Pagination.class);
                        if (minePagination.getPage() == 1) {
                            mineDataList = JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), MarkApi.class);
                        } else {
                            mineDataList.addAll(JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), MarkApi.class));
                        }
                        // Message 2 is queued before message 4, so the adapter and footer update
                        // before the pull state ends.
                        sendMessage(2, null);
                    } else {
                        // A non-zero code shows the server's msg as an error toast; the lists and
                        // pagination stay as they were.
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing failure or a missing field leads here and shows the generic
                    // connection error text instead.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after success, a server error or an exception alike, so the pull animation
                // always ends.
                sendMessage(4, null);
            }
        });
    }

    /**
     * Same flow as getMineNotifies for the others list, posting 1 for new data and 3 to end the
     * pull.
     */
    private void getOtherNotifies(int i) {
        HttpUtil.getMarks("other", i, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        otherPagination = JSON.parseObject(resultJson.getJSONObject("data")
                                .getString("pagination"), Pagination.class);
                        if (otherPagination.getPage() == 1) {
                            otherDataList = JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), MarkApi.class);
                        } else {
                            otherDataList.addAll(JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), MarkApi.class));
                        }
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                sendMessage(3, null);
            }
        });
    }

    /**
     * Codes: 0 error toast with obj as text, 1 others data ready, 2 mine data ready, 3 others pull
     * done, 4 mine pull done. Every caller passes a String or null as obj.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Created while the activity is constructed on the main thread, so the Handler runs messages
     * on that thread, in the order they are sent.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep it in memory.
     */
    private static class MyHandler extends Handler {
        WeakReference<MarkActivity> reference;

        MyHandler(MarkActivity activity) {
            reference = new WeakReference<MarkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // If the activity has been collected, get returns null and the first use below
                // throws; the catch prints the exception.
                MarkActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.otherAdapter.notifyDataSetChanged();
                        // getIsEnd equal to 1 hides the list footer; any other value shows it.
                        if (activity.otherPagination.getIsEnd() == 1) {
                            activity.otherList.setCanShowFooter(false);
                        } else {
                            activity.otherList.setCanShowFooter(true);
                        }
                        break;
                    case 2:
                        activity.mineAdapter.notifyDataSetChanged();
                        if (activity.minePagination.getIsEnd() == 1) {
                            activity.mineList.setCanShowFooter(false);
                        } else {
                            activity.mineList.setCanShowFooter(true);
                        }

                        break;
                    case 3:
                        activity.otherList.onRefreshComplete();
                        break;
                    case 4:
                        activity.mineList.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            } catch (Exception e)   {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row view holder shared by both adapters; only the mine adapter fills newView.
     */
    private class Holder {
        SimpleCircleImageView icon;
        TextView content;
        TextView wordNum;
        TextView article;
        View clickView;
        View empty;
        View notEmpty;
        TextView emptyTv;

        View newView;
    }
}
