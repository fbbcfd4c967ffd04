/*
 * Checks the return values of LoadingBaseFragment's showLoading and dismissLoading before and
 * after the fragment is attached. It also checks that the dialog appears as a child fragment
 * tagged "loading" showing the given message, and that a dismiss removes it once the looper runs.
 * Dismissing returns true while detached but false when attached with no dialog.
 */
package com.quamevan.player.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.quamevan.player.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingBaseFragmentTest {

    @Test
    public void showsThenDismissesTheLoadingDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Sets the app theme on the host before any dialog view is inflated.
        activity.setTheme(R.style.AppTheme);
        LoadingBaseFragment page = new LoadingBaseFragment();
        // not added yet: no child fragment manager, so nothing is shown
        assertFalse(page.showLoading("wait"));
        // and dismissing the dialog that was never shown does not throw
        assertTrue(page.dismissLoading());

        // commitNow attaches the fragment at once, so the next showLoading has a child fragment
        // manager to use.
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        assertTrue(page.showLoading("wait"));
        // The dialog is added through a transaction, so the looper must run before the tag lookup
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = page.getChildFragmentManager().findFragmentByTag("loading");
        assertNotNull(dialog);
        assertEquals("wait", ((TextView) dialog.getView().findViewById(R.id.loading_text)).getText().toString());

        assertTrue(page.dismissLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getChildFragmentManager().findFragmentByTag("loading"));
        // After the dialog is gone, a second dismiss reports false.
        assertFalse(page.dismissLoading());
    }
}
