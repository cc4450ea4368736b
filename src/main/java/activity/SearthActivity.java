/*
 * Runs one keyword search over four kinds of content: articles, magazines ("mook"), books ("pook")
 * and authors. It shows up to three results of each kind on a scrolling summary page, plus one
 * pull-to-refresh list for paging through a single kind. A keyword from the launching intent, or
 * one typed into the box and sent with Enter, fires search once for each kind. Each callback
 * parses the JSON, stores the list and pagination in fields and posts a numbered message to
 * MyHandler, which calls the matching set method or adapter update. A "more" tap switches
 * searchType to 1, so later pulls and Enter searches reload only that kind until back or the left
 * arrow returns to the summary.
 */
package activity;

import adapter.SearchArticleAdapter;
import adapter.SearchAuthorAdapter;
import adapter.SearchBookAdapter;
import adapter.SearchMagazineAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MookApi;
import bean.Pagination;
import bean.PookApi;
import com.orange.maichong.bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import config.Config;

import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.NormalListView;
import widget.SimpleCircleImageView;
import widget.SimpleImageView;

//搜索
public class SearthActivity extends BaseActivity {

    /**
     * Hidden in init and made VISIBLE only by a set method that sees searchProgress at 4 or more,
     * so the summary does not appear while some kinds are still loading.
     */
    private ScrollView rootView;                                 //全部搜索结果加载完之后设置成为VISIBLE，加载之前隐藏
    /**
     * Shown before each search batch. It is dismissed by an error message, by any response that
     * arrives while searchType is 1, or by the set method that runs when searchProgress reaches 4.
     */
    private Dialog loadingDialog;                                //加载中的对话框

    //搜索框
    private View leftBack;                                       //左箭头的返回
    /**
     * Passed to ClickUtil.finishActivity in setAction.
     */
    private View cancelView;
    /**
     * Pressing Enter in this field starts a new search with its current text.
     */
    private EditText inputEditText;


    /**
     * One list shared by all four kinds. moreClick swaps in the adapter of the chosen kind, and
     * the field type records which kind is shown so that pulls request the right URL.
     */
    private PullToRefreshListView listView;

    /**
     * Set from the "keyword" intent extra, then replaced by the box text on each Enter search.
     * Both pull directions reuse it.
     */
    private String keyWord;
    /**
     * 1 is articles, 2 magazines, 3 books and 4 authors. Only moreClick sets it. It is read by the
     * pull handlers and by Enter while searchType is 1. The initial 0 matches no case, so a pull
     * before any "more" tap sends no request.
     */
    private int type;
    /**
     * Also routes every response in search: 0 sends messages 1 to 4 to fill the summary rows, and
     * 1 sends messages 5 to 8 to feed the list adapter. It is read when a response arrives, not
     * when its request was sent.
     */
    private int searchType = 0;                                  // 0 代表进行的搜索所有书刊的功能  1 代表只是搜索的其中的一部分
    /**
     * Reset to 0 before each four-request batch. It is incremented once for each response with
     * code 0 while searchType is 0. Responses with another code, or bodies that fail before this
     * point, are not counted.
     */
    private int searchProgress;                                  // 一共是4个操作 所以这个等于4的时候将执行停止dialog 如果搜索的progress等于4的时候，将会把加载的设置成为GONE

    /**
     * Read from UserDao in init.
     */
    private String token;

    //用户的数据列表
    private List<User> users;

    /**
     * Each list is replaced by the most recently parsed response for its kind. After a paged load
     * it holds only that page, which handler cases 5 to 8 pass to the adapter's setDataList or
     * addDataList.
     */
    private List<PookApi> pookApis;
    private List<ArticleApi> articleApis;
    private List<MookApi> mookApis;

    /**
     * Pagination from the latest successful response of each kind. getPage gives the base for the
     * next pull-up page, and getIsEnd equal to 1 hides the list footer. Each stays null until its
     * first successful response, which the pull handlers check before sending anything.
     */
    private Pagination authorPagination;
    private Pagination bookPagination;
    private Pagination articlePagination;
    private Pagination magazinePagination;

    //文章
    private View articleMore;                          //看更多的文章的内容
    /**
     * Shown in place of the three rows when the summary response for articles has a null or empty
     * list.
     */
    private View emptyArticle;                         //如果文章是null是搜索不出来什么东西的时候

    /**
     * Three fixed rows preview the first three articles. Further results are reachable only
     * through the list opened by articleMore.
     */
    private View articleView1;
    private View articleView2;
    private View articleView3;
    private SimpleImageView articleImage1;
    private SimpleImageView articleImage2;
    private SimpleImageView articleImage3;
    private TextView titleArticle1;
    private TextView titleArticle2;
    private TextView titleArticle3;
    private TextView authorArticle1;
    private TextView authorArticle2;
    private TextView authorArticle3;
    private TextView timeArticle1;
    private TextView timeArticle2;
    private TextView timeArticle3;

    /**
     * Rebuilt by setArticle on every summary response. moreClick attaches it to listView, and
     * handler case 5 updates its rows on paged responses.
     */
    private SearchArticleAdapter searchArticleAdapter;          // 搜索到的文章的内容需要使用adapter来使用list列表

