/*
 * Runs a live-TV screen. A channel list is loaded in the background and shown as tabbed pages.
 * Picking a channel loads its streams into a horizontal source strip, and picking a stream starts
 * the player. Each step travels as a PlayAction with an integer action code through the companion
 * PublishSubject, and three subscriptions made in onViewCreated bring those codes onto the main
 * thread in handlePlayAction. The current channel, channel item and stream sit in atomic
 * references that the list providers, the player listener and the lifecycle callbacks all read and
 * write. Visibility, consent to play on mobile data, and a pre-roll ad flag decide when playback
 * actually starts, while orientation changes move the player wrapper between this fragment and the
 * activity root.
 */
package com.quamevan.player.discovery.live

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.quamevan.player.BaseFragment
import com.quamevan.player.activity.BaseActivity
import com.quamevan.player.common.DimensUtil
import com.quamevan.player.common.GlideUtils
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.NetUtil
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.controller.AdCallback
import com.quamevan.player.common.ad.controller.VideoLivePreAdCtr
import com.quamevan.player.common.utils.StatusBarUtils
import com.quamevan.player.common.widget.XItemDecoration
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.live.model.ChannelItem
import com.quamevan.player.discovery.live.model.StreamItem
import com.quamevan.player.discovery.rcy.ItemPresenter
import com.quamevan.player.discovery.rcy.ItemViewHolder
import com.quamevan.player.discovery.rcy.ListAdapter
import com.quamevan.player.discovery.rcy.ListDataProvider
import com.quamevan.player.discovery.rcy.ListItem
import com.quamevan.player.live.Channel
import com.quamevan.player.live.ChannelResponse
import com.quamevan.player.live.ChannelStreamsResponse
import com.quamevan.player.live.Stream
import com.quamevan.player.play.controller.PlayerListener
import com.quamevan.player.play.controller.PlayerOperator
import com.quamevan.player.play.controller.PlayerPresenter
import com.quamevan.player.play.util.PlayerDialogUtil
import com.quamevan.player.play.widget.MediaController
import com.quamevan.player.play.widget.SuperPlayer
import com.quamevan.player.utils.VideoBaseInfoReportUtil
import com.google.gson.Gson
import com.me.jpacg.jsload.utils.LiveUtil
import com.altevia.player.db.film.bean.FilmMain

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.lang.ref.SoftReference
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Registers itself with the hosting BaseActivity for back handling and with NetUtil for
 * network-state callbacks. Both registrations happen in onViewCreated.
 */
class LiveFragment : BaseFragment(), BaseActivity.OnFragmentInteractionListener, NetUtil.OnNetWorkStateChanged {

