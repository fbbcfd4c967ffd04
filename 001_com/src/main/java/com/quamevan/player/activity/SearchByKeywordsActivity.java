/*
 * Runs the keyword search screen: a search bar fragment sits on top, and one shared lower
 * container shows search history, hot searches, results or a no-data page. On a background thread,
 * initData loads film names, illegal words and delisted words into the autocomplete adapter and
 * into the two word lists. Every search path (typed, history or hot word) checks the word against
 * those lists through SearchResultState before opening results or saving history. EventBus events
 * switch the lower container to hot searches when history is empty, and to the no-data page when a
 * search finds nothing. Touches outside the input and the Enter key hide the soft keyboard.
 */
package com.quamevan.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quamevan.player.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.search.HotSearchFragment;
import com.quamevan.player.search.HotSearchWordsAdapter;
import com.quamevan.player.search.SearchBarInputFragment;
import com.quamevan.player.search.SearchKeyWordsFragment;
import com.quamevan.player.search.SearchListResultFragment;
import com.quamevan.player.search.SearchNoDataFragment;
import com.quamevan.player.search.SearchResultState;
import com.quamevan.player.search.adapter.AutoCompleteTvAdapter;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.search.DBSearchManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchByKeywordsActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners and the background consumer can reach the activity as a
     * Context without qualifying this.
     */
    private Context context = SearchByKeywordsActivity.this;
    private String str_title;   //上个页面传过来的标题
    /**
     * Starts empty and is handed to the adapter in initViews; film names loaded later are added
     * through the adapter, not through this list.
     */
    private ArrayList<String> matchWords = new ArrayList<String>();  // 自动补全匹配词
    private AutoCompleteTvAdapter adapter;
    private SearchBarInputFragment mSearchBarInputFragment;
    private SearchKeyWordsFragment mSearchKeyWordsFragment;
    private SearchListResultFragment mSearchListResultFragment;
    private SearchKeyWordsFragment.SearchInteractive mSearchInteractive;        //搜索历史、搜索词回调接口
    private HotSearchWordsAdapter.OnItemClickListener hotOnItemOnClickListener;     //热门搜索点击回调
    private HotSearchFragment hotSearchFragment;
    /**
     * Volatile because initData swaps in new lists on an io thread while the main thread reads
     * them for every search check; until that load ends they are empty, so each word is classed
     * against empty lists.
     */
    private volatile List<String> illegalWordsList = new ArrayList<String>();    //非法词组
    private volatile List<String> lowerShelfWordsList = new ArrayList<String>(); //下架词组


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bykeywords);
        if (!EventBus.getDefault().isRegistered(this)) {        //订阅该EventBus
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            str_title = intent.getStringExtra("str_title");
        }
        initViews();
        initData();
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * observeOn(Schedulers.io()) moves the accept call onto an io thread, so the database reads
     * stay off the UI thread; onCreate calls initViews first, so adapter is already set when
     * accept runs.
     */
    public void initData() {
        //异步加载数据(影片名、非法词组、下架词组)
        Observable.just("load_data").observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                //加载影片名
                ArrayList<String> tmpList = DBFilmManager.getAllFilmeName(context);
                //加载非法词组
                illegalWordsList = DBFilmManager.getIllegalWords(context);
                //加载下架词组
                lowerShelfWordsList = DBFilmManager.getLowerShelfWords(context);
                if (adapter != null) {
                    adapter.addMatchWords(tmpList);
                    adapter.addIllegalWords(illegalWordsList);
                    adapter.addLowerShelf(lowerShelfWordsList);
                }
            }
        });
    }


    /**
     * Must run before initData and before any callback fires: it builds the adapter, the search
     * bar fragment with its two listener sets, and the history and hot listeners that
     * setFragmentHis and setFragmentHot hand on.
     */
    public void initViews() {
        adapter = new AutoCompleteTvAdapter(matchWords, context);

        mSearchBarInputFragment = new SearchBarInputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("str_title", str_title);
        mSearchBarInputFragment.setArguments(bundle);
        mSearchBarInputFragment.setAdapter(adapter);
        mSearchBarInputFragment.setEditextClearListener(new SearchBarInputFragment.EditextClearListener() {
            @Override
            public void updaEditextUI(EditText et_input, int drawable) {
                et_input.setText("");
                et_input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            @Override
            public void goBackLastFragment() {
                setFragmentHis();
            }
        });
        mSearchBarInputFragment.setOnButtonClickListener(new SearchBarInputFragment.OnButtonClickListener() {
            @Override
            public void insertData(final String searchWord, boolean isIllegal) {
                //判断搜索词是否为有效词（非法词、下架词）
                if (SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList,
                        searchWord) == SearchResultState.STATE_NORMAL) {
                    //异步存储正常词to数据库
                    Observable.just(searchWord).observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String str) throws Exception {
                            //再次进行合法验证
                            if (SearchResultState.Companion.getSearchResultStat(illegalWordsList,
                                    lowerShelfWordsList, str) == SearchResultState.STATE_NORMAL) {
                                DBSearchManager.updateSearchHistory(UtilBase.getAppContext(), str);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable);
                        }
                    });
                }
            }

            @Override
            public void getResultList(String searchWord, boolean isIllegal) {
                // The computed state goes into the result fragment, so a blocked word still opens
                // a result page and that fragment decides what to show for it.
                mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(searchWord,
                        SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, searchWord));
                showSearchResult(mSearchListResultFragment);
            }

            @Override
            public void doBack() {
                SearchByKeywordsActivity.this.finish();
            }
        });
        // commitAllowingStateLoss does not throw if state was already saved; such a transaction
        // can be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_input, mSearchBarInputFragment)
                .commitAllowingStateLoss();

        mSearchInteractive = new SearchKeyWordsFragment.SearchInteractive() {
            @Override
            public void getResultList(String keywords) {        //获取搜索结果
                mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(keywords,
                        SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, keywords));
                showSearchResult(mSearchListResultFragment);
            }

            @Override
            public void updateSearchTime(String keywords) {
                if (SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList,
                        keywords) == SearchResultState.STATE_NORMAL) {
                    DBSearchManager.updateSearchHistory(context, keywords);
                }
            }

            @Override
            public void setWordsToEditext(String word) {        //往搜索框赋值
                // Assumes the search bar fragment already has a view; getView() returning null
                // here would throw.
                EditText et_input = (EditText) mSearchBarInputFragment.getView().findViewById(R.id.et_fragment_search_input);
                et_input.setText(word);
                SearchBarInputFragment.setSelecttionLocation(mSearchBarInputFragment.getEditText());
                et_input.clearFocus();
            }

            @Override
            public void jump(String relativeSearchWord) {
            }
        };
        hotOnItemOnClickListener = new HotSearchWordsAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, List hotKeywords, int index) {
                // The word is taken with toString() from the raw list at index, both for the state
                // check and for the fragment argument.
                mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(hotKeywords.get(index).toString(),
                        SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, hotKeywords.get(index).toString()));
                showSearchResult(mSearchListResultFragment);

            }

            @Override
            public void updateSearchTime(List hotKeywords, int index) {
                if (SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList,
                        hotKeywords.get(index).toString()) == SearchResultState.STATE_NORMAL) {
                    DBSearchManager.updateSearchHistory(context, hotKeywords.get(index).toString());
                }
            }

            @Override
            public void setWordToEditext(List hotKeywords, int index) {
                // Skips the whole update while the search bar fragment has no view yet; a null
                // list or null entry leaves the text as it is but still resets the selection and
                // focus.
                if (null != mSearchBarInputFragment.getView()) {
                    EditText et_input = (EditText) mSearchBarInputFragment.getView().findViewById(R.id.et_fragment_search_input);
                    if (hotKeywords != null && hotKeywords.get(index) != null) {
                        String word = hotKeywords.get(index).toString();
                        et_input.setText(word);
                    }
                    SearchBarInputFragment.setSelecttionLocation(mSearchBarInputFragment.getEditText());
                    et_input.clearFocus();
                }
            }
        };
        //默认历史页面
        setFragmentHis();
    }

    /**
     * History, hot and result fragments all replace one another in fl_his_hot, so showing history
     * throws away whatever page was there and builds a new fragment each time.
     */
    private void setFragmentHis() {
        mSearchKeyWordsFragment = new SearchKeyWordsFragment();
        mSearchKeyWordsFragment.setSearchInteractive(mSearchInteractive);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_his_hot, mSearchKeyWordsFragment)
                .commitAllowingStateLoss();
    }

    private void setFragmentHot() {
        hotSearchFragment = new HotSearchFragment();
        hotSearchFragment.setOnItemClickListener(hotOnItemOnClickListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_his_hot, hotSearchFragment)
                .commitAllowingStateLoss();
    }

    private void showSearchResult(Fragment mSearchListResultFragment) {
        // A sticky event stays held by EventBus, so a subscriber that registers after this post,
        // such as the result fragment about to be attached, still receives the latest
        // ControllerEvent.
        EventBus.getDefault().postSticky(new SearchListResultFragment.ControllerEvent(null));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_his_hot, mSearchListResultFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides keyboard state; a touch outside the focused EditText hides the
        // keyboard, any other down shows it again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                this.hideKeyBoard(true);
            } else {
                this.hideKeyBoard(false);
            }
            return super.dispatchTouchEvent(ev);
        }
        // The other actions follow the same order as the default Activity dispatch: the window
        // first, then onTouchEvent if nothing consumed it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // No action check, so both the down and the up of Enter call hideKeyBoard(true) before
        // normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            hideKeyBoard(true);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle. For an input at left 40, top 100, 600 wide and 80 high, the bounds are right 640
     * and bottom 180, so a touch at (50, 150) gives false and (50, 200) gives true; the
     * comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /*
       隐藏或显示软键盘
     */
    public void hideKeyBoard(boolean isShow) {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        EditText editText = (EditText) mSearchBarInputFragment.getView().findViewById(R.id.et_fragment_search_input);

        // true hides the keyboard and the cursor; false asks the input method to show the keyboard
        // for the search field and makes the cursor visible.
        if (isShow) {
            View v = ((Activity) context).getWindow().peekDecorView();
            if (null != v) {
                IBinder ibinder = v.getWindowToken();
                // The hide request needs a window token, so it is skipped while the decor view has
                // none or the input method manager is inactive.
                if ((null != ibinder) && (null != inputMethodManager) && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(ibinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            editText.setCursorVisible(false);
        } else {
            inputMethodManager.showSoftInput(editText, 0);
            editText.setCursorVisible(true);
        }
    }

    /**
     * 搜索无结果订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(SearchListResultFragment.UpdateUiWhenNoDataEvent event) {
        // The no-data page is given the text currently in the search box, read from the search bar
        // fragment's view.
        showSearchResult(SearchNoDataFragment.newSearchNoDataFragmentInstance(
                ((EditText) mSearchBarInputFragment.getView().findViewById(R.id.et_fragment_search_input)).getText().toString()
        ));
    }

    /**
     * 搜索历史记录无数据时，订阅展示热门搜索页面
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetHisOrHotEvent(SearchKeyWordsFragment.HistoryWordsSizeEvent event){
        // A count of zero or less swaps the history page for the hot search page; a positive count
        // leaves history in place.
        if (event.dataSize <= 0){
            setFragmentHot();
        }
    }

}
