/*
 * Checks that the storage-volume button and the switch allowing downloads without Wi-Fi on
 * SettingsActivity are saved through CacheSettingUtil. Both choices must also show as checked when
 * the screen is opened again. Before opening, the shared preferences are seeded with a cache path
 * on a volume the radio button does not stand for.
 */
package com.quamevan.player.me;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.quamevan.player.activity.SettingsActivity;
import com.quamevan.player.base.R;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds and resumes the screen, idles the looper, and returns the controller so the caller
     * can destroy the screen.
     */
    private static ActivityController<SettingsActivity> open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void pathAndWifiOptionsHoldAfterReopening() {
        assertEquals(SettingsActivity.class, UtilBase.getSettingsActivityClass());
        // The cache was on a card that is gone now: no volume's button is checked.
        Context context = RuntimeEnvironment.getApplication();
        // The seeded path is volume + ANDROID_PATH + "x" + APP_PATH, and the disk path is the
        // volume on its own.
        context.getSharedPreferences(CacheSettingUtil.KEY_CACHE_PATH, 0).edit()
                .putString("cachePath", "/storage/sdcard9" + CacheSettingUtil.ANDROID_PATH + "x" + CacheSettingUtil.APP_PATH)
                .putString("cacheDiskPath", "/storage/sdcard9").commit();

        ActivityController<SettingsActivity> first = open();
        View root = first.get().findViewById(R.id.fl_fragment_settings);
        RadioButton volume = root.findViewById(R.id.radiobt_mobile);
        SwitchButton allowMobile = root.findViewById(R.id.sb_custom_allow_download_nowifi);
        assertEquals(View.VISIBLE, volume.getVisibility());
        // With the stored volume absent, the button starts unchecked and the switch starts off.
        assertFalse(volume.isChecked());
        assertFalse(allowMobile.isChecked());

        volume.performClick();
        allowMobile.performClick();
        // Both taps happen first, then the screen is destroyed, and only then are the preferences
        // read.
        first.pause().stop().destroy();

        String disk = (String) volume.getTag();
        // The button's tag holds its disk. The stored path must be the full path that
        // convertDisk2FullPath builds from that disk.
        assertEquals(CacheSettingUtil.convertDisk2FullPath(disk), CacheSettingUtil.getStoragePathInSP(context));
        assertTrue(CacheSettingUtil.getAllowNonWifiInSP(context));

        View again = open().get().findViewById(R.id.fl_fragment_settings);
        // A new screen reads the saved values back and shows both choices as checked.
        assertTrue(((RadioButton) again.findViewById(R.id.radiobt_mobile)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_custom_allow_download_nowifi)).isChecked());
    }
}
