/*
 * Shows a recommendation feed for one channel, or for all channels when no channel argument is
 * given, as a six-span grid with a banner header. Loading starts in startGetData, which runs
 * getData and getBannerData on RxJava's IO scheduler. Each of those reads the film database,
 * builds section lists and posts a UIUpdateEvent through the default EventBus. onUpdateUI receives
 * these events on the main thread, applies only those whose judgeID matches this instance, and
 * hands them to initListData or initBannerData, which fill the shared adapter. Pull to refresh,
 * reaching the list end and lifecycle callbacks drive reloads, banner auto-play and the pausing of
 * Glide requests.
 */
package com.quamevan.player.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.RecLItemAdCtr;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.recommend.sharerec.ShareRecUtil;
import com.quamevan.player.recommend.sharerec.ShareTipClickListener;
import com.bumptech.glide.Glide;
import com.norbelio.banner.model.BannerItem;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.Recommend;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each instance takes a distinct judgeID from a static counter in its constructor, so several
 * instances can share one EventBus without applying each other's results.
 */
public class HomeRecChannelFragment extends BaseFragment
{
    private GridLayoutManager layoutManager;

    public static final String CHANNEL_KEY = "CHANNEL";
    private RecRecyclerViewAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;

    boolean isLoading;

    /**
     * Null selects the all-channels feed; any other value selects the per-channel feed grouped by
     * category in getData, and that channel's banners in getBannerData.
     */
    private Long channel;
    /**
     * Used as all four paddings of the banner's special decoration.
     */
    private int bannerPadding;
    /**
     * Reset to 0 on each initial load and increased by the number of recommendations read; the
     * scroll listener passes it as the start of a load-more request.
     */
    private int current;

    /**
     * Both disposables are kept so startGetData can dispose a pending load before it starts the
     * next one.
     */
    private Disposable bannerDisposable;
    private Disposable recDisposable;
    /**
     * Held around each EventBus post made from the IO threads, so the grid load and the banner
     * load post one at a time.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Backing list given to the adapter constructor; its size tells onRestoreSaveStateWhenResume
     * whether anything has been loaded yet.
     */
    private List<Object> data = Collections.synchronizedList(new ArrayList<>());
    /**
     * bannerItems and bannerRecommends grow in step, one entry each per banner recommendation;
     * initBannerData installs the header only when both are non-empty and equal in size.
     */
    private List<BannerItem> bannerItems = Collections.synchronizedList(new ArrayList<>());
    private List<Recommend> bannerRecommends = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Read by loadCacheImg, twice, before it reloads the images of visible cells.
     */
    private AtomicBoolean cleared = new AtomicBoolean(false);

    /**
     * Static, so ids stay unique across all instances in the process.
     */
    private static AtomicInteger autoID = new AtomicInteger(0);
    private int judgeID;
    /**
     * Only its isEnable result is read here, to decide whether each section ends with an ad cell;
     * every ad cell gets its own new controller.
     */
    private RecLItemAdCtr recLItemAdCtr = new RecLItemAdCtr();

    Map<String, List<Recommend>> types = new LinkedHashMap<>();

    public HomeRecChannelFragment()
    {
        // For example, the third instance created in the process gets judgeID 3.
        judgeID = autoID.incrementAndGet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_channel, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.SwipeRefreshLayout);


        // Registered before initData queues the first load, so the events that load posts find
        // this subscriber.
        registerEventBus();

        Bundle arguments = getArguments();
        // A missing bundle and a missing key both yield -1, which is then turned into null, the
        // all-channels mode.
        channel = arguments == null ? -1 : arguments.getLong(CHANNEL_KEY, -1);
        if(channel == -1){
            channel = null;
        }

