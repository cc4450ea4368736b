/*
 * Shows an article as swipeable pages and chains neighbouring articles from the same category
 * list. Articles arrive from the local ArticleStore history through loadArticle or from the
 * presenter through onArticleLoaded; both cache the article and call executeLoad, which paginates
 * on a thread pool and posts the pages to displayPages on the UI thread. articleByIndex maps list
 * positions to articles, and currentIndex with articleCount drives hasPrevious and hasNext.
 * initView must run before any load, because it creates the presenter, cache, store and executor.
 */
package com.orange.maichong.pages.articlepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseFragment;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleReader;
import com.orange.maichong.bean.ArticleReaderInfo;
import com.orange.maichong.bean.FontSize;
import com.orange.maichong.bean.History;
import com.orange.maichong.databinding.ArticleReaderBinding;
import com.orange.maichong.pages.articlepage.ArticleReaderContract.ArticleReaderPresenter;
import com.orange.maichong.pages.articlepage.ArticleReaderContract.ArticleReaderView;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.util.ArticleReaderBuilder;
import com.orange.maichong.util.DialogUtils;
import utils.SchemeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ArticleReaderFragment extends BaseFragment
        implements View.OnClickListener, ArticleReaderView {

    private String url;
    private boolean nightMode;
    /**
     * Set only by updateNavigationState; displayPages uses the pair to choose how new pages join
     * the existing ones.
     */
    private boolean hasNext = false;
    private boolean hasPrevious = false;
    private History history;
    private ExecutorService executor;
    private Dialog loadingDialog;
    private String source;
    private ArticleReaderBinding binding;
    private ArticleReaderInfo readerInfo;
    private FontSize fontSize;
    ArticleReaderHost host;
    private ArticleApi currentArticle;
    private String currentArticleId;
    /**
     * Articles by id that have already gone to executeLoad; onArticleLoaded checks it to tell a
     * first render from a refresh of pages already drawn from history.
     */
    private Map<String, ArticleApi> articleCache;
    /**
     * Category list keyed by 0-based position, filled by buildPageIndex only while still empty, so
     * later loads keep the first list.
     */
    private Map<Integer, ArticleApi> articleByIndex = new HashMap<>();
    int currentIndex;
    int articleCount;
    private ArticleStore articleStore;
    private long startTime;
    /**
     * Reading progress as a fraction of pages, 0 to 1. After displayPages seeks to it, it becomes
     * -1, which stops loadArticle from reading saved progress again until setArticle resets it to
     * 0.
     */
    private double schedule;
    int pageCount;
    int currentPage;
    private ArticleReaderPresenter presenter;

    // the presenter is created in initView
    @Override
    public void bindPresenter(ArticleReaderPresenter presenter) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means an activity that does not implement ArticleReaderHost fails with
        // ClassCastException as soon as the fragment attaches.
        host = (ArticleReaderHost) getActivity();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle b = getArguments();
        if (b != null && b.containsKey("url")) {
            url = b.getString("url");
            source = b.getString("sd");
        } else if (b != null && b.containsKey("article")) {
            currentArticle = (ArticleApi) b.getSerializable("article");
        }
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container,
                              @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_article_reader, container, false);
        binding = (ArticleReaderBinding) DataBindingUtil.bind(view);
        binding.setClick(this);
        // initView dereferences binding, so it must follow the bind above, and it creates
        // everything the loads below need.
        initView();
        binding.setNightMode(nightMode);
        // An article argument is rendered from saved history only; otherwise the id parsed from
        // the url is loaded from history and also requested from the presenter, whose reply
        // reaches onArticleLoaded.
        if (currentArticle != null) {
            currentArticleId = currentArticle.getId();
            loadArticle(currentArticleId, LoadPosition.MIDDLE);
        } else {
            loadArticle(currentArticleId, LoadPosition.MIDDLE);
            presenter.requestArticle(currentArticleId, source, 0, LoadPosition.MIDDLE);
        }
        return view;
    }

    public void setArticle(ArticleApi article) {
        if (article != null) {
            currentArticle = article;
            // Resetting to 0 lets loadArticle read the saved progress again, since a negative
            // value left by an earlier seek would block it.
            schedule = 0d;
            loadArticle(article.getId(), LoadPosition.MIDDLE);
        }
    }

    public void updateSource(String url,String source){
        this.url=url;
        this.source=source;
        updateArticleId();

        // The new url and source are written into the arguments as well, so a recreated fragment
        // reloads the same source.
        Bundle b = getArguments();
            if (b != null) {
                b.putString("url", url);
                b.putString("sd", source);
            }
        // Same two steps as onCreateView: history first, then a presenter request whose reply goes
        // through onArticleLoaded.
        loadArticle(currentArticleId, LoadPosition.MIDDLE);
        presenter.requestArticle(currentArticleId, source, 0, LoadPosition.MIDDLE);

    }

    public void setFontSize(FontSize fontSize) {
        if (fontSize != this.fontSize) {
            this.fontSize = fontSize;
            // readerInfo is non-null only after initView, so before the view exists the size is
            // only stored for initView; afterwards page metrics are rebuilt and the current
            // article re-paginated through setArticle.
            if (readerInfo != null) {
                readerInfo = ArticleReaderInfo.getArticleReaderInfo(getActivity(), fontSize);
                binding.container.setFontSize(fontSize);
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                setArticle(currentArticle);
            }
            if (binding != null) {
                binding.container.setFontSize(fontSize);
            }
        }
    }

    private void loadArticle(String articleId, LoadPosition position) {
        // Does nothing when the store has no history for the id; the caller's presenter request
        // then supplies the article.
        history = articleStore.findHistory(articleId);
        if (history != null) {
            ArticleApi article = history.getArticle();
            // Only a MIDDLE load with an empty index builds the category index from the stored
            // article and selects it, so neighbour loads never rebuild the list.
            if (position == LoadPosition.MIDDLE && articleByIndex.size() == 0 && article.getCategoryData() != null
                    && article.getCategoryData().getList() != null) {
                buildPageIndex(article.getCategoryData().getList());
                selectArticle(article.getId());
            }
            replacePageArticle(article);
            if (!articleCache.containsKey(article.getId())) {
                articleCache.put(article.getId(), article);
            }
            String scheduleStr = history.getSchedule();
            // Saved progress is read only for MIDDLE loads while schedule is not negative; a parse
            // failure keeps the previous value, and anything above 1 restarts at 0.
            if (scheduleStr != null && schedule >= 0 && position == LoadPosition.MIDDLE) {
                try {
                    this.schedule = Double.parseDouble(scheduleStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (schedule > 1) {
                    schedule = 0;
                }
            }
            executeLoad(article, position);
        }
    }

    public static ArticleReaderFragment newInstance(String url, String source) {
        ArticleReaderFragment fragment = new ArticleReaderFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("sd", source);
        fragment.setArguments(b);
        return fragment;
    }

    public static ArticleReaderFragment newInstance(ArticleApi article) {
        ArticleReaderFragment fragment = new ArticleReaderFragment();
        Bundle b = new Bundle();
        b.putSerializable("article", article);
        fragment.setArguments(b);
        return fragment;
    }

    public void seekToProgress(double progress) {
        // Truncates to a page index: with 10 pages and progress 0.45 the target is page 4, and the
        // container moves by the relative offset 4 minus currentPage.
        int newPage = (int) (pageCount * progress);
        if (currentPage != newPage) {
            binding.container.setCurrentPosition(newPage - currentPage);
        }
    }

    @Override
    public void initView() {
        currentIndex = 0;
        startTime = System.currentTimeMillis();
        presenter = new ArticleReaderPresenterImpl(getActivity(), this);
        loadingDialog = DialogUtils.createLoadingDialog(getContext());
        articleCache = new HashMap<>();
        articleStore = new ArticleStore();
        binding.container.setFontSize(fontSize);
        readerInfo = ArticleReaderInfo.getArticleReaderInfo(getActivity(), fontSize);
        // Parsed from the url argument; for fragments built from an article object, onCreateView
        // replaces it with that article's id.
        currentArticleId = SchemeUtil.getId(url);
        executor = Executors.newCachedThreadPool();
        binding.container.setListener(new FragmentReaderListener(this));
        if (nightMode) {
            binding.container.enableDarkTheme();
        } else {
            binding.container.disableDarkTheme();
        }
    }

    @Override
    public void initData() {

    }

    private void updateArticleId() {
        currentArticleId = SchemeUtil.getId(url);
    }


    @Override
    public void onStop() {
        super.onStop();
        presenter.reportReading(currentArticleId, startTime);
    }

    private void replacePageArticle(ArticleApi article) {
        // Swaps every index entry whose id matches for the given object; nothing is added when the
        // id is absent.
        for (int index : articleByIndex.keySet()) {
            if (article.getId().equals(articleByIndex.get(index).getId())) {
                articleByIndex.put(index, article);
            }
        }
    }


    private void executeLoad(ArticleApi article, LoadPosition position) {
        executor.execute(createLoadTask(article, position));
    }

    private Runnable createLoadTask(ArticleApi article, LoadPosition position) {
        return () -> loadReaderPages(article, position);
    }

    /**
     * Runs on an executor thread with the readerInfo current at that moment. If the fragment has
     * been detached by then, getActivity returns null and the pages are dropped.
     */
    final void loadReaderPages(ArticleApi article, LoadPosition position) {
        ArticleReaderBuilder builder = new ArticleReaderBuilder();
        List<ArticleReader> readers = ArticleReader.getListArticle(article, builder.build(article, readerInfo));
        applyTitleAndPosition(readers, article);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> addPagesToView(position, readers));
        }
    }


    private void addPagesToView(LoadPosition position, List list) {
        displayPages(position, list);
    }

    /**
     * Stamps each page with the article title and a 1-based position and total, so three pages get
     * 1/3, 2/3 and 3/3; the blank padding pages added later in displayPages carry none of this.
     */
    private void applyTitleAndPosition(List<ArticleReader> readers, ArticleApi article) {
        if (readers != null && readers.size() > 0 && article != null) {
            getPageNumber(article.getId());
            String title = article.getTitle();
            for (int i = 0; i < readers.size(); i++) {
                readers.get(i).setTitle(title);
                readers.get(i).setPosition(i + 1);
                readers.get(i).setTotal(readers.size());
            }
        }
    }

    private void buildPageIndex(List<ArticleApi> articles) {
        // Replaces the whole index; articleCount follows the list size, so an empty list gives 0
        // and no navigation.
        articleByIndex = new HashMap<>();
        for (int i = 0; i < articles.size(); i++) {
            articleByIndex.put(i, articles.get(i));
        }
        articleCount = articles.size();
    }

    private int getPageNumber(String articleId) {
        for (int index : articleByIndex.keySet()) {
            if (articleId.equals(articleByIndex.get(index).getId())) {
                return index + 1;
            }
        }
        return 1;
    }

    /**
     * A matching index updates currentIndex, the navigation flags and currentArticle; an unknown
     * id leaves all of them unchanged.
     */
    void selectArticle(String articleId) {
        for (int index : articleByIndex.keySet()) {
            if (articleId.equals(articleByIndex.get(index).getId())) {
                currentIndex = index;
                updateNavigationState();
                currentArticle = articleByIndex.get(index);
            }
        }
    }

    private void displayPages(LoadPosition position, List<ArticleReader> readers) {
        // Pages go to the container with blank ArticleReader entries as padding: MIDDLE and
        // MIDDLE_UPDATE get one at each end and replace or update the whole set, FIRST gets one in
        // front before prepending, LAST one at the end before appending.
        loadingDialog.dismiss();
        // ADD_BEFORE and ADD_NEXT bypass the neighbour checks, setArticleInfo and the progress
        // seek, and go straight to the final else branch.
        if (position != LoadPosition.ADD_BEFORE && position != LoadPosition.ADD_NEXT) {
            if (!hasPrevious && hasNext) {
                if (position == LoadPosition.FIRST) {
                    readers.add(0, new ArticleReader());
                    binding.container.addPrevPage(readers);
                } else if (position == LoadPosition.MIDDLE) {
                    readers.add(0, new ArticleReader());
                    readers.add(new ArticleReader());
                    binding.container.setArticleReader(readers);
                } else if (position == LoadPosition.ADD_BEFORE) {
                    readers.add(0, new ArticleReader());
                    binding.container.setArticleReader(readers);
                } else if (position == LoadPosition.MIDDLE_UPDATE) {
                    readers.add(0, new ArticleReader());
                    readers.add(new ArticleReader());
                    binding.container.updatePage(readers);
                }
            } else {
                if (!hasPrevious && !hasNext) {
                    if (position == LoadPosition.MIDDLE_UPDATE) {
                        readers.add(0, new ArticleReader());
                        readers.add(new ArticleReader());
                        binding.container.updatePage(readers);
                    }else {
                        readers.add(0, new ArticleReader());
                        readers.add(new ArticleReader());
                        binding.container.setArticleReader(readers);
                    }
                } else {
                    if (hasPrevious && !hasNext) {
                        if (position == LoadPosition.LAST) {
                            readers.add(new ArticleReader());
                            binding.container.addNextPage(readers);
                        } else if (position == LoadPosition.MIDDLE) {
                            readers.add(0, new ArticleReader());
                            readers.add(new ArticleReader());
                            binding.container.setArticleReader(readers);
                        } else if (position == LoadPosition.MIDDLE_UPDATE) {
                            readers.add(0, new ArticleReader());
                            readers.add(new ArticleReader());
                            binding.container.updatePage(readers);
                        }
                    } else {
                        if (hasPrevious && hasNext) {
                            if (position == LoadPosition.FIRST) {
                                readers.add(0, new ArticleReader());
                                binding.container.addPrevPage(readers);
                            } else if (position == LoadPosition.LAST) {
                                readers.add(new ArticleReader());
                                binding.container.addNextPage(readers);
                            } else if (position == LoadPosition.MIDDLE) {
                                readers.add(0, new ArticleReader());
                                readers.add(new ArticleReader());
                                binding.container.setArticleReader(readers);
                            } else if (position == LoadPosition.MIDDLE_UPDATE) {
                                readers.add(0, new ArticleReader());
                                readers.add(new ArticleReader());
                                binding.container.updatePage(readers);
                            }
                        }
                    }
                }

            }
            // A positive saved progress is applied once here and then marked -1, so later displays
            // do not seek again.
            binding.container.setArticleInfo(articleCount, source);
            if (schedule > 0) {
                seekToProgress(schedule);
                schedule = -1;
            }
        } else {
            if (position == LoadPosition.ADD_BEFORE) {
                readers.add(0, new ArticleReader());
                binding.container.prependPages(readers);
            } else if (position == LoadPosition.ADD_NEXT) {
                readers.add(new ArticleReader());
                binding.container.appendPages(readers);
            }
        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (binding != null && nightMode) {
            binding.container.enableDarkTheme();
            binding.setNightMode(nightMode);
        } else if (binding != null) {
            binding.container.disableDarkTheme();
            binding.setNightMode(nightMode);
        }
    }

    void loadPageAt(int index, LoadPosition position) {
        // Indexes outside the list, such as -1 from the first article or articleCount from the
        // last, are ignored because the key is absent.
        if (articleByIndex.containsKey(index) && articleByIndex.get(index) != null) {
            // A cached article is paginated directly; otherwise any history copy is shown and the
            // presenter is asked for it, with the index passed back to onArticleLoaded.
            if (articleCache.containsKey(articleByIndex.get(index).getId())) {
                executeLoad(articleCache.get(articleByIndex.get(index).getId()), position);
            } else {
                loadArticle(articleByIndex.get(index).getId(), position);
                presenter.requestArticle(articleByIndex.get(index).getId(), source, index, position);
            }
        }
    }

    private void updateNavigationState() {
        // With 5 articles and currentIndex 4, hasNext is false and hasPrevious true; with
        // articleCount 0 both are false.
        hasNext = currentIndex < articleCount - 1;
        hasPrevious = currentIndex > 0;
        binding.container.setHasBefore(hasPrevious);
        binding.container.setHasNext(hasNext);
        host.updateNavigation(hasPrevious, hasNext);
    }

    public void showNext() {
        if (hasNext) {
            loadingDialog.show();
            loadPageAt(currentIndex + 1, LoadPosition.MIDDLE);
        }
    }

    public void showPrevious() {
        if (hasPrevious) {
            loadingDialog.show();
            loadPageAt(currentIndex - 1, LoadPosition.MIDDLE);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public boolean isAdEligible() {
        // Requires a read time, parsed as a number, of at most 600; a null or non-numeric value
        // makes parseDouble throw. The page limit then depends on font size, and sizes not listed
        // here always qualify.
        if (currentArticle != null && Double.parseDouble(currentArticle.getReadTime()) <= 600) {
            if (fontSize == FontSize.NORMAL) {
                return pageCount <= 5;
            } else if (fontSize == FontSize.SMALL) {
                return pageCount < 5;
            } else if (fontSize == FontSize.LARGER){
                return pageCount <= 6;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onArticleLoaded(ArticleApi article, int position, LoadPosition loadPosition) {
        // The index is built only from the reply to the initial request, list position 0, and only
        // while still empty.
        if (article.getCategoryData() != null && article.getCategoryData().getList() != null && position == 0 && articleByIndex.size() == 0) {
            buildPageIndex(article.getCategoryData().getList());
        }
        replacePageArticle(article);
        String scheduleStr=null;
        // A MIDDLE load saves progress "0"; other positions save with a null progress string.
        if (loadPosition == LoadPosition.MIDDLE ) {
            scheduleStr = "0";
        }
        articleStore.save(article.getId(), article,scheduleStr);
        if (loadPosition == LoadPosition.MIDDLE || loadPosition == LoadPosition.FIRST || loadPosition == LoadPosition.LAST) {
            selectArticle(article.getId());
        }
        // A first arrival is paginated for the requested position; an article already cached, such
        // as one shown from history, is re-paginated as MIDDLE_UPDATE so the container updates the
        // pages it already holds.
        if (!articleCache.containsKey(article.getId())) {
            articleCache.put(article.getId(), article);
            executeLoad(article, loadPosition);
        } else {
            articleCache.put(article.getId(), article);
            executeLoad(article, LoadPosition.MIDDLE_UPDATE);
        }
    }

    /**
     * Tells displayPages how to merge new pages: FIRST and LAST attach before or after, MIDDLE
     * replaces, MIDDLE_UPDATE refreshes, ADD_BEFORE and ADD_NEXT prepend or append without the
     * neighbour checks.
     */
    protected enum LoadPosition {
        FIRST, MIDDLE, LAST, ADD_BEFORE, ADD_NEXT, MIDDLE_UPDATE
    }
}
