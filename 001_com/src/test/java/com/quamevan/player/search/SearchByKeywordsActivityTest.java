/*
 * Robolectric tests of the keyword search screen over the bundled film data and a local
 * StubServer: opening it from home, suggestions while typing, the result list, the no-data page
 * with its promoted app and search report, refusal of empty input, and the kept history. setUp
 * starts the server, installs the films and clears DBSearchManager's static helper; open builds
 * the activity and drains the main looper; search types a word and clicks the search button. Which
 * page is showing is read from the fragment in the fl_his_hot container, and await polls for
 * states that background work reaches later. tearDown destroys any opened activity and drops
 * sticky EventBus events.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.altevia.player.db.search.DBSearchManager;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.activity.SearchByKeywordsActivity;
import com.quamevan.player.filter.BrowseTests;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyword search screen over the bundled film data (installed as the splash does it) and the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchByKeywordsActivityTest {

    /**
     * Used to read the search reports the app sends; taken from ensureStarted in each setUp.
     */
    private StubServer server;
    /**
     * Null until open runs; tearDown destroys it when set.
     */
    private ActivityController<SearchByKeywordsActivity> controller;
    private SearchByKeywordsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        BrowseTests.installBundledFilms();
        // process-wide singletons of the app outlive Robolectric's per-test application
        setStatic(DBSearchManager.class, "helper", null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Sticky events stay on the default EventBus after the activity is gone, so they are
        // removed before the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * A null target is passed to set because the field is static; setAccessible lets a private
     * field be written.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void open() {
        // A null intent lets Robolectric build the activity with its default intent.
        open(null);
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(SearchByKeywordsActivity.class, intent).setup();
        activity = controller.get();
        // Runs the tasks posted during setup, so the first page is attached before a test looks at
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    private void await(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 10 s; with a 20 ms pause per round the loop checks at most
        // about 500 times.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Posted main-looper tasks run before each check, so results handed over by background
            // threads reach the views first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private AutoCompleteTextView input() {
        // The unqualified R resolves to the R class of this package, while page() names
        // com.quamevan.player.R for the container id.
        return (AutoCompleteTextView) activity.findViewById(R.id.et_fragment_search_input);
    }

    private Fragment page() {
        // The container swaps between the history, hot, result and no-data pages; the tests test
        // its type.
        return activity.getSupportFragmentManager().findFragmentById(com.quamevan.player.R.id.fl_his_hot);
    }

    private void search(String word) {
        // Text is set before the click so the button reads the new word; the idle then runs what
        // the click posted.
        input().setText(word);
        activity.findViewById(R.id.tv_do_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that returns on the first TextView whose text equals the given one exactly;
     * a null view yields false.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The film names load in the background (after the illegal and lower-shelf words); typing again
     * filters the names loaded by then.
     */
    private void awaitSuggestion(String typed, String suggested) throws Exception {
        await("the suggestion", () -> {
            // Clearing first makes the next setText a change, so the filter runs again over the
            // names loaded by then.
            input().setText("");
            input().setText(typed);
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter suggestions = input().getAdapter();
            // Exactly one suggestion: typing 星海 must match only 星海迷航 among the loaded names.
            return suggestions.getCount() == 1 && suggested.equals(suggestions.getItem(0));
        });
    }

    @Test
    public void typedTitleIsSuggestedAndListed() throws Exception {
        // the home toolbar's search button opens the screen
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(com.quamevan.player.R.id.home_toolbar_search).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SearchByKeywordsActivity.class.getName(), next.getComponent().getClassName());
        home.pause().stop().destroy();
        // The screen is opened with the very intent home sent, not a default one.
        open(next);
        awaitSuggestion("星海", "星海迷航");

        search("星海迷航");
        // The page's view can be null until its fragment is created, hence the check before
        // findViewById.
        await("the result list", () -> page() instanceof SearchListResultFragment && page().getView() != null
                && showsText(page().getView().findViewById(R.id.recyclerView), "星海迷航"));
    }

    @Test
    public void wordWithoutMatchShowsTheNoDataPageAndItsPromotedApp() throws Exception {
        // Counted before opening, so only reports sent after this point raise the count.
        int reportsBefore = server.reports("search").size();
        open();
        search("没有这部片");
        await("the no-data page", () -> page() instanceof SearchNoDataFragment && page().getView() != null);
        View view = page().getView();
        // The message is the resource search_no_data formatted with the searched word.
        assertEquals(activity.getString(R.string.search_no_data, "没有这部片"),
                ((TextView) view.findViewById(R.id.tv_search_no_data)).getText().toString());
        // the stand-in server names an app to promote and receives the word as a search report
        await("the promoted app", () -> view.findViewById(R.id.ll_search_promote).getVisibility() == View.VISIBLE);
        assertEquals("在影视搜索助手里找“没有这部片”",
                ((TextView) view.findViewById(R.id.tv_search_promote_caption)).getText().toString());
        await("the search report", () -> server.reports("search").size() > reportsBefore);
        List<Map<String, String>> reports = server.reports("search");
        // The newest report is the last in the list; its logs field must contain the word.
        assertTrue(reports.get(reports.size() - 1).get("logs").contains("没有这部片"));
    }

    @Test
    public void emptyInputIsRefused() throws Exception {
        open();
        // Kept to show below that refused searches leave the page as it was or on a history or hot
        // page.
        Fragment before = page();
        // the button ignores an empty field (it counts as the last word searched, "")
        search("");
        assertNull(ShadowToast.getLatestToast());
        // blank text is searched and refused with a notice, as is an empty field sent from the keyboard
        search("   ");
        assertEquals(activity.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees the toast from the keyboard path, not the one from
        // the blank search.
        ShadowToast.reset();
        input().setText("");
        // IME_ACTION_DONE takes the keyboard path instead of the button's.
        input().onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertFalse(page() instanceof SearchListResultFragment);
        assertFalse(page() instanceof SearchNoDataFragment);
        assertTrue(page() == before || page() instanceof SearchKeyWordsFragment || page() instanceof HotSearchFragment);
    }

    @Test
    public void historyKeepsTheWordsSearchedAndDeletesOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        open();
        // Waiting for a film name also means the illegal and lower-shelf words, loaded before the
        // names, are in place for the illegal search below.
        awaitSuggestion("长安", "长安夜话");
        search("星海迷航");
        search("长安夜话");
        // an illegal word gets the notice instead of results, and is not kept
        search("违禁词示例");
        await("the illegal-word notice", () -> page() instanceof SearchListResultFragment && page().getView() != null
                && page().getView().findViewById(R.id.view_illegal).getVisibility() == View.VISIBLE);
        // Two rows under a limit of 8: the illegal word was not stored.
        await("the history", () -> DBSearchManager.queryAllSearchHistory(context, 8).size() == 2);
        // The screen is closed and opened again, so the history shown next comes from the
        // database.
        controller.pause().stop().destroy();

        open();
        await("the history page", () -> page() instanceof SearchKeyWordsFragment && page().getView() != null
                && ((RecyclerView) page().getView().findViewById(R.id.recyclerview_search_bykeywords)).getChildCount() == 2);
        RecyclerView list = (RecyclerView) page().getView().findViewById(R.id.recyclerview_search_bykeywords);
        // newest first
        assertTrue(showsText(list.getChildAt(0), "长安夜话"));
        assertTrue(showsText(list.getChildAt(1), "星海迷航"));

        // Deletes the first row, the newest word.
        list.getChildAt(0).findViewById(R.id.iv_search_history_delete).performClick();
        await("the deletion", () -> {
            RecyclerView rv = (RecyclerView) page().getView().findViewById(R.id.recyclerview_search_bykeywords);
            return rv.getChildCount() == 1 && showsText(rv.getChildAt(0), "星海迷航");
        });
        // The row is gone from the database as well as from the list.
        assertEquals(Arrays.asList("星海迷航"), DBSearchManager.queryAllSearchHistory(context, 8));
    }
}
