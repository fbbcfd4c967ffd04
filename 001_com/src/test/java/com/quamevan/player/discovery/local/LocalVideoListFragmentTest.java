/*
 * Writes small files into external storage, opens HomeActivity on its local-video page and follows
 * the folder list, a video's playback and a swipe delete. putVideo creates the files, waitFor
 * polls while idling the main looper, and rows reads each attached row's text, telling folder rows
 * from video rows by what they hold. The helpers are package-visible so that AuditModeTest can
 * reuse them.
 */
package com.quamevan.player.discovery.local;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.activity.PurePlayerActivity;
import com.quamevan.player.discovery.databinding.ItemLVBinding;
import com.quamevan.player.play.widget.SuperPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of the list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LocalVideoListFragmentTest {

    static File putVideo(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // mkdirs creates any missing parent folders, and its result is ignored because a folder
        // may already exist from an earlier call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times 25 ms apart, idling the main looper each time, then asserts the
        // condition once more.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the list's rows: a folder row's name, a video row's title. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView folder = list.getChildAt(i).findViewById(R.id.lv_folder_name);
            ItemLVBinding video = DataBindingUtil.getBinding(list.getChildAt(i));
            // A row holding lv_folder_name is a folder and a row with a data binding is a video;
            // anything else reads as ?, so a wait can reject a list that is still binding.
            rows.add(folder != null ? folder.getText().toString() : video != null ? video.lvItemTitle.getText().toString() : "?");
        }
        return rows;
    }

    @Test
    public void localTabListsVideosByFolderAndPlaysOne() throws Exception {
        File first = putVideo("Movies/first.mp4");
        File second = putVideo("Movies/second.mkv");
        // notes.txt is not a video, so Documents gets no row, and Camera is listed by its own name
        // even though it sits inside DCIM.
        putVideo("DCIM/Camera/clip.mp4");
        putVideo("Documents/notes.txt");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.home_view_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        LocalVideoListFragment local = null;
        // The loop stops at the first LocalVideoListFragment page and makes that page current.
        for (int i = 0; i < pages.getCount() && local == null; i++) {
            if (pages.getItem(i) instanceof LocalVideoListFragment) {
                local = (LocalVideoListFragment) pages.getItem(i);
                pager.setCurrentItem(i, false);
            }
        }
        assertNotNull(local);
        RecyclerView list = local.getView().findViewById(R.id.lv_list);
        // The wait needs exactly two rows with none unreadable.
        waitFor(() -> rows(list).size() == 2 && !rows(list).contains("?"));
        // Camera comes before Movies.
        assertEquals(List.of("Camera", "Movies"), rows(list));

        // a folder opens into its videos
        list.getChildAt(1).performClick();
        waitFor(() -> rows(list).size() == 4);
        // The opened folder's videos follow its row, titled without their extensions.
        assertEquals(List.of("Camera", "Movies", "first", "second"), rows(list));

        // a video plays in the pure player
        // (the row's content: its delete menu lies beside it)
        ((SwipeItemLayout) list.getChildAt(2)).getChildAt(0).performClick();
        // The click starts PurePlayerActivity with the file's path in the PureUrl extra.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first.getPath(), play.getStringExtra("PureUrl"));
        PurePlayerActivity player = Robolectric.buildActivity(PurePlayerActivity.class, play).setup().get();
        SuperPlayer superPlayer = player.findViewById(R.id.video_play_super_player);
        waitFor(() -> superPlayer.videoView != null && superPlayer.videoView.isPlaying());
        // Once the video plays, the loading overlay is gone.
        assertEquals(View.GONE, player.findViewById(R.id.pure_player_loading_wrapper).getVisibility());

        // the delete button slid out beside a video deletes its file and its row
        ItemLVBinding row = DataBindingUtil.getBinding(list.getChildAt(3));
        // Deleting the second video removes both its file and its row, leaving three rows.
        row.itemLvSwipeDel.performClick();
        waitFor(() -> rows(list).size() == 3);
        assertEquals(List.of("Camera", "Movies", "first"), rows(list));
        assertFalse(second.exists());
    }
}