    //期刊
    private View magazineMore;
    /**
     * Shown when the summary response for magazines has no entries.
     */
    private View emptyMagazine;

    /**
     * Rebuilt by setMagazine, shown by moreClick and updated by handler case 6.
     */
    private SearchMagazineAdapter searchMagazineAdapter;        //搜索的期刊的内容需要使用

    /**
     * The same three-row preview as articles. setMagazine fills these rows from mookApis with the
     * cover image, the title, the main author and the creation date.
     */
    private View magazineView1;
    private View magazineView2;
    private View magazineView3;
    private SimpleImageView magazineImage1;
    private SimpleImageView magazineImage2;
    private SimpleImageView magazineImage3;
    private TextView magazineTitle1;
    private TextView magazineTitle2;
    private TextView magazineTitle3;
    private TextView magazineAuthor1;
    private TextView magazineAuthor2;
    private TextView magazineAuthor3;
    private TextView magazineTime1;
    private TextView magazineTime2;
    private TextView magazineTime3;

    //书籍
    private View bookMore;
    /**
     * Shown when the summary response for books has no entries.
     */
    private View emptyBook;

    /**
     * Rebuilt by setBook, shown by moreClick and updated by handler case 7.
     */
    private SearchBookAdapter searchBookAdapter;              //书籍的内容需要进行list使用lv

    /**
     * Three preview rows that setBook fills from pookApis with the cover, the title, the author
     * and the creation date.
     */
    private View bookView1;
    private View bookView2;
    private View bookView3;
    private SimpleImageView bookImage1;
    private SimpleImageView bookImage2;
    private SimpleImageView bookImage3;
    private TextView bookTitle1;
    private TextView bookTitle2;
    private TextView bookTitle3;
    private TextView bookAuthor1;
    private TextView bookAuthor2;
    private TextView bookAuthor3;
    private TextView bookTime1;
    private TextView bookTime2;
    private TextView bookTime3;

    //作者
    private View authorMore;
    /**
     * Shown when the summary response for authors has no entries.
     */
    private View emptyAuthor;

    //搜索的作者也是需要使用

    private SearchAuthorAdapter searchAuthorAdapter;

    /**
     * Three preview rows that setAuthor fills from users with avatar, nickname, location,
     * signature and a gender badge.
     */
    private View authorView1;
    private View authorView2;
    private View authorView3;

