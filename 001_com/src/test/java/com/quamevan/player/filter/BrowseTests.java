package com.quamevan.player.filter;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.updatedb.ExtractLocalDB;
import com.quamevan.player.updatedb.UpdateDBBase;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the browse screens' tests share: the bundled film data installed as the splash does it,
 * waiting for the screens' background loads, and the texts a screen shows.
 */
public class BrowseTests {

    /**
     * Extracts R.raw.filmscrapy_db into the app's database and opens a new film session.
     */
    public static void installBundledFilms() {
        Context context = RuntimeEnvironment.getApplication();
        String dest = UpdateDBBase.getDestDBPath(context);
        new File(dest).getParentFile().mkdirs();
        ExtractLocalDB extractor = new ExtractLocalDB(context, dest);
        assertTrue(extractor.extracLocal2File(extractor.getRawLocalDB(), dest));
        FilmDBUtil.resetSession(context);
        // EventBus is one per process and outlives each test's application
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Runs the main looper until the condition holds; fails after 30 s.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The texts of the visible text views under the view, depth first.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The visible text view showing exactly this text, or null.
     */
    public static TextView findText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