        // initView has to run first, because it builds the adapter that the load results are
        // written into.
        initView();
        initData();
        return view;
    }

    public void initView()
    {
        LogUtil.d("initView");
        bannerPadding = (int) DimensUtil.getDimen(R.dimen.banner_wrapper_padding);
        swipeRefreshLayout.setColorSchemeResources(R.color.blueStatus);
        // The spinner is shown at once, since initData starts the first load right after this.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull reloads everything from the start as an initial load, which clears the
                // list, after a 200 ms delay.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startGetData(true, 0, 20);
                    }
                }, 200);
            }
        });

        FragmentManager manager = safeGetChildFragmentManager();
        // Without a child fragment manager the adapter is never built and the grid stays empty;
        // only the refresh listener set above remains in place.
        if (manager == null)
            return;
        adapter = new RecRecyclerViewAdapter(getContext(), data, getActivity(), manager);
        // Six spans per row; each item's width comes from adapter.getSpanSize through the lookup
        // set below.
        layoutManager = new GridLayoutManager(getContext(), 6);
        final float vItemDecoration = DimensUtil.getDimen(R.dimen.home_rec_item_v_decoration);
        final float hItemDecoration = DimensUtil.getDimen(R.dimen.home_rec_item_h_decoration);
        // Spacing rules: a default gap between items, padding and a background colour around the
        // banner at position 0, separate insets for position 1, and insets for every item of view
        // type 3.
        final XItemDecoration xItemDecoration =
                new XItemDecoration(
                        1, 0,
                        (int) vItemDecoration, (int) hItemDecoration,
                        -1, -1)
                        .setIfAddLeftStartDecoration(true)
                        .addSpecialItem(new XItemDecoration.SpecialItem(
                                bannerPadding, bannerPadding,
                                bannerPadding, bannerPadding,
                                ColorUtil.getColor(R.color.baseBackgroundColor)), 0) // banner
                        .addSpecialItem(new XItemDecoration.SpecialItem(
                                0, (int) vItemDecoration,
                                (int) hItemDecoration, (int) vItemDecoration,
                                -1), 1)
                        .addTypeSpecialItem(new XItemDecoration.SpecialItem(
                                0, 0,
                                (int) hItemDecoration, (int) vItemDecoration,
                                -1), 3)
                ;
        recyclerView.addItemDecoration(xItemDecoration);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                return adapter.getSpanSize(position);
            }
        });
        //为RecyclerView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            // True only while a fling settles; outside of that, onScrolled resumes Glide requests.
            public boolean sIsScrolling;
            // Held weakly, so the listener does not keep the Context reachable; each Glide call
            // first checks that it is still present.
            private WeakReference<Context> weakReference = new WeakReference<>(getContext());

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // Glide requests are paused only during a fling. They are resumed once the list
                // is dragged or idle again.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                {
                    sIsScrolling = true;
                    if (weakReference.get() != null)
                        Glide.with(weakReference.get()).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    sIsScrolling = false;
                    if (weakReference.get() != null)
                        Glide.with(weakReference.get()).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                if (!sIsScrolling && weakReference.get() != null)
                    Glide.with(weakReference.get()).resumeRequests();
                // Load more triggers when the last adapter position is visible, e.g. with 25 items
                // once position 24 is shown, unless a refresh is running or a load is already
                // pending.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition + 1 == adapter.getItemCount())
                {
                    if (swipeRefreshLayout.isRefreshing())
                        return;
                    if (!isLoading)
                    {
                        // Set here on the main thread and cleared in getData on the IO thread when
                        // the load-more call ends, so repeated scroll callbacks queue at most one
                        // request in between.
                        isLoading = true;
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startGetData(false, current,20);
                                Log.d("test", "load more completed");
                            }
                        });
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new RecRecyclerViewAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, final int position)
            {
                // The item type picks the action: a Recommend opens the player, a Channel header
                // switches the home tab by name, and a Category header opens that category's
                // detail view.
                Object item = adapter.getItem(position);
                if (item instanceof Recommend)
                {
                    FragmentManager fragmentManager = safeGetChildFragmentManager();
                    if (fragmentManager == null)
                        return;
                    // The player opens only from the action callback that checkSharedRec receives
                    // with the film id; the film's main id goes out as a sticky event so the play
                    // activity can still read it after it starts.
                    ShareRecUtil.Companion.checkSharedRec(new SoftReference<>(getActivity()), new SoftReference<>(fragmentManager), ((Recommend) item).getFilmMain().getFilm_id(), new ShareTipClickListener()
                    {
                        @Override
                        public void action()
                        {
                            long m = System.currentTimeMillis();
                            LogUtil.d("time:", (System.currentTimeMillis() - m) / 1000f);
                            EventBus.getDefault().postSticky(new PlayVideoEvent(
                                    false, null, ((Recommend) item).getFilmMain().getId(), null,
                                    null, null, false));
                            Intent intent = new Intent(getContext(), UtilBase.getPlayActivityClass());
                            startActivity(intent);
                            LogUtil.d("time:", (System.currentTimeMillis() - m) / 1000f);
                            long end = System.currentTimeMillis();
                        }
                    });
                } else if (item instanceof Channel)
                {
                    // The channel's name is what identifies the tab to switch to.
                    EventBus.getDefault().post(new HomeRecBaseFragment.ManuallyChangeTabEvent(((Channel) item).getName()));
                }else if(item instanceof Category){
                    UtilBase.getShowChannelDetailInteractive().doSomething(((Category)item).getId(),((Category)item).getChannel_id());
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });
    }


    public void initData()
    {
        LogUtil.d("initData");
        // Queued on the main looper, so the load starts after the current callback, such as
        // onCreateView, has finished.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                startGetData(true, 0, 20);
            }
        });
    }

    private void startGetData(final boolean isInit, final int start, final int length)
    {
        // Disposing both earlier subscriptions first stops an older load whose emission has not
        // yet been delivered from running alongside the new one.
        if (recDisposable != null)
            recDisposable.dispose();
        if (bannerDisposable != null)
            bannerDisposable.dispose();
        // Two separate single-item streams, each delivered on the IO scheduler, so the grid and
        // banner queries run off the main thread and may run at the same time.
        recDisposable = Observable
                .just("InitRecItems")
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<String>()
                {
                    @Override
                    public void accept(String s) throws Exception
                    {
                        getData(isInit, start, length);
                    }
                });
        bannerDisposable = Observable
                .just("InitRecItems")
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<String>()
                {
                    @Override
                    public void accept(String s) throws Exception
                    {
                        getBannerData(isInit);
                    }
                });
    }

    /**
     * Runs on an IO thread and posts one event per call. Only an initial load queries the
     * database; a load-more call posts action 0, an empty map and hasLoadedData false, which
     * onUpdateUI turns into the footer's no-more-data state.
     */
    private void getData(boolean isInit, int start, int length)
    {
        List<Recommend> recommends = null;
        int action = 0;
        boolean hasLoadedData = false;
        // A new local map per call, so each posted event owns its own sections.
        Map<String, List<Recommend>> types = new LinkedHashMap<>();
        if (isInit)
        {
            current = 0;
            if (channel != null)
            {
                // Per-channel mode: recommendations of the two kinds listed are grouped by
                // category name, in the order each category first appears.
                String[] kind = {"滚动", "频道封面"};
                recommends = FilmDBUtil.getRecommends(UtilBase.getAppContext(), channel
                        , null, null, null, kind);
                current += recommends.size();
                action = UIUpdateEvent.ACTION_CHANNEL;

                types.clear();
                for (Object ob : recommends)
                {
                    if (ob instanceof Recommend)
                    {
                        Recommend re = (Recommend) ob;
                        // Items of kind 置顶 are rewritten to kind 普通 before grouping.
                        if (re.getKind().equals("置顶"))
                            re.setKind("普通");
                        String name = re.getCategory().getName();
                        if (!types.containsKey(name))
                        {
                            ArrayList<Recommend> items = new ArrayList<>();
                            types.put(name, items);
                        }
                        types.get(name).add(re);
                    }
                }

                // Drop categories with a single item and keep an even count in the rest
                for (Iterator<List<Recommend>> it = types.values().iterator(); it.hasNext(); )
                {
                    List<Recommend> rs = it.next();
                    // For example, a category with 5 items keeps 4, one with 1 item is removed,
                    // and one with 6 stays as it is.
                    if (rs.size() <= 1)
                    {
                        it.remove();
                        continue;
                    }
                    if (rs.size() % 2 != 0)
                    {
                        rs.remove(rs.size() - 1);
                    }
                }
            } else
            {
                // All-channels mode: sections are seeded from the channel tabs in tab order, so
                // sections follow the tabs, and a tab with no matches stays an empty list that
                // initListData skips.
                List<Channel> dbChannel = FilmDBUtil.getChannelTabs(UtilBase.getAppContext());
                recommends = FilmDBUtil.getRecommends(UtilBase.getAppContext(), channel
                        , null, "滚动", null, null);
                current += recommends.size();
                action = UIUpdateEvent.ACTION_REC;

                types.clear();
                for (int i = 0; i < dbChannel.size(); i++)
                {
                    if (!types.containsKey(dbChannel.get(i).getName()))
                        types.put(dbChannel.get(i).getName(), new ArrayList<Recommend>());
                }
                for (Object ob : recommends)
                {
                    if (ob instanceof Recommend)
                    {
                        Recommend re = (Recommend) ob;
                        // Only kinds 置顶 and 普通 are kept, at most 10 per channel, and each kept
                        // item ends up with kind 普通; a recommendation whose channel is not one of
                        // the tabs is dropped.
                        if(!re.getKind().equals("置顶") && !re.getKind().equals("普通"))
                            continue;
                        String name = re.getChannel().getName();
                        if (types.containsKey(name) && types.get(name).size() < 10)
                        {
                            re.setKind("普通");
                            types.get(name).add(re);
                        }
                    }
                }
            }
            // Reflects the raw query size, so it can be true even when every section was filtered
            // away, which yields a cleared grid with nothing added.
            hasLoadedData = recommends.size() > 0;
        }
        if (!isInit)
        {
            // Lets the scroll listener request another page once this call is done.
            isLoading = false;
        }

        lock.lock();
        LogUtil.d("Send UI update event", judgeID);
        UIUpdateEvent update = new UIUpdateEvent(action
                , isInit
                , judgeID
                , types
                , hasLoadedData);
        EventBus.getDefault().post(update);
        lock.unlock();
    }

    /**
     * Acts only on initial loads: it reads banner-kind recommendations for the current channel,
     * where null means all, and posts them as a list with ACTION_BANNER.
     */
    public void getBannerData(boolean isInit)
    {
        LogUtil.d("getBannerData");
        if (isInit)
        {
            List<Recommend> recommends = FilmDBUtil.getRecommends(UtilBase.getAppContext(), channel
                    , "滚动", null, null);
            if (channel == null)
                recommends = recommends.subList(0, Math.min(6, recommends.size()));
            lock.lock();
            UIUpdateEvent update = new UIUpdateEvent(UIUpdateEvent.ACTION_BANNER
                    , true
                    , judgeID
                    , recommends
                    , recommends.size() > 0);
            EventBus.getDefault().post(update);
            lock.unlock();
        }
    }


    /**
     * Appends a header cell and then the recommendations of each section, in map order; an initial
     * load first clears everything except the adapter's header. With ads enabled, an even-sized
     * section shows one item fewer and an ad cell carrying the held-back item, while an odd-sized
     * section shows all its items and an ad cell with no item.
     */
    public void initListData(Object data, boolean isInit, int action)
    {
        // Always a map built by getData: banner lists never reach this method, since onUpdateUI
        // routes every banner event to initBannerData.
        Map<String, List<Recommend>> rs = (Map<String, List<Recommend>>) data;
        List<Recommend> recommends;
        if (isInit)
        {
            LogUtil.d("Clear data for init");
            adapter.clearDataWithoutHeader();
        }
        if (action == UIUpdateEvent.ACTION_REC)
        {
            for (Object key : rs.keySet())
            {
                recommends = rs.get(key);
                // Empty sections come from channel tabs that matched no recommendation.
                if (recommends.isEmpty())
                    continue;
                adapter.add(recommends.get(0).getChannel());
                if (recLItemAdCtr.isEnable())
                {
                    int size = recommends.size();
                    // Example: 4 items gives size 3, so items 0 to 2 are added and item 3 goes
                    // into the ad cell; 5 items stays at 5 and the ad cell gets null.
                    if (size % 2 == 0)
                        size = size - 1;
                    for (int i = 0; i < size; i++)
                    {
                        Recommend recommend = recommends.get(i);
                        adapter.add(recommend);
                    }
                    if(recommends.size() > size)
                        adapter.add(new RecRecyclerViewAdapter.RecAdItem(new RecLItemAdCtr(),recommends.get(size)));
                    else
                        adapter.add(new RecRecyclerViewAdapter.RecAdItem(new RecLItemAdCtr(),null));
                } else
                {
                    int size = recommends.size();
                    for (int i = 0; i < size; i++)
                    {
                        Recommend recommend = recommends.get(i);
                        adapter.add(recommend);
                    }
                }
            }
        } else if (action == UIUpdateEvent.ACTION_CHANNEL)
        {
            if (isInit)
            {
                LogUtil.d("Clear data for init...");
                adapter.clearDataWithoutHeader();
            }
            for (Object key : rs.keySet())
            {
                recommends = rs.get(key);
                // Every list here has at least two entries, since getData removed smaller
                // categories, so get(0) is present; its category becomes the section header.
                adapter.add(recommends.get(0).getCategory());
                if (recLItemAdCtr.isEnable())
                {
                    int size = recommends.size();
                    // Channel sections are always even-sized after getData's trimming, so with ads
                    // the last item always moves into the ad cell; for example, 6 items show 5
                    // plus the ad.
                    if (size % 2 == 0)
                        size = size - 1;
                    for (int i = 0; i < size; i++)
                    {
                        Recommend recommend = recommends.get(i);
                        adapter.add(recommend);
                    }
                    if(recommends.size() > size)
                        adapter.add(new RecRecyclerViewAdapter.RecAdItem(new RecLItemAdCtr(),recommends.get(size)));
                    else
                        adapter.add(new RecRecyclerViewAdapter.RecAdItem(new RecLItemAdCtr(),null));
                } else
                {
                    int size = recommends.size();
                    for (int i = 0; i < size; i++)
                    {
                        Recommend recommend = recommends.get(i);
                        adapter.add(recommend);
                    }
                }
            }
        }
    }


    /**
     * Rebuilds both banner lists from the recommendations of kind 滚动 when a list is given; with
     * null, the lists from the previous call are kept. In both cases the header is set from them
     * only when they are non-empty and equal in length.
     */
    public void initBannerData(List recommends)
    {
        if (recommends != null)
        {
            bannerItems.clear();
            bannerRecommends.clear();
            for (Object ob : recommends)
            {
                if (ob instanceof Recommend)
                {
                    Recommend re = (Recommend) ob;
                    if (re.getKind().equals("滚动"))
                    {
                        bannerItems.add(new BannerItem(
                                re.getFilmMain().getName(),
                                re.getSubtitle(),
                                re.getBanner_image()));
                        bannerRecommends.add(re);

                        String caption = ( TextUtil.isEmpty(re.getCaption()) ? "" : re.getCaption())
                                + (TextUtil.isEmpty(re.getCaption()) || TextUtil.isEmpty(re.getSubtitle()) ? "" : "|")
                                + (TextUtil.isEmpty(re.getSubtitle()) ? "" : re.getSubtitle());
                        String[] titles = new String[]{
                                re.getFilmMain().getName(),
                                TextUtil.isEmpty(caption) ? "" : "\n" + caption
                        };
                        int[] colors = new int[]{
                                ColorUtil.getColor(R.color.white),
                                ColorUtil.getColor(R.color.slight_grey)
                        };
                        boolean[] sizeBolds = new boolean[]{
                                true,
                                false
                        };
                        float[] sizeZooms = new float[]{
                                1.15f,
                                0.9f
                        };
                    }
                }
            }
        }
        if (bannerItems == null || bannerItems.size() <= 0 || bannerItems.size() != bannerRecommends.size()){
            return;
        }
        adapter.addHeaderView(bannerRecommends, bannerItems);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUI(UIUpdateEvent update)
    {
        // Dispatch: an initial banner event for this instance installs the banner and stops the
        // spinner. Any other event for this instance either fills the grid or, when it has no
        // data, stops the spinner and marks the footer as having no more data. Events from other
        // instances are ignored.
        if (!(update.judgeID == judgeID && update.isInit && update.action == UIUpdateEvent.ACTION_BANNER))
        {
            if (update.judgeID == judgeID)
            {
                if (update.hasLoadedData)
                {
                    update.hasLoadedData = false;
                    initListData(update.data, update.isInit, update.action);
                    LogUtil.d("Stop refresh ui");
                    swipeRefreshLayout.setRefreshing(false);
                    // Grid events carry a map, so this passes null, which re-applies the banner
                    // collected from the last banner event, if any, after the list rebuild.
                    if (update.data instanceof List)
                    {
                        initBannerData((List) update.data);
                    } else
                    {
                        initBannerData(null);
                    }
                    // One full redraw after both the list and the header have changed.
                    adapter.notifyDataSetChanged();
                } else
                {
                    LogUtil.d("Stop refresh ui");
                    swipeRefreshLayout.setRefreshing(false);
                    RecRecyclerViewAdapter.FootViewHolder holder = adapter.getFootViewHolder();
                    if (holder != null)
                    {
                        holder.noMoreData(UtilBase.getAppContext());
                    }
                }
            }
        } else
        {
            initBannerData((List) update.data);
            if (update.isInit)
            {
                LogUtil.d("Stop refresh ui");
                swipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Banner auto-play runs only while the fragment is resumed and visible.
        startBannerPlay(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resuming registers for events again, clears a spinner that may still be running, and
        // restarts banner auto-play.
        registerEventBus();
        resetRefreshState();
        startBannerPlay(true);
    }

    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle bundle)
    {
        super.onRestoreSaveStateWhenResume(bundle);
        // If nothing has loaded, this waits 100 ms and checks again: a still-empty list triggers a
        // new load with the spinner shown; otherwise the spinner stops and the grid redraws.
        if (data.size() == 0)
            swipeRefreshLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (data.size() == 0)
                    {
                        swipeRefreshLayout.setRefreshing(true);
                        initData();
                    } else
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }, 100);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Banner auto-play follows the visibility hint.
        startBannerPlay(isVisibleToUser);
    }

    /**
     * Does nothing until the adapter exists and has bound its header holder.
     */
    private void startBannerPlay(boolean start)
    {
        if (start)
        {
            if (adapter != null && adapter.getHeaderViewHolder() != null)
                adapter.getHeaderViewHolder().banner.startAutoPlay();

        } else
        {
            if (adapter != null && adapter.getHeaderViewHolder() != null)
                adapter.getHeaderViewHolder().banner.stopAutoPlay();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Once unregistered, events from loads still in flight are no longer delivered to this
        // fragment.
        unregisterEventBus();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        resetRefreshState();
    }

    /**
     * A no-op before onCreateView has found the refresh layout.
     */
    private void resetRefreshState()
    {
        if (swipeRefreshLayout != null)
        {
            if (swipeRefreshLayout.isRefreshing())
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * If the grid shows at most its first item, everything is reloaded. Otherwise, when the
     * cleared flag is set, each visible video cell reloads its image, with the flag read again
     * under the monitor before the loop. A layout pass follows in either case.
     */
    public void loadCacheImg()
    {
        if (recyclerView == null || swipeRefreshLayout == null)
            return;
        // findLastVisibleItemPosition returns -1 for an empty grid, which also takes this branch.
        if (layoutManager != null && layoutManager.findLastVisibleItemPosition() <= 0)
        {
            initData();
        } else if (cleared.get())
        {
            synchronized (this)
            {
                if (cleared.get())
                {
                    for (int i = 0; i < recyclerView.getChildCount(); i++)
                    {
                        View view = recyclerView.getChildAt(i);
                        if (view == null)
                            continue;
                        RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                        if (childViewHolder == null)
                            continue;
                        if (childViewHolder instanceof RecRecyclerViewAdapter.VideoItemViewHolder)
                        {
                            ((RecRecyclerViewAdapter.VideoItemViewHolder) childViewHolder).loadImageCache(view.getContext());
                        }
                    }
                }
            }
        }
        // Requested whenever the view exists, whichever branch ran above.
        View view = getView();
        if (view != null)
        {
            view.requestLayout();
        }
    }

    public void clearImageCache()
    {
        if (recyclerView == null)
            return;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Passes the low-memory signal on to Glide so it can trim its caches.
        if (getContext() != null)
            Glide.get(getContext()).onLowMemory();
    }

    public interface SpanSizeLookupInterFace
    {
        int getSpanSize(int position);
    }

    /**
     * Message from the IO loaders to onUpdateUI. data is a section map for ACTION_REC and
     * ACTION_CHANNEL and a recommendation list for ACTION_BANNER, while action 0 with an empty map
     * marks a load-more call. judgeID names the fragment that should apply it.
     */
    private class UIUpdateEvent
    {
        public boolean isInit;
        private Object data;

        public static final int ACTION_REC = 3;
        public static final int ACTION_CHANNEL = 2;
        public static final int ACTION_BANNER = 1;
        private int action = 0;
        /**
         * Stays true for events built with the three-argument constructor, which also leaves
         * action at 0.
         */
        private boolean hasLoadedData = true;
        private int judgeID;

        public UIUpdateEvent(int action, boolean isInit, int judgeID, Object data, boolean hasLoadedData)
        {
            this.action = action;
            this.isInit = isInit;
            this.judgeID = judgeID;
            this.data = data;
            this.hasLoadedData = hasLoadedData;
        }

        public UIUpdateEvent(boolean isInit, int judgeID, Object data)
        {
            this.isInit = isInit;
            this.judgeID = judgeID;
            this.data = data;
        }
    }
}
