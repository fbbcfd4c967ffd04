/*
 * Feeds a six-span grid of home recommendations from one mixed list. The list can hold a banner
 * placeholder string at index 0, Channel or Category section titles, Recommend videos and
 * RecAdItem ad slots, and one footer slot is counted after its last element. getSpanSize picks a
 * width from each element's class and kind, getItemViewType turns that width into a view type, and
 * onCreateViewHolder and onBindViewHolder map each type to a layout and a holder. The list is
 * shared with the caller and changed in place by add, addRecs, clearDataWithoutHeader and
 * addHeaderView, and by the ad-failure callback, which swaps a failed ad for its fallback
 * Recommend and posts a rebind. Banner taps index into the bannerRecommends list that only
 * addHeaderView sets.
 */
package com.quamevan.player.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.AdCallback;
import com.quamevan.player.common.ad.controller.RecLItemAdCtr;
import com.quamevan.player.common.widget.utils.GlideRoundTransform;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.recommend.sharerec.ShareRecUtil;
import com.quamevan.player.recommend.sharerec.ShareTipClickListener;
import com.norbelio.banner.BannerView;
import com.norbelio.banner.ImageLoader;
import com.norbelio.banner.model.BannerItem;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.Recommend;

import java.lang.ref.SoftReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.DaoException;

class RecRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements HomeRecChannelFragment.SpanSizeLookupInterFace, com.norbelio.banner.OnItemClickListener {
    /**
     * View type codes returned by getItemViewType; this is the only public one, and it marks
     * Channel or Category section-title rows.
     */
    public static final int TYPE_ITEM_CT_ONE = 3;
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM_TWO = 1;
    private static final int TYPE_ITEM_ONE = 2;
    private static final int TYPE_HEADER = 4;
    private static final int TYPE_AD = 5;


    private static final String TAG = "RecRecyclerViewAdapter";
    /**
     * Sentinel stored at index 0 of data while a banner header is shown; the header is recognised
     * everywhere by comparing against this string.
     */
    private final String headerPlaceholder = "header_placeholder";
    private Activity activity;
    private FragmentManager fm;


    private Context context;
    /**
     * Assigned by reference, so the caller's list and this adapter see the same insertions and
     * removals.
     */
    private List<Object> data;
    private OnItemClickListener onItemClickListener;
    /**
     * The most recently created footer holder, handed out by getFootViewHolder.
     */
    private FootViewHolder footViewHolder;
    private HeaderViewHolder headerViewHolder;
    /**
     * Banner pictures shown by the header; bannerRecommends is the list that a banner tap position
     * indexes into in onItemClick.
     */
    private List<BannerItem> items;
    private List<Recommend> bannerRecommends;

    private ImageLoader imageLoader;

    RecRecyclerViewAdapter(final Context context, List<Object> data, Activity activity, FragmentManager fm) {
        // Reads the adapter's context when an image is displayed, not at construction, and shows
        // the placeholder before the Glide request starts.
        imageLoader = new ImageLoader() {
            @Override
            public void displayImage(String img_url, ImageView imageView) {
                if (RecRecyclerViewAdapter.this.context == null) {
                    return;
                }
                imageView.setImageDrawable(ContextCompat.getDrawable(
                        RecRecyclerViewAdapter.this.context, R.mipmap.ic_place_holder_h));
                GlideUtils.load(RecRecyclerViewAdapter.this.context, img_url, imageView, R.mipmap.ic_place_holder_h);
            }
        };
        this.context = context;
        this.data = data;
        this.fm = fm;
        this.activity = activity;
        // The transforms are static, so only the first adapter constructed builds them, with its
        // own context, and later adapters reuse them.
        if (glideRoundTransform == null) {
            glideRoundTransform = new GlideRoundTransform(context);
            glideRoundTransform.setIsGif(false);
        }

        if (gifGlideRoundTransform == null) {
            gifGlideRoundTransform = new GlideRoundTransform(context);
            gifGlideRoundTransform.setIsGif(true);
        }


    }