    private SimpleCircleImageView authorIcon1;
    private SimpleCircleImageView authorIcon2;
    private SimpleCircleImageView authorIcon3;
    private TextView authorName1;
    private TextView authorName2;
    private TextView authorName3;
    private TextView authorLocation1;
    private TextView authorLocation2;
    private TextView authorLocation3;
    private TextView authorNote1;
    private TextView authorNote2;
    private TextView authorNote3;
    private ImageView authorGender1;
    private ImageView authorGender2;
    private ImageView authorGender3;
    /**
     * Created during construction on the activity's thread. It holds the activity only through a
     * WeakReference, so queued messages do not keep the activity reachable.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // findViews must run before setAction and init, because both read the view fields that it
        // assigns.
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        //dialog的初始化
        loadingDialog = DialogUtils.createLoadingDialog(this);
        cancelView = findViewById(R.id.tv_searth_cancel);
        // The summary container; init hides it, and a set method shows it again.
        rootView = (ScrollView) findViewById(R.id.layout_scrollView);

        //搜索框的设置
        inputEditText = (EditText) findViewById(R.id.et_find_search);
        listView = (PullToRefreshListView) findViewById(R.id.lv_search);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        // The two are handled in init's OnRefreshListener2.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        leftBack = findViewById(R.id.iv_search_back);


        //文章的findview信息设置
        articleView1 = findViewById(R.id.ll_article1);
        articleView2 = findViewById(R.id.ll_article2);
        articleView3 = findViewById(R.id.ll_article3);
        articleImage1 = (SimpleImageView) findViewById(R.id.iv_search_article1);
        titleArticle1 = (TextView) findViewById(R.id.tv_search_article_title1);
        authorArticle1 = (TextView) findViewById(R.id.tv_search_article_author1);
        timeArticle1 = (TextView) findViewById(R.id.tv_article_time1);
        articleImage2 = (SimpleImageView) findViewById(R.id.iv_search_article2);
        titleArticle2 = (TextView) findViewById(R.id.tv_search_article_title2);
        authorArticle2 = (TextView) findViewById(R.id.tv_search_article_author2);
        timeArticle2 = (TextView) findViewById(R.id.tv_article_time2);
        articleImage3 = (SimpleImageView) findViewById(R.id.iv_search_article3);
        titleArticle3 = (TextView) findViewById(R.id.tv_search_article_title3);
        authorArticle3 = (TextView) findViewById(R.id.tv_search_article_author3);
        timeArticle3 = (TextView) findViewById(R.id.tv_article_time3);


        //杂志的设置信息的设置
        magazineView1 = findViewById(R.id.ll_magazine1);
        magazineView2 = findViewById(R.id.ll_magazine2);
        magazineView3 = findViewById(R.id.ll_magazine3);
        magazineImage1 = (SimpleImageView) findViewById(R.id.iv_search_magazine1);
        magazineTitle1 = (TextView) findViewById(R.id.tv_magazine_title1);
        magazineAuthor1 = (TextView) findViewById(R.id.tv_magazine_author1);
        magazineTime1 = (TextView) findViewById(R.id.tv_magazine_time1);
        magazineImage2 = (SimpleImageView) findViewById(R.id.iv_search_magazine2);
        magazineTitle2 = (TextView) findViewById(R.id.tv_magazine_title2);
        magazineAuthor2 = (TextView) findViewById(R.id.tv_magazine_author2);
        magazineTime2 = (TextView) findViewById(R.id.tv_magazine_time2);
        magazineImage3 = (SimpleImageView) findViewById(R.id.iv_search_magazine3);
        magazineTitle3 = (TextView) findViewById(R.id.tv_magazine_title3);
        magazineAuthor3 = (TextView) findViewById(R.id.tv_magazine_author3);
        magazineTime3 = (TextView) findViewById(R.id.tv_magazine_time3);


        //书的信息的信息的设置
        bookView1 = findViewById(R.id.ll_book1);
        bookView2 = findViewById(R.id.ll_book2);
        bookView3 = findViewById(R.id.ll_book3);
        bookImage1 = (SimpleImageView) findViewById(R.id.iv_search_book1);
        bookTitle1 = (TextView) findViewById(R.id.tv_book_title1);
        bookAuthor1 = (TextView) findViewById(R.id.tv_book_author1);
        bookTime1 = (TextView) findViewById(R.id.tv_book_time1);
        bookImage2 = (SimpleImageView) findViewById(R.id.iv_search_book2);
        bookTitle2 = (TextView) findViewById(R.id.tv_book_title2);
        bookAuthor2 = (TextView) findViewById(R.id.tv_book_author2);
        bookTime2 = (TextView) findViewById(R.id.tv_book_time2);
        bookImage3 = (SimpleImageView) findViewById(R.id.iv_search_book3);
        bookTitle3 = (TextView) findViewById(R.id.tv_book_title3);
        bookAuthor3 = (TextView) findViewById(R.id.tv_book_author3);
        bookTime3 = (TextView) findViewById(R.id.tv_book_time3);



        // 作者的信息的设置
        authorView1 = findViewById(R.id.ll_search_author1);
        authorView2 = findViewById(R.id.ll_search_author2);
        authorView3 = findViewById(R.id.ll_search_author3);
        authorIcon1 = (SimpleCircleImageView)findViewById(R.id.iv_find_author_head1);
        authorName1 = (TextView)findViewById(R.id.tv_find_author_name1);
        authorLocation1 = (TextView)findViewById(R.id.tv_find_author_title1);
        authorNote1 = (TextView)findViewById(R.id.tv_find_author_note1);
        authorGender1 = (ImageView)findViewById(R.id.iv_find_author_gender1);

        authorIcon2 = (SimpleCircleImageView)findViewById(R.id.iv_find_author_head2);
        authorName2 = (TextView)findViewById(R.id.tv_find_author_name2);
        authorLocation2 = (TextView)findViewById(R.id.tv_find_author_title2);
        authorNote2 = (TextView)findViewById(R.id.tv_find_author_note2);
        authorGender2 = (ImageView)findViewById(R.id.iv_find_author_gender2);

        authorIcon3 = (SimpleCircleImageView)findViewById(R.id.iv_find_author_head3);
        authorName3 = (TextView)findViewById(R.id.tv_find_author_name3);
        authorLocation3 = (TextView)findViewById(R.id.tv_find_author_title3);
        authorNote3 = (TextView)findViewById(R.id.tv_find_author_note3);
        authorGender3 = (ImageView)findViewById(R.id.iv_find_author_gender3);



        //查看更多的信息的设置
        articleMore = findViewById(R.id.tv_search_article_more);
        magazineMore = findViewById(R.id.tv_search_magazine_more);
        bookMore = findViewById(R.id.tv_search_book_more);
        authorMore = findViewById(R.id.tv_search_author_more);

        //搜索结果为空时的提示
        emptyArticle = findViewById(R.id.tv_article_empty);
        emptyMagazine = findViewById(R.id.tv_magazine_empty);
        emptyBook = findViewById(R.id.tv_book_empty);
        emptyAuthor = findViewById(R.id.tv_author_empty);

    }


    @Override
    public void setAction() {
        ClickUtil.finishActivity(cancelView, this);
        // The left arrow is visible only while the list is open. Tapping it does what back does in
        // onKeyDown: it hides the arrow and the list and returns to summary mode.
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftBack.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                // With searchType at 0, later Enter searches query all four kinds again and their
                // responses fill the summary instead of the list.
                searchType = 0;
            }
        });
    }

    //更多里面的那个东西 那些书籍中的文章中的查看更多的内容
    private View.OnClickListener moreClick = new View.OnClickListener() {
        // Each branch opens the list only when that kind's stored list is non-empty. With zero
        // results it returns before listView is made visible, so the summary stays on screen.
        @Override
        public void onClick(View view) {
            // Any exception from these steps is printed here instead of reaching the click
            // dispatch, and the list is then not shown.
            try {
                switch (view.getId()){
                    case R.id.tv_search_article_more:
                        // Example: with 0 articles the branch returns and nothing changes. With 20
                        // articles and isEnd 0, the article adapter is attached with the load-more
                        // footer enabled.
                        if (articleApis.size() != 0) {
                            type = 1;
                            listView.setAdapter(searchArticleAdapter);
                            // isEnd equal to 1 means the server reports no further pages, so the
                            // footer that triggers pull-up loading is hidden.
                            if (articlePagination.getIsEnd() == 1) {
                                //当他的搜索总数超过查询的数量的时候隐藏掉look view
                                listView.setCanShowFooter(false);
                            } else {
                                listView.setCanShowFooter(true);
                            }
                            // Switching to 1 sends later responses to handler cases 5 to 8, and
                            // Enter then searches only this kind.
                            searchType = 1;
                            leftBack.setVisibility(View.VISIBLE);
                        }
                        else{
                            return;
                        }
                        break;
                    case R.id.tv_search_magazine_more:
                        // The same steps as the article branch, for magazines with type 2.
                        if (mookApis.size() != 0) {
                            type = 2;
                            listView.setAdapter(searchMagazineAdapter);
                            if (magazinePagination.getIsEnd() == 1) {
                                listView.setCanShowFooter(false);
                            } else {
                                listView.setCanShowFooter(true);
                            }
                            searchType = 1;
                            leftBack.setVisibility(View.VISIBLE);
                        }
                        else {
                            return;
                        }
                        break;
                    case R.id.tv_search_book_more:
                        // The same steps for books with type 3.
                        if (pookApis.size() != 0) {
                            type = 3;
                            listView.setAdapter(searchBookAdapter);
                            if (bookPagination.getIsEnd() == 1) {
                                listView.setCanShowFooter(false);
                            } else {
                                listView.setCanShowFooter(true);
                            }
                            searchType = 1;
                            leftBack.setVisibility(View.VISIBLE);
                        }else {
                            return;
                        }
                        break;
                    case R.id.tv_search_author_more:
                        // The same steps for authors with type 4.
                        if (users.size() != 0) {
                            type = 4;
                            listView.setAdapter(searchAuthorAdapter);
                            if (authorPagination.getIsEnd() == 1) {
                                listView.setCanShowFooter(false);
                            } else {
                                listView.setCanShowFooter(true);
                            }
                            searchType = 1;
                            leftBack.setVisibility(View.VISIBLE);
                        }else {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // Reached only after a branch that attached an adapter, or through default; the
                // empty-result branches return before this.
                listView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void init() {

        // Null when the intent has no "keyword" extra; the check at the end of init then skips the
        // automatic search.
        keyWord = getIntent().getStringExtra("keyword");
        // The list stays hidden until a "more" tap, and the summary stays hidden until the four
        // responses arrive.
        listView.setVisibility(View.GONE);
        token = UserDao.getToken(this);

        rootView.setVisibility(View.GONE);

        //用来存储JSOn的数据
        articleApis = new ArrayList<>();



        // One shared listener serves all four links; it dispatches on view id.
        articleMore.setOnClickListener(moreClick);
        magazineMore.setOnClickListener(moreClick);
        bookMore.setOnClickListener(moreClick);
        authorMore.setOnClickListener(moreClick);

        // A divider height of 0 removes the gap between list rows.
        listView.getRefreshableView().setDividerHeight(0);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Pull-down reloads page 1 of the kind in type. Each null check skips the request
                // when that kind has never returned successfully. With type 0 no case matches and
                // no request is made.
                switch (type){
                    case 1:
                        //文章
                        if (articlePagination != null) {
                            search("article", 1, keyWord, Config.URL_SEARCH_ARTICLE);
                        }
                        break;
                    case 2:
                        //杂志
                        if (magazinePagination != null) {
                            search("mook", 1, keyWord, Config.URL_SEARCH_MAGAZINE);
                        }
                        break;
                    case 3:
                        //书籍
                        if (bookPagination != null) {
                            search("pook", 1, keyWord, Config.URL_SEARCH_BOOK);
                        }
                        break;
                    case 4:
                        //作者
                        if (authorPagination != null) {
                            search("author", 1, keyWord, Config.URL_SEARCH_AUTHOR);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Pull-up asks for the page after the last one received. Example:
                // articlePagination.getPage() is 2, so page 3 is requested. Its page is not 1, so
                // handler case 5 appends it with addDataList.
                switch (type){
                    case 1:
                        //文章
                        if (articlePagination != null) {
                            search("article", articlePagination.getPage() + 1, keyWord, Config.URL_SEARCH_ARTICLE);
                        }
                        break;
                    case 2:
                        //杂志
                        if (magazinePagination != null) {
                            search("mook", magazinePagination.getPage() + 1, keyWord, Config.URL_SEARCH_MAGAZINE);
                        }
                        break;
                    case 3:
                        //书籍
                        if (bookPagination != null) {
                            search("pook", bookPagination.getPage() + 1, keyWord, Config.URL_SEARCH_BOOK);
                        }
                        break;
                    case 4:
                        //作者
                        if (authorPagination != null) {
                            search("author", authorPagination.getPage() + 1, keyWord, Config.URL_SEARCH_AUTHOR);
                        }
                        break;
                    default:
                        break;
                }
            }
        });


        // Handles Enter in the search box; other keys fall through untouched.
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the ACTION_DOWN event of Enter acts, so the matching up event does not
                // start a second search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The soft keyboard is hidden first, then the text is read. Empty text shows a
                    // toast and sends nothing; text of only spaces is not empty and is searched as
                    // typed.
                    keyWord = inputEditText.getText().toString();
                    if (keyWord.equals("")) {
                        Toast.makeText(SearthActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // Summary mode resets the counter and fires all four requests at page 1.
                        // The dialog closes when the set method of the fourth response runs, or
                        // when an error message arrives.
                        if (searchType == 0) {
                            searchProgress = 0;
                            loadingDialog.show();
                            search("article", 1, keyWord, Config.URL_SEARCH_ARTICLE);
                            search("mook", 1, keyWord, Config.URL_SEARCH_MAGAZINE);
                            search("pook", 1, keyWord, Config.URL_SEARCH_BOOK);
                            search("author", 1, keyWord, Config.URL_SEARCH_AUTHOR);
                        } else {
                            // List mode searches only the kind in type, at page 1. The response
                            // dismisses the dialog in search, and handler cases 5 to 8 call
                            // setDataList because the page is 1.
                            loadingDialog.show();
                            switch (type){
                                case 1:
                                    search("article", 1, keyWord, Config.URL_SEARCH_ARTICLE);
                                    break;
                                case 2:
                                    search("mook", 1, keyWord, Config.URL_SEARCH_MAGAZINE);
                                    break;
                                case 3:
                                    search("pook", 1, keyWord, Config.URL_SEARCH_BOOK);
                                    break;
                                case 4:
                                    search("author", 1, keyWord, Config.URL_SEARCH_AUTHOR);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still receives
                // its normal handling.
                return false;
            }
        });
        // Runs the four-kind search automatically when the intent brought a non-empty keyword, and
        // copies the keyword into the box so that Enter can repeat it.
        if (keyWord != null && !keyWord.equals("")) {
            searchProgress = 0;
            inputEditText.setText(keyWord);
            loadingDialog.show();
            search("article", 1, keyWord, Config.URL_SEARCH_ARTICLE);
            search("mook", 1, keyWord, Config.URL_SEARCH_MAGAZINE);
            search("pook", 1, keyWord, Config.URL_SEARCH_BOOK);
            search("author", 1, keyWord, Config.URL_SEARCH_AUTHOR);
        }
    }

    //点击的时候执行的
    private View.OnClickListener listener = new View.OnClickListener() {
        // Shared by every preview row. The set methods store each row's link in its tag.
        @Override
        public void onClick(View view) {
            try {
                // The tag's link is parsed as a Uri and sent with ACTION_VIEW, so whichever
                // installed app handles that URI opens it. Failures such as no matching activity
                // are caught and printed.
                String link = (String) view.getTag();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivityForResult(intent, 21);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    //列表显示时按返回键只关闭列表
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In list mode, back only closes the list and returns false, so the activity stays open.
        // In summary mode, and for every other key, the default handling runs, which for back
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchType == 1) {
            searchType = 0;
            leftBack.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    //请求网络数据的方法
    private void search(final String type, final int page, final String keyword, String url) {
        List<Object> list = new ArrayList<>();
        list.add(keyword);
        list.add(token);
        list.add(page);
        list.add(20);
        // HttpUtil.searth receives the URL, keyword and page. The callback parses resultString as
        // JSON with "code", "msg" and a "data" object holding "list" and "pagination".
        HttpUtil.searth(url, keyword, page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    // A body that is not JSON, or that lacks "code" or "msg", throws here and is
                    // reported through the connect_err string.
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    // Code 0 means success. Any other code passes the server's msg to handler case
                    // 0, which closes the dialog and shows the text through ToastUtil.
                    if(code == 0){
                        // Read when the response arrives. If the user opens a list while summary
                        // requests are still pending, the late responses take the paged route
                        // below.
                        if (searchType == 0) {
                            // Incremented before parsing. A response that then fails to parse
                            // still counts toward four, but it posts message 0 instead of a set
                            // message.
                            searchProgress++;
                            if(type.equals("article")) {
                                // fastjson maps data.list to bean objects and data.pagination to a
                                // Pagination. Both fields are replaced, not merged.
                                articleApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                                articlePagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                                // MyHandler was created on the activity's thread, so the set
                                // method runs in handleMessage on that thread, whichever thread
                                // calls this callback.
                                sendMessage(1, null);
                            }else if(type.equals("mook")) {
                                mookApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MookApi.class);
                                magazinePagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                                sendMessage(2, null);
                            }else if(type.equals("pook")) {
                                pookApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), PookApi.class);
                                bookPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                                sendMessage(3, null);
                            }else if(type.equals("author")) {
                                users = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class);
                                authorPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                                sendMessage(4, null);
                            }
                        }else {
                            // Closes the dialog on any successful response in list mode, including
                            // pulls that never showed it.
                            loadingDialog.dismiss();

                            if(type.equals("article")) {
                                articlePagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                                articleApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                                // Messages 5 to 8 update the list adapter instead of the preview
                                // rows.
                                sendMessage(5, null);
                            }else if(type.equals("mook")) {
                                magazinePagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                                mookApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MookApi.class);
                                sendMessage(6, null);
                            }else if(type.equals("pook")) {
                                bookPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                                pookApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), PookApi.class);
                                sendMessage(7, null);
                            }else if(type.equals("author")) {
                                authorPagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                                users = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class);
                                sendMessage(8, null);
                            }

                        }
                    }
                    else {
                        // Error path: handler case 0 receives the server's message text.
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or network-format failures are reported with the connect_err string
                    // resource.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Runs after every response, success or failure, so the pull indicator stops. It
                // also runs for summary requests while the list is hidden.
                listView.onRefreshComplete();
            }
        });

    }

    //显示文章
    private void setArticle() {
        // All four set methods start with this check. Whichever response arrives last in a batch
        // brings the count to 4 and reveals the page. Example: articles arrive third (count 3,
        // still hidden), then authors fourth (count 4), and setAuthor shows the page.
        if (searchProgress >= 4) {
            rootView.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
        // All rows are hidden first, so a shorter result than the previous search leaves no stale
        // rows. Example: 3 earlier results and 1 now leaves rows 2 and 3 hidden.
        articleView1.setVisibility(View.GONE);
        articleView2.setVisibility(View.GONE);
        articleView3.setVisibility(View.GONE);


        //没有搜索到文章
        if (articleApis == null || articleApis.size() == 0) {
            // An empty list replaces a null one, so moreClick's size check sees 0 and returns
            // instead of throwing.
            articleApis = new ArrayList<>();
            searchArticleAdapter = new SearchArticleAdapter(this, articleApis);
            emptyArticle.setVisibility(View.VISIBLE);
        }
        else {
            emptyArticle.setVisibility(View.GONE);
            // A new adapter is built for every summary response, so the list opened by "more"
            // starts from this search's first page.
            searchArticleAdapter = new SearchArticleAdapter(this, articleApis);
            if (articleApis.size() > 0) {
                articleView1.setVisibility(View.VISIBLE);
                ArticleApi articleApi = articleApis.get(0);
                //图片
                ImageUtil.setImage(articleImage1, articleApi.getImage());
                //标题
                titleArticle1.setText(articleApi.getTitle());
                //作者
                authorArticle1.setText(articleApi.getAuthor().getNickname() + " " + getResources().getString(R.string.zhu));
                //时间
                timeArticle1.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(articleApi.getCreatedAt(), "yyyy.MM.dd"));
                // The tag carries the article link that listener opens on tap.
                articleView1.setTag(articleApi.getLink());
                articleView1.setOnClickListener(listener);
            }
            // Rows 2 and 3 appear only when at least two or three results exist. Example: a list
            // of 2 fills rows 1 and 2 and leaves row 3 hidden.
            if (articleApis.size() > 1) {
                articleView2.setVisibility(View.VISIBLE);
                ArticleApi articleApi = articleApis.get(1);
                ImageUtil.setImage(articleImage2, articleApi.getImage());
                titleArticle2.setText(articleApi.getTitle());
                authorArticle2.setText(articleApi.getAuthor().getNickname() + " " + getResources().getString(R.string.zhu));
                timeArticle2.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(articleApi.getCreatedAt(), "yyyy.MM.dd"));
                articleView2.setTag(articleApi.getLink());
                articleView2.setOnClickListener(listener);
            }
            if (articleApis.size() > 2) {
                articleView3.setVisibility(View.VISIBLE);
                ArticleApi articleApi = articleApis.get(2);
                ImageUtil.setImage(articleImage3, articleApi.getImage());
                titleArticle3.setText(articleApi.getTitle());
                authorArticle3.setText(articleApi.getAuthor().getNickname() + " " + getResources().getString(R.string.zhu));
                timeArticle3.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(articleApi.getCreatedAt(), "yyyy.MM.dd"));
                articleView3.setTag(articleApi.getLink());
                articleView3.setOnClickListener(listener);
            }
        }


    }

    //显示期刊（杂志）信息
    private void setMagazine() {
        if (searchProgress >= 4) {
            rootView.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
        magazineView1.setVisibility(View.GONE);
        magazineView2.setVisibility(View.GONE);
        magazineView3.setVisibility(View.GONE);
        // Null or empty magazine results become an empty list and show emptyMagazine. A non-empty
        // result fills up to three rows.
        if (mookApis == null || mookApis.size() == 0) {
            mookApis = new ArrayList<>();
            emptyMagazine.setVisibility(View.VISIBLE);
            searchMagazineAdapter = new SearchMagazineAdapter(this, mookApis);
        } else {
            emptyMagazine.setVisibility(View.GONE);
            searchMagazineAdapter = new SearchMagazineAdapter(this, mookApis);

            //当数据大于0
            if (mookApis.size() > 0) {
                magazineView1.setVisibility(View.VISIBLE);
                //取出第一个，只设置第一个
                MookApi mookApi = mookApis.get(0);
                // Magazine rows use getBgsrc for the image, and getMainAuthor with the write
                // string for the author line.
                ImageUtil.setImage(magazineImage1, mookApi.getBgsrc());
                magazineTitle1.setText(mookApi.getTitle());
                magazineAuthor1.setText(mookApi.getMainAuthor().getNickname() + " " + getResources().getString(R.string.write));
                magazineTime1.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(mookApi.getCreatedAt(), "yyyy.MM.dd"));
                magazineView1.setTag(mookApi.getLink());
                magazineView1.setOnClickListener(listener);
            }
            // Each further row needs one more entry: index 1 needs a size above 1, and index 2
            // needs a size above 2.
            if (mookApis.size() > 1) {
                magazineView2.setVisibility(View.VISIBLE);
                MookApi mookApi = mookApis.get(1);
                ImageUtil.setImage(magazineImage2, mookApi.getBgsrc());
                magazineTitle2.setText(mookApi.getTitle());
                magazineAuthor2.setText(mookApi.getMainAuthor().getNickname() + " " + getResources().getString(R.string.write));
                magazineTime2.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(mookApi.getCreatedAt(), "yyyy.MM.dd"));
                magazineView2.setTag(mookApi.getLink());
                magazineView2.setOnClickListener(listener);
            }
            if (mookApis.size() > 2) {
                magazineView3.setVisibility(View.VISIBLE);
                MookApi mookApi = mookApis.get(2);
                ImageUtil.setImage(magazineImage3, mookApi.getBgsrc());
                magazineTitle3.setText(mookApi.getTitle());
                magazineAuthor3.setText(mookApi.getMainAuthor().getNickname() + " " + getResources().getString(R.string.write));
                magazineTime3.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(mookApi.getCreatedAt(), "yyyy.MM.dd"));
                magazineView3.setTag(mookApi.getLink());
                magazineView3.setOnClickListener(listener);
            }
        }
    }

    //显示书籍
    private void setBook() {
        if (searchProgress >= 4) {
            rootView.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
        bookView1.setVisibility(View.GONE);
        bookView2.setVisibility(View.GONE);
        bookView3.setVisibility(View.GONE);

        // The adapter is rebuilt with pookApis in both branches; only the empty check decides
        // between emptyBook and the rows.
        if (pookApis == null || pookApis.size() == 0) {
            emptyBook.setVisibility(View.VISIBLE);
            searchBookAdapter = new SearchBookAdapter(this, pookApis);
        } else {
            emptyBook.setVisibility(View.GONE);
            searchBookAdapter = new SearchBookAdapter(this, pookApis);
            if (pookApis.size() > 0) {
                bookView1.setVisibility(View.VISIBLE);
                PookApi pookApi = pookApis.get(0);
                // Book rows use getBgsrc for the cover and getAuthor with the zhu string, in the
                // same layout as the article rows.
                ImageUtil.setImage(bookImage1, pookApi.getBgsrc());
                bookTitle1.setText(pookApi.getTitle());
                bookAuthor1.setText(pookApi.getAuthor().getNickname() + " " + getResources().getString(R.string.zhu));
                bookTime1.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(pookApi.getCreatedAt(), "yyyy.MM.dd"));
                bookView1.setTag(pookApi.getLink());
                bookView1.setOnClickListener(listener);
            }
            if (pookApis.size() > 1) {
                bookView2.setVisibility(View.VISIBLE);
                PookApi pookApi = pookApis.get(1);
                ImageUtil.setImage(bookImage2, pookApi.getBgsrc());
                bookTitle2.setText(pookApi.getTitle());
                bookAuthor2.setText(pookApi.getAuthor().getNickname() + " " + getResources().getString(R.string.zhu));
                bookTime2.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(pookApi.getCreatedAt(), "yyyy.MM.dd"));
                bookView2.setTag(pookApi.getLink());
                bookView2.setOnClickListener(listener);
            }
            // The third row shows only when at least three books came back.
            if (pookApis.size() > 2) {
                bookView3.setVisibility(View.VISIBLE);
                PookApi pookApi = pookApis.get(2);
                ImageUtil.setImage(bookImage3, pookApi.getBgsrc());
                bookTitle3.setText(pookApi.getTitle());
                bookAuthor3.setText(pookApi.getAuthor().getNickname() + " " + getResources().getString(R.string.zhu));
                bookTime3.setText(getResources().getString(R.string.create_time) + " " + TimeUtil.getTime(pookApi.getCreatedAt(), "yyyy.MM.dd"));
                bookView3.setTag(pookApi.getLink());
                bookView3.setOnClickListener(listener);
            }
        }
    }

    //显示作者
    private void setAuthor() {
        if (searchProgress >= 4) {
            rootView.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
        authorView1.setVisibility(View.GONE);
        authorView2.setVisibility(View.GONE);
        authorView3.setVisibility(View.GONE);
        // Null or empty author results become an empty list and show emptyAuthor, as with articles
        // and magazines.
        if (users == null || users.size() == 0) {
            emptyAuthor.setVisibility(View.VISIBLE);
            users = new ArrayList<>();
            searchAuthorAdapter = new SearchAuthorAdapter(this, users);
        } else {
            emptyAuthor.setVisibility(View.GONE);
            searchAuthorAdapter = new SearchAuthorAdapter(this, users);
            if (users.size() > 0) {
                authorView1.setVisibility(View.VISIBLE);
                User user = users.get(0);
                ImageUtil.setImage(authorIcon1,user.getAvatar());
                authorName1.setText(user.getNickname());
                authorLocation1.setText(user.getLocation());
                authorNote1.setText(user.getSignature());
                // The badge is made visible again before the gender check, because an earlier
                // search may have hidden it. "1" shows male_label, "2" shows female_label, and any
                // other value hides the badge.
                authorGender1.setVisibility(View.VISIBLE);
                if (user.getGender().equals("1"))
                    authorGender1.setImageResource(R.mipmap.male_label);
                else if (user.getGender().equals("2"))
                    authorGender1.setImageResource(R.mipmap.female_label);
                else
                    authorGender1.setVisibility(View.GONE);
                // The tag holds the author's link, which listener opens on tap.
                authorView1.setTag(user.getLink());
                authorView1.setOnClickListener(listener);
            }
            if (users.size() > 1) {
                authorView2.setVisibility(View.VISIBLE);
                User user = users.get(1);

                ImageUtil.setImage(authorIcon2,user.getAvatar());
                authorName2.setText(user.getNickname());
                authorLocation2.setText(user.getLocation());
                authorNote2.setText(user.getSignature());
                // The same gender rule as row 1.
                authorGender2.setVisibility(View.VISIBLE);
                if (user.getGender().equals("1"))
                    authorGender2.setImageResource(R.mipmap.male_label);
                else if (user.getGender().equals("2"))
                    authorGender2.setImageResource(R.mipmap.female_label);
                else
                    authorGender2.setVisibility(View.GONE);
                authorView2.setTag(user.getLink());
                authorView2.setOnClickListener(listener);
            }
            if (users.size() > 2) {
                authorView3.setVisibility(View.VISIBLE);
                User user = users.get(2);
                ImageUtil.setImage(authorIcon3,user.getAvatar());
                authorName3.setText(user.getNickname());
                authorLocation3.setText(user.getLocation());
                authorNote3.setText(user.getSignature());
                // The same gender rule as row 1.
                authorGender3.setVisibility(View.VISIBLE);
                if (user.getGender().equals("1"))
                    authorGender3.setImageResource(R.mipmap.male_label);
                else if (user.getGender().equals("2"))
                    authorGender3.setImageResource(R.mipmap.female_label);
                else
                    authorGender3.setVisibility(View.GONE);
                authorView3.setTag(user.getLink());
                authorView3.setOnClickListener(listener);
            }
        }
    }

    /**
     * Message.obtain takes a message from Android's pool. Codes: 0 is an error with a String obj,
     * 1 to 4 fill the summary, and 5 to 8 update the paged list; obj is null for all but 0.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Static, so it keeps no implicit reference to the activity. The activity is reached only
     * through the weak reference.
     */
    private static class MyHandler extends Handler {

