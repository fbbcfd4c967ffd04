package com.altevia.player.db.user;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.altevia.player.db.user.bean.LiveCategory;
import com.altevia.player.db.user.bean.LiveChannel;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The live channels changed in the channel picker, kept in the user database: a channel added to a
 * category (STATE_ADD) or a fixed channel taken out of it (STATE_MINUS). A channel has at most one
 * row per category; its category is kept beside it.
 */
public class UserDBHelper {
    public static final int STATE_ADD = 1;
    public static final int STATE_MINUS = 2;

    private static DaoSession getSession() {
        return DBManagerBase.getSession(UtilBase.getAppContext());
    }

    public static void addChannel(LiveCategory category, LiveChannel channel) {
        saveChannel(category, channel, STATE_ADD);
    }

    public static void minusChannel(LiveCategory category, LiveChannel channel) {
        saveChannel(category, channel, STATE_MINUS);
    }

    /**
     * Forgets the change made to the channel. Without a category id on the channel, its rows in
     * every category go. The category is not needed and may be null.
     */
    public static synchronized void removeChannel(LiveCategory category, LiveChannel channel) {
        LiveChannelDao dao = getSession().getLiveChannelDao();
        dao.deleteInTx(findChannel(dao, channel));
    }

    private static List<LiveChannel> findChannel(LiveChannelDao dao, LiveChannel channel) {
        QueryBuilder<LiveChannel> qb = dao.queryBuilder()
                .where(LiveChannelDao.Properties.Channel_id.eq(channel.getChannel_id()));
        if (channel.getCategory_id() != null) {
            qb.where(LiveChannelDao.Properties.Category_id.eq(channel.getCategory_id()));
        }
        return qb.list();
    }

    /**
     * Stores the category (when it has an id) and the channel with the given state, updating the
     * channel's row when it has one already.
     */
    private static synchronized void saveChannel(LiveCategory category, LiveChannel channel, int state) {
        DaoSession session = getSession();
        if (category != null && category.getId() != null) {
            session.getLiveCategoryDao().insertOrReplace(category);
            channel.setCategory_id(category.getId());
        }
        LiveChannelDao dao = session.getLiveChannelDao();
        List<LiveChannel> rows = findChannel(dao, channel);
        channel.setState(state);
        if (rows.isEmpty()) {
            channel.setId(null);
            dao.insert(channel);
        } else {
            channel.setId(rows.get(0).getId());
            dao.update(channel);
        }
    }
}