    /**
     * Rows are six spans wide. A Recommend whose kind is not "置顶" takes 3 spans, two per row,
     * while a "置顶" one takes all 6; ad slots take 3, and Channel, Category and any other class get
     * a full row.
     */
    @Override
    public int getSpanSize(int position) {
        int size = data.size();
        int spanCount = 6;

        // Positions at or past data.size() are the footer, which always spans the whole row and
        // must not reach getItem.
        if (position >= size) {
            return spanCount;
        }

        // The header is only checked at position 0, and is matched through toString against the
        // sentinel.
        if (position == 0 && getItem(position).toString().equals(headerPlaceholder)) {
            return spanCount;
        }
        if (getItem(position) instanceof RecAdItem) {
            return spanCount / 2;
        }
        Object object = getItem(position);
        if (object instanceof Channel) {
            return spanCount;
        } else if (object instanceof Recommend) {
            if (!((Recommend) object).getKind().equals("置顶")) {
                return spanCount / 2;
            } else {
                return spanCount;
            }
        }
        return spanCount;
    }

    /**
     * A banner position beyond bannerRecommends, or a missing FragmentManager, makes the tap do
     * nothing.
     */
    @Override
    public void onItemClick(final int position, BannerItem itemData) {
        if (position < bannerRecommends.size() && fm != null) {
            // The share check gets the film id; the play action runs only if ShareRecUtil calls
            // back.
            ShareRecUtil.Companion.checkSharedRec(new SoftReference<Activity>(activity), new SoftReference<FragmentManager>(fm), bannerRecommends.get(position).getFilmMain().getFilm_id(), new ShareTipClickListener() {
                @Override
                public void action() {
                    // postSticky keeps the event for subscribers that register after it is posted,
                    // and here it is posted before the play activity starts.
                    EventBus.getDefault().postSticky(
                            new PlayVideoEvent(false, null, bannerRecommends.get(position).getFilmMain().getId(), null, null, null, false));
                    Intent intent = new Intent(context, UtilBase.getPlayActivityClass());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Positions passed to these callbacks are layout positions, so they count the header slot when
     * one is present.
     */
    interface OnItemClickListener {

        void onItemClick(View itemView, int position);

        void onItemLongClick(View itemView, int position);
    }

    /**
     * Pairs an ad controller with the Recommend that replaces the slot if the ad fails; rec may be
     * null.
     */
    static class RecAdItem {
        RecLItemAdCtr recLItemAdCtr;
        Recommend rec;

        public RecAdItem(RecLItemAdCtr recLItemAdCtr, Recommend rec) {
            this.recLItemAdCtr = recLItemAdCtr;
            this.rec = rec;
        }
    }


    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * An empty list yields 0, so no footer appears either. With 10 elements there are 11 items,
     * and position 10 is the footer.
     */
    @Override
    public int getItemCount() {
        // one extra slot for the footer
        return data.size() == 0 ? 0 : data.size() + 1;
    }

    /**
     * The footer test comes first because getItem at that position would be out of range. For
     * other Recommends the width decides the type: span 3 gives 6/3 = 2 columns and TYPE_ITEM_TWO,
     * while span 6 gives 1 column and TYPE_ITEM_ONE.
     */
    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }

        if (position == 0 && getItem(position).toString().equals(headerPlaceholder)) {
            return TYPE_HEADER;
        }

        if (getItem(position) instanceof Channel || getItem(position) instanceof Category) {
            return TYPE_ITEM_CT_ONE;
        } else if (getItem(position) instanceof RecAdItem) {
            return TYPE_AD;
        }

        if (getColumnSize(position) == 2) {
            return TYPE_ITEM_TWO;
        } else {
            return TYPE_ITEM_ONE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The small and big video layouts share VideoItemViewHolder; only the footer holder is
        // kept in a field.
        if (viewType == TYPE_ITEM_CT_ONE) {
            final View itemView = inflateItem(R.layout.item_home_rec_channel, parent);
            return new ItemDividerViewHolder(itemView);
        } else if (viewType == TYPE_ITEM_TWO) {
            final View itemView = inflateItem(R.layout.item_home_rec_video_small, parent);
            return new VideoItemViewHolder(itemView);
        } else if (viewType == TYPE_ITEM_ONE) {
            final View itemView = inflateItem(R.layout.item_home_rec_video_big, parent);
            return new VideoItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            final View itemView = inflateItem(R.layout.item_home_rec_foot, parent);
            footViewHolder = new FootViewHolder(itemView);
            return footViewHolder;
        } else if (viewType == TYPE_HEADER) {
            final View itemView = inflateItem(R.layout.home_rec_banner_header, parent);
            return new HeaderViewHolder(itemView);
        } else if (viewType == TYPE_AD) {
            final View itemView = inflateItem(R.layout.home_rec_ad, parent);
            return new AdItemViewHolder(itemView);
        }
        // Reached only for a type code that getItemViewType never returns.
        return null;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Footer holders match no branch here; their content changes only through loading and
        // noMoreData.
        if (holder instanceof VideoItemViewHolder
                && (getItemViewType(position) == TYPE_ITEM_ONE || getItemViewType(position) == TYPE_ITEM_TWO)) {
            ((VideoItemViewHolder) holder).update(context, data, position, onItemClickListener);
        } else if (holder instanceof ItemDividerViewHolder) {
            ((ItemDividerViewHolder) holder).update(context, data, position, onItemClickListener);
        } else if (holder instanceof HeaderViewHolder) {
            // Each bind stores the header holder, reloads the banner items and restarts auto play.
            headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.update(items, this, imageLoader);
            headerViewHolder.banner.startAutoPlay();
        }else if(holder instanceof AdItemViewHolder){
            ((AdItemViewHolder) holder).showAd(context, data, position, new OnAdFailedListener() {
                @Override
                public void onFailed(RecAdItem failedItem, int position) {
                    // replace the failed ad slot with its fallback recommendation
                    final int current = RecRecyclerViewAdapter.this.data.indexOf(failedItem);
                    // A negative index means the ad item is no longer in the list, for example
                    // after a clear, so there is nothing to rebind.
                    if (current < 0) {
                        return;
                    }
                    if(failedItem.rec!=null){
                        // Swapping the ad for its fallback Recommend changes this slot's view type
                        // from TYPE_AD to a video type, so the rebind below creates a video
                        // holder. The slot is looked up again, since the list may have changed.
                        RecRecyclerViewAdapter.this.data.remove(current);
                        RecRecyclerViewAdapter.this.data.add(current, failedItem.rec);
                    }
                    // When rec is null the RecAdItem stays in place, and the change notification
                    // binds the ad slot again. Posting defers the notification until the handler's
                    // thread finishes its current message, so it runs outside the bind in
                    // progress.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(current);
                        }
                    });

                }
            });
        }


    }
    /**
     * Bound to the Looper of the thread that constructs the adapter.
     */
    private Handler handler = new Handler();

    public HeaderViewHolder getHeaderViewHolder() {
        return headerViewHolder;
    }

    /**
     * Items per row for a position: 6 divided by its span, so 2 for half-width entries and 1 for
     * full-width ones.
     */
    private int getColumnSize(int position) {
        int spanCount = 6;
        return spanCount / getSpanSize(position);
    }

    /**
     * No bounds check; callers keep position below data.size().
     */
    Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The header survives only when the list has more than one element. A list holding just the
     * placeholder has size 1 and is cleared completely. No change notification is sent here.
     */
    public void clearDataWithoutHeader() {
        if (data.size() > 1 && data.get(0).equals(headerPlaceholder)) {
            data.clear();
            data.add(0, headerPlaceholder);
        } else {
            data.clear();
        }
    }

    /**
     * Appends without notifying the RecyclerView.
     */
    public void add(Object object) {
        data.add(object);
    }


    /**
     * Footer row whose progress bar and message show either loading or end of list.
     */
    static class FootViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView textView;

        FootViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            textView = (TextView) itemView.findViewById(R.id.load_more_msg);
        }

