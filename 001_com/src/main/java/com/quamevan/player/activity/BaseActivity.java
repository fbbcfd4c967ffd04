package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quamevan.player.BaseApplicationInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. It registers with the application, so that exit() can finish it, and
 * offers the back press to its fragments first.
 */
public class BaseActivity extends AppCompatActivity {

    private final List<OnFragmentInteractionListener> mFragmentListeners = new ArrayList<>();

    /**
     * A fragment that wants the back press. It returns true when it handled it.
     */
    public interface OnFragmentInteractionListener {
        boolean onBackPressed();
    }

    public void addOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        if (!mFragmentListeners.contains(listener)) {
            mFragmentListeners.add(listener);
        }
    }

    /**
     * Replaces every listener added before with this one.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mFragmentListeners.clear();
        mFragmentListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof BaseApplicationInterface) {
            ((BaseApplicationInterface) getApplication())._addActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (getApplication() instanceof BaseApplicationInterface) {
            ((BaseApplicationInterface) getApplication())._removeActivity(this);
        }
        mFragmentListeners.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        for (OnFragmentInteractionListener listener : new ArrayList<>(mFragmentListeners)) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