    private val lowMemory: AtomicBoolean = AtomicBoolean(false)
    /**
     * Handed to LiveHelper.applyResponse along with the tab layout and pager. Soft references let
     * the garbage collector reclaim a page's list under memory pressure.
     */
    private val papers = mutableMapOf<Long, SoftReference<RecyclerView>>()
    private lateinit var tvSources: RecyclerView
    private lateinit var chanelCategories: TabLayout
    private lateinit var channelPages: ViewPager
    private var tipMask: View? = null
    private var liveErrTip: TextView? = null
    private var player: SuperPlayer? = null
    private var loadingWrapper: View? = null
    private var playerWrapper: ViewGroup? = null
    private lateinit var liveChannelAdImg: ImageView
    private lateinit var liveAdContainer: FrameLayout
    /**
     * Stays true until the first play request; after that every play recreates the player before
     * loading the new url.
     */
    private val firstLoad = AtomicBoolean(true)
    /**
     * Handles for the three subject subscriptions and the stream-url lookup. They are disposed
     * before being replaced, so a recreated view never subscribes twice to the shared subject.
     */
    private var playDisposable: Disposable? = null
    private var disposable: Disposable? = null
    private var parserDisposable: Disposable? = null
    private var btnDisposable: Disposable? = null
    /**
     * Current channel and stream plus the list items last marked selected; the items are kept so
     * their isSelected flag can be cleared when another item is picked.
     */
    private val selected = AtomicReference<Channel>()
    private val lastSelected = AtomicReference<ChannelItem>()
    private val selectedStream = AtomicReference<Stream>()
    private val lastSelectedStream = AtomicReference<StreamItem>()
    /**
     * Mirrors the last value given to setUserVisibleHint, and playback only starts while it is
     * true.
     */
    private val isVisibleToUser = AtomicBoolean(false)
    /**
     * Becomes true only when the user confirms the mobile-data dialog, and is cleared on hide,
     * onPause and denial, so consent lasts one visible session.
     */
    private val isAllowedPlayInNoWifiState = AtomicBoolean(false)
    private val netUtil = NetUtil()
    private var streamItemPresenter: StreamItemPresenter? = null
    /**
     * Delays the hide-status-bar broadcast by three seconds after the fragment is hidden; showing
     * the fragment again cancels it.
     */
    private val handler = Handler()
    /**
     * Created when the fragment becomes visible and dropped when hidden; reportPlay only reports
     * while it is non-null.
     */
    private var durationExt: LiveDurationExt? = null
    private var playerOperator: PlayerOperator? = null
    private val preAdCtr = VideoLivePreAdCtr()
    /**
     * Read outside the locks in LiveListener and re-checked inside them, so a quick check can skip
     * locking while the decision still happens under the lock.
     */
    @Volatile
    private var isShowingPreAd: Boolean = false
    /**
     * Key under which the pre-roll controller stores and checks the minimum interval between ads.
     */
    private val AD_INTERVAL_KEY = "LIVE_AD"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fg_live, container, false)
    }

    /**
     * The whole setup runs only when both activity and context are present, so a detached fragment
     * binds nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { activity ->
            context?.let {context ->
                (activity as BaseActivity).setOnFragmentInteractionListener(this)
                tvSources = initViewById(R.id.tv_sources, getView()) as RecyclerView
                chanelCategories = initViewById(R.id.tv_sources_channels, getView()) as TabLayout
                channelPages = initViewById(R.id.tv_sources_channel_pages, getView()) as ViewPager
                player = initViewById(R.id.video_play_super_player, getView()) as SuperPlayer?
                loadingWrapper = initViewById(R.id.loading_wrapper, getView())
                playerWrapper = initViewById(R.id.live_player_wrapper, getView()) as ViewGroup?
                liveChannelAdImg = initViewById(R.id.live_channel_ad_img, getView()) as ImageView
                liveAdContainer = initViewById(R.id.live_pre_ad, getView()) as FrameLayout

                // The steps run in this order: player views first, then the controller, sized from
                // the SuperPlayer's own controller params, then listeners, then completion
                // handling. When a live stream completes, reselectItem loads the same stream
                // again.
                playerOperator = PlayerOperator().apply {
                    this@LiveFragment.view?.let { initPlayerViews(it) }
                    initController(activity, this@LiveFragment.player!!.mCustomMediaController.layoutParams)
                    initListeners(LiveListener(PlayerPresenter(this@LiveFragment.view!!), this, false, idGen.incrementAndGet()),
                        MediaController.OnPositionChangeListener { _, _ -> false })
                    setOnCompleteListener(IMediaPlayer.OnCompletionListener { reselectItem() })
                    applyLiveMode()
                }
                // These handles are only non-null if a previous view was built, and disposing them
                // here keeps the static subject from delivering each action to stale handlers.
                playDisposable?.dispose()
                disposable?.dispose()
                btnDisposable?.dispose()
                playerOperator?.showPlayerInitViews(TextUtil.getString(R.string.loading_channels))
                playerOperator?.showController()
                // Play-flow actions: 0 sets up sources, 1 plays a url, 2 picks a stream and 4
                // shows a failure. Under LATEST backpressure, only the newest pending one is kept
                // when the main thread falls behind.
                playDisposable = subject.unsubscribeOn(AndroidSchedulers.mainThread())
                    .filter({ it.action == 0 || it.action == 1 || it.action == 2 || it.action == 4 })
                    .toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        handlePlayAction(it)
                    }, { it.printStackTrace() })
                // Channel-list actions (3 apply, 5 reload, 6 silent apply) get their own stream,
                // so a burst of play actions cannot cause a channel list to be dropped.
                disposable = subject.filter({ it.action == 3 || it.action == 5 || it.action == 6 })
                    .toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        handlePlayAction(it)
                    }, { it.printStackTrace() })
                // Actions 7 and 8 show and hide the pick button, and 9 tries the next source.
                // These are not turned into a Flowable, so none of them is dropped.
                btnDisposable = subject.filter({ it.action == 7 || it.action == 8 || it.action == 9 })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        handlePlayAction(it)
                    })
                // Both receivers are unregistered in onDestroyView with the same context.
                playerOperator?.registerVolumeChangeReceiver(context)
                netUtil.registerNetworkListener(context, this)
                playerOperator?.setRetryBtnOnclickListener(View.OnClickListener { reselectItem() })
                val pickBtn: FloatingActionButton = getView()!!.findViewById<FloatingActionButton>(R.id.live_pick_btn)!!
                // Pops any existing picker, itself included, before adding a fresh one for the
                // current channel id, so at most one picker sits on the back stack. It then posts
                // action 8 to hide the button while the picker is open.
                pickBtn.setOnClickListener {
                    (activity as BaseActivity).getSupportFragmentManager()?.popBackStack("CHANNEL_PICKER", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    (activity as BaseActivity).
                        getSupportFragmentManager()?.
                        beginTransaction()?.
                        addToBackStack("CHANNEL_PICKER")?.
                        add(R.id.live_picker_container, LivePickerFragment.instance(selected.get()?.channelId), "CHANNEL_PICKER")?.commit()
                    subject.onNext(PlayAction(8, "", idGen.incrementAndGet()))
                }
                // Sets the initial player layout from the current orientation; anything other than
                // landscape counts as portrait.
                showFullScreen(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
            }
        }
    }

    /**
     * Inflates the error mask's ViewStub on first use and caches the inflated view. Tapping the
     * mask hides it and reloads the channel list. If the inflated view is not found, tipMask stays
     * null and the next call looks it up again.
     */
    private fun getTipMask(): View? {
        if (tipMask == null) {
            view?.findViewById<ViewStub>(R.id.live_tip_mask)?.inflate()
            tipMask = view?.findViewById<View>(R.id.live_tip_mask_inflated)
            liveErrTip = view?.findViewById<TextView>(R.id.live_err_tip)
            tipMask?.setOnClickListener({
                hideInitializeErrTip()
                initChannels()
            })
        }
        return tipMask
    }

    /**
     * With refresh true the result is posted as action 6, which applies silently without starting
     * playback; otherwise it goes out as 3. The action is pushed onto the subject from the IO
     * thread, and the subject's subscriptions move its handling to the main thread.
     */
    private fun initChannels(refresh: Boolean = false) {
        context?.let {context ->
            if (view?.findViewById<ProgressBar>(R.id.live_channel_loading) != null) {
                view?.findViewById<ProgressBar>(R.id.live_channel_loading)?.visibility = View.VISIBLE
            }
            // loads the channel list in the background and hands it to the fragment as a play action
            Observable.create(ObservableOnSubscribe<String> { emitter ->
                val channelJson = LiveUtil.loadChannels(context)
                // Gson yields null for empty input, and a response without categories takes the
                // same error path as a network failure.
                val channelRes: ChannelResponse? = Gson().fromJson(channelJson, ChannelResponse::class.java)
                if (channelRes?.channelCategories == null) {
                    emitter.onError(Exception(TextUtil.getString(R.string.live_load_channels_net_err)))
                } else {
                    // The list goes out through the subject before onNext, so the subscriber below
                    // only has to hide the spinner and the error tip.
                    subject.onNext(PlayAction(if (refresh) 6 else 3, channelRes, idGen.incrementAndGet()))
                    emitter.onNext(channelJson)
                    emitter.onComplete()
                }
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (view?.findViewById<ProgressBar>(R.id.live_channel_loading) != null) {
                        view?.findViewById<ProgressBar>(R.id.live_channel_loading)?.visibility = View.GONE
                    }
                    hideInitializeErrTip()
                }, {
                    if (view?.findViewById<ProgressBar>(R.id.live_channel_loading) != null) {
                        view?.findViewById<ProgressBar>(R.id.live_channel_loading)?.visibility = View.GONE
                    }
                    // Errors without a message only hide the spinner and show nothing else.
                    it.message?.let {
                        showInitializeErrTip(it)
                        playerOperator?.onFailed(true, it, null)
                    }
                })
        }
    }

    /**
     * The mask is shown only while no tabs exist, so a failed reload keeps an already loaded
     * channel list usable.
     */
    private fun showInitializeErrTip(errStr: String) {
        if (chanelCategories.tabCount == 0) {
            getTipMask()?.visibility = View.VISIBLE
            liveErrTip?.text = errStr
            liveErrTip?.bringToFront()
        }
    }

    /**
     * Going through getTipMask inflates the stub even when only hiding, so later calls always find
     * the mask.
     */
    private fun hideInitializeErrTip() {
        getTipMask()?.visibility = View.INVISIBLE
        liveErrTip?.text = ""
    }

    /**
     * Marks buffering as finished before pausing, so the paused player does not keep showing a
     * buffering state; the pre-roll ad path uses this.
     */
    fun pauseVideo() {
        playerOperator?.setBufferEnded(true)
        playerOperator?.pause(true)
    }

    /**
     * Starts playback first, then shows the channel's ad image. An empty adImg is treated as null,
     * and the image is hidden both when the url is missing and when no channel is selected.
     */
    private fun preparedPlay() {
        startIfVisible(true)
        selected.get()?.let { channel ->
            var url = channel.adImg
            if (url != null && url.isEmpty()) {
                url = null
            }
            if (url == null) {
                liveChannelAdImg.visibility = View.GONE
            } else {
                GlideUtils.load(context, url, liveChannelAdImg, null)
                liveChannelAdImg.visibility = View.VISIBLE
            }
        } ?: run {
            liveChannelAdImg.visibility = View.GONE
        }
    }

    /**
     * Resets the player UI to a ready state every time, but calls start only while the fragment is
     * visible. When the player is already playing, showController(-1) is called in addition.
     */
    private fun startIfVisible(forcePlay: Boolean) {
        playerOperator?.restoreSensor()
        playerOperator?.setEnable(true)
        playerOperator?.hideVideoChangeLoading()
        playerOperator?.hidePlayerInitViews()
        playerOperator?.showController()
        playerOperator?.updatePausePlay(true, true)
        if (playerOperator != null && playerOperator!!.isPlaying) {
            playerOperator?.showController(-1)
        }
        if (isVisibleToUser.get()) playerOperator?.start(forcePlay)
    }

    /**
     * Starts empty, so the first prepared stream of any channel counts as a new channel in
     * onPrepared.
     */
    private var oldChannel = "" // 是否为新频道，播放广告需要

    /**
     * Dispatches actions on the main thread. Codes 0 to 2 form the channel to stream to url chain,
     * 3 and 6 apply a channel list, 5 reloads it, 4 and 9 handle failures, and 7 and 8 toggle the
     * pick button.
     */
    private fun handlePlayAction(action: PlayAction) {
        when (action.action) {
            0 -> {
                // A new channel hides the old channel's ad image and resets the player before its
                // streams load.
                liveChannelAdImg.visibility = View.GONE
                playerOperator?.pause(true)
                playerOperator?.resetState()
                setUpSources(action.data as Channel)
            }
            // Plays only while the player exists and the fragment is visible. On mobile data
            // without consent, playback waits for the dialog's confirm; otherwise showNoNetworkErr
            // returns true only when a network is available.
            1 -> {
                if (player != null && isVisibleToUser.get()) {
                    if (!isAllowedPlayInNoWifiState.get() && NetUtil.isNetworkAvailable() && !NetUtil.isWIFIAvailable()) {
                        showConfirmDialogWithoutWifi(View.OnClickListener {
                            play(action)
                        })
                    } else {
                        if (showNoNetworkErr()) {
                            play(action)
                        }
                    }
                }
            }
            // Pausing first means the old stream stops while the new url is checked.
            2 -> {
                playerOperator?.pause(true)
                select(action.data as StreamItem, action.id)
            }
            3 -> {
                applyResponse(action.data as ChannelResponse)
            }
            4 -> {
                playerOperator?.onFailed(true, action.data.toString(), null)
            }
            // Reload in refresh mode; its result comes back as action 6.
            5 -> {
                initChannels(true)
            }
            6 -> {
                applyResponse(action.data as ChannelResponse, true)
            }
            7 -> {
                val pickBtn: FloatingActionButton? = view?.findViewById(R.id.live_pick_btn)
                pickBtn?.visibility = View.VISIBLE
            }
            8 -> {
                val pickBtn: FloatingActionButton? = view?.findViewById(R.id.live_pick_btn)
                pickBtn?.visibility = View.GONE
            }
            // The payload is the error text built in LiveListener.onError; it is shown if no
            // further source exists.
            9 -> {
                tryNextSource(action.data.toString())
            }
        }
    }

    /**
     * Restores the last channel from the "Live" preferences, where an empty id or a category of -1
     * means nothing was saved. The first loop sets selected from the raw response, so the channel
     * is known even before its list item is built. LiveHelper then builds the pages, and the
     * callback marks and, unless silent, plays the matching item.
     */
    private fun applyResponse(channelResponse: ChannelResponse, silent: Boolean = false) {
        context?.let { context ->
            var lastPlayChannelId: String? = null
            var lastCategoryId: Long? = null
            val cachedId = SharedPreferencesUtil.instance("Live").getData(context, "LastPlayChannelID", "")
            if (!cachedId.isNullOrEmpty()) lastPlayChannelId = cachedId
            val cachedCategoryId = SharedPreferencesUtil.instance("Live").getData(context, "LastCategoryID", -1L)
            if (cachedCategoryId != null && cachedCategoryId > -1L) lastCategoryId = cachedCategoryId
            // Takes the first category that contains the saved channel id; duplicates in later
            // categories are ignored.
            for (category in channelResponse.channelCategories) {
                var channelEle = category.channels.find {it.channelId == lastPlayChannelId}
                if (channelEle != null) {
                    setSelected(null, channelEle)
                    break
                }
            }

            LiveHelper.applyResponse(channelResponse, channelPages, chanelCategories, papers, context, object : LiveHelper.LiveAction {
                override fun getLastCategoryId(): Long? = lastCategoryId

                override fun onChannelItem(item: ChannelItem) {
                    // A silent apply (refresh) only restores the selection highlight, so a running
                    // stream is not restarted.
                    if (item.data.channelId == lastPlayChannelId) {
                        setSelected(item, item.data)
                        item.isSelected.set(true)
                        if (!silent) select(item)
                    }
                }

                override fun onChannelClick(item: ChannelItem) {
                    select(item)
                }
            })

            // Resumes playback only for a visible, non-silent apply; a hidden fragment resumes
            // later from setUserVisibleHint.
            if (isVisibleToUser.get()) {
                if (!silent) resume()
            }
        }
    }

    /**
     * Locks on the fragment so two play actions cannot recreate the player at the same time. The
     * url is the action's payload turned into a string. The visibility flag is checked before the
     * call, so the value derived from it for play is false whenever play runs.
     */
    private fun play(action: PlayAction) {
        synchronized(this) {
            if (isVisibleToUser.get()) {
                if (!firstLoad.get()) {
                    playerOperator?.recreatePlayer()
                } else {
                    firstLoad.set(false)
                }

                playerOperator?.play(action.data.toString(), -1L, mutableMapOf(), !isVisibleToUser.get(), true, false)
            }
        }
    }

    /**
     * A non-null channel clears the previous item's highlight and becomes the selection, and a
     * non-null item becomes lastSelected. With a null channel the selection and highlight stay
     * unchanged.
     */
    private fun setSelected(item: ChannelItem?, channel: Channel?) {
        channel?.let {
            lastSelected.get()?.isSelected?.set(false)
            selected.set(channel)
        }
        item?.let { lastSelected.set(item) }
    }

    /**
     * Saves the channel and category ids before posting action 0, so the next applyResponse
     * restores this channel.
     */
    fun select(item: ChannelItem) {
        setSelected(item, item.data as Channel)
        SharedPreferencesUtil.instance("Live").saveData(context, "LastPlayChannelID", (item.data as Channel).channelId)
        SharedPreferencesUtil.instance("Live").saveData(context, "LastCategoryID", item.cgId)
        item.isSelected.set(true)
        lastSelected.set(item)
        subject.onNext(PlayAction(0, item.data, idGen.incrementAndGet()))
    }

    @Suppress("UNCHECKED_CAST")
    private fun setUpSources(channel: Channel) {
        context?.let { context ->
            playerOperator?.showPlayerInitViews(TextUtil.getString(R.string.loading_live_sources))
            if (streamItemPresenter == null) {
                streamItemPresenter = StreamItemPresenter(tvSources)
            }
            if (tvSources.adapter == null) {
                tvSources.adapter = SourceAdapter(
                    StreamProvider(channel, selectedStream, lastSelectedStream, streamItemPresenter!!) as ListDataProvider<ListItem, Any>,
                    streamItemPresenter)
                tvSources.addItemDecoration(XItemDecoration(0, 0, 0,
                        DimensUtil.getDimen(R.dimen.channel_item_padding).toInt(), 0, 0))
                tvSources.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                (tvSources.adapter as ListAdapter).enableHeaderFooter(tvSources, false, false, 0, false)
                (tvSources.adapter as ListAdapter).reload()
            } else {
                (tvSources.adapter as SourceAdapter).loadCache(
                    StreamProvider(channel, selectedStream, lastSelectedStream, streamItemPresenter!!) as ListDataProvider<ListItem, Any>,
                    streamItemPresenter)
            }
        }
    }

    /**
     * In landscape, back is consumed by forcing portrait. Otherwise false is returned so the
     * activity handles back, including when no activity is attached.
     */
    override fun onBackPressed(): Boolean {
        activity?.let {
            if (it.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                return true
            }
            return false
        }
        return false
    }

    /**
     * Clears the previous chip's flag, stores the stream, and then refreshes the whole strip.
     */
    private fun setSelectStream(item: StreamItem) {
        lastSelectedStream.get()?.apply {
            isSelected?.set(false)
        }
        selectedStream.set(item.data)
        item.isSelected.set(true)
        lastSelectedStream.set(item)
        // The chips paint their selection when bound.
        tvSources.adapter?.notifyDataSetChanged()
    }

    /**
     * Disposes any pending lookup first, so only the latest picked stream reaches playback. A url
     * that is null or empty fails with the action id in the message; a valid url is posted as
     * action 1 with the same id.
     */
    private fun select(item: StreamItem, id: Int) {
        liveChannelAdImg.visibility = View.GONE
        playerOperator?.showPlayerInitViews(TextUtil.getString(R.string.loading_parser_live))
        parserDisposable?.dispose()
        setSelectStream(item)
        parserDisposable = Observable.create(ObservableOnSubscribe<String> { emitter ->
                    val url = item.data.url
                    if (url.isNullOrEmpty()) {
                        emitter.onError(Exception(TextUtil.getString(R.string.failed_play_live, id.toString())))
                    } else {
                        emitter.onNext(url)
                        emitter.onComplete()
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    subject.onNext(PlayAction(1, it, id))
                }, {
                    it.message?.let {
                        playerOperator?.onFailed(true, it, null)
                    }
                })
    }

    /**
     * Asks the adapter for the item after the last selected stream. A position above 0 is shown
     * 1-based, so position 2 is labelled 3, while position 0 or a stream that is not found gets no
     * number prefix. The next stream is picked through the presenter (action 2); if there is no
     * next item or no presenter, errMsg is reported as the failure.
     */
    private fun tryNextSource(errMsg: String) {
        var nextItem: Any? = null
        (tvSources.adapter as? ListAdapter)?.apply {
            nextItem = (this as SourceAdapter).getNextItem(lastSelectedStream.get())
        }
        if (nextItem != null) {
            var index = selected.get()?.streams?.indexOf((nextItem as StreamItem).data)
            if (index != null && index > 0) {
                index += 1
            } else {
                index = null
            }
            playerOperator?.showPlayerInitViews(TextUtil.getString(R.string.err_loading_stream, (if (index == null) "" else "源$index: ") + ' ' + (nextItem as StreamItem).data.definition))
            streamItemPresenter?.let {
                it.select(nextItem as StreamItem, idGen.incrementAndGet())
                return
            }
        }
        playerOperator?.onFailed(true, errMsg, null)
    }

    /**
     * On show, 2 * 60 * 60 * 1000 = 7,200,000 ms is passed to both the keep-awake and wake-lock
     * calls, and resume runs only if the fragment was hidden before. On hide, reportPlay must run
     * before durationExt is cleared, or nothing would be reported. The flag is updated last so the
     * resume check above still sees the old value.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            handler.removeCallbacks(mRunnable)
            keepAwake(2 * 60 * 60 * 1000L, "LIVE")
            wakeAcquire(2 * 60 * 60 * 1000L, "LIVE")
            if (!this.isVisibleToUser.get()) resume()
            durationExt = LiveDurationExt()
            StatusBarUtils.setWindowStatusBarColor(activity, R.color.colorBlack)
        } else {
            handler.postDelayed(mRunnable, 3 * 1000L)
            isAllowedPlayInNoWifiState.set(false)
            reportPlay()
            durationExt = null
            pause()
            wakeRelease()
            StatusBarUtils.setWindowStatusBarColor(activity, R.color.white)
        }
        this.isVisibleToUser.set(isVisibleToUser)
    }

    /**
     * Loads channels instead of resuming when no tabs exist yet. The isInitialized check covers
     * calls that arrive before onViewCreated bound the tab layout.
     */
    private fun resume() {
        if (::chanelCategories.isInitialized && chanelCategories.getTabCount() == 0) {
            initChannels()
            return
        }
        playerOperator?.onResume(true)
        if (NetUtil.isNetworkAvailable()) resumePlay()
        else showNoNetworkErr()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        lowMemory.set(true)
        LogUtil.d("onLowMemory")
    }

    /**
     * Apart from the SDK check the arguments are fixed. A false result with a selected stream
     * makes the presenter load the last chip again, but only when that chip still holds the
     * selected stream's id. A null result (no operator) does nothing.
     */
    private fun resumePlay() {
        val resumed = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            playerOperator?.resumePlay(-1, true, true)
        } else {
            playerOperator?.resumePlay(-1, false, true)
        }
        // the player could not resume by itself, so the selected stream is loaded again
        if (resumed == false && selectedStream.get() != null) {
            val streamId = selectedStream.get().id
            if (lastSelectedStream.get()?.data?.id == streamId) {
                streamItemPresenter!!.select(lastSelectedStream.get(), idGen.incrementAndGet())
            }
        }
    }

    /**
     * Player callbacks for the live screen, plus the ad controller's callback through doSomething.
     * Both onPrepared and doSomething lock on this listener instance.
     */
    inner class LiveListener(playerPresenter: PlayerPresenter, playerOperator: PlayerOperator?, isLocalPath: Boolean, playId: Int
    ) : PlayerListener(playerPresenter, playerOperator, isLocalPath, playId), AdCallback {

        /**
         * Code -10005 restarts the player in place. Any other code posts action 9 with what and
         * extra joined by an underscore, for example what -1004 and extra 0 give "-1004_0".
         * Returning true marks the error as handled.
         */
        override fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
            liveChannelAdImg.visibility = View.GONE
            if (what == -10005) {
                this@LiveFragment.playerOperator?.start(true)
            } else {
                subject.onNext(PlayAction(9, TextUtil.getString(R.string.failed_play_live, what.toString() + "_" + extra), idGen.incrementAndGet()))
            }
            return true
        }

        /**
         * Leaves the player prepared but paused, then makes one choice. If an ad is already
         * showing, the player stays paused. If the channel is new and a pre-roll is enabled and
         * due, the ad is shown. Otherwise preparedPlay starts playback.
         */
        override fun onPrepared(mediaPlayer: IMediaPlayer) {
            // 重置Player状态
            this@LiveFragment.playerOperator?.apply {
                restoreSensor()
                setEnable(true)
                hideVideoChangeLoading()
                pause(true)
                setBufferEnded(true)
                // Caches the stream's reported duration on the operator.
                cachedDuration = mediaPlayer.duration
                showController()
                updatePausePlay(true, true)
                hidePlayerInitViews()
            }

            /*播放给前广告*/
            if (isShowingPreAd) { //是否突然返回了
                synchronized(this) {
                    if (isShowingPreAd) { //是否突然返回了
                        pauseVideo()
                        return
                    }
                }
            }
            // Requires selected to be set at this point. oldChannel is updated even when the
            // interval has not passed, so later prepares on the same channel do not try the ad
            // again.
            if (oldChannel != selected.get().channelId && preAdCtr.isEnable()) {
                oldChannel = selected.get().channelId
                // The interval is saved before the ad is shown, so it counts from the time the ad
                // started.
                if (preAdCtr.isPassedMinShowInterval(AD_INTERVAL_KEY) && preAdCtr.isEnable()) {
                    synchronized(this) {
                        isShowingPreAd = true
                        pauseVideo()
                        liveAdContainer.visibility = View.VISIBLE
                        preAdCtr.resetReservedAdQueue()
                        preAdCtr.saveMinShowInterval(AD_INTERVAL_KEY)
                        preAdCtr.showAd(liveAdContainer.context, liveAdContainer, this)
                        return
                    }
                }
            }
            if (!isShowingPreAd) {
                synchronized(this) {
                    if (!isShowingPreAd) {
                        preparedPlay()
                    }
                }
            }
            /*结束播放给前广告*/
        }

        /**
         * "resumePlay" ends the ad state and starts playback unless the fragment is paused;
         * "ADS_ALL_COMPLETE" records that the pre-roll finished. Other actions are ignored, and
         * the result is always null.
         */
        override fun doSomething(action: String?, vararg arg: Any): Any? {
            when (action) {
                "resumePlay" -> {
                    synchronized(this) {
                        isShowingPreAd = false
                        this@LiveFragment.playerOperator?.isPreAdEnded = true
                        if (!this@LiveFragment.isPaused) {
                            preparedPlay()
                        }
                    }
                }
                "ADS_ALL_COMPLETE" -> {
                    this@LiveFragment.playerOperator?.savePreAdDone()
                }
            }
            return null
        }
    }

    /**
     * Returns true when a network is available; otherwise it reports the failure and returns
     * false.
     */
    private fun showNoNetworkErr(): Boolean {
        if (!NetUtil.isNetworkAvailable()) {
            playerOperator?.onFailed(true, TextUtil.getString(R.string.play_after_check_network), null)
            return false
        }
        return true
    }

    private fun pause() {
        playerOperator?.pause(true, true)
        playerOperator?.onPause()
    }

    /**
     * Consent to play on mobile data is revoked so that returning to the screen asks again.
     */
    override fun onPause() {
        super.onPause()
        pause()
        isAllowedPlayInNoWifiState.set(false)
    }

    /**
     * Runs before super.onResume so that isPaused is read before the base class handles resume.
     */
    override fun onResume() {
        if (isPaused && isVisibleToUser.get()) resume()
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        showFullScreen(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    /**
     * In landscape the wrapper is moved into the activity's home_container at full size. In
     * portrait it goes back as the fragment root's first child at a 16:9 height, for example a
     * width of 1080 gives 1080 / 16 * 9 = 607.5, truncated to 607. Window flags follow in both
     * cases.
     */
    private fun showFullScreen(portrait: Boolean) {
        context?.let {
            playerOperator?.showFullScreen(it, !portrait)
            if (!portrait) {
                (playerWrapper!!.parent as ViewGroup).removeView(playerWrapper)
                val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val rootView = view?.rootView?.findViewById<View>(R.id.home_container)
                (if (rootView is ViewGroup) rootView else null)?.addView(playerWrapper, layoutParams)
            } else {
                val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.height = (it.resources.displayMetrics.widthPixels / 16f * 9f).toInt()
                val playerHeight = layoutParams.height
                (playerWrapper!!.parent as ViewGroup).removeView(playerWrapper)
                // Sets the wrapper's current params as well as the params passed to addView, so
                // the height holds whichever set is used.
                playerWrapper!!.layoutParams.height = playerHeight
                (view as? ViewGroup)?.addView(playerWrapper, 0, layoutParams)
                playerWrapper!!.requestLayout()
            }
            requestScreenOrientation(portrait)
        }
    }

    /**
     * Landscape sets FLAG_FULLSCREEN both through the attributes and through setFlags, and adds
     * FLAG_LAYOUT_NO_LIMITS. Portrait clears both flags.
     */
    private fun requestScreenOrientation(portrait: Boolean) {
        activity?.let {
            val attrs = it.window.attributes
            if (!portrait) {
                attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                it.window.attributes = attrs
                it.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
                it.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            } else {
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                it.window.attributes = attrs
                it.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
        }
    }

    /**
     * Disposes the three subject subscriptions and unregisters the volume and network receivers,
     * mirroring onViewCreated, then reports the session.
     */
    override fun onDestroyView() {
        context?.let {
            playDisposable?.dispose()
            disposable?.dispose()
            btnDisposable?.dispose()
            playerOperator?.unregisterVolumeChangeReceiver(it)
            netUtil.unregisterNetworkListener(it)
            super.onDestroyView()
            reportPlay()
        }
    }

    /**
     * Reports only when a stream, a channel and a live duration tracker all exist. The record id
     * is the channel number plus 100000000, so channel 12 becomes 100000012.
     */
    private fun reportPlay() {
        selectedStream.get()?.let { steam ->
            selected.get()?.let { ch ->
                val film = FilmMain()
                film.id = ch.channelNum + 100000000L
                film.channel_id = 0
                film.create_time = Date()
                film.film_id = ch.channelId
                film.url = steam.url
                film.name = ch.name
                film.source = steam.definition
                film.source_flag = 0
                durationExt?.apply {
                    VideoBaseInfoReportUtil.setEnable(true)
                    VideoBaseInfoReportUtil.reportTj(context, film, null, selected.get().name, this, null, null)
                }
            }
        }
    }

    /**
     * A new Wi-Fi connection restarts the current selection without asking, since the mobile-data
     * dialog is skipped on Wi-Fi.
     */
    override fun onWifiConnected() {
        reselectItem()
    }

    /**
     * Tries the narrowest choice first: the last picked stream, then the last channel, and finally
     * a fresh channel load when no tabs exist.
     */
    private fun reselectItem() {
        lastSelectedStream.get()?.let {
            select(it, idGen.incrementAndGet())
        } ?: run {
            if (lastSelected.get() != null) {
                select(lastSelected.get())
            } else if (chanelCategories.tabCount == 0) {
                initChannels()
            }
        }
    }

    /**
     * Removes any earlier dialog with the same tag, so only one confirmation is open at a time.
     * Confirm grants consent before running the callback, and both other listeners deny.
     */
    private fun showConfirmDialogWithoutWifi(onConfirmListener: View.OnClickListener) {
        val prevFragment = childFragmentManager.findFragmentByTag("MOBILE_NET_CONFIRM")
        if (prevFragment != null) {
            childFragmentManager.beginTransaction().remove(prevFragment).commitAllowingStateLoss()
        }
        PlayerDialogUtil.show("MOBILE_NET_CONFIRM", childFragmentManager,
            TextUtil.getString(com.quamevan.player.play.R.string.video_play_without_wifi_alert), null,
            com.quamevan.player.play.R.color.light_green_blue,
                TextUtil.getString(com.quamevan.player.play.R.string.cancel),
                TextUtil.getString(com.quamevan.player.play.R.string.confirm),
            View.OnClickListener {
                isAllowedPlayInNoWifiState.set(true)
                onConfirmListener.onClick(it)
            }, View.OnClickListener {
            deniedPlayWithoutWifi()
        }, View.OnClickListener {
            deniedPlayWithoutWifi()
        })
    }

    /**
     * Shows the wait-for-Wi-Fi message, revokes consent and pauses the player.
     */
    private fun deniedPlayWithoutWifi() {
        playerOperator?.onFailed(true, TextUtil.getString(R.string.play_after_wifi_connected), null)
        isAllowedPlayInNoWifiState.set(false)
        playerOperator?.pause(true)
    }

    /**
     * Always pauses when switching to mobile data. The dialog appears only for a visible fragment
     * with a chosen stream, and confirm resumes the current player instead of reloading the
     * stream.
     */
    override fun onMobileNetworkConnected() {
        playerOperator?.pause(true)
        if (isVisibleToUser.get() && selectedStream.get() != null) {
            showConfirmDialogWithoutWifi(onConfirmListener = View.OnClickListener { startIfVisible(true) })
        }
    }

    override fun onNetworkDisconnected() {
        ToastUtils.show(TextUtil.getString(R.string.net_disconnect))
    }

    /**
     * Binds the source chips; a click posts action 2 for the clicked stream with a fresh id.
     */
    private class StreamItemPresenter(recyclerView: RecyclerView) : ItemPresenter<StreamItem>(recyclerView) {
        override fun getViewIds(): Array<Int>? {
            return null
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_channel_stream
        }

        override fun update(holder: ItemViewHolder?, data: StreamItem?) {
            super.update(holder, data)
            holder?.itemView?.setOnClickListener {
                it.isSelected = true
                data?.let {
                    select(it, idGen.incrementAndGet())
                }
            }
        }

        /**
         * Only posts to the subject, so the actual switch runs later on the main thread through
         * handlePlayAction.
         */
        fun select(item: StreamItem, id: Int) {
            subject.onNext(PlayAction(2, item, id))
        }
    }

    /**
     * Fetches a channel's streams for the source strip and writes the selection directly into the
     * fragment's shared references.
     */
    private class StreamProvider(private val channel: Channel,
                                 private val selectedStream: AtomicReference<Stream>,
                                 private val lastSelectedStream: AtomicReference<StreamItem>,
                                 private val streamItemPresenter: StreamItemPresenter
    ) : ListDataProvider<ListItem, Stream>() {

        /**
         * On a response with code 0, the fetched streams replace channel.streams when present;
         * otherwise the existing list is kept. Each label gets a 1-based prefix unless it already
         * contains the marker character, so stream 0 labelled "HD" gets the number 1 before "HD",
         * and reloading does not add the prefix twice. The first stream becomes the selection. A
         * failed response posts action 4 with a network or code message and returns null.
         */
        override fun loadData(start: Int, limit: Int, endItem: Stream?): MutableList<Stream>? {
            val streamJson = LiveUtil.loadStreams(UtilBase.getAppContext(), channel.channelId)
            val streamRes: ChannelStreamsResponse? = Gson().fromJson(streamJson, ChannelStreamsResponse::class.java)
            if (streamRes != null && streamRes.code == 0) {
                if (streamRes.data != null && streamRes.data.channelStream != null) {
                    channel.streams = streamRes.data.channelStream
                }
                if (channel.streams == null) {
                    return null
                }
                for (i in 0 until channel.streams.size) {
                    val stream = channel.streams[i]
                    if (!stream.definition.contains("源")) {
                        stream.definition = "源" + (i + 1) + ":" + stream.definition
                    }
                }
                // Setting this before convert runs is what makes the first stream play
                // automatically once the list is built.
                if (channel.streams.size > 0) selectedStream.set(channel.streams[0])
                return channel.streams
            } else {
                if (!NetUtil.isNetworkAvailable()) {
                    subject.onNext(PlayAction(4, TextUtil.getString(R.string.live_load_channels_net_err), idGen.incrementAndGet()))
                } else {
                    subject.onNext(PlayAction(4, TextUtil.getString(R.string.failed_play_live, streamRes?.code), idGen.incrementAndGet()))
                }
            }
            return null
        }

        /**
         * Building the item for the selected stream posts action 2 through the presenter, so
         * loading a list starts playback of that stream; every other item starts unselected.
         */
        override fun convert(data: Stream): ListItem {
            return StreamItem(data, 0).apply {
                selectedStream.get()?.let {
                    if (it.id == data.id) {
                        streamItemPresenter.select(this, idGen.incrementAndGet())
                    } else isSelected.set(false)
                } ?: run {
                    isSelected.set(false)
                }
            }
        }

    }

    /**
     * Casts the presenter so the generic ListAdapter accepts it, and adds getNextItem and
     * loadCache use from the fragment.
     */
    @Suppress("UNCHECKED_CAST")
    private class SourceAdapter constructor(provider: ListDataProvider<ListItem, Any>,
                                            itemPresenter: ItemPresenter<*>?
    ) : ListAdapter(provider, itemPresenter as ItemPresenter<ListItem>)

    /**
     * A message on the shared subject: an action code from 0 to 9, its payload (a channel, item,
     * url, response or text), and an id from idGen.
     */
    class PlayAction(internal var action: Int, internal var data: Any, internal var id: Int)

    /**
     * Sent through LocalBroadcastManager, so only receivers inside the app see it; it is posted
     * three seconds after the fragment is hidden.
     */
    private var mRunnable: Runnable =
            Runnable { UtilBase.getAppContext().let {
                LocalBroadcastManager.getInstance(it).sendBroadcast(Intent(LiveHomeActivity.ACTION_HIDE_STATUS_BAR))
                LogUtil.d("send local broadcast ACTION_HIDE_STATUS_BAR action")
            } }

    /**
     * Both live in the companion object, so they are shared by every instance of this fragment and
     * outlive any single view. Every instance's subscriptions see every action. idGen only ever
     * increments, so each action gets a new id.
     */
    companion object {
        val subject: PublishSubject<PlayAction> = PublishSubject.create()
        val idGen = AtomicInteger()
    }
}
