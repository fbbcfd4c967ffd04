package com.quamevan.player;

import android.content.Context;

import com.ixtario.ad.core.XPandAdAgent;
import com.ixtario.task.core.XPandTaskAgent;
import com.quamevan.player.ad.bd.BDAdContainerHolder;
import com.quamevan.player.ad.infly.IFLYAdContainerHolder;
import com.quamevan.player.ad.xpand.Constants;
import com.quamevan.player.ad.xpand.XPandAdContainerHolder;
import com.quamevan.player.ad.yungao.YunGHolder;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.util.AdManager;
import com.quamevan.player.download.DownloadUtils;

/**
 * The application named in the manifest. It handles the crashes of every thread itself, and
 * starts the ad networks: their SDKs, the saved ad settings and the saved ad order (both asked
 * for again in the background, BaseApplication and AdManager.applyAdOrder), and the download
 * engine, which the download, history, favourite and cache events are sent to. It configures
 * the XPand SDKs (com.ixtario): the ad agent with the app's XPand key and the task agent.
 */
public class SuperPlayerAPP extends BaseApplication {

    /** The task platform's id of this app: not in the source, a placeholder like the ad key. */
    private static final long XPAND_TASK_APP_ID = 0L;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        registerAdContainerHolders();
        AdBaseController.Companion.onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
        AdBaseController.Companion.onAppCreate(this);
        AdManager.readAllAdInfo();
        AdManager.applyAdOrder();
        DownloadUtils.startDownloadServices();
        initXPandAgents();
    }

    private void initXPandAgents() {
        XPandAdAgent.init(this, Constants.APP_KEY);
        XPandAdAgent.config(UtilBase.isDebug(), false);
        XPandTaskAgent.init(this, XPAND_TASK_APP_ID);
        XPandTaskAgent.config(UtilBase.isDebug());
    }

    /**
     * The ad networks, by the names the ad order (v1/player/adc) gives them: each one's SDK name.
     */
    private static void registerAdContainerHolders() {
        AdManager.adMap.put("XPand", new XPandAdContainerHolder());
        AdManager.adMap.put("ByteDance", new BDAdContainerHolder());
        AdManager.adMap.put("IFLY", new IFLYAdContainerHolder());
        AdManager.adMap.put("YunGao", new YunGHolder());
    }
}
