package com.norbelio.banner;

import com.norbelio.banner.model.BannerItem;

/**
 * A click on a banner image. position is the index in the banner's own item list, not the
 * adapter position of the endless list.
 */
public interface OnItemClickListener {
    void onItemClick(int position, BannerItem item);
}
