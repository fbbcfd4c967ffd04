/*
 * Static helpers that read the local film database through the DaoSession from FilmDBUtil. Each
 * method builds a raw SQL string, runs it on the session's Database, walks the cursor and turns
 * rows into beans, strings or counts. The filter and count methods decide which conditions are set
 * using the shared isEmptyFilterCondition* helpers, and page with limit and offset values
 * formatted into the SQL. The search-words method keeps the last offset and query template in a
 * static map between calls, so its paging depends on the order of calls. Most methods catch
 * failures, report or print them, and return whatever was collected, often an empty list.
 */
package com.altevia.player.db.film;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.quamevan.player.common.CommentVideoBean;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.umeng.analytics.MobclickAgent;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.Region;
import com.altevia.player.db.search.SearchResultInfo4TV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 电影表数据管理者类
 */
public class DBFilmManager {
    private static final String TAG = "DBFilmManager";
    private static DaoSession daoSession = null;

    /**
     * Every query method gets its session here, so they all read the database that FilmDBUtil
     * opens for the given context.
     */
    public static DaoSession getSession(Context context) {
        return FilmDBUtil.getSession(context);
    }

    public static List<Channel> getChannel(Context context) {
        DaoSession session = getSession(context);
        ChannelDao channelDao = session.getChannelDao();
        // Channels with weight 0 are left out; any other weight, negative included, is returned,
        // in the DAO's default order.
        QueryBuilder<Channel> qb = channelDao.queryBuilder().where(ChannelDao.Properties.Weight.notEq(0));
        return qb.list();
    }

    public static String getChannelNameById(Context context, Long channel_id) {
        DaoSession session = getSession(context);
        ChannelDao channelDao = session.getChannelDao();
        // load looks the row up by primary key; the name is read straight from the result, so the
        // id is expected to exist.
        Channel channel = channelDao.load(channel_id);
        return channel.getName();
    }

