/*
 * Gives one unit of work its own set of the five user-table DAOs. For each DAO, the constructor
 * copies the shared DaoConfig from the DaoMaster's map and gives the copy an identity scope of the
 * requested type. It then builds the DAO on that copy and registers the DAO under its entity
 * class, so that greenDAO's generic session methods can find the DAO for an entity. Entities
 * cached in one session are therefore not seen by another, and clear empties every cache of this
 * session.
 */
package com.altevia.player.db.user;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.altevia.player.db.user.bean.PlayHistory;
import com.altevia.player.db.user.bean.MyFavorite;
import com.altevia.player.db.user.bean.LiveCategory;
import com.altevia.player.db.user.bean.LiveChannel;
import com.altevia.player.db.user.bean.DownloadHistory;

import com.altevia.player.db.user.PlayHistoryDao;
import com.altevia.player.db.user.MyFavoriteDao;
import com.altevia.player.db.user.LiveCategoryDao;
import com.altevia.player.db.user.LiveChannelDao;
import com.altevia.player.db.user.DownloadHistoryDao;

// Hand-written in the form of greenDAO 3's generated code: the user database has no generator.

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playHistoryDaoConfig;
    private final DaoConfig myFavoriteDaoConfig;
    private final DaoConfig liveCategoryDaoConfig;
    private final DaoConfig liveChannelDaoConfig;
    private final DaoConfig downloadHistoryDaoConfig;

    private final PlayHistoryDao playHistoryDao;
    private final MyFavoriteDao myFavoriteDao;
    private final LiveCategoryDao liveCategoryDao;
    private final LiveChannelDao liveChannelDao;
    private final DownloadHistoryDao downloadHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set up next belongs to this session alone and the
        // DaoMaster's map stays untouched. Every DAO class looked up here must have been
        // registered by DaoMaster, or get returns null and the clone call fails.
        playHistoryDaoConfig = daoConfigMap.get(PlayHistoryDao.class).clone();
        playHistoryDaoConfig.initIdentityScope(type);

        myFavoriteDaoConfig = daoConfigMap.get(MyFavoriteDao.class).clone();
        myFavoriteDaoConfig.initIdentityScope(type);

        liveCategoryDaoConfig = daoConfigMap.get(LiveCategoryDao.class).clone();
        liveCategoryDaoConfig.initIdentityScope(type);

        liveChannelDaoConfig = daoConfigMap.get(LiveChannelDao.class).clone();
        liveChannelDaoConfig.initIdentityScope(type);

        downloadHistoryDaoConfig = daoConfigMap.get(DownloadHistoryDao.class).clone();
        downloadHistoryDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has its identity scope, because the DAO takes
        // the scope from the config when it is constructed.
        playHistoryDao = new PlayHistoryDao(playHistoryDaoConfig, this);
        myFavoriteDao = new MyFavoriteDao(myFavoriteDaoConfig, this);
        liveCategoryDao = new LiveCategoryDao(liveCategoryDaoConfig, this);
        liveChannelDao = new LiveChannelDao(liveChannelDaoConfig, this);
        downloadHistoryDao = new DownloadHistoryDao(downloadHistoryDaoConfig, this);

        // Maps each entity class to its DAO, so that calls such as insert(entity) or load(Class,
        // key) made on the session itself reach the right DAO.
        registerDao(PlayHistory.class, playHistoryDao);
        registerDao(MyFavorite.class, myFavoriteDao);
        registerDao(LiveCategory.class, liveCategoryDao);
        registerDao(LiveChannel.class, liveChannelDao);
        registerDao(DownloadHistory.class, downloadHistoryDao);
    }
    
    /**
     * Empties each DAO's entity cache, so later loads build new objects from the rows instead of
     * returning objects held from before.
     */
    public void clear() {
        playHistoryDaoConfig.clearIdentityScope();
        myFavoriteDaoConfig.clearIdentityScope();
        liveCategoryDaoConfig.clearIdentityScope();
        liveChannelDaoConfig.clearIdentityScope();
        downloadHistoryDaoConfig.clearIdentityScope();
    }

    public PlayHistoryDao getPlayHistoryDao() {
        return playHistoryDao;
    }

    public MyFavoriteDao getMyFavoriteDao() {
        return myFavoriteDao;
    }

    public LiveCategoryDao getLiveCategoryDao() {
        return liveCategoryDao;
    }

    public LiveChannelDao getLiveChannelDao() {
        return liveChannelDao;
    }

    public DownloadHistoryDao getDownloadHistoryDao() {
        return downloadHistoryDao;
    }

}
