/*
 * Exercises three shared widgets inside Robolectric activities: the decoding-choice dialog, the
 * state-loss show of BaseDialogFragment, and the silent first check of SwitchButton. Fragment show
 * and dismissal are queued transactions, so the tests idle the main looper before looking at their
 * results.
 */
package com.quamevan.player.common.widget;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quamevan.player.common.R;
import com.quamevan.player.common.utils.SettingAttributeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetBehaviourTest {

    @Test
    public void playCodingDialogSavesTheChoiceAndReportsItOnBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlayCodingDialogFragment dialog = new PlayCodingDialogFragment();
        // A one-element array lets the anonymous listener write the reported type; -1 means
        // nothing has been reported yet.
        final int[] reported = {-1};
        dialog.setNotifyUiAfterChangeLinstener(new PlayCodingDialogFragment.NotifyPlayCodingAfterChangeLinstener() {
            @Override
            public void notifyPlayCodingType(int type) {
                reported[0] = type;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "coding");
        // The dialog's view exists only after the queued transaction has run.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getView();
        // Nothing stored yet: hard decoding is the default.
        assertTrue(((RadioButton) root.findViewById(R.id.radiobt_play_coding_hard)).isChecked());
        // Clicking soft decoding stores the choice at once, before the dialog closes.
        root.findViewById(R.id.radiobt_play_coding_soft).performClick();
        assertEquals(SettingAttributeUtil.MEDIA_CODEC_SOFT, SettingAttributeUtil.getMediaCodec());

        // Back closes the dialog, and after idling the listener has received the stored type.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingAttributeUtil.MEDIA_CODEC_SOFT, reported[0]);
        // isAdded being false shows the fragment was removed, not just hidden.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void showAllowingStateLossWorksAfterTheStateIsSaved() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Pausing, saving state and then stopping puts the manager past its saved state, where a
        // normal commit is refused.
        controller.pause().saveInstanceState(new Bundle()).stop();
        FragmentManager fm = controller.get().getSupportFragmentManager();

        // A plain show throws IllegalStateException once the state has been saved.
        assertThrows(IllegalStateException.class, () -> new BaseDialogFragment().show(fm, "plain"));
        // The state-loss variant commits anyway, and after idling the fragment is found by its
        // tag.
        new BaseDialogFragment().showAllowingStateLoss(fm, "lossy");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fm.findFragmentByTag("lossy"));
    }

    @Test
    public void switchButtonShowsStoredValueSilentlyAndReportsTaps() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SwitchButton button = new SwitchButton(activity, null);
        // The counter sits in an array so that the anonymous listener can change it.
        final int[] changes = {0};
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changes[0]++;
            }
        });
        // setCheckedForFirst sets the state without notifying the listener, which the count of
        // zero below checks.
        button.setCheckedForFirst(true);
        assertTrue(button.isChecked());
        assertEquals(0, changes[0]);

        // A tap flips the state and calls the listener exactly once.
        button.performClick();
        assertFalse(button.isChecked());
        assertEquals(1, changes[0]);
    }
}
