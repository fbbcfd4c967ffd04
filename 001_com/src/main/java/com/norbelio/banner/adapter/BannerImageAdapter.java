/*
 * Shows a Banner's items in a RecyclerView by inflating a data-binding item layout and pushing
 * into each binding the current item plus the Banner's image loader, scale type, cut type and
 * radius. Adapter positions are folded into list indexes through BannerUtil, so the item count may
 * exceed the list size. Clicks are mapped the same way. Each holder gets the adapter as its click
 * listener, so a tap passes through onItemClick to the listener most recently set.
 */
package com.norbelio.banner.adapter;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelio.banner.BannerUtil;
import com.norbelio.banner.OnItemClickListener;
import com.norbelio.banner.R;
import com.norbelio.banner.databinding.BannerImageBinding;
import com.norbelio.banner.model.Banner;
import com.norbelio.banner.model.BannerItem;

/**
 * banner中的数据 Adapter
 */
public class BannerImageAdapter extends RecyclerView.Adapter<BannerImageAdapter.ImageHolder> implements OnItemClickListener {
    private Banner banner;
    private OnItemClickListener onItemClickListener;

    public BannerImageAdapter(@NonNull Banner banner) {
        this.banner = banner;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BannerImageBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.widget_banner_img_item, parent, false);
        return new ImageHolder(this, banner, binding.getRoot(), binding);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {

        // Binding is skipped when the list is null or empty, which keeps get from failing on an
        // empty list. A recycled view then keeps whatever it last showed.
        if (holder != null && banner != null && banner.items.get() != null && banner.items.get().size() > 0) {
            BannerItem item = banner.items.get().get(BannerUtil.getRealPosition(banner, position));
            holder.binding.setItem(item);
            holder.binding.setImageLoader(banner.getImageLoader());
            holder.binding.setScaleType(banner.getScaleType());
            holder.binding.setCutType(banner.getImageCutType());
            holder.binding.setRadius(banner.getRadius());
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from BannerUtil and may be larger than the number of items. Each
        // position is brought back into range by getRealPosition when it is bound or clicked.
        return BannerUtil.getEndlessItemCount(banner);
    }


    /**
     * With no listener set, the click is dropped.
     */
    @Override
    public void onItemClick(int position, BannerItem item) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BannerImageBinding binding;
        private Banner banner;
        private OnItemClickListener onItemClickListener;

        private ImageHolder(View itemView) {
            super(itemView);
        }

        private ImageHolder(OnItemClickListener onItemClickListener, Banner banner, View itemView, BannerImageBinding binding) {
            super(itemView);
            this.binding = binding;
            this.banner = banner;
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative while the holder has no bound position, so such
            // clicks are ignored.
            int position = getAdapterPosition();
            if (onItemClickListener != null && position >= 0) {
                // Reports the index into banner.items, not the adapter position.
                int realPos = BannerUtil.getRealPosition(banner, position);
                BannerItem item = banner.items.get().get(realPos);
                onItemClickListener.onItemClick(realPos, item);
            }
        }
    }

}
