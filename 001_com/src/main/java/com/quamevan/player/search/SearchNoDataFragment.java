/*
 * Shows the no-result page for one word, reports that word and asks the server for an app to
 * promote, all during creation of the view. The promotion answer comes through a Retrofit
 * callback, is parsed with Gson and checked, and has the word filled in. It is then handed to the
 * main looper, where showPromote fills and reveals the hidden block only if the fragment still has
 * its view. A click on the block reports the click, then opens the installed app's deeplink or the
 * download address.
 */
package com.quamevan.player.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quamevan.player.common.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The page for a word nothing matched. The word is reported to the statistics server, and when
 * the server names an app to promote, a button offers to search the word there: it opens the
 * app's deeplink when the app is installed, else the app's download address.
 */
public class SearchNoDataFragment extends Fragment {
    public static final String KEY_WORDS = "KEY_WORDS";

    /**
     * Stays empty when the arguments lack the word, so the text and the report then use an empty
     * string.
     */
    private String keyWords = "";
    private View ll_promote;
    private TextView tv_promote_caption;
    private Button bt_promote;
    /**
     * Bound to the main looper so that view updates from the promotion callback run on the UI
     * thread, whatever thread delivers the answer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The word goes into the arguments rather than a field, because a Fragment's arguments are
     * kept when the system recreates it.
     */
    public static SearchNoDataFragment newSearchNoDataFragmentInstance(String keyWords) {
        SearchNoDataFragment fragment = new SearchNoDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_WORDS, keyWords);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_nodata_layout, container, false);
        if (getArguments() != null && getArguments().getString(KEY_WORDS) != null) {
            keyWords = getArguments().getString(KEY_WORDS);
        }
        ((TextView) view.findViewById(R.id.tv_search_no_data)).setText(getString(R.string.search_no_data, keyWords));
        ll_promote = view.findViewById(R.id.ll_search_promote);
        tv_promote_caption = (TextView) view.findViewById(R.id.tv_search_promote_caption);
        bt_promote = (Button) view.findViewById(R.id.bt_search_promote);

        // Runs on every view creation, so a page whose view is rebuilt reports and loads again. No
        // callback is passed, so the answer is not looked at here.
        SearchReportUtil.Companion.reportSearch(keyWords, null);
        loadPromote();
        return view;
    }

    private void loadPromote() {
        PromoteAppHelper.Companion.loadPromoteInfoAsync(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                PromoteInfo promote = null;
                // Only a Gson parse error is caught; an unsuccessful or empty response simply
                // leaves promote null.
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        promote = new Gson().fromJson(response.body(), PromoteInfo.class);
                    }
                } catch (JsonParseException e) {
                    LogUtil.e(e);
                }
                // A failed answer, another code or an incomplete app leaves the promotion hidden.
                if (promote == null || promote.code != 0 || promote.data == null || promote.data.packageName == null
                        || promote.data.deeplink == null || promote.data.install_caption == null) {
                    return;
                }
                final PromoteInfo formatted = PromoteAppHelper.Companion.formatPromoteInfo(promote, keyWords);
                // Posted rather than called directly, since the callback's thread is not known to
                // be the main one.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPromote(formatted);
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtil.e(t);
            }
        });
    }

    private void showPromote(final PromoteInfo promote) {
        // The answer can come back after the fragment is detached or its view destroyed. The view
        // fields would then belong to a dead layout, so nothing is shown.
        if (!isAdded() || getView() == null) {
            return;
        }
        tv_promote_caption.setText(promote.data.install_caption);
        bt_promote.setText(getString(R.string.search_promote_open, promote.data.name));
        bt_promote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the app or page is opened, so it counts even if no
                // activity can take the link.
                PromoteAppHelper.Companion.reportPromote();
                openPromote(v.getContext(), promote);
            }
        });
        ll_promote.setVisibility(View.VISIBLE);
    }

    private static void openPromote(Context context, PromoteInfo promote) {
        // The app counts as installed when the package manager has a launcher intent for its
        // package. Example: an installed app with a deeplink opens the deeplink; an app that is
        // not installed opens url; an app that is not installed with a null url does nothing.
        boolean installed = context.getPackageManager().getLaunchIntentForPackage(promote.data.packageName) != null;
        String target = installed && promote.data.deeplink != null ? promote.data.deeplink : promote.data.url;
        if (target == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        // Lets the start succeed when the context is not an Activity, which cannot otherwise start
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
        }
    }

    /**
     * The server's answer about the app to promote. In deeplink and install_caption, %s stands for
     * the word searched (PromoteAppHelper.formatPromoteInfo fills it in).
     */
    public static class PromoteInfo {
        public int code;
        public String msg;
        public Data data;

        public static class Data {
            public String name;
            public String packageName;
            public String deeplink;
            public String url;
            public String install_caption;

            public Data(String name, String packageName, String deeplink, String url, String install_caption) {
                this.name = name;
                this.packageName = packageName;
                this.deeplink = deeplink;
                this.url = url;
                this.install_caption = install_caption;
            }
        }
    }
}
