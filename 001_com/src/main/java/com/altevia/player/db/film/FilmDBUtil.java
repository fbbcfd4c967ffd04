/*
 * Reads channels, categories, recommendations, films and film stages from the local "filmscrapy"
 * SQLite database through one greenDAO session that every query method shares. getSession creates
 * that session lazily. resetSession and resetIfSessionError close it and drop it, so the next
 * getSession call opens a new one. Most queries are raw SQL built with String.format and mapped
 * with each DAO's readEntity at column offsets, so each select list must keep its DAO's column
 * order. The rest use greenDAO QueryBuilder joins. The nested FilmInfo, TvRelatedFilmInfo and
 * SourceInfo classes hold joined rows that no single entity covers. The raw-cursor methods catch
 * exceptions, log them, and return what they have read so far, an empty list or null.
 */
package com.altevia.player.db.film;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.FilmCategory;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.film.bean.Recommend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Every query method here reaches the database through getSession, so all callers share one
 * DaoSession and one open database.
 */
public class FilmDBUtil {
    /**
     * Used both as the database file name and as the monitor that guards creating and resetting
     * the session.
     */
    private static final String FILM_DB_NAME = "filmscrapy";
    /**
     * Volatile so that a thread passing the unlocked null test in getSession sees a fully built
     * session published by another thread. The reset methods set it back to null.
     */
    private static volatile DaoSession daoSession;

    /**
     * Uses double-checked locking: the unlocked test keeps later calls cheap, and the second test
     * under the lock lets only one thread build the helper. The context is used only when the
     * session is first built or rebuilt after a reset; on later calls it is ignored.
     */
    public static DaoSession getSession(Context context) {
        if (daoSession == null) {
            synchronized (FILM_DB_NAME) {
                if (daoSession == null) {
                    DaoMaster.DevOpenHelper helper;
                    // greenDAO's DevOpenHelper drops and recreates all tables when the schema
                    // version changes, so an upgrade loses local data.
                    helper = new DaoMaster.DevOpenHelper(context, FILM_DB_NAME);
                    // Opens or creates the database file and runs any create or upgrade step. This
                    // happens inside the lock, so only one thread ever does it.
                    SQLiteDatabase db = helper.getWritableDatabase();
                    DaoMaster daoMaster = new DaoMaster(db);
                    daoSession = daoMaster.newSession();
                }
            }

        }
        return daoSession;
    }

    /**
     * Treats an empty recommend table as a sign of a broken session: it closes the database, drops
     * the session, and lets getSession open a new one. When rows exist, it returns the current
     * session unchanged. If the table is still empty after reopening, every later call resets
     * again.
     */
    public static DaoSession resetIfSessionError(Context context) {
        // The test runs outside the lock, so another thread may reset or rebuild the session
        // before this one enters the block. The null check inside covers a session that has
        // already been dropped.
        if (getSession(context).getRecommendDao().queryBuilder().build().list().size() == 0) {
            synchronized (FILM_DB_NAME) {
                if (daoSession != null) {
                    // Closes the database but does not call clear(), unlike resetSession, so the
                    // entities this session has cached are simply abandoned with it.
                    daoSession.getDatabase().close();
                }
                daoSession = null;
            }
        }
        return getSession(context);
    }

    /**
     * Unconditionally clears the session's cached entities, closes its database, drops it and
     * reopens through getSession. Any caller still holding the old DaoSession is left with a
     * closed database.
     */
    public static DaoSession resetSession(Context context) {
        synchronized (FILM_DB_NAME) {
            if (daoSession != null) {
                daoSession.clear();
                daoSession.getDatabase().close();
            }
            daoSession = null;
        }
        return getSession(context);
    }

    /**
     * Returns only channels whose weight is above zero, heaviest first. It has no try/catch, so
     * query errors reach the caller.
     */
    public static List<Channel> getChannelTabs(Context context) {
        DaoSession daoSession = FilmDBUtil.getSession(context);
        Query<Channel> query = daoSession.getChannelDao().queryBuilder()
                .orderDesc(ChannelDao.Properties.Weight)
                .where(ChannelDao.Properties.Weight.gt(0))
                .build();
        return query.list();

    }

    /**
     * Turns the whitelist into " and c.channel_id in (...) " and delegates with no row limit. For
     * {1, 2} the builder reaches " and c.channel_id in (1, 2, ". Deleting the last comma and
     * appending ") " gives " and c.channel_id in (1, 2 ) ". The whitelist must hold at least one
     * id, because with none there is no comma, and deleteCharAt(-1) throws.
     */
    public static List getCategories(Context context, Long channelID, Long[] channelWhiteList) {

        StringBuilder sbExtCond = new StringBuilder();
        sbExtCond.append(" and c.channel_id in (");
        for (Long channel : channelWhiteList) {
            sbExtCond.append(channel).append(", ");
        }
        // Removes only the trailing comma; the space after it stays in front of the closing
        // parenthesis, which SQL ignores.
        sbExtCond.deleteCharAt(sbExtCond.lastIndexOf(","));
        sbExtCond.append(") ");
        return getCategories(context, channelID, sbExtCond.toString(), -1);
    }

    /**
     * Filters on the channel only; there is no extra clause and no row limit.
     */
    public static List getCategories(Context context, Long channelID) {
        return getCategories(context, channelID, "", -1);
    }

    /**
     * A limit of zero or below means no limit, as the four-argument overload shows.
     */
    public static List getCategories(Context context, Long channelID, int nLimitCount) {
        return getCategories(context, channelID, "", nLimitCount);
    }

