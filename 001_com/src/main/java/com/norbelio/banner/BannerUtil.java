package com.norbelio.banner;

import com.norbelio.banner.model.Banner;
import com.norbelio.banner.model.BannerItem;

import java.util.List;

/**
 * The banner scrolls without end: with two items or more the image list reports a count far
 * beyond the items, and each adapter position maps back to an item by the remainder.
 */
public class BannerUtil {

    /**
     * 0 without items, 1 for a single item (nothing to scroll to), otherwise Integer.MAX_VALUE.
     */
    public static int getEndlessItemCount(Banner banner) {
        int size = getItemSize(banner);
        return size <= 1 ? size : Integer.MAX_VALUE;
    }

    /**
     * The item index of an adapter position; 0 when there are no items. For example, with 3
     * items position 7 gives 1.
     */
    public static int getRealPosition(Banner banner, int position) {
        int size = getItemSize(banner);
        return size == 0 ? 0 : position % size;
    }

    private static int getItemSize(Banner banner) {
        if (banner == null) {
            return 0;
        }
        List<BannerItem> items = banner.items.get();
        return items == null ? 0 : items.size();
    }
}
