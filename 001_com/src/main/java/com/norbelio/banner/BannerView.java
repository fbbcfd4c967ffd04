/*
 * Keeps one Banner model that the data binding, the image adapter and the dot list all read: the
 * items, the caption's text and style, and the page to scroll to. Adding or clearing items calls
 * refresh, which moves the image list back to a page of the first item and selects it. When a
 * scroll comes to rest, the snapped page is selected, which marks its item and copies its title
 * and subtitle into the model. Auto-play only sets the model's scrollToPos one page on, and posts
 * itself again while it is on and there are two items or more.
 */
package com.norbelio.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbelio.banner.adapter.BannerImageAdapter;
import com.norbelio.banner.databinding.BannerIndicatorBinding;
import com.norbelio.banner.databinding.BannerViewBinding;
import com.norbelio.banner.model.Banner;
import com.norbelio.banner.model.BannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: one image a page, the shown item's title and subtitle over its bottom, and a
 * row of dots. The pages scroll without end, and auto-play moves on one page every few seconds.
 */
public class BannerView extends FrameLayout {

    /**
     * Milliseconds between auto-play steps, and before the first one.
     */
    private static final long AUTO_PLAY_INTERVAL = 4000;

    private final Banner banner = new Banner();
    private BannerViewBinding binding;
    private BannerImageAdapter imageAdapter;
    private IndicatorAdapter indicatorAdapter;
    private LinearLayoutManager imageLayoutManager;
    private PagerSnapHelper snapHelper;
    /** The adapter position of the page shown. */
    private int current;
    /**
     * Whether auto-play is wanted; it stays set while the view is detached, so onAttachedToWindow
     * can start it again.
     */
    private boolean autoPlay;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without posting again when auto-play was turned off or fewer than two
            // items remain.
            if (autoPlay && BannerUtil.getEndlessItemCount(banner) > 1) {
                // Asks for the page after the one last selected; current only changes in select.
                banner.scrollToPos.set(current + 1);
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The third argument attaches the inflated layout to this view.
        binding = BannerViewBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // The caption keeps the layout's colours and sizes until the builder sets others.
        banner.titleColor.set(binding.bannerTitle.getCurrentTextColor());
        banner.subtitleColor.set(binding.bannerSubtitle.getCurrentTextColor());
        banner.titleTextSize.set(binding.bannerTitle.getTextSize());
        banner.subtitleTextSize.set(binding.bannerSubtitle.getTextSize());
        // An empty list that clear and addItems then change in place.
        banner.items.set(new ArrayList<BannerItem>());
        binding.setBanner(banner);

        imageLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        binding.bannerImgList.setLayoutManager(imageLayoutManager);
        // The snap helper makes a scroll stop on a whole page, and the scroll listener asks it
        // which page that is.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(binding.bannerImgList);
        imageAdapter = new BannerImageAdapter(banner);
        binding.bannerImgList.setAdapter(imageAdapter);
        binding.bannerImgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only on rest, so a scroll selects the page it ends on, not each page it passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View page = snapHelper.findSnapView(imageLayoutManager);
                    if (page != null) {
                        // getPosition gives the position in the endless list; select reduces it to
                        // an item index.
                        select(imageLayoutManager.getPosition(page));
                    }
                }
            }
        });

        indicatorAdapter = new IndicatorAdapter();
        binding.bannerIndicator.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.bannerIndicator.setAdapter(indicatorAdapter);
    }

    public BannerViewBuilder builder() {
        return new BannerViewBuilder(banner, this);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        banner.setImageLoader(imageLoader);
        // Rebinds the pages already shown, since they were bound before the loader changed.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * position in the listener is the index in the items added.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        imageAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void clear() {
        banner.items.get().clear();
        // With no items, refresh hides the dots and blanks the caption.
        refresh();
    }

    public void addItems(List<BannerItem> items) {
        if (items != null) {
            // Appends to the items already there; refresh then goes back to the first item.
            banner.items.get().addAll(items);
        }
        refresh();
    }

    /**
     * Does nothing with fewer than two items.
     */
    public void startAutoPlay() {
        autoPlay = true;
        // Removing the pending step first keeps a second call from running two loops at once.
        removeCallbacks(autoPlayTask);
        postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the posted step while off screen but leaves autoPlay set.
        removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if auto-play was on when the view was detached.
        if (autoPlay) {
            startAutoPlay();
        }
    }

    /**
     * Starts again on the first item, in the middle of the endless list so that it can scroll
     * both ways.
     */
    private void refresh() {
        imageAdapter.notifyDataSetChanged();
        indicatorAdapter.notifyDataSetChanged();
        int size = banner.items.get().size();
        binding.bannerIndicator.setVisibility(size > 1 ? VISIBLE : GONE);
        // A single item stays at position 0, the only position the adapter reports for it.
        int start = 0;
        if (size > 1) {
            // The start must be a multiple of the item count so that it shows item 0: with 3 items
            // 1073741823 is already one, with 2 items it becomes 1073741822.
            start = Integer.MAX_VALUE / 2;
            start -= start % size;
        }
        binding.bannerImgList.scrollToPosition(start);
        // Selects directly instead of waiting for the scroll listener.
        select(start);
    }

    private void select(int position) {
        current = position;
        List<BannerItem> items = banner.items.get();
        // With no items there is no index to mark, so only the caption is blanked.
        if (items.isEmpty()) {
            banner.title.set("");
            banner.subtitle.set("");
            return;
        }
        int real = BannerUtil.getRealPosition(banner, position);
        // Marks only the item shown and unmarks all the others.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isSelected.set(i == real);
        }
        // Copies the shown item's caption into the banner model.
        banner.title.set(items.get(real).title.get());
        banner.subtitle.set(items.get(real).subtitle.get());
    }

    /**
     * One dot per item rather than per endless page, so its positions are item indexes.
     */
    private class IndicatorAdapter extends RecyclerView.Adapter<IndicatorHolder> {

        @NonNull
        @Override
        public IndicatorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new IndicatorHolder(BannerIndicatorBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull IndicatorHolder holder, int position) {
            // Binds the dot to its item; the item's isSelected is changed in select, not here.
            holder.binding.setItem(banner.items.get().get(position));
        }

        @Override
        public int getItemCount() {
            return banner.items.get().size();
        }
    }

    private static class IndicatorHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so that onBindViewHolder can set the dot's item.
         */
        private final BannerIndicatorBinding binding;

        IndicatorHolder(BannerIndicatorBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