    /**
     * Fills three placeholders in order: the channel filter, the raw extra clause, and the limit.
     * For channelID 5, sExt "" and limit 10 it produces "... where c.weight>0  and channel_id=5
     * order by weight desc  limit 10". sExt is pasted in as SQL and must begin with " and". A null
     * channelID drops the channel filter.
     */
    public static List getCategories(Context context, Long channelID, String sExt, int nLimtiCount) {
        String strGetCategories = "select c.id, c.name, c.channel_id, c.weight from category c " +
                "where c.weight>0 %s %s order by weight desc %s";
        strGetCategories = String.format(Locale.getDefault(), strGetCategories,
                channelID == null ? "" : " and channel_id=" + channelID,
                sExt == null ? "" : sExt,
                nLimtiCount > 0 ? " limit " + nLimtiCount : "");
        DaoSession daoSession = FilmDBUtil.getSession(context);
        List<Category> categories = new ArrayList<>();
        Cursor cursor = null;
        long timebegin = System.currentTimeMillis();
        try {
            // The four selected columns are mapped by readEntity at offset 0, so they must stay in
            // CategoryDao's column order. A column added to Category needs adding here too.
            cursor = daoSession.getDatabase().rawQuery(strGetCategories, null);
            // An empty result returns the empty list; the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return categories;
            }
            do {
                Category category = daoSession.getCategoryDao().readEntity(cursor, 0);
                categories.add(category);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Logs the elapsed time in seconds: for example, 250 ms becomes 250 / 1000.0f = 0.25.
        LogUtil.d("Cost to get categories:", (System.currentTimeMillis() - timebegin) / 1000.0f);
        return categories;
    }

    @Nullable
    public static Recommend getRecommend(Context context, Long recommendId) {
        List<Recommend> recommends = FilmDBUtil.getSession(context)
                .getRecommendDao()
                .queryBuilder()
                .where(RecommendDao.Properties.Id.eq(recommendId))
                .build().list();
        return recommends.size() > 0 ? recommends.get(0) : null;
    }

    /**
     * Uses the application context from UtilBase instead of a caller's context. Any exception is
     * printed and the count stays 0, so 0 means either an empty table or a failed query.
     */
    public static long getRecommendCount() {
        long nCount = 0;
        try {
            Context context = UtilBase.getAppContext();
            DaoSession daoSession = FilmDBUtil.getSession(context);
            QueryBuilder<Recommend> queryBuilder = daoSession.getRecommendDao().queryBuilder();
            nCount = queryBuilder.count();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nCount;
    }

    /**
     * Pairs one recommend row with the name of the film_main row it points to through
     * real_film_id. Because of the left join, the name is null when no film matches.
     */
    public static class CategoryRecommend {
        public Recommend recommend;
        public String name;
    }

    /**
     * Grouping on film_category collapses every recommendation of the category into one row, and
     * SQLite takes the ungrouped columns from one row of that group. The film name is read at the
     * index just past the recommend columns, so r.* must expand to exactly RecommendDao's columns.
     * With, say, 12 such columns, r.* fills indexes 0 to 11 and the name sits at 12. An empty
     * result or a failure gives null.
     */
    public static CategoryRecommend getCategoryRecommend(Context context, long categoryId) {
        String sqlGetCategoryRecommend = "select r.*, fm.name from recommend r left join film_main fm " +
                "on fm.id=r.real_film_id where r.film_category=%d group by r.film_category ";
        sqlGetCategoryRecommend = String.format(Locale.getDefault(), sqlGetCategoryRecommend, categoryId);
        Cursor cursor = null;
        try {
            cursor = FilmDBUtil.getSession(context).getDatabase().rawQuery(sqlGetCategoryRecommend, null);
            if (!cursor.moveToFirst()) {
                return null;
            }

            CategoryRecommend categoryRecommend = new CategoryRecommend();
            categoryRecommend.recommend = FilmDBUtil.getSession(context).getRecommendDao().readEntity(cursor, 0);
            categoryRecommend.name = cursor.getString(FilmDBUtil.getSession(context).getRecommendDao().getAllColumns().length);

            return categoryRecommend;


        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Uses the same mapping as getCategoryRecommend, filtered on r.channel_id instead. The
     * grouping yields one entry per distinct film_category in the channel.
     */
    public static List<CategoryRecommend> getCategoryRecommends(Context context, long channelId) {
        String sqlGetCategoryRecommend = "select r.*, fm.name from recommend r left join film_main fm " +
                "on fm.id=r.real_film_id where r.channel_id=%d group by r.film_category ";
        sqlGetCategoryRecommend = String.format(Locale.getDefault(), sqlGetCategoryRecommend, channelId);
        Cursor cursor = null;
        List<CategoryRecommend> categoryRecommends = new ArrayList<>();
        try {
            cursor = FilmDBUtil.getSession(context).getDatabase().rawQuery(sqlGetCategoryRecommend, null);
            if (!cursor.moveToFirst()) {
                return categoryRecommends;
            }

            do {
                CategoryRecommend categoryRecommend = new CategoryRecommend();
                categoryRecommend.recommend = FilmDBUtil.getSession(context).getRecommendDao().readEntity(cursor, 0);
                categoryRecommend.name = cursor.getString(FilmDBUtil.getSession(context).getRecommendDao().getAllColumns().length);
                categoryRecommends.add(categoryRecommend);
            } while (cursor.moveToNext());


        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return categoryRecommends;
    }

    /**
     * Moves the single notKind into the varargs position. A null notKind becomes a one-element
     * array holding null, which the main overload skips.
     */
    public static List<Recommend> getRecommends(Context context, @Nullable Long channel,
                                                @Nullable String inKind, @Nullable String notKind,
                                                @Nullable Integer offset, @Nullable Integer length) {
        return getRecommends(context, channel, inKind, offset, length, notKind);
    }

    /**
     * Returns recommend rows joined to their film, category and channel, filtered by channel,
     * included kind and excluded kinds, then sorted and optionally paged. The SQL template carries
     * two %s placeholders, first for the where clause and then for the limit. Both are filled by
     * the one String.format call, so the template must contain no other % character.
     */
    @NonNull
    public static List<Recommend> getRecommends(Context context, @Nullable Long channel,
                                                @Nullable String inKind,
                                                @Nullable Integer offset, @Nullable Integer length,
                                                @Nullable String... notKinds) {
        List<Recommend> recommends = new ArrayList<>();
        String strSql = "select r.*, " +
                "fm.id, fm.film_id, fm.url, fm.stage_count, fm.region, fm.issue_time, fm.issue_state, " +
                "fm.state, fm.director, fm.name, fm.source, fm.quality, fm.score, fm.channel_id, fm.roundup, " +
                "fm.detail, fm.imageurl, fm.screenshot, fm.language, fm.film_length, fm.format, fm.dpi, " +
                "fm.file_size, fm.alias, fm.award, fm.subtitle, fm.playcount, fm.source_flag, " +
                "fm.create_time, fm.update_time, c.*, cl.* from recommend r " +

                "left join channel cl on cl.id=r.channel_id left join category c on c.id=r.film_category " +
                "left join film_main fm on fm.id=r.real_film_id %s ";

        // Without a channel filter, rows are sorted on reserve1 first. With one, the weight keys
        // below come straight after "order by".
        strSql += channel == null ? " order by reserve1 desc, " : "order by ";
        // Only the exact kind literal shown puts the recommendation's own weight first. Any other
        // kind, or none, orders by channel weight, then category weight, then recommendation
        // weight.
        if (inKind != null && inKind.equals("滚动")) {                 // 滚动的排序优先
            strSql += " r.weight desc, cl.weight desc, c.weight desc";
        } else {                              // 频道优先
            strSql += " cl.weight desc, c.weight desc, r.weight desc";
        }


        strSql += " %s";
        strSql = strSql + ";";


        StringBuilder strWhere = new StringBuilder();

        String strLimit = "";

        List<String> sbCondition = new ArrayList<>();
        List<String> args = new ArrayList<>();

        // The channel id is written into the SQL as a number. The kinds go in as ? placeholders
        // with bound values, so their text never becomes SQL.
        if (channel != null) {
            sbCondition.add("r.channel_id=" + channel);
        }

        if (inKind != null) {
            sbCondition.add("r.kind=?");
            args.add(inKind);
        }

        // Each non-null excluded kind adds r.kind!=?. In SQL a comparison with NULL is not true,
        // so once any kind filter exists, rows whose kind is NULL are left out as well.
        for (String kind : notKinds) {
            if (kind == null) continue;
            sbCondition.add("r.kind!=?");
            args.add(kind);
        }

        // The first condition is joined with " where " and the rest with " and ". For channel 2,
        // inKind "a" and notKinds {"b"}: " where r.channel_id=2 and r.kind=? and r.kind!=?" with
        // args ["a", "b"]. The args list is filled in the same order as the placeholders appear.
        for (int i = 0; i < sbCondition.size(); i++) {
            if (i == 0) {
                strWhere.append(" where ").append(sbCondition.get(i));
                continue;
            }
            strWhere.append(" and ").append(sbCondition.get(i));
        }


        // Paging applies only when both offset and length are given; otherwise every matching row
        // is returned. Offset 20 with length 10 gives " limit 10 offset 20".
        if (offset != null && length != null) {
            strLimit = " limit " + length + " offset " + offset;
        }
        strSql = String.format(strSql, strWhere + " ", strLimit);

        DaoSession daoSession = FilmDBUtil.getSession(context);
        Cursor cursor = null;
        try {
            // With no kind filters the args array is empty, which rawQuery accepts.
            cursor = daoSession.getDatabase().rawQuery(strSql, args.toArray(new String[0]));
            if (!cursor.moveToFirst()) {
                return recommends;
            }

            do {
                // readRecommend walks the row's column blocks in the same order the select lists
                // them: r.*, the explicit fm columns, c.*, then cl.*.
                Recommend recommend = readRecommend(cursor);
                recommends.add(recommend);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return recommends;
    }

    /**
     * Maps one joined row by walking column offsets: recommend, then film_main, then category,
     * then channel. Each block starts where the previous DAO's column count ends. It takes the
     * shared session once through getSession and uses that for the whole row.
     */
    private static Recommend readRecommend(Cursor cursor) {
        DaoSession daoSession = getSession(UtilBase.getAppContext());
        int offset = 0;
        Recommend recommend = daoSession.getRecommendDao().readEntity(cursor, offset);
        offset += daoSession.getRecommendDao().getAllColumns().length;

        // Because readEntity reads by position, the explicit fm column list in getRecommends must
        // keep FilmMainDao's count and order. The same list appears in both getFilm overloads.
        FilmMain filmMain = daoSession.getFilmMainDao().readEntity(cursor, offset);
        offset += daoSession.getFilmMainDao().getAllColumns().length;

        Category category = daoSession.getCategoryDao().readEntity(cursor, offset);
        offset += daoSession.getCategoryDao().getAllColumns().length;

        // The channel block starts after the category block, so c.* must expand to exactly
        // CategoryDao's columns for this offset to be right.
        final Channel channel = daoSession.getChannelDao().readEntity(cursor, offset);

        recommend.setFilmMain(filmMain);
        recommend.setCategory(category);
        recommend.setChannel(channel);
        return recommend;
    }

    /**
     * Returns the stages of every film_main row sharing this film_id, so stages from all sources
     * come back together, ordered only by stage index. The first query exists only to learn the
     * channel, and only the first returned film row decides the direction.
     */
    public static List<FilmStage> getFilmStages(Context context, String film_id) {
        DaoSession daoSession = FilmDBUtil.getSession(context);
        Query<FilmMain> query = daoSession.getFilmMainDao()
                .queryBuilder()
                .where(FilmMainDao.Properties.Film_id.eq(film_id))
                .build();
        List<FilmMain> fms = query.list();

        QueryBuilder<FilmStage> filmStageQueryBuilder = daoSession.getFilmStageDao()
                .queryBuilder();

        // These are static greenDAO flags, so from here on every QueryBuilder in the process logs
        // its SQL and bound values, not just this one.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;

        // Joins film_stage.real_film_id to film_main.id so the filter on the film's film_id can
        // apply to the stages.
        filmStageQueryBuilder.join(FilmStageDao.Properties.Real_film_id, FilmMain.class, FilmMainDao.Properties.Id)
                .where(FilmMainDao.Properties.Film_id.eq(film_id));
        Query<FilmStage> filmStageQuery;
        // Films of channel 3 list their stages in descending order
        if ((fms != null && fms.size() > 0) && (fms.get(0).getChannel_id() == 3)) {
            filmStageQuery = filmStageQueryBuilder
                    .orderDesc(FilmStageDao.Properties.Stage_index)
                    .build();
        } else {
            filmStageQuery = filmStageQueryBuilder
                    .orderAsc(FilmStageDao.Properties.Stage_index)
                    .build();
        }
        return filmStageQuery.list();
    }

    /**
     * Same as the film_id overload, but keyed on one film_main row id, so only that row's stages
     * are returned.
     */
    public static List<FilmStage> getFilmStages(Context context, long nFilmAutoId) {
        DaoSession daoSession = FilmDBUtil.getSession(context);
        Query<FilmMain> query = daoSession.getFilmMainDao()
                .queryBuilder()
                .where(FilmMainDao.Properties.Id.eq(nFilmAutoId))
                .build();
        List<FilmMain> fms = query.list();

        QueryBuilder<FilmStage> filmStageQueryBuilder = daoSession.getFilmStageDao()
                .queryBuilder();

        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;

        // The filter is on the joined film_main.id, which selects the same stages as matching
        // real_film_id directly.
        filmStageQueryBuilder.join(FilmStageDao.Properties.Real_film_id, FilmMain.class, FilmMainDao.Properties.Id)
                .where(FilmMainDao.Properties.Id.eq(nFilmAutoId));
        Query<FilmStage> filmStageQuery;
        // Films of channel 3 list their stages in descending order
        if ((fms != null && fms.size() > 0) && (fms.get(0).getChannel_id() == 3)) {
            filmStageQuery = filmStageQueryBuilder
                    .orderDesc(FilmStageDao.Properties.Stage_index)
                    .build();
        } else {
            filmStageQuery = filmStageQueryBuilder
                    .orderAsc(FilmStageDao.Properties.Stage_index)
                    .build();
        }
        return filmStageQuery.list();
    }

    /**
     * Returns one FilmMain per film_main row that shares the film_id, lowest source_flag first.
     * The film id is bound as a parameter, and the column list is read by position at offset 0.
     */
    public static List<FilmMain> getFilm(Context context, @NonNull String filmId) {
        DaoSession daoSession = getSession(context);
        String sql = "select fm.id, fm.film_id, fm.url, fm.stage_count, fm.region, " +
                "fm.issue_time, fm.issue_state, \n" +
                "fm.state, fm.director, fm.name, fm.source, fm.quality, fm.score, fm.channel_id, fm.roundup, " +
                "fm.detail, fm.imageurl, fm.screenshot, fm.language, fm.film_length, fm.format, fm.dpi, " +
                "fm.file_size, fm.alias, fm.award, fm.subtitle, fm.playcount, fm.source_flag, " +
                "fm.create_time, fm.update_time from film_main fm " +
                "where fm.film_id=? order by fm.source_flag asc";

        Cursor cursor = null;
        List<FilmMain> sourceInfos = new ArrayList<>();
        try {
            cursor = daoSession.getDatabase().rawQuery(sql, new String[]{filmId});
            if (!cursor.moveToFirst()) {
                return sourceInfos;
            }

            do {
                FilmMain filmMain = daoSession.getFilmMainDao().readEntity(cursor, 0);
                sourceInfos.add(filmMain);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sourceInfos;
    }

    /**
     * The film_main row with this row id, or null.
     */
    public static FilmMain getFilmMain(Context context, long realFilmId) {
        // greenDAO's load checks the session's identity scope first, so an instance cached earlier
        // in this session can be returned instead of a fresh read.
        return getSession(context).getFilmMainDao().load(realFilmId);
    }

    /**
     * The same rows as getFilm by row id, for a caller holding a Long.
     */
    public static List<FilmMain> getFilms(Context context, Long realFilmId) {
        // realFilmId must not be null, because longValue() on null throws NullPointerException.
        return getFilm(context, realFilmId.longValue());
    }

    /**
     * Returns the film_main rows whose fm.id equals realFilmId, read with the same column list as
     * the string overload. The number is formatted straight into the SQL instead of being bound.
     */
    public static List<FilmMain> getFilm(Context context, long realFilmId) {
        DaoSession daoSession = getSession(context);
        String sql = "select fm.id, fm.film_id, fm.url, fm.stage_count, fm.region, " +
                "fm.issue_time, fm.issue_state, \n" +
                "fm.state, fm.director, fm.name, fm.source, fm.quality, fm.score, fm.channel_id, fm.roundup, " +
                "fm.detail, fm.imageurl, fm.screenshot, fm.language, fm.film_length, fm.format, fm.dpi, " +
                "fm.file_size, fm.alias, fm.award, fm.subtitle, fm.playcount, fm.source_flag, " +
                "fm.create_time, fm.update_time from film_main fm " +
                "where fm.id=%s order by fm.source_flag asc";

        sql = String.format(sql, realFilmId + "");
        Cursor cursor = null;
        List<FilmMain> sourceInfos = new ArrayList<>();
        try {
            cursor = daoSession.getDatabase().rawQuery(sql, null);
            if (!cursor.moveToFirst()) {
                return sourceInfos;
            }

            do {
                FilmMain filmMain = daoSession.getFilmMainDao().readEntity(cursor, 0);
                sourceInfos.add(filmMain);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sourceInfos;
    }

    /**
     * Same filters as the six-argument overload, with no per-stage map to fill.
     */
    public static List<FilmStage> getFilmStage(Context context, Long filmStageId, Long filmMainId, String strFilmId, Long stageIndex) {
        return getFilmStage(context, filmStageId, filmMainId, strFilmId, stageIndex, null);
    }

    /**
     * @return the first stage matching film id, stage index and source, or null
     */
    public static FilmStage getFilmStage(Context context, String filmId, Long stageIndex, String source) {
        // The film_id and source conditions apply to the joined film_main row. The stage_index
        // condition is added to the stage builder, and greenDAO ANDs all of them. Only the first
        // match is returned.
        QueryBuilder<FilmStage> queryBuilder = getSession(context).getFilmStageDao()
                .queryBuilder();

        queryBuilder.join(FilmStageDao.Properties.Real_film_id, FilmMain.class, FilmMainDao.Properties.Id)
                .where(FilmMainDao.Properties.Film_id.eq(filmId), FilmMainDao.Properties.Source.eq(source));

        List<FilmStage> filmStages = queryBuilder.where(FilmStageDao.Properties.Stage_index.eq(stageIndex))
                .build().list();
        return filmStages.size() > 0 ? filmStages.get(0) : null;
    }

    /**
     * Each non-null filter adds a condition on film_main (fm) or film_stage (fs). Rows are ordered
     * by source_flag, then stage index, and each stage gets its film_main attached. When
     * eachStages is given, it is filled as stage index → source → stage. At least one filter is
     * required: with all four null the where clause is empty, the query fails, and the catch
     * returns an empty list.
     */
    public static List<FilmStage> getFilmStage(Context context,
                                               Long filmStageId,
                                               Long realFilmId,
                                               String filmId,
                                               Long stageIndex,
                                               LongSparseArray<Map<String, FilmStage>> eachStages) {
        DaoSession daoSession = getSession(context);
        String sql = "select fs.*, fm.* from film_main fm inner join film_stage fs on fm.id=fs.real_film_id where %s order by fm.source_flag asc, fs.stage_index";
        // Each present filter contributes a fragment starting with "and", and replaceFirst removes
        // the first one. For filmId "x" alone, the format gives " and fm.film_id=?  ", which
        // becomes "  fm.film_id=?  ". Only filmId is bound; the numeric filters are written into
        // the SQL.
        String strLimit = String.format(Locale.getDefault(), "%s %s %s %s", realFilmId == null ? "" : "and fm.id=" + realFilmId,
                filmId == null ? "" : "and fm.film_id=?",
                filmStageId == null ? "" : "and fs.id=" + filmStageId,
                stageIndex == null ? "" : "and fs.stage_index=" + stageIndex)
                .replaceFirst("and", "");

        sql = String.format(sql, strLimit);
        // The args array holds a value only when the filmId placeholder was emitted, so the count
        // of ? and args always match.
        String[] args = filmId == null ? null : new String[]{filmId};

        Cursor cursor = null;
        List<FilmStage> sourceInfos = new ArrayList<>();
        try {
            long nTimeBegin = System.currentTimeMillis();
            cursor = daoSession.getDatabase().rawQuery(sql, args);
            nTimeBegin = System.currentTimeMillis() - nTimeBegin;
            // Logs the seconds the query took along with the final SQL.
            LogUtil.d("Execute sql(", nTimeBegin / 1000.0f, ")" + sql);
            if (!cursor.moveToFirst()) {
                return sourceInfos;
            }

            do {
                FilmStage filmStage = daoSession.getFilmStageDao().readEntity(cursor, 0);
                // The select is "fs.*, fm.*", so the film columns start right after FilmStageDao's
                // column count.
                filmStage.setFilmMain(daoSession.getFilmMainDao().readEntity(cursor, daoSession.getFilmStageDao().getAllColumns().length));

                sourceInfos.add(filmStage);

                if (eachStages != null) {
                    // Groups by stage index, then by the film's source. A later row with the same
                    // index and source replaces the earlier one in the inner map.
                    Map<String, FilmStage> sourceStages = eachStages.get(filmStage.getStage_index());
                    if (sourceStages != null) {
                        sourceStages.put(filmStage.getFilmMain().getSource(), filmStage);
                    } else {
                        sourceStages = new HashMap<>();
                        sourceStages.put(filmStage.getFilmMain().getSource(), filmStage);
                        eachStages.put(filmStage.getStage_index(), sourceStages);
                    }
                }
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sourceInfos;

    }

    /**
     * Leaves the film_main row id unfiltered and fills no per-stage map.
     */
    public static List<FilmStage> getFilmStage(Context context, Long filmStageId, String strFilmId, Long stageIndex) {
        return getFilmStage(context, filmStageId, null, strFilmId, stageIndex, null);
    }

    /**
     * Leaves the film_main row id unfiltered; the caller's map is filled as stage index → source →
     * stage.
     */
    public static List<FilmStage> getFilmStage(Context context, Long filmStageId, String strFilmId, Long stageIndex, LongSparseArray<Map<String, FilmStage>> eachStages) {
        return getFilmStage(context, filmStageId, null, strFilmId, stageIndex, eachStages);
    }

    /**
     * Pages the films linked to a category through film_category, newest issue first, then by
     * score. Each row carries the six base film columns, then list_actor and list_category: names
     * joined by '$' that FilmInfo later splits. Actors count only when memo is null or equals the
     * literal shown. The trailing fc_fm_id column comes after the ones FilmInfo.read consumes, so
     * it is ignored.
     */
    public static List<FilmInfo> loadFilteredVideoInfo(Context context, long category_id, int offset, int filmCount, boolean hasBT) {
        DaoSession daoSession = getSession(context);
        String sql = "select " + FilmInfo.getFilmMainSelectingColumn("fm", null) + ", " +
                "(select group_concat(a.name, '$') from film_actor fa left join actor a on a" +
                ".id=fa.actor_id where fa" +
                ".film_id=fm" +
                ".film_id and (a.memo is null or a" +
                ".memo='演员') group by fa.film_id limit 3) list_actor, " +
                "(select group_concat(c.name, '$') from film_category fc left join category c on " +
                "c" +
                ".id=fc" +
                ".category_id where fc.film_id=fm.film_id " +
                "group by fc.film_id limit 3) list_category, " +
                "fc.film_id fc_fm_id " +
                " from film_category fc left join film_main fm on fc.film_id=fm.film_id where fc" +
                ".category_id=%d %s " +
                "group by fc_fm_id order by fm.issue_time desc, fm.score desc limit %d offset %d ";

        // Fills the category id, the optional source_flag filter, the limit and the offset, in
        // that order. When hasBT is true, rows with source_flag 0 are excluded.
        sql = String.format(Locale.getDefault(), sql, category_id, hasBT ? " and fm.source_flag!=0 " : "",
                filmCount, offset);
        long nTimeBegin = System.currentTimeMillis();
        Cursor cursor = null;
        List<FilmInfo> filmInfoList = new ArrayList<>();
        try {

            // Grouping on fc_fm_id yields one row per film_id even when film_main holds several
            // source rows for it; SQLite takes the fm columns from one of them.
            cursor = daoSession.getDatabase().rawQuery(sql, null);
            nTimeBegin = System.currentTimeMillis() - nTimeBegin;
            LogUtil.d("Execute sql(", nTimeBegin / 1000.0f, ")" + sql);
            if (!cursor.moveToFirst()) {
                return filmInfoList;
            }

            do {
                // A null column map makes read consume only the six base columns before the two
                // list columns, which matches the select built with a null map.
                filmInfoList.add(new FilmInfo().read(cursor, 0, null));
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return filmInfoList;
    }

    /**
     * Same query with no source_flag filter.
     */
    public static List<FilmInfo> loadFilteredVideoInfo(Context context, long category_id, int offset, int filmCount) {
        return loadFilteredVideoInfo(context, category_id, offset, filmCount, false);
    }

    /**
     * Returns the FilmCategory rows from greenDAO's inner join of film_category to category on
     * category_id.
     */
    public static List<FilmCategory> getCategoryFilms(Context context, long categoryId, String sortBy, int offset, int filmCount) {
        DaoSession daoSession = getSession(context);
        QueryBuilder<FilmCategory> queryBuilder = daoSession.getFilmCategoryDao().queryBuilder();
        queryBuilder.join(FilmCategoryDao.Properties.Category_id, Category.class, CategoryDao.Properties.Id);


        queryBuilder.join(FilmCategoryDao.Properties.Category_id, Category.class, CategoryDao.Properties.Id);
        List<FilmCategory> categoryFilms = queryBuilder.build().list();
        return categoryFilms;
    }


    /**
     * @param columnDisplayState 影片基本信息需要显示的字段，其中id, name, region, issue_time, score, imageurl是默认的，所以可以不必指定
     */
    public static FilmInfo getVideoInfo(Context context, String filmId, Map<String, Boolean> columnDisplayState) {
        // Takes no source filter, so the row with the lowest source_flag among the film's sources
        // is the one returned.
        return getVideoInfo(context, filmId, columnDisplayState, null);
    }

    /**
     * The same columnDisplayState drives both the select list and FilmInfo.read, which keeps the
     * column positions aligned. The film_actor join can repeat a film row, and grouping on fm.id
     * brings it back to one row per source. Only the first row, the one with the lowest
     * source_flag, is read. Null is returned when nothing matches or the query fails.
     */
    public static FilmInfo getVideoInfo(Context context, String filmId, Map<String, Boolean> columnDisplayState, String source) {
        DaoSession daoSession = getSession(context);
        String sql = "select " + FilmInfo.getFilmMainSelectingColumn("fm", columnDisplayState) + ", " +
                "(select group_concat(a.name, '$') from film_actor fa left join actor a on a" +
                ".id=fa.actor_id where (a.memo is null or a" +
                ".memo='演员') and fa" +
                ".film_id=fm" +
                ".film_id group by fa.film_id limit 3) list_actor, \n" +
                "(select group_concat(c.name, '$') from film_category fc left join category c on " +
                "c" +
                ".id=fc" +
                ".category_id where fc.film_id=fm.film_id " +
                "group by fc.film_id limit 3) list_category " +
                "from film_main fm left join film_actor fa on fm.film_id=fa.film_id where fm" +
                ".film_id = ? %s " +
                "group by fm.id order by fm.source_flag asc";

        // Adds " and fm.source=? " only when a source is given. The args array below gets the
        // matching second value, so the placeholders and values stay paired.
        sql = String.format(sql, source == null ? "" : " and fm.source=? ");
        String[] args = source == null ? new String[]{filmId} : new String[]{filmId, source};

        Cursor cursor = null;
        try {
            cursor = daoSession.getDatabase().rawQuery(sql, args);
            if (!cursor.moveToFirst()) {
                return null;
            }

            return new FilmInfo().read(cursor, 0, columnDisplayState);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Same select as getVideoInfo with no source filter, returning one FilmInfo for each source
     * row of the film, lowest source_flag first.
     */
    public static List<FilmInfo> getOriginInfoList(Context context, String filmId, Map<String, Boolean> columnDisplayState) {
        DaoSession daoSession = getSession(context);
        String sql = "select " + FilmInfo.getFilmMainSelectingColumn("fm", columnDisplayState) + ", " +
                "(select group_concat(a.name, '$') from film_actor fa left join actor a on a" +
                ".id=fa.actor_id where (a.memo is null or a" +
                ".memo='演员') and fa" +
                ".film_id=fm" +
                ".film_id group by fa.film_id limit 3) list_actor, " +
                "(select group_concat(c.name, '$') from film_category fc left join category c on " +
                "c" +
                ".id=fc" +
                ".category_id where fc.film_id=fm.film_id " +
                "group by fc.film_id limit 3) list_category " +
                "from film_main fm left join film_actor fa on fm.film_id=fa.film_id where fm" +
                ".film_id = ? " +
                "group by fm.id order by fm.source_flag asc";

        Cursor cursor = null;
        List<FilmInfo> filmInfoList = new ArrayList<>();
        try {
            cursor = daoSession.getDatabase().rawQuery(sql, new String[]{filmId});
            if (!cursor.moveToFirst()) {
                return filmInfoList;
            }

            do {
                filmInfoList.add(new FilmInfo().read(cursor, 0, columnDisplayState));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return filmInfoList;
    }

    /**
     * @return 获取根据该影片演员的相似影片，不验证是否参与
     */
    public static List<FilmInfo> loadFilteredVideoInfo(Context context, String filmId, int offset, int filmCount) {
        // The inner subquery collects the actor ids of the given film whose memo equals the
        // literal shown. The outer query takes film_actor rows for those actors on any other film,
        // groups them per film, sorts newest issue first and pages. filmId is bound twice, once
        // for each ?, in that order.
        DaoSession daoSession = getSession(context);
        String sql = "select " + FilmInfo.getFilmMainSelectingColumn("fm", null) + ", " +
                "(select group_concat(a.name, '$') from film_actor fa left join actor a on a" +
                ".id=fa.actor_id where (a.memo is null or a" +
                ".memo='演员') and fa.film_id=fm" +
                ".film_id group by fa.film_id limit 3) list_actor, " +
                "(select group_concat(c.name, '$') from film_category fc left join category c on " +
                "c" +
                ".id=fc" +
                ".category_id where fc.film_id=fm.film_id " +
                "group by fc.film_id limit 3) list_category" +
                " from film_actor fa left join film_main fm on fm.film_id=fa.film_id where fa.actor_id " +
                "in (select fa.actor_id" +
                " from film_actor fa left join actor a1 on a1.id=fa.actor_id where a1.memo='演员' " +
                "and fa.film_id=?) and fa.film_id<>? group by fm.film_id " +
                "order by fm.issue_time desc limit %d offset %d ";

        // Fills the limit, then the offset. No locale is passed here, unlike the category
        // overload.
        sql = String.format(sql, filmCount, offset);
        List<FilmInfo> filmInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = daoSession.getDatabase().rawQuery(sql, new String[]{filmId, filmId});
            if (!cursor.moveToFirst()) {
                return filmInfoList;
            }

            do {
                filmInfoList.add(new FilmInfo().read(cursor, 0, null));
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return filmInfoList;
    }

    /**
     * Returns a list holding the channels with this id.
     */
    public static List<Channel> getChannel(Context context, long channel) {
        List<Channel> list = FilmDBUtil.getSession(context).getChannelDao().queryBuilder().where(ChannelDao.Properties
                .Id.eq(channel)).build().list();
        return list;
    }

    /**
     * Holds one row from a film_main projection. The select list comes from
     * getFilmMainSelectingColumn and the fields are filled by read, so both must keep the same
     * column order.
     */
    public static class FilmInfo {

        private String filmId;

        public String getFilmId() {
            return filmId;
        }

        public void setFilmId(String filmId) {
            this.filmId = filmId;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setDes(String des) {
            this.des = des;
        }

        private String region;

        public long getReal_film_id() {
            return real_film_id;
        }

        public void setReal_film_id(long real_film_id) {
            this.real_film_id = real_film_id;
        }

        /**
         * Filled from the first column of the projection, which is film_main's id.
         */
        public long real_film_id;

        public String name;
        public String issueTime;
        public Double score;
        public String imageUrl;

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIssueTime(String issueTime) {
            this.issueTime = issueTime;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setScore(Double score) {
            this.score = score;
        }

        private String des;

        public int stage_count;
        public String url;

        public String getDes() {
            return des;
        }

        public String getRegion() {
            return region;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setActor(String actor) {
            this.actor = actor;
        }

        public String source;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getStage_count() {
            return stage_count;
        }

        public void setStage_count(int stage_count) {
            this.stage_count = stage_count;
        }

        public long sourceFlag;

        public long getSourceFlag() {
            return sourceFlag;
        }

        public void setSourceFlag(long sourceFlag) {
            this.sourceFlag = sourceFlag;
        }

        public long getRealFilmId() {
            return real_film_id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getIssueTime() {
            return issueTime;
        }

        public String getName() {
            return name;
        }

        public Double getScore() {
            return score;
        }

        /**
         * Holds the raw '$'-joined category names from the list_category column; the getter
         * returns a deduplicated form.
         */
        protected String category;

        /**
         * Holds the raw '$'-joined actor names from the list_actor column.
         */
        protected String actor;

        /**
         * Returns the distinct category names joined by commas, or "" when the column was null.
         */
        public String getCategory() {
            return removeDuplicate(category, "\\$");
        }

        public String getActor() {
            return removeDuplicate(actor, "\\$");
        }

        /**
         * Splits on the regex "\\$", which is a literal dollar sign, and drops repeats through a
         * HashSet, so the original name order is not kept. For "A$B$A" the set is {A, B}, which
         * builds "A,B," and is trimmed to "A,B". For null it returns "".
         */
        private String removeDuplicate(String s, String split) {
            String strReturn = "";
            if (s != null) {
                String ds = "";
                Set<String> actorWithDup = new HashSet<>(Arrays.asList(s.split(split)));
                for (String ad : actorWithDup) {
                    ds = ds + ad + ",";
                }
                strReturn = ds.substring(0, ds.length() - 1);
            }
            return strReturn;
        }

        /**
         * @param columnSpecify 需要额外查询的列（detail/url 等），只有指定为 true 的列才追加到查询中
         */
        public static String getFilmMainSelectingColumn(String filmMainAlias, Map<String, Boolean> columnSpecify) {
            // Always starts with the six base columns. Optional columns are appended in the fixed
            // order detail, url, source_flag, stage_count, source, film_id, which is the order
            // read consumes them.
            StringBuilder sb = new StringBuilder();
            sb.append("Alias.id, " +
                    "Alias.name, " +
                    "Alias.issue_time, " +
                    "Alias.score, " +
                    "Alias.imageurl, " +
                    "Alias.region");
            if (columnSpecify != null && columnSpecify.size() > 0) {
                // Selection here goes through UtilBase.getValue, while read uses isSpecified. Each
                // key must give the same answer in both, or read will take the wrong column.
                if ((boolean)UtilBase.getValue(columnSpecify, "detail", false)) {
                       sb.append(", Alias.detail ");
                }

                if ((boolean)UtilBase.getValue(columnSpecify, "url", false)) {
                    sb.append(", Alias.url ");
                    
                }

                if ((boolean)UtilBase.getValue(columnSpecify, "source_flag", false)) {
                    sb.append(", Alias.source_flag ");
                }

                if ((boolean)UtilBase.getValue(columnSpecify, "stage_count", false)) {
                    sb.append(", Alias.stage_count ");
                }

                if ((boolean)UtilBase.getValue(columnSpecify, "source", false)) {
                    sb.append(", Alias.source ");
                }

                if ((boolean)UtilBase.getValue(columnSpecify, "film_id", false)) {
                    sb.append(", Alias.film_id ");
                }
            }
            // Replaces every "Alias." with the alias plus a dot, or with nothing when the alias is
            // empty. For alias "fm" and {url: true}: "fm.id, fm.name, fm.issue_time, fm.score,
            // fm.imageurl, fm.region, fm.url ".
            return sb.toString().replace("Alias.", TextUtil.isEmpty(filmMainAlias) ? "" :  filmMainAlias + ".");
        }

        public String getUrl() {
            return url;
        }

        /**
         * Reads columns by position starting at offset; the offset is a local copy, so the
         * caller's value is unchanged. After the base and optional columns come actor, then
         * category, which every caller's query places right after the film columns. The method
         * returns this so it can be chained after new FilmInfo().
         */
        public FilmInfo read(Cursor cursor, int offset, Map<String, Boolean> columnSpecify) {
            real_film_id = cursor.getLong(offset++);
            name = cursor.getString(offset++);
            issueTime = cursor.getString(offset++);
            score = cursor.getDouble(offset++);
            imageUrl = cursor.getString(offset++);
            region = cursor.getString(offset++);

            // Optional columns are read only for keys mapped to true. With a non-empty map whose
            // keys are all false, des and url stay null instead of "".
            if (columnSpecify != null && columnSpecify.size() > 0) {
                if (isSpecified(columnSpecify, "detail")) {
                    des = cursor.getString(offset++);
                }

                if (isSpecified(columnSpecify, "url")) {
                    url = cursor.getString(offset++);
                }

                if (isSpecified(columnSpecify, "source_flag")) {
                    sourceFlag = cursor.getInt(offset++);
                }

                if (isSpecified(columnSpecify, "stage_count")) {
                   stage_count = cursor.getInt(offset++);
                }

                if (isSpecified(columnSpecify, "source")) {
                    source = cursor.getString(offset++);
                }

                if (isSpecified(columnSpecify, "film_id")) {
                    filmId = cursor.getString(offset++);
                }
            } else {
                // With a null or empty map, only des and url are set to ""; sourceFlag,
                // stage_count, source and filmId keep their default values.
                des = url = "";
            }

            actor = cursor.getString(offset++);
            category = cursor.getString(offset++);
            return this;
        }
    }

    /**
     * True only for a key that is present and mapped to true.
     */
    private static boolean isSpecified(Map<String, Boolean> columnSpecify, String key) {
        return columnSpecify.containsKey(key) && columnSpecify.get(key);
    }

    /**
     * Holds one row of getActorRelated. Its score is stored as display text, not as a number.
     */
    public static class TvRelatedFilmInfo {

        private String name;
        private String imageUrl;
        private String detail;
        private String region;
        private String score;
        private String actor;
        private String category;
        private Long actorId;
        private String filmId;

        public Long getActorId() {
            return actorId;
        }

        public void setActorId(Long actorId) {
            this.actorId = actorId;
        }

        public String getFilmId() {
            return filmId;
        }

        public void setFilmId(String filmId) {
            this.filmId = filmId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getScore() {
            return score;
        }

        public void setScore(Double score) {
            // Null or non-positive scores become the fixed literal shown; any other value becomes
            // its decimal text, so 7.5 gives "7.5".
            this.score = score == null || score <= 0 ? "暂无平分" : String.valueOf
                    (score);

        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getActor() {
            return actor;
        }

        public void setActor(String actor) {
            this.actor = actor;
        }

        /**
         * Reads columns 0 to 8 in getActorRelated's select order: actor_id, film_id, name,
         * imageurl, detail, region, score, list_actor, list_category.
         */
        public static TvRelatedFilmInfo read(Cursor cursor) {
            TvRelatedFilmInfo tvRelatedFilmInfo = new TvRelatedFilmInfo();
            int offset = 0;
            tvRelatedFilmInfo.setActorId(cursor.getLong(offset++));
            tvRelatedFilmInfo.setFilmId(cursor.getString(offset++));
            tvRelatedFilmInfo.setName(cursor.getString(offset++));
            tvRelatedFilmInfo.setImageUrl(cursor.getString(offset++));
            tvRelatedFilmInfo.setDetail(cursor.getString(offset++));
            tvRelatedFilmInfo.setRegion(cursor.getString(offset++));
            tvRelatedFilmInfo.setScore(cursor.getDouble(offset++));

            tvRelatedFilmInfo.setActor(cursor.getString(offset++));
            tvRelatedFilmInfo.setCategory(cursor.getString(offset));

            return tvRelatedFilmInfo;
        }
    }

    /**
     * Self-joins film_actor: fa holds the given film's actor rows, fa1 every film sharing one of
     * those actors, and fm that film's details. Grouping on fa1.film_id gives one row per related
     * film, including the given film itself. Here names are joined with ", " instead of '$'.
     */
    public static List<TvRelatedFilmInfo> getActorRelated(Context context, String filmId, Integer offset, Integer filmCount) {
        String sql = "select fa1.actor_id, fa1.film_id, fm.name, fm.imageurl, fm.detail, " +
                "fm.region, fm.score, (select group_concat(a.name, ', ') from film_actor fa left join actor " +
                "a " +
                "on a.id=fa.actor_id " +
                "where fa.film_id=fm.film_id and (a.memo is null or a.memo='演员') group by fa.film_id limit 3" +
                ") list_actor, " +
                "(select group_concat(c.name, ', ') from film_category fc left join category c on c.id=fc" +
                ".category_id where fc.film_id=fm.film_id " +
                "group by fc.film_id limit 3) list_category  " +
                "from film_actor fa left join film_actor fa1 on fa1.actor_id=fa.actor_id left join film_main fm " +
                "on fm.film_id=fa1.film_id " +
                "where fa.film_id=? group by fa1.film_id %s";
        // Paging is added only when filmCount is non-null; offset is then written next to it.
        // Otherwise every related film is returned.
        sql = String.format(sql, filmCount == null ? "" : "limit " + filmCount + " offset " + offset);
        List<TvRelatedFilmInfo> filmInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            DaoSession daoSession = getSession(context);
            cursor = daoSession.getDatabase().rawQuery(sql, new String[]{filmId});
            if (!cursor.moveToFirst()) {
                return filmInfoList;
            }

            do {
                filmInfoList.add(TvRelatedFilmInfo.read(cursor));
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return filmInfoList;
    }


    /**
     * Describes one source of a film: its film_main row, optionally one stage, and the URL to
     * play.
     */
    public static class SourceInfo {
        String url;
        FilmStage filmStage;
        FilmMain filmMain;

        public String getUrl() {
            return url;
        }

        public FilmStage getFilmStage() {
            return filmStage;
        }

        public FilmMain getFilmMain() {
            return filmMain;
        }

        /**
         * With a stage, the row is "fm.*, fs.*": the film comes first and the stage starts at
         * FilmMainDao's column count. The url is then the stage's URL. Without a stage it is the
         * film's URL, and filmStage stays null.
         */
        public static SourceInfo readEntity(Context context, Cursor cursor, boolean hasStage) {
            int offset = 0;
            SourceInfo sourceInfo = new SourceInfo();
            DaoSession daoSession = getSession(context);
            if (hasStage) {
                sourceInfo.filmMain = daoSession.getFilmMainDao().readEntity(cursor, offset);
                offset += daoSession.getFilmMainDao().getAllColumns().length;

                sourceInfo.filmStage = daoSession.getFilmStageDao().readEntity(cursor, offset);
                sourceInfo.url = sourceInfo.filmStage.getUrl();
            } else {
                sourceInfo.filmMain = daoSession.getFilmMainDao().readEntity(cursor, offset);
                sourceInfo.url = sourceInfo.filmMain.getUrl();
            }
            return sourceInfo;
        }
    }

    public static List<SourceInfo> getDiffOriginFilm(Context context, String filmId) {
        // A stage index of -1 takes the film-only branch, giving one SourceInfo per source with
        // the film's URL.
        return getDiffOriginFilmStages(context, filmId, -1L);
    }

    /**
     * @param stageIndex >0 表示获取的东西是有关于影集的，否则就是获取的单部电影的信息
     */
    public static List<SourceInfo> getDiffOriginFilmStages(Context context, String filmId, Long stageIndex) {
        // stageIndex must not be null, because comparing a null Long with 0 throws
        // NullPointerException.
        DaoSession daoSession = getSession(context);
        // The where test on fs.stage_index drops films with no matching stage, so the left join
        // behaves like an inner one. Grouping on fm.source keeps one row per source in both
        // branches.
        String sql = stageIndex > 0 ? "select fm.*, fs.* from film_main fm left join film_stage fs on fm" +
                ".id=fs.real_film_id where fm.film_id=? " +
                "and fs.stage_index=%d " +
                "group by fm.source"
                : "select fm.* from film_main fm where fm.film_id=? group by fm.source ";

        // The film-only SQL has no %d, and String.format ignores the unused argument, so that
        // branch is unchanged.
        sql = String.format(sql, stageIndex);
        Cursor cursor = null;
        List<SourceInfo> sourceInfos = new ArrayList<>();
        try {
            cursor = daoSession.getDatabase().rawQuery(sql, new String[]{filmId});
            if (!cursor.moveToFirst()) {
                return sourceInfos;
            }

            do {
                // Passing stageIndex > 0 tells readEntity whether stage columns follow the film
                // columns, matching the branch chosen above.
                SourceInfo sourceInfo = SourceInfo.readEntity(context, cursor, stageIndex > 0);
                sourceInfos.add(sourceInfo);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sourceInfos;
    }

    /**
     * Collects the stages of every source sharing this film_id and groups them by source.
     */
    public static Map<String, List<FilmStage>> getClassifyStage(Context context, String filmId) {
        List<FilmStage> filmStages = getFilmStages(context, filmId);
        return classifyStages(filmStages);
    }

    /**
     * Groups stages by their film's source. The LinkedHashMap keeps sources in order of first
     * appearance, and each list keeps input order. For stages [A1, B1, A2] it gives {A: [A1, A2],
     * B: [B1]}. A null source becomes a key like any other.
     */
    public static Map<String, List<FilmStage>> classifyStages(List<FilmStage> filmStages) {
        Map<String, List<FilmStage>> eachStage = new LinkedHashMap<>();
        for (FilmStage filmStage : filmStages) {
            String source = filmStage.getFilmMain().getSource();
            if (eachStage.containsKey(source)) {
                eachStage.get(source).add(filmStage);
            } else {
                List<FilmStage> stages = new ArrayList<>();
                stages.add(filmStage);
                eachStage.put(source, stages);
            }
        }

        return eachStage;
    }
}
