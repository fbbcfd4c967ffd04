package com.quamevan.player.utils;

import android.content.Context;

import com.quamevan.player.live.Channel;
import com.quamevan.player.live.ChannelResponse;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.altevia.player.db.user.UserDBHelper;
import com.altevia.player.db.user.bean.LiveCategory;
import com.altevia.player.db.user.bean.LiveChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the live channel list with the user's picks kept in the user database (UserDBHelper): a
 * fixed channel stays listed unless the user took it out of its category, one that is not fixed is
 * listed only when the user added it.
 */
public class LiveBaseHelper {

    /**
     * The user-database form of a category; null for none.
     */
    public static LiveCategory convert(ChannelResponse.ChannelCategory category) {
        return category == null ? null : new LiveCategory(category.getId(), category.getName());
    }

    /**
     * The user-database form of a channel of the category; a null category id stands for every
     * category.
     */
    public static LiveChannel convert(Channel channel, Long categoryId) {
        return new LiveChannel(null, channel.getChannelId(), categoryId, channel.getName(), null);
    }

    /**
     * Marks every channel of the response as picked (listed) or not, after the user's changes.
     */
    public static void pickNotFixedChannels(Context context, ChannelResponse response) {
        if (response == null || response.getChannelCategories() == null) {
            return;
        }
        List<LiveChannel> changes = DBManagerBase.getSession(context).getLiveChannelDao().loadAll();
        for (ChannelResponse.ChannelCategory category : response.getChannelCategories()) {
            if (category.getChannels() == null) {
                continue;
            }
            for (Channel channel : category.getChannels()) {
                Integer state = stateOf(changes, channel.getChannelId(), category.getId());
                if (channel.isFixed()) {
                    channel.setPicked(state == null || state != UserDBHelper.STATE_MINUS);
                } else {
                    channel.setPicked(state != null && state == UserDBHelper.STATE_ADD);
                }
            }
        }
    }

    private static Integer stateOf(List<LiveChannel> changes, String channelId, Long categoryId) {
        for (LiveChannel change : changes) {
            if (change.getChannel_id() != null && change.getChannel_id().equals(channelId)
                    && (change.getCategory_id() == null || change.getCategory_id().equals(categoryId))) {
                return change.getState();
            }
        }
        return null;
    }

    /**
     * The ids of the listed (picked) channels of each category, in the response's order; null for a
     * category without any. Run pickNotFixedChannels on the response first.
     */
    public static Map<Long, List<String>> getAddedLiveCategories(ChannelResponse response) {
        Map<Long, List<String>> result = new LinkedHashMap<>();
        if (response == null || response.getChannelCategories() == null) {
            return result;
        }
        for (ChannelResponse.ChannelCategory category : response.getChannelCategories()) {
            List<String> ids = null;
            if (category.getChannels() != null) {
                for (Channel channel : category.getChannels()) {
                    if (channel.isPicked()) {
                        if (ids == null) {
                            ids = new ArrayList<>();
                        }
                        ids.add(channel.getChannelId());
                    }
                }
            }
            result.put(category.getId(), ids);
        }
        return result;
    }
}