        /**
         * Shows the spinner with the loading text.
         */
        public void loading(final Context context) {
            progressBar.setVisibility(View.VISIBLE);
            textView.setText(context.getString(R.string.loading));
        }

        /**
         * Hides the spinner and shows the end-of-list text.
         */
        public void noMoreData(final Context context) {
            progressBar.setVisibility(View.GONE);
            textView.setText(context.getString(R.string.to_the_end));
        }
    }

    /**
     * Section-title row that shows the name of a Channel or a Category.
     */
    private static class ItemDividerViewHolder extends RecyclerView.ViewHolder {

        TextView ct;

        ItemDividerViewHolder(View itemView) {
            super(itemView);
            ct = (TextView) itemView.findViewById(R.id.ch_title);

        }

        public void update(final Context context, List<Object> object, final int
                position, final OnItemClickListener onItemClickListener) {

            final Object obj = object.get(position);
            if (obj instanceof Channel) {
                final Channel channel = (Channel) obj;
                ct.setText(channel.getName());

            } else if (obj instanceof Category) {
                final Category category = (Category) obj;
                ct.setText(category.getName());
            }

            // Listeners are attached only when a listener is set.
            if (onItemClickListener != null) {
                itemView.setClickable(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it reflects moves since binding,
                        // such as an ad slot being swapped.
                        int pos = getLayoutPosition();
                        onItemClickListener.onItemClick(itemView, pos);
                    }
                });


                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = getLayoutPosition();
                        onItemClickListener.onItemLongClick(itemView, pos);
                        // Consumed, so no normal click follows when the finger lifts.
                        return true;
                    }
                });
            }

        }
    }


    private static GlideRoundTransform glideRoundTransform;
    private static GlideRoundTransform gifGlideRoundTransform;
    /**
     * rec keeps the last bound Recommend so that loadImageCache can reload its picture later.
     */
    public static class VideoItemViewHolder extends RecyclerView.ViewHolder {
        ImageView videoScreenshot;
        TextView title;
        TextView caption;
        CardView subtitleWrapper;
        TextView subTitle;
        Recommend rec;

        VideoItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.video_title);
            caption = (TextView) itemView.findViewById(R.id.video_caption);
            subTitle = (TextView) itemView.findViewById(R.id.video_subtitle);
            subtitleWrapper = (CardView) itemView.findViewById(R.id.video_subtitle_wrapper);
            videoScreenshot = (ImageView) itemView.findViewById(R.id.tv_screenshot);
        }

        void update(final Context context, List<Object> data, final int
                position, final OnItemClickListener onItemClickListener) {
            // onBindViewHolder calls this only for TYPE_ITEM_ONE or TYPE_ITEM_TWO positions, where
            // the element is expected to be a Recommend.
            rec = (Recommend) data.get(position);

            FilmMain filmMain;
            // The film relation is resolved lazily. If it throws, the title is cleared and the
            // rest of the binding continues.
            try {
                filmMain = rec.getFilmMain();
            } catch (DaoException e) {
                filmMain = null;
                title.setText(null);
            }
            if (filmMain != null) {
                final String name = filmMain.getName();
                title.setText(name);
            }

            // The caption is set even when it is null, which clears text left over from an earlier
            // binding.
            final String c = rec.getCaption();
            caption.setText(c);

            // Visibility is set in both branches because holders are recycled and may still show a
            // previous item's subtitle.
            if (!TextUtil.isEmpty(rec.getSubtitle())) {
                subtitleWrapper.setVisibility(View.VISIBLE);
                subTitle.setText(rec.getSubtitle());
            } else {
                subtitleWrapper.setVisibility(View.GONE);
            }

            loadImage(context, rec);


            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        onItemClickListener.onItemClick(itemView, pos);
                    }
                });


                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = getLayoutPosition();
                        onItemClickListener.onItemLongClick(itemView, pos);
                        return true;
                    }
                });
            }
        }

        /**
         * Does nothing until the holder has been bound at least once.
         */
        public void loadImageCache(Context context) {
            if (videoScreenshot != null && rec != null) {
                loadImage(context, rec);
            }
        }

        /**
         * Replaces the picture with the placeholder; a later loadImageCache call restores it.
         */
        public void clearImgCache(Context context) {
            if (videoScreenshot != null) {
                videoScreenshot.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_place_holder_h));
            }
        }

        /**
         * A URL ending in ".gif" uses the GIF transform and any other URL the static one. When the
         * URL is null, the ImageView is left as it is.
         */
        private void loadImage(Context context, Recommend rec) {
            String img = rec.getBanner_image();

            if (img != null) {
                if (img.endsWith(".gif")) {
                    GlideUtils.loadThumbnail(
                            context,
                            img, videoScreenshot,
                            ContextCompat.getDrawable(context, R.mipmap.ic_place_holder_h), null,
                            gifGlideRoundTransform);
                } else {

                    GlideUtils.loadThumbnail(
                            context,
                            img, videoScreenshot,
                            ContextCompat.getDrawable(context, R.mipmap.ic_place_holder_h), null,
                            glideRoundTransform);
                }
            }
        }
    }

    /**
     * Reports a failed ad slot back to the adapter, which swaps in the fallback.
     */
    private interface OnAdFailedListener{
        void onFailed(RecAdItem failedItem, int position);
    }

    /**
     * The ad controller renders straight into the holder's root view, which is cast to ViewGroup.
     */
    public static class AdItemViewHolder extends RecyclerView.ViewHolder {

        AdItemViewHolder(View itemView) {
            super(itemView);
        }

        public void showAd(final Context context, List<Object> data, final int
                position, final OnAdFailedListener onAdFailedListener) {

            Object obj = data.get(position);
            if (obj instanceof RecAdItem) {
                // The adapter position is captured when the ad is shown; the adapter's failure
                // handler still finds the item again with indexOf.
                final int pos = getAdapterPosition();
                final RecAdItem adItem = (RecAdItem) obj;
                adItem.recLItemAdCtr.showAd(context, (ViewGroup) itemView, new AdCallback() {
                    @Override
                    public
                    @Nullable
                    Object doSomething(String action, Object... para) {
                        // Both "onAdFailed" and "onFailed" are treated as failure and answered
                        // with true; any other action returns null.
                        if (!TextUtil.isEmpty(action)) {
                            if(action.equals("onAdFailed")){
                                onAdFailedListener.onFailed(adItem, pos);
                                return true;
                            }else if(action.equals("onFailed")){
                                onAdFailedListener.onFailed(adItem, pos);
                                return true;
                            }
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Full-width header row that holds the banner carousel.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public BannerView banner;

        HeaderViewHolder(View itemView) {
            super(itemView);
            banner = (BannerView) itemView.findViewById(R.id.banner);
        }

        /**
         * A null item list leaves the banner unchanged. Clearing before adding keeps repeated
         * binds from duplicating items, and the style builder runs after the items are in place.
         */
        public void update(List<BannerItem> items, com.norbelio.banner.OnItemClickListener onItemClickListener, ImageLoader imageLoader1) {
            if (items == null) {
                return;
            }
            banner.setImageLoader(imageLoader1);
            banner.show();
            banner.clear();
            banner.addItems(items);
            banner.setOnItemClickListener(onItemClickListener);
            banner.builder()
                    .setRoundRadius(DimensUtil.getDimen(R.dimen.banner_wrapper_padding))
                    .setTitleTextSize(DimensUtil.getDimen(R.dimen.banner_title_size))
                    .setSubtitleTextSize(DimensUtil.getDimen(R.dimen.banner_subtitle_size))
                    .build();
        }
    }

    /**
     * The placeholder is inserted only when index 0 does not already hold it, so repeated calls
     * never stack headers. For example, [rec1] becomes [placeholder, rec1], and a second call
     * leaves that list as it is. No change notification is sent.
     */
    void addHeaderView(List<Recommend> bannerRecommends, List<BannerItem> items) {
        this.bannerRecommends = bannerRecommends;
        this.items = items;
        if (data.size() == 0
                || !(data.get(0) instanceof String)
                || !data.get(0).toString().equals(headerPlaceholder))
            data.add(0, headerPlaceholder);
    }


    /**
     * attachToRoot is false because the RecyclerView attaches the row itself; the parent is passed
     * only for layout params.
     */
    private View inflateItem(@LayoutRes final int layout, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    public FootViewHolder getFootViewHolder() {
        return footViewHolder;
    }

    /**
     * Appends every element of the given list to the shared list without notifying.
     */
    public void addRecs(List<Object> data) {
        this.data.addAll(data);
    }

    /**
     * Replaces only the banner pictures; onItemClick still indexes the bannerRecommends set by
     * addHeaderView by banner position.
     */
    public void setItems(List<BannerItem> items) {
        this.items = items;
    }
}
