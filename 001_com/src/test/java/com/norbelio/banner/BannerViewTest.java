/*
 * Shows two items in a BannerView inside a plain activity, with an image loader that only records
 * URLs and a click listener that records position and title. The test advances the main looper by
 * hand: first to bind the pages and check the first caption, picture and click, then 6 s with
 * autoplay on to check the second caption.
 */
package com.norbelio.banner;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelio.banner.model.BannerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    @Test
    public void showsCaptionsTurnsPagesAndReportsClicksByItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(activity);
        // A fixed 480 by 200 size lets the banner and its pages be measured and laid out under
        // Robolectric.
        activity.setContentView(banner, new ViewGroup.LayoutParams(480, 200));
        final List<String> loaded = new ArrayList<>();
        // Records each URL and never sets a picture, so the test needs no network.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(String imageUrl, ImageView imageView) {
                loaded.add(imageUrl);
            }
        });
        final List<String> clicked = new ArrayList<>();
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, BannerItem item) {
                clicked.add(position + ":" + item.title.get());
            }
        });
        banner.addItems(Arrays.asList(new BannerItem("First", "one", "http://127.0.0.1/1.jpg"),
                new BannerItem("Second", "two", "http://127.0.0.1/2.jpg")));
        // 100 ms of looper time lets the posted layout and binding run before anything is read.
        idle(100);

        assertTrue(texts(banner).containsAll(Arrays.asList("First", "one")));
        assertTrue(loaded.contains("http://127.0.0.1/1.jpg"));
        // Relies on the banner's first child holding the page RecyclerView as its first child.
        RecyclerView pages = (RecyclerView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        pages.getChildAt(0).performClick();
        // Positions start at 0, so a click on the first page reports "0:First".
        assertEquals(Arrays.asList("0:First"), clicked);

        banner.startAutoPlay();
        // 6 s of looper time with autoplay on must turn to the second item, whose title and text
        // must then be shown.
        idle(6000);
        assertTrue(texts(banner).containsAll(Arrays.asList("Second", "two")));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> texts(View view) {
        // Collects TextView texts depth-first in child order, whatever each view's visibility.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
