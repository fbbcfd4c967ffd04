/*
 * Provides the search input bar. It has an auto-complete text field, a search button, a back
 * button and a clear icon on the right of the field. A search can start from the button, the
 * keyboard action or a picked suggestion. Each one reaches doSearch, which falls back to the hint
 * when the field is empty and checks the query against a list of blocked words loaded on a
 * background thread started in onCreate. It then passes the query and the blocked flag to
 * OnButtonClickListener, calling insertData before getResultList. search_wrods keeps the text
 * across view rebuilds, and EditextClearListener handles taps on the clear icon.
 */
package com.quamevan.player.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.search.adapter.AutoCompleteBaseAdapter;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.search.DBSearchManager;

import java.util.ArrayList;
import java.util.List;

public class SearchBarInputFragment extends Fragment implements View.OnClickListener {

    private AutoCompleteTextView tv_auto;
    private TextView mDoSearch_tv;
    private ImageView bt_back;

    private OnButtonClickListener onButtonClickListener;
    /**
     * Latest text of the field. The watcher sets it trimmed, doSearch sets it untrimmed, and
     * setSearch_wrod can set it from outside. onCreateView writes it back into the field when the
     * view is built again.
     */
    private String search_wrods = "";

    /* Auto Complete */

    AutoCompleteBaseAdapter adapter = null;

    private EditextClearListener mEditextClearListener;

    /**
     * Comes from the "str_title" argument and stays empty without one. It is used as the query
     * whenever the field is empty, so an empty box searches for the hint it shows.
     */
    private String hint_wrods = "";
    /**
     * The loader thread replaces this list as a whole instead of changing it in place. volatile
     * lets the UI thread see the new list once it is assigned. Until then the list is empty and
     * isExist reports no query as blocked.
     */
    private volatile List<String> illegalWordsList = new ArrayList<>();

    /**
     * Only the search button reads this. Pressing it twice with the same text runs one search.
     * Keyboard and suggestion searches neither check nor update it.
     */
    private String lastSearchWord = "";
    private long lastSearchTime = 0l;

    /**
     * Must be called before onCreateView, because that is the only place the adapter is attached
     * to the field.
     */
    public void setAdapter(AutoCompleteBaseAdapter mAdapter) {
        adapter = mAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the blocked-word load when the fragment is created, so the list is more likely to
        // be filled before the first search.
        getAllIllegalWords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_input_layout, null);
        tv_auto = (AutoCompleteTextView) view.findViewById(R.id.et_fragment_search_input);
        mDoSearch_tv = (TextView) view.findViewById(R.id.tv_do_search);
        bt_back = (ImageView) view.findViewById(R.id.bt_back);

        mDoSearch_tv.setOnClickListener(this);
        bt_back.setOnClickListener(this);

        if (tv_auto != null && adapter != null) {
            tv_auto.setAdapter(adapter);
        }


        Bundle bundle = getArguments();
        // The hint is replaced only when the argument exists and is non-empty. Otherwise
        // hint_wrods stays empty.
        if (bundle != null && bundle.getString("str_title") != null && bundle.getString("str_title").length() > 0) {
            hint_wrods = bundle.getString("str_title");
            tv_auto.setHint(hint_wrods);
        }