    public static List<Category> getCategory(Context context, Long channel_id, boolean isFilterSpecial) {
        List<Category> listResult = new ArrayList<Category>();
        String str_sql;
        // A channel_id of -1 means no single channel: channels 1 and 2 are merged and only
        // categories with a positive weight are kept.
        if (channel_id != -1) {
            str_sql = "select * from category where channel_id = " + channel_id + " %s order by weight desc";
        } else {
            str_sql = "select * from category where (channel_id = 1 or channel_id = 2) and weight > 0 %s order by weight desc";
        }
        // The %s slot takes the optional upper weight bound; for example channel 3 with
        // isFilterSpecial gives "... where channel_id = 3 and weight < 10000 order by weight
        // desc", and without it the slot is empty.
        str_sql = String.format(str_sql, isFilterSpecial ? "and weight < 10000" : "");

        try {
            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            Cursor cursor = db.rawQuery(str_sql, null);

            if (cursor.getCount() > 0) {
                // A fresh cursor sits before the first row, so this first moveToNext lands on row
                // one; the count check above keeps an empty result from entering the loop.
                cursor.moveToNext();
                while (!cursor.isAfterLast()) {
                    // readEntity at offset 0 maps columns by position, so this depends on select *
                    // returning the category columns in the DAO's column order.
                    Category entity = session.getCategoryDao().readEntity(cursor, 0);
                    listResult.add(entity);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            // Errors are reported through MobclickAgent and the rows read so far are returned, so
            // callers see a shorter or empty list rather than an exception.
            MobclickAgent.reportError(context, e);
        }
        return listResult;
    }

    public static List<Region> getRegion(Context context) {
        List<Region> listResult = new ArrayList<Region>();
        try {
            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            // All regions in ascending id order, read by position like getCategory.
            String sqlStr = "select * from region order by id";
            Cursor cursor = db.rawQuery(sqlStr, null);

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                while (!cursor.isAfterLast()) {
                    Region entity = session.getRegionDao().readEntity(cursor, 0);
                    listResult.add(entity);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }
        return listResult;
    }


    /**
     * 按评分从高到低取影片，channel_id = -1 时不限频道；filterByCore 为 false 时返回 null
     */
    public static List<SearchResultInfo4TV> loadVideoInfoFilterByCore4TV(Context context, Long channel_id, boolean filterByCore,
                                                                         int offset, int limit) {
        List<SearchResultInfo4TV> filmInfoList = new ArrayList<SearchResultInfo4TV>();
        // The empty list above is dropped: with filterByCore false the caller gets null, not an
        // empty list.
        if (!filterByCore) return null;

        String strSubSql = "";
        if (channel_id == -1) {
            // The format arguments go limit first, then offset, matching the order of the two %d
            // slots.
            strSubSql = "select DISTINCT  FILM_ID ,ID , NAME , IMAGEURL from film_main  order by score desc limit %d offset %d";
        } else {

            strSubSql = "select DISTINCT  FILM_ID , ID ,  NAME , IMAGEURL from film_main where channel_id = "
                    + channel_id + " order by score desc limit %d offset %d";
        }

        // Example: limit 20, offset 40 gives "... order by score desc limit 20 offset 40", the
        // third page of 20.
        final String strExecSql = String.format(strSubSql, limit, offset);
        try {
            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            Cursor cursor = db.rawQuery(strExecSql, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SearchResultInfo4TV itemFilm = new SearchResultInfo4TV();
                    // readDB fills the item from the current row; the four selected columns come
                    // in the order FILM_ID, ID, NAME, IMAGEURL.
                    itemFilm.readDB(cursor);
                    if (itemFilm != null) {
                        filmInfoList.add(itemFilm);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }

        return filmInfoList;
    }

    public static List<SearchResultInfo4TV> loadVideoInfoByFilter4TV(Context context, Long channel_id, Long category_id, String region_name, String issue_time,
                                                                     Double filter_score, String filter_score_str, int offset, int limit) {
        Long time = System.currentTimeMillis();
        List<SearchResultInfo4TV> filmInfoList = new ArrayList<SearchResultInfo4TV>();
        boolean bIsAll = false;
        // The result is treated as unfiltered only when category, issue time, region and score are
        // all empty, in the sense of the isEmptyFilterCondition* helpers.
        if (isEmptyFilterConditionLong(category_id)) {
            if (isEmptyFilterConditionString(issue_time)) {
                if (isEmptyFilterConditionString(region_name)) {
                    if (isEmptyFilterConditionDouble(filter_score)) {
                        bIsAll = true;
                    }
                }
            }
        }

        List<String> selectionArgs = new ArrayList<String>();
        final String strSubSql;
        // The unfiltered case skips the group-by query and lists one channel, or all films when
        // channel_id is -1, newest issue_time first.
        if (bIsAll) {
            if (channel_id == -1) {
                strSubSql = "select DISTINCT  FILM_ID ,ID , NAME , IMAGEURL from film_main  order by issue_time desc limit %d offset %d";
            } else {
                strSubSql = "select DISTINCT  FILM_ID , ID ,  NAME , IMAGEURL from film_main where channel_id = "
                        + channel_id + " order by issue_time desc limit %d offset %d";
            }
        } else {//标准查询
            String strSubSql2 = " select  " + " fm.FILM_ID , fm.ID , fm.NAME , fm.IMAGEURL " +
                    " from  film_main fm ";
            String strWhere = "";
            String strOrderBy = " order by fm.issue_time desc ";
            // A category filter replaces the channel filter: the channel is only applied when no
            // category is chosen, as a category already belongs to a channel.
            if (!isEmptyFilterConditionLong(category_id)) {
                if (strWhere.length() > 0) {
                    strWhere += " and ";
                }
                strWhere += " fm.FILM_ID in ( select fc.FILM_ID from  film_category fc where fc.category_id = " + category_id + ") ";
            } else {
                // Only positive channel ids narrow the result, so -1 or 0 with no category means
                // every channel.
                if (channel_id > 0) {
                    if (strWhere.length() > 0) {
                        strWhere += " and ";
                    }
                    strWhere += " fm.channel_id=" + channel_id;
                }
            }
            if (!isEmptyFilterConditionString(region_name)) {
                if (strWhere.length() > 0) {
                    strWhere += " and ";
                }
                // The region is bound as a ? parameter, and selectionArgs must receive the values
                // in the same order as the ? marks appear in the where clause.
                strWhere += " fm.region=? ";
                selectionArgs.add(region_name);
            }
            if (!isEmptyFilterConditionString(issue_time)) {
                String issue_time_end = issue_time;
                // The literal "更早" selects every film issued in or before the year eight years
                // back from now; with the current year Y the bound is String.valueOf(Y - 8),
                // compared to fm.issue_time as a bound parameter.
                if (issue_time.equals("更早")) {
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    issue_time_end = String.valueOf(year - 8);
                    if (strWhere.length() > 0) {
                        strWhere += " and ";
                    }
                    strWhere += " fm.issue_time <= ?";
                    selectionArgs.add(issue_time_end);
                } else {
                    if (strWhere.length() > 0) {
                        strWhere += " and ";
                    }
                    strWhere += " fm.issue_time = ?";
                    selectionArgs.add(issue_time_end);
                }
                // A time filter drops the issue_time ordering, so rows come back in whatever order
                // the grouping yields unless a score filter sets one below.
                strOrderBy = "";
            }
            if (!isEmptyFilterConditionDouble(filter_score)) {
                // Only positive scores narrow the result, so the values filtered out by
                // isEmptyFilterConditionDouble and any other negative score apply no limit.
                if (filter_score > 0) {
                    if (strWhere.length() > 0) {
                        strWhere += " and  ";
                    }
                    // The score band is [s, s + 1): a score of 7.0 gives "fm.score < 8.0 and
                    // fm.score >= 7.0", then the best scores first.
                    strWhere += " (fm.score < " + (filter_score + 1) + " and fm.score >= " + filter_score + ") ";
                    strOrderBy = " order by fm.score desc";
                }
            }
            if (strWhere.length() > 0) {
                strWhere = " where " + strWhere;
            }
            // Grouping by film_id keeps one row per film when film_main holds several rows for the
            // same film.
            strSubSql = strSubSql2 + strWhere + " group by fm.film_id "
                    + strOrderBy
                    + " limit %d offset %d";
        }

        final String strExecSql = String.format(strSubSql, limit, offset);
        LogUtil.d("筛选sql--" + strExecSql);
        try {
            if (FilterAskCountManager.getIsCancel()) {
            }
            // Elapsed time is logged in whole seconds, since the long division by 1000 drops the
            // fraction.
            LogUtil.d("筛选时间111--" + (System.currentTimeMillis() - time) / 1000);
            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            // The bound values are passed in the order they were added, matching the ? marks in
            // strExecSql.
            Cursor cursor = db.rawQuery(strExecSql, selectionArgs.toArray(new String[0]));
            LogUtil.d("筛选时间222--" + (System.currentTimeMillis() - time) / 1000);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (FilterAskCountManager.getIsCancel()) {
                    }
                    SearchResultInfo4TV itemFilm = new SearchResultInfo4TV();
                    itemFilm.readDB(cursor);
                    if (itemFilm != null) {
                        filmInfoList.add(itemFilm);
                    }
                    cursor.moveToNext();
                }
            }
            LogUtil.d("筛选时间333--" + (System.currentTimeMillis() - time) / 1000);
            cursor.close();

        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }

        return filmInfoList;
    }

    ///通过筛选条件取得视频信息
    public static List<FilmDBUtil.FilmInfo> loadVideoInfoByFilter(Context context, Long channel_id, Long category_id, String region_id, String issue_time,
                                                                  Float score, final int offset, final int limit) {
        // Each film row also carries its actor names and category names, each joined with '$' by
        // group_concat in a correlated subquery.
        String strSubSql = "select fm.id, fm.name, fm.issue_time, fm.score, fm.imageurl, fm.region "
                + ", (select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where fa.film_id=fm.film_id group by fa.film_id) list_actor"
                + ", (select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id) list_category "
                + " from  film_main fm ";
        String strWhere = "";
        List<String> selectionArgs = new ArrayList<String>();
        String strOrderBy = " order by fm.issue_time desc ";
        // With channel_id -1 only films whose source_flag is above 0 are listed; this is the first
        // condition, so strWhere is still empty and no joining "and" is added.
        if (channel_id == -1) {
            if (strWhere.length() > 0) {
                strWhere += "and";
            }
            strWhere += "fm.source_flag >0";
        }

        // As in loadVideoInfoByFilter4TV, a category replaces the channel condition rather than
        // adding to it.
        if (!isEmptyFilterConditionLong(category_id)) {
            if (strWhere.length() > 0) {
                strWhere += " and ";
            }
            strWhere += " fm.film_id in (select fc.film_id from film_category fc where fc.category_id = " + category_id + ")";
        } else {
            if (channel_id > 0) {
                if (strWhere.length() > 0) {
                    strWhere += " and ";
                }
                strWhere += " fm.channel_id= " + channel_id;
            }
        }

        if (!isEmptyFilterConditionString(region_id)) {
            if (strWhere.length() > 0) {
                strWhere += " and ";
            }
            // Here region_id is a region table id, mapped to the region name stored on the film
            // through a subquery, with the id bound as a parameter.
            strWhere += " fm.region in (select name from region where id = ?)";
            selectionArgs.add(region_id);
        }
        if (!isEmptyFilterConditionString(issue_time)) {

            // issue_time is split on commas: "更早,<year>" means issued in or before that year, and
            // any other value uses its first part as the exact issue_time, so "2015" and "2015,x"
            // both match "2015".
            String[] issue_time_arr = issue_time.split(",");
            if (issue_time_arr[0].equals("更早")) {
                // The "更早" form must carry a second part after the comma; without one, reading
                // index 1 throws ArrayIndexOutOfBoundsException, which the SQLException catch
                // below does not handle.
                String issue_time_end = issue_time_arr[1];
                if (strWhere.length() > 0) {
                    strWhere += " and ";
                }
                strWhere += " fm.issue_time <= ?";
                selectionArgs.add(issue_time_end);
            } else {
                String issue_time_end = issue_time_arr[0];
                if (strWhere.length() > 0) {
                    strWhere += " and ";
                }
                strWhere += " fm.issue_time = ?";
                selectionArgs.add(issue_time_end);
            }
            strOrderBy = "";
        }
        if (!isEmptyFilterConditionFloat(score)) {
            if (strWhere.length() > 0) {
                strWhere += " and ";
            }
            // score + 1.0 is a double, so the band is written as [s, s + 1), for example 7.5f
            // gives "fm.score < 8.5 and fm.score >= 7.5".
            strWhere += "(fm.score < " + (score + 1.0) + " and fm.score >= " + score + ") ";
            strOrderBy = " order by fm.score desc ";
        }
        if (strWhere.length() > 0) {
            strWhere = " where " + strWhere;
        }

        // After formatting, a query with a region filter and limit 20, offset 0 ends with "...
        // where fm.region in (select name from region where id = ?) group by fm.film_id  order by
        // fm.issue_time desc limit 20 offset 0".
        strSubSql += strWhere + " group by fm.film_id " + strOrderBy + "limit %d offset %d";
        final String strExecSql = String.format(strSubSql, limit, offset);
        Log.d("DBFilmManager", "loadVideoInfoByFilter:---" + strExecSql);
        DaoSession session = getSession(context);
        Database db = session.getDatabase();
        List<FilmDBUtil.FilmInfo> filmInfoList = new ArrayList<FilmDBUtil.FilmInfo>();

        try {
            Cursor cursor = db.rawQuery(strExecSql, selectionArgs.toArray(new String[0]));
            if (cursor.getCount() > 0) {
                cursor.moveToNext();

                while (!cursor.isAfterLast()) {
                    // FilmInfo.read is called with a null column map, so it takes no
                    // column-display settings for these rows.
                    filmInfoList.add(new FilmDBUtil.FilmInfo().read(cursor, 0, null));

                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (SQLException e) {
            MobclickAgent.reportError(context, e);
        }

        return filmInfoList;
    }

    /**
     * A condition counts as unset when it is null, empty, "-1", or contains "全部" anywhere, so any
     * option text with that word clears the filter.
     */
    public static boolean isEmptyFilterConditionString(String strCondition) {
        boolean bRet = false;
        if (strCondition == null || strCondition.length() == 0 || strCondition.equals("") || strCondition.equals("-1") || strCondition.indexOf("全部") >= 0) {
            bRet = true;
        }
        return bRet;
    }

    public static boolean isEmptyFilterConditionLong(Long longCondition) {
        // -1 is the unset marker for ids; 0 and other values still count as a filter.
        return longCondition == null || longCondition == -1;
    }

    public static boolean isEmptyFilterConditionFloat(Float floatCondition) {
        // A score of 0 means no score filter, so films in [0, 1) cannot be chosen through this
        // path.
        return floatCondition == null || floatCondition == 0;
    }

    public static boolean isEmptyFilterConditionDouble(Double doubleCondition) {
        // Both -1 and 0 mean no filter for the double score used by the TV filter.
        return doubleCondition == null || doubleCondition == -1 || doubleCondition == 0;
    }


    ///取得筛选条件下电影count
    public static int getCountVideoInfoByFilter(Context context, Long channel_id, Long category_id, String region_id, String issue_time, Float score) {

        // The where clause below is built the same way as in loadVideoInfoByFilter, so the count
        // matches the total of its pages; a change to one condition builder needs the same change
        // in the other.
        String strSubSql = "select count( distinct fm.film_id) from film_main fm ";
        String strWhere = "";
        List<String> selectionArgs = new ArrayList<String>();


        // Same rule as loadVideoInfoByFilter: -1 limits the count to films whose source_flag is
        // above 0.
        if (channel_id == -1) {
            if (strWhere.length() > 0) {
                strWhere += "and";
            }
            strWhere += "fm.source_flag >0";
        }

        if (!isEmptyFilterConditionLong(category_id)) {
            if (strWhere.length() > 0) {
                strWhere += " and ";
            }
            strWhere += " fm.film_id in (select fc.film_id from film_category fc where fc.category_id = " + category_id + ")";
        } else {
            if (channel_id > 0) {
                if (strWhere.length() > 0) {
                    strWhere += " and ";
                }
                strWhere += " fm.channel_id= " + channel_id;
            }
        }

        if (!isEmptyFilterConditionString(region_id)) {
            if (strWhere.length() > 0) {
                strWhere += " and ";
            }
            strWhere += " fm.region in (select name from region where id = ?)";
            selectionArgs.add(region_id);
        }
        // Same comma format as loadVideoInfoByFilter; the "更早" form needs a year after the comma,
        // and no ordering is removed here as the count query has none.
        if (!isEmptyFilterConditionString(issue_time)) {
            String[] issue_time_arr = issue_time.split(",");
            if (issue_time_arr[0].equals("更早")) {
                String issue_time_end = issue_time_arr[1];
                if (strWhere.length() > 0) {
                    strWhere += " and ";
                }
                strWhere += " fm.issue_time <= ?";
                selectionArgs.add(issue_time_end);
            } else {
                String issue_time_end = issue_time_arr[0];
                if (strWhere.length() > 0) {
                    strWhere += " and ";
                }
                strWhere += " fm.issue_time = ?";
                selectionArgs.add(issue_time_end);
            }

        }
        if (!isEmptyFilterConditionFloat(score)) {
            if (strWhere.length() > 0) {
                strWhere += " and ";
            }
            // Same [s, s + 1) score band as the list query, without the score ordering, which a
            // count does not need.
            strWhere += "(fm.score < " + (score + 1.0) + " and fm.score >= " + score + ") ";
        }
        if (strWhere.length() > 0) {
            strWhere = " where " + strWhere;
        }

        strSubSql += strWhere;
        final String strExecSql = strSubSql;
        Log.d("DBFilmManager", "getCountVideoInfoByFilter:---" + strExecSql);
        DaoSession session = getSession(context);
        Database db = session.getDatabase();
        int count_result = 0;


        try {
            Cursor cursor = db.rawQuery(strExecSql, selectionArgs.toArray(new String[0]));
            // An aggregate count with no group by always returns one row, so the first row holds
            // the count.
            cursor.moveToFirst();
            Log.d("DBFilmManager", "getCountVideoInfoByFilter: count：" + cursor.getInt(0));
            count_result = cursor.getInt(0);

            cursor.close();
        } catch (SQLException e) {
            MobclickAgent.reportError(context, e);
        }

        return count_result;
    }

    public static List<SearchResultInfo4TV> loadVideoInfoBySearchWords4TV(Context context, String search_words,
                                                                          final int offset, final int limit) {
        // Locking on the context object makes calls that pass the same Context run one after
        // another; calls with different contexts are not held back.
        synchronized (context) {
            String sqlStr = "select * from film_main fm %s group by fm.film_id order by fm.issue_time desc limit %d offset %d";
            String sqlWhere = "";
            List<SearchResultInfo4TV> filmInfoList = new ArrayList<SearchResultInfo4TV>();

            // search_words must be non-null: length() is called on it before the null check
            // further down, and an empty string returns an empty list.
            if (search_words.length() > 0) {
                // Names are separated by "###" and each non-empty part is an exact name match
                // joined with "or"; for example "A###B'C" gives "where fm.name = 'A' or fm.name =
                // 'B''C'".
                String[] strArr = search_words.split("###");

                for (String str : strArr) {
                    if (str.length() > 0) {
                        // 单引号转义后再拼进 SQL
                        if (sqlWhere.length() <= 0) {
                            sqlWhere = " where fm.name = '" + str.replace("'", "''") + "' ";
                        } else {
                            sqlWhere += " or fm.name = '" + str.replace("'", "''") + "' ";
                        }
                    }
                }
                // If every part is empty, for example "######", sqlWhere stays empty and the query
                // lists all films, newest first.
                sqlStr = String.format(sqlStr, sqlWhere, limit, offset);

                if (search_words != null && search_words.length() > 0) {
                    try {
                        DaoSession session = getSession(context);
                        Database db = session.getDatabase();
                        Cursor cursor = db.rawQuery(sqlStr, null);

                        if (cursor.getCount() > 0) {
                            cursor.moveToNext();
                            while (!cursor.isAfterLast()) {
                                // Rows are read as full FilmMain entities from select *, then cut
                                // down to id, film id, name and image url for the TV result.
                                FilmMain entity = session.getFilmMainDao().readEntity(cursor, 0);
                                if (entity != null) {
                                    SearchResultInfo4TV itemFilm = new SearchResultInfo4TV(
                                            entity.getId(), entity.getFilm_id(), entity.getName(), entity.getImageurl());
                                    filmInfoList.add(itemFilm);
                                }
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();

                    } catch (Exception e) {
                        MobclickAgent.reportError(context, e);
                    }
                }
            }

            return filmInfoList;
        }

    }

    ///通过搜索词取得影片列表
    public static List<FilmDBUtil.FilmInfo> loadVideoInfoBySearchWords(Context context, String search_words,
                                                                       final int offset, final int limit, final Map<String, Boolean> columnDisplayState) {
        // Like the TV variant, calls are serialized only when they pass the same Context instance,
        // while the shared lastOffSetMap is read and written by all callers.
        synchronized (context) {
            List<String> sqlList = new ArrayList<>();
            UtilBase.getValue(columnDisplayState, "ifRMDuplicate", true);
            // Two templates are tried in order: films whose name contains the words, then films
            // with an actor whose name contains them; '%%%s%%' becomes '%words%' after formatting.
            String strSqlFn = "select "+FilmDBUtil.FilmInfo.getFilmMainSelectingColumn("fm", columnDisplayState)+", " +
                    "(select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where fa.film_id=fm.film_id group by fa.film_id) list_actor, " +
                    "(select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id) list_category " +
                    " from film_main fm where fm.name like '%%%s%%' group by fm.film_id order by fm.issue_time desc limit %d offset %d";
            String strSqlAn = "select "+FilmDBUtil.FilmInfo.getFilmMainSelectingColumn("fm", columnDisplayState)+", " +
                    "(select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where fa.film_id=fm.film_id group by fa.film_id) list_actor, " +
                    "(select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id) list_category " +
                    " from film_main fm where fm.film_id in (select fa.film_id from film_actor fa where fa.actor_id in (select id from actor where name like '%%%s%%')) group by fm.film_id order by fm.issue_time desc limit %d offset %d";
            sqlList.add(strSqlFn);
            sqlList.add(strSqlAn);
            List<FilmDBUtil.FilmInfo> filmInfoList = new ArrayList<FilmDBUtil.FilmInfo>();

            if (search_words != null && search_words.length() > 0) { //如果搜索值不为空
                // 单引号转义后再拼进 SQL
                String escapedWords = search_words.replace("'", "''");

                DaoSession session = getSession(context);
                Database db = session.getDatabase();
                for (String sqlStr : sqlList) {
                    String sqlStrEnd = "";//最终的sql
                    // A nonzero offset that differs from the previous call's offset reuses the
                    // template from the previous call, so later pages keep coming from the query
                    // that gave the first page; on the first call a nonzero offset has no stored
                    // value to unbox and throws.
                    if (offset != 0 && offset != (int) lastOffSetMap.get("last_offset")) {
                        sqlStrEnd = String.format(String.valueOf(lastOffSetMap.get("last_sqlStr")), escapedWords, limit, offset);
                    } else {
                        sqlStrEnd = String.format(sqlStr, escapedWords, limit, offset);
                    }

                    // Both values are saved after each attempt, so the stored template is the last
                    // one tried, which is also the one that returned rows when the loop breaks.
                    lastOffSetMap.put("last_offset", offset);
                    lastOffSetMap.put("last_sqlStr", sqlStr);

                    Cursor cursor = db.rawQuery(sqlStrEnd, null);
                    LogUtil.d(TAG, "loadVideoInfoByFilter: 最终sqL:" + sqlStrEnd);
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        while (!cursor.isAfterLast()) {
                            filmInfoList.add(new FilmDBUtil.FilmInfo().read(cursor, 0, columnDisplayState));

                            cursor.moveToNext();
                        }
                        cursor.close();
                        // The first template that returns rows ends the search, so the name
                        // matches hide the actor matches whenever any name matches.
                        break;
                    } else {
                        cursor.close();
                        //如果查询不到影片,继续查询其他字段
                        if (!((offset == 0) || offset != (int) lastOffSetMap.get("last_offset"))) {
                            LogUtil.d(TAG, "loadVideoInfoByFilter: 空值并且offect与上次一样跳出");
                            break;
                        }
                    }
                }
            } else {
                LogUtil.d(TAG, "loadVideoInfoByFilter: strSql:搜索值为空");
            }
            LogUtil.d(TAG, "loadVideoInfoBySearchWords: 搜索结果count:" + filmInfoList.size());
            return filmInfoList;
        }

    }

    /**
     * Shared by every call of loadVideoInfoBySearchWords: "last_offset" holds the previous offset
     * as an Integer and "last_sqlStr" the template last tried.
     */
    private static Map lastOffSetMap = new HashMap();

    public static ArrayList<String> getAllFilmeName(Context context) {
        ArrayList<String> listResult = new ArrayList<String>();

        try {
            // Returns each distinct film name once, in the order SQLite produces them.
            String strSql = "select DISTINCT name from film_main ";

            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            Cursor cursor = db.rawQuery(strSql, null);

            if (cursor.getCount() > 0) {
                Log.d(TAG, "getAllFilmName: 结果：：" + cursor.getCount());
                cursor.moveToNext();
                while (!cursor.isAfterLast()) {
                    String str = cursor.getString(0);
                    listResult.add(str);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }

        return listResult;
    }

    public static List<String> getHotWords(Context context, Integer offset, Integer limit) {
        List<String> listResult = new ArrayList<String>();
        try {
            String limitSql = "";
            // Names follow recommendation weight first, then channel weight, then category weight;
            // the left joins keep recommendations whose film, category or channel row is missing,
            // so a name can be null.
            String strSql = "select DISTINCT fm.name from recommend r left join film_main fm on fm.film_id = r.film_id "
                    + "left join category c On c.id = r.film_category "
                    + "left join channel ch on c.channel_id = ch.id "
                    + "order by r.weight desc, ch.weight DESC, c.weight DESC %s";

            // The limit is added only when both offset and limit are given; if either is null
            // every hot word is returned.
            if (offset != null && limit != null) {
                limitSql = " limit " + limit + " offset " + offset;
            }

            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            strSql = String.format(strSql, limitSql);
            Cursor cursor = db.rawQuery(strSql, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }

        return listResult;
    }

    ///电脑端首页推荐影片
    public static List<SearchResultInfo4TV> loadRecommendVideoInfo4TV(Context context, int offset, int limit) {

        // Recommendations are matched to films by r.real_film_id against fm.id and ordered by
        // recommendation weight only.
        String strSql = "select fm.* from recommend r left join film_main fm on fm.id = r.real_film_id  order by r.weight desc limit %d offset %d";
        strSql = String.format(strSql, limit, offset);
        List<SearchResultInfo4TV> filmInfoList = new ArrayList<SearchResultInfo4TV>();
        try {
            DaoSession session = getSession(context);
            Cursor cursor = session.getDatabase().rawQuery(strSql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                while (!cursor.isAfterLast()) {
                    // fm.* is read by position from offset 0, which needs the film_main columns in
                    // the DAO's order.
                    FilmMain entity = session.getFilmMainDao().readEntity(cursor, 0);
                    if (entity != null) {
                        SearchResultInfo4TV itemFilm = new SearchResultInfo4TV(
                                entity.getId(), entity.getFilm_id(), entity.getName(), entity.getImageurl());
                        filmInfoList.add(itemFilm);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }

        return filmInfoList;
    }

    public static List<String> getHotWordsAll(Context context) {
        DaoSession session = getSession(context);
        Database db = session.getDatabase();
        List<String> listResult = new ArrayList<String>();
        // Same ordering as getHotWords with no paging, but here films are matched by
        // r.real_film_id = fm.id, while getHotWords matches r.film_id to fm.film_id.
        String strSql = "select DISTINCT fm.name from recommend r left join film_main fm on r.real_film_id = fm.id  "
                + "left join category c On c.id = r.film_category "
                + "left join channel ch on c.channel_id = ch.id "
                + "order by r.weight desc, ch.weight DESC, c.weight DESC ";
        try {
            Cursor cursor = db.rawQuery(strSql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }

        return listResult;
    }

    public static String[] getRotationWords(Context context, int limit) {
        // The result is always a 10-slot array: slots past the returned rows stay null.
        String[] listResult = new String[10];

        try {

            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            String strSql = "select DISTINCT fm.name from recommend r left join film_main fm on fm.film_id = r.film_id "
                    + "left join category c On c.id = r.film_category "
                    + "left join channel ch on c.channel_id = ch.id "
                    + "order by r.weight desc, ch.weight DESC, c.weight DESC limit %d";
            strSql = String.format(strSql, limit);
            Cursor cursor = db.rawQuery(strSql, null);
            int count = 0;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // With a limit above 10, writing the eleventh name throws
                    // ArrayIndexOutOfBoundsException; the catch below absorbs it and the first ten
                    // names are returned.
                    listResult[count] = cursor.getString(0);
                    cursor.moveToNext();
                    count++;
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listResult;
    }

    public static List<String> getIllegalWords(Context context) {
        List<String> listResult = new ArrayList<String>();

        try {

            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            // Only keywords whose state is 1 are returned, each once.
            String strSql = "select DISTINCT keyword from mask_keyword where state = 1";

            Cursor cursor = db.rawQuery(strSql, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();

                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listResult;
    }

    /**
     * Words of films taken off the shelf: mask_keyword rows with state 2, each once.
     */
    public static List<String> getLowerShelfWords(Context context) {
        List<String> listResult = new ArrayList<String>();

        try {

            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            String strSql = "select DISTINCT keyword from mask_keyword where state = ?";

            // The state is passed as a bound parameter rather than written into the SQL.
            Cursor cursor = db.rawQuery(strSql, new String[]{"2"});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();

                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listResult;
    }

    public static List<String> getMatchFilmName(Context context, Boolean isPYShort, String matchWord, int offest, int limit) {
        // The lock is created inside the method, so each call locks its own instance.
        Lock lock = new ReentrantLock();
        List<String> listResult = new ArrayList<String>();

        // 单引号转义后再拼进 SQL
        String strSql = "select film_name from film_name_keywords where " +
                (isPYShort ? "film_py_short" : "film_py_long") + " like '" +
                (matchWord == null ? null : matchWord.replace("'", "''")) + "%' " +
                "limit " + limit + " offset " + offest;

        try {
            lock.lock();
            DaoSession session = getSession(context);
            Cursor cursor = session.getDatabase().rawQuery(strSql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        return listResult;
    }

    /**
     * A film to recommend in the share dialog, named by its source site and film id; the
     * picture, title and description are filled in by the dialog.
     */
    public static class ShareRecInfo {
        /**
         * Filled from the source column of film_main.
         */
        public String site;
        /**
         * Filled from the film_id column of film_main.
         */
        public String id;
        public String imgUrl;
        public String title;
        public String des;
    }

    /**
     * The film itself when one of its sources has a page link (the source with the lowest
     * source_flag), or null.
     */
    public static ShareRecInfo filmReviewCheckByLink(String filmId) {
        // The film id is bound as a parameter; a url that is NULL or empty does not count as a
        // link.
        return queryShareRecInfo("select source, film_id from film_main where film_id = ? and url is not null " +
                "and url != '' order by source_flag asc limit 1", new String[]{filmId});
    }

    /**
     * Any film with a page link, picked at random; a ShareRecInfo naming no film when there is none.
     */
    public static ShareRecInfo randomGetFilmReviewInfo() {
        ShareRecInfo info = queryShareRecInfo("select source, film_id from film_main where url is not null " +
                "and url != '' order by random() limit 1", null);
        // Callers never receive null here: an empty ShareRecInfo with null site and id stands for
        // no linked film.
        return info != null ? info : new ShareRecInfo();
    }

    /**
     * Runs a query whose first two columns are source and film_id, using the application context
     * from UtilBase instead of a caller's context; returns null when there is no row or the query
     * fails.
     */
    private static ShareRecInfo queryShareRecInfo(String strSql, String[] args) {
        ShareRecInfo info = null;
        try {
            Database db = getSession(UtilBase.getAppContext()).getDatabase();
            Cursor cursor = db.rawQuery(strSql, args);
            // moveToFirst returns false on an empty result, which leaves info null.
            if (cursor.moveToFirst()) {
                info = new ShareRecInfo();
                info.site = cursor.getString(0);
                info.id = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static boolean isExistsValue(Context context, String film_id) {
        boolean bRet = false;
        try {
            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            // True when at least one recommendation row carries this film_id; a failed query also
            // gives false.
            String str_sql = "select id from recommend where film_id = ?";
            // String.valueOf turns a null film_id into the text "null", which then matches only a
            // stored "null".
            Cursor cursor = db.rawQuery(str_sql, new String[]{String.valueOf(film_id)});

            if (cursor.getCount() > 0) {
                bRet = true;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    public static CommentVideoBean getCommentVideoInfo(Context context, Long filmId) {
        Lock lock = new ReentrantLock();
        // The left joins give one row per actor link of the film, with actor name, actor memo,
        // issue time and film name at columns 0 to 3; a film without actors still yields one row
        // with null actor fields.
        String str_sql = "select ac.name as actor_name, ac.memo as actor_property, fm.issue_time , fm.name as film_name , fm.id as film_real_id from film_main fm "
                + "LEFT JOIN film_actor fa on fa.film_id = fm.film_id left join actor ac on fa.actor_id = ac.id "
                + "where fm.id = '%d'";
        List<String> directors = new ArrayList<>();
        List<String> actors = new ArrayList<>();
        String videoName = "";
        Integer year = 0;
        CommentVideoBean mCommentVideoBean = null;
        try {
            lock.lock();
            DaoSession session = getSession(context);
            Database db = session.getDatabase();
            // The id is formatted with %d inside quotes, for example 42 gives "where fm.id =
            // '42'"; a null id prints as "null" and matches nothing, so the method returns null.
            str_sql = String.format(str_sql, filmId);
            Cursor cursor = db.rawQuery(str_sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    videoName = cursor.getString(3);
                    // Every row belongs to the same film, so the name and year are simply
                    // overwritten; an issue_time that is not a whole number throws
                    // NumberFormatException, which is caught, and the method returns null.
                    year = Integer.valueOf(cursor.getString(2));
                    // The actor memo decides the list: "导演" adds to directors, "演员" adds to
                    // actors, and any other memo, null included, is skipped.
                    if ("导演".equals(cursor.getString(1))) {
                        directors.add(cursor.getString(0));
                    } else if ("演员".equals(cursor.getString(1))) {
                        actors.add(cursor.getString(0));
                    }
                    cursor.moveToNext();
                }
                mCommentVideoBean = new CommentVideoBean();
                mCommentVideoBean.videoName = videoName;
                mCommentVideoBean.year = year;
                // Empty lists are replaced by null, so callers test for null rather than for an
                // empty list.
                mCommentVideoBean.directors = directors.size() > 0 ? directors : null;
                mCommentVideoBean.actors = actors.size() > 0 ? actors : null;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        // Null when the film id has no row or the read failed; otherwise a bean even if neither
        // list has entries.
        return mCommentVideoBean;
    }
}