        WeakReference<SearthActivity> reference;

        MyHandler(SearthActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // get returns null once the activity has been collected. The dereferences below
                // then throw, and the outer catch prints the exception.
                SearthActivity activity = reference.get();
                // A String only for code 0; for codes 1 to 8 it is null, which the cast allows.
                String msgString = (String) msg.obj;
                switch (msg.what){
                    case 0:
                        // Closes the loading dialog and shows the error text.
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString,activity);
                        break;
                    // Summary messages redraw one section, and the last of the four also reveals
                    // the page.
                    case 1:
                        //文章
                        activity.setArticle();
                        break;
                    case 2:
                        //杂志
                        activity.setMagazine();
                        break;
                    case 3:
                        //书籍
                        activity.setBook();
                        break;
                    case 4:
                        //作者
                        activity.setAuthor();
                        break;
                    case 5:
                        //文章async
                        if(activity.articlePagination != null && activity.articlePagination.getPage() ==1)
                            activity.searchArticleAdapter.setDataList(activity.articleApis);
                        else
                            activity.searchArticleAdapter.addDataList(activity.articleApis);
                        // Page 1, from a pull-down or a list-mode Enter search, replaces the
                        // adapter's rows; later pages append. Example: a pull-up returns page 2,
                        // so addDataList adds those 20 rows. The footer then follows isEnd.
                        if (activity.articlePagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        }else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 6:
                        //杂志async
                        if(activity.magazinePagination != null && activity.magazinePagination.getPage() ==1)
                            activity.searchMagazineAdapter.setDataList(activity.mookApis);
                        else
                            activity.searchMagazineAdapter.addDataList(activity.mookApis);
                        // The same replace-or-append rule and footer update for magazines.
                        if (activity.magazinePagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        }else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 7:
                        //书籍async
                        if(activity.bookPagination != null && activity.bookPagination.getPage() ==1)
                            activity.searchBookAdapter.setDataList(activity.pookApis);
                        else
                            activity.searchBookAdapter.addDataList(activity.pookApis);
                        // The same replace-or-append rule and footer update for books.
                        if (activity.bookPagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        }else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 8:
                        //作者async
                        if(activity.authorPagination != null && activity.authorPagination.getPage() ==1)
                            activity.searchAuthorAdapter.setDataList(activity.users);
                        else
                            activity.searchAuthorAdapter.addDataList(activity.users);
                        // The same replace-or-append rule and footer update for authors.
                        if (activity.authorPagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        }else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                // Any exception in handling a message is printed and dropped, and the message is
                // not retried.
                e.printStackTrace();
            }
        }
    }
}