        tv_auto.addTextChangedListener(new TextChangeLinsener());
        tv_auto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. It is null until
                // text has been typed (see onTextChanged), so touches on an untouched field fall
                // straight through.
                Drawable drawableRight = tv_auto.getCompoundDrawables()[2];
                if (drawableRight == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The icon's left edge is the field's right minus its right padding minus the
                    // icon width. For example, 1000 - 20 - 48 = 932, so a release at raw X 950
                    // counts as a tap on the clear icon.
                    int leftEdgeOfRightDrawable = tv_auto.getRight() - tv_auto.getPaddingRight()
                            - drawableRight.getBounds().width();
                    if (event.getRawX() >= leftEdgeOfRightDrawable) {
                        if (mEditextClearListener != null) {
                            mEditextClearListener.updaEditextUI(tv_auto, R.drawable.ic_search_gray);
                            mEditextClearListener.goBackLastFragment();
                        }
                    }
                }
                // Returns false in every branch, so the field still handles the touch itself
                // (focus, cursor, keyboard).
                return false;
            }
        });

        tv_auto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, Next or a hardware Enter key-down all start a search. Returning
                // false leaves the editor's default handling of the action in place.
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN))) {
                    doSearch();
                    // After the search the cursor moves to the end of the text and the field loses
                    // focus.
                    setSelecttionLocation(tv_auto);
                    tv_auto.clearFocus();
                }
                return false;
            }
        });
        tv_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs the same search path on whatever text the field holds when the suggestion
                // is picked.
                doSearch();
            }
        });

        // The field starts with no clear icon. onTextChanged adds it once text appears.
        tv_auto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


        // Puts back text kept by the fragment from an earlier view, or given through
        // setSearch_wrod before the view existed.
        if ((search_wrods != null) && (!search_wrods.isEmpty())) {
            tv_auto.setText(search_wrods);
            setSelecttionLocation(tv_auto);
            tv_auto.clearFocus();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // do Search
        if (v.getId() == R.id.tv_do_search) {
            String temp = tv_auto.getText().toString();
            // An empty field searches for the hint, the same fallback doSearch uses.
            if ((temp == null) || (temp.length() <= 0) || (temp.equals(""))) {
                temp = hint_wrods;
            }
            // Repeating the last button query does nothing. A new word is recorded before doSearch
            // reads the field again.
            if (!lastSearchWord.equals(temp)) {
                lastSearchWord = temp;
                lastSearchTime = System.currentTimeMillis();
                doSearch();
            }

        }
        // go back
        else if (v.getId() == R.id.bt_back) {
            if (onButtonClickListener != null) {
                onButtonClickListener.doBack();
            }
        }
    }

    private class TextChangeLinsener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is only ever added here. Nothing in this watcher removes it when the
            // text becomes empty again.
            if (s.length() > 0) {
                tv_auto.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_clear), null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps a trimmed copy. doSearch overwrites it with the untrimmed text when a search
            // runs.
            search_wrods = tv_auto.getText().toString().trim();
        }
    }

    private void doSearch() {
        search_wrods = tv_auto.getText().toString();
        // Only a truly empty field uses the hint. For example, with hint "abc", an empty field
        // searches "abc", but a field holding two spaces keeps them and fails the blank check
        // below, which shows the invalid-input toast.
        if ((search_wrods == null) || (search_wrods.length() <= 0)) {
            search_wrods = hint_wrods;
        }
        if ((onButtonClickListener != null) && (search_wrods != null) && (search_wrods.length() > 0) && (search_wrods.trim().length() > 0)) {
            // Both callbacks get the raw query with its blocked flag, computed separately for each
            // call. insertData is called first, then getResultList.
            onButtonClickListener.insertData(search_wrods, isExist(illegalWordsList, search_wrods));
            onButtonClickListener.getResultList(search_wrods, isExist(illegalWordsList, search_wrods));
        } else {
            ToastUtils.show(new int[]{R.string.invalid_input});
        }
    }

    /**
     * Returns true when the query contains any blocked word as a substring. For example, with list
     * ["ab"], the query "xaby" is blocked. An empty list or an empty query gives false.
     */
    private boolean isExist(List<String> illegalWordsList, String search_wrods) {
        boolean isExist = false;
        if (illegalWordsList.size() <= 0) {
            isExist = false;
            return isExist;
        }
        if ((search_wrods != null) && (search_wrods.length() > 0)) {
            for (String str : illegalWordsList) {
                if (search_wrods.contains(str)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Stores the value only. The field shows it if this is called before onCreateView builds the
     * view.
     */
    public void setSearch_wrod(String search_word) {
        this.search_wrods = search_word;
    }


    /**
     * A background job chosen by flag. Flag 0 writes the word into search history, and flag 2
     * loads the blocked words into illegalWordsList. In this class only flag 2 is started, by
     * getAllIllegalWords.
     */
    private class MyRunnable implements Runnable {

        private int flag = 0;
        private String search_wrods = "";

        public MyRunnable(int flag, String search_word) {
            this.flag = flag;
            this.search_wrods = search_word;
        }

        @Override
        public void run() {
            if (flag == 0) {
                DBSearchManager.updateSearchHistory(getContext(), search_wrods);
            }
            if (flag == 1) {
            }
            if (flag == 2) {
                // Assigns a new list reference instead of filling the old one, which readers on
                // the UI thread rely on.
                illegalWordsList = DBFilmManager.getIllegalWords(getContext());
            }
        }
    }

    private MyRunnable mMyRunnable;
    private Thread mThread;

    /**
     * Each call starts a separate thread. mThread and mMyRunnable hold only the latest one.
     */
    public void getAllIllegalWords() {
        mMyRunnable = new MyRunnable(2, null);
        mThread = new Thread(mMyRunnable);
        mThread.start();
    }

    public interface OnButtonClickListener {
        void insertData(String searchWords, boolean isIllegal);

        void doBack();

        void getResultList(String searchWords, boolean isIllegal);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }


    public AutoCompleteTextView getEditText() {
        return tv_auto;
    }

    /**
     * Moves the cursor after the last character. A null field is ignored.
     */
    public static void setSelecttionLocation(EditText et) {
        if (et != null) {
            int position = et.getText().length();
            et.setSelection(position);

        }
    }

    public interface EditextClearListener {
        void updaEditextUI(EditText et, int resourceId);

        void goBackLastFragment();
    }


    public void setEditextClearListener(EditextClearListener mEditextClearListener) {
        this.mEditextClearListener = mEditextClearListener;
    }

}
