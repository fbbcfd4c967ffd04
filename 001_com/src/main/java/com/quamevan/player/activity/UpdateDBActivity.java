/*
 * Serves as the launch screen. It locks the screen to portrait, then decides from an audit flag
 * whether to show the database update fragment or the guide fragment. The flag comes from a server
 * check in audit builds, from the last saved value when that check fails, and is always true
 * otherwise. At the same time, the plugin is loaded on an io thread and initialised on the main
 * thread. Two back presses within about three seconds exit the app.
 */
package com.quamevan.player.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.quamevan.player.R;
import com.quamevan.player.SuperPlayerAPP;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.discovery.local.GuideFragment;
import com.quamevan.player.updatedb.UpdateDBFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 启动页Act，初始化各种业务信息
 *
 **/

public class UpdateDBActivity extends BaseActivity {

    /**
     * Written by the UI thread and by the reset thread in onBackPressed, so it is read and written
     * only through the synchronized accessors.
     */
    public int mBackPressedTimes = 0;
    private UpdateDBFragment mUpdateDBFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Activity不是任务栈根时直接结束掉
        if (!isTaskRoot()) {
            finish();
        }
        //屏幕锁定为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LogUtil.d("UpdateDBActivity->Time:", System.currentTimeMillis());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_db);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        applyAuditState();
        initPlugin();
    }


    /**
     * In audit builds the version name sent to the server falls back to "0" when it is null or
     * "UNKNOWN"; for example a null name sends "0", while "2.3.1" is sent as is.
     */
    private void applyAuditState() {
        if (UtilBase.isAuditVersion()) {//是否审核模式
            RetrofitService retrofitService = RetrofitClient.Companion.getApiRetInstance().create(RetrofitService.class);
            Call<String> call = retrofitService.checkAudit("Android",
                    UtilBase.getPackageName(),
                    ((UtilBase.getVersionName() != null && !UtilBase.getVersionName().equals("UNKNOWN") ? UtilBase.getVersionName()
                            : 0) + ""),
                    "mobile_leidian");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AuditState auditState;
                    try {
                        // Parsing errors and an empty body both leave auditState null, which is
                        // then handled as a failed request.
                        auditState = new Gson().fromJson(response.body(), AuditState.class);
                    } catch (JsonParseException ex) {
                        auditState = null;
                    }
                    if (auditState == null) {
                        //无响应内容时使用上次保存的状态
                        onFailure(call, null);
                        return;
                    }
                    // Saving the flag here gives onFailure a value on later launches; before any
                    // success, the fallback default is false, which shows the guide.
                    SharedPreferencesUtil.instance("AuditState").saveData(UtilBase.getAppContext(), "AuditState", auditState.allowPlay);
                    applyAuditState(auditState.allowPlay);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    boolean allowPlay = SharedPreferencesUtil.instance("AuditState").getData(UtilBase.getAppContext(), "AuditState", false);
                    applyAuditState(allowPlay);
                }
            });
        } else {
            applyAuditState(true);
        }
    }

    private void applyAuditState(boolean allowPlay) {
        if (allowPlay) {
            showUpdate();
        } else {
            showAuditVersion();
        }
    }

    private void showAuditVersion() {
        GuideFragment tFragment = new GuideFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, tFragment, "GUIDE")
                .commitAllowingStateLoss();
    }

    private void showUpdate() {
        // An earlier update fragment is unregistered from EventBus and has its download stopped
        // before a new one is added, because add does not remove the old fragment from the
        // container.
        if (null != mUpdateDBFragment) {
            mUpdateDBFragment.unregisterEventBus();
            mUpdateDBFragment.destroyDownload();
        }
        mUpdateDBFragment = new UpdateDBFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, mUpdateDBFragment, "")
                .commitAllowingStateLoss();
    }

    private void initPlugin() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> e) throws Exception {
                LogUtil.d("Preload plugin ...");
                PluginMidWareManager.Companion.forceUpdate();
                // A return code of 0 means the plugin loaded; any other code becomes onError,
                // which the error consumer reports to MobclickAgent.
                int ret = PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
                LogUtil.d("Preload plugin done:", ret);
                // The isDisposed checks keep the emitter from signalling after the subscription
                // has been disposed.
                if (ret != 0 && !e.isDisposed()) {//0是插件正常
                    e.onError(new Exception(new Throwable("Load plugin return code:" + ret)));
                } else if (!e.isDisposed()) {
                    e.onNext(ret);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Runs on the main thread because of
                        // observeOn(AndroidSchedulers.mainThread()), and only after a successful
                        // load.
                        PluginMidWareManager.Companion.appInit(UpdateDBActivity.this);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MobclickAgent.reportError(getBaseContext(), throwable);
                    }
                });
    }

    public void setBackPressedTimesTimes(int times) {
        synchronized (this) {
            mBackPressedTimes = times;
        }
    }

    public int getBackPressedTimes() {
        synchronized (this) {
            return mBackPressedTimes;
        }
    }

    @Override
    public void onBackPressed() {
        // First press: the count goes from 0 to 1, a toast shows, and a thread resets the count to
        // 0 after 3000 ms. A second press within that window makes it 2 and exits, while a press
        // at 4 s finds 0 and starts over.
        setBackPressedTimesTimes(getBackPressedTimes() + 1);
        if (getBackPressedTimes() >= 2) {
            if (null != mUpdateDBFragment) {
                mUpdateDBFragment.onDestroyView();
            }
            SuperPlayerAPP.exit();
        } else {
            Toast.makeText(SuperPlayerAPP.appContext, SuperPlayerAPP.appContext.getString(R.string.exit_after_one_more_back,
                    SuperPlayerAPP.appContext.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        setBackPressedTimesTimes(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any switch to landscape is answered by requesting portrait again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static class AuditState {
        @SerializedName("allow_play")
        private boolean allowPlay;
        private int code;
        private String msg;
        @SerializedName("remote_ip")
        private String remoteIP;

        public boolean isAllowPlay() {
            return allowPlay;
        }

        public void setAllowPlay(boolean allowPlay) {
            this.allowPlay = allowPlay;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getRemoteIP() {
            return remoteIP;
        }

        public void setRemoteIP(String remoteIP) {
            this.remoteIP = remoteIP;
        }
    }

}
