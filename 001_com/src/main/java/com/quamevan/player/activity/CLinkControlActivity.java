/*
 * Hosts a full-screen ControlFragment that is fed with the ControlInputData passed in the intent.
 * The activity talks to that fragment only through EventBus. The back key posts a control-stop
 * request, and each volume key press posts a signed percentage step. The hardware volume keys are
 * therefore used for the remote control instead of the phone's own volume. When the device turns
 * to portrait, the activity asks for landscape again.
 */
package com.quamevan.player.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.quamevan.player.R;
import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.fragment.ControlFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.paly.ControlInputData;

import org.greenrobot.eventbus.EventBus;

public class CLinkControlActivity extends BaseActivity {

    /**
     * Looked up lazily by getCurrentRingValue and kept for later calls.
     */
    public AudioManager	AudioMgr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.d("CLinkControlActivity->onCreate:start=", System.currentTimeMillis());
        setContentView(R.layout.activity_clink_control);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // The extra may be absent, in which case the fragment receives null control data.
        ControlInputData mInputData = (ControlInputData) getIntent().getSerializableExtra("INTENT_CONTROL_INPUT_DATA");

        ControlFragment fragment = new ControlFragment();
        fragment.setControlData(mInputData);
        getSupportFragmentManager().beginTransaction().add(R.id.activity_clink_control, fragment).commit();
        LogUtil.d("CLinkControlActivity->onCreate:end=", System.currentTimeMillis());
    }

    @Override
    public void onBackPressed() {
        // No call to super, so the back key never finishes the activity here; the subscriber that
        // handles the stop request, tagged with the back image's id, decides what happens.
        DeviceEvent event = new DeviceEvent(AppMessage.MSG_CLINK_REQ_CTRL_STOP,R.id.img_back);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The requested orientation is landscape, so each turn to portrait is pushed back to
        // landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Stays 0 for any key other than volume up or down, which then falls through to the
            // default handling.
            int nPercent = 0;
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                {
                    nPercent = 10;
                    break;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                {
                    nPercent = -10;
                    break;
                }
                default:
                    break;
            }
            if (0 != nPercent) {
                DeviceEvent eventVol = new DeviceEvent(AppMessage.MSG_CLINK_REQ_CTRL_VOL_BYPHONE, nPercent);
                EventBus.getDefault().post(eventVol);
                LogUtil.d("ControlFragment->MSG_CLINK_REQ_CTRL_VOL_BYPHONE post ,  keycode=", keyCode, ",percent=", nPercent);
                // Returning true consumes the key, so the system stream volume is not changed as
                // well.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the notification stream volume as a whole percentage of its maximum, or -1 when the
     * audio service is unavailable, the reading is out of range or a call throws. For example, a
     * volume of 5 with a maximum of 7 gives 5*100/7 = 71.43, truncated to 71.
     */
    protected int getCurrentRingValue()
    {
        int nRingVal = -1;
        if (null == AudioMgr) {
            AudioMgr = (AudioManager)getSystemService(AUDIO_SERVICE);
        }
        if (null != AudioMgr) {
            try {

                int nValue = AudioMgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                int nMax = AudioMgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                // If both value and maximum are 0, the double division yields NaN, and casting NaN
                // to int gives 0.
                if (nValue >= 0 && nMax>=nValue)
                {
                    nRingVal = (int) ((double)nValue*100.0/(double)nMax);
                }
                // In debug builds it also logs the raw volume of six streams. nValue is reused
                // there, after the percentage is already computed.
                if (UtilBase.isDebug()) {
                    int[] arFlags = new int[]{AudioManager.STREAM_VOICE_CALL,AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING
                            , AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION};
                    for (int ii=0; ii<arFlags.length; ++ii) {
                        nValue = AudioMgr.getStreamVolume(arFlags[ii]);
                        LogUtil.d("ControlFragment->ringtype=", arFlags[ii], "value = ", nValue);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nRingVal;
    }
}
