/*
 * Defines int message codes only, grouped in blocks that each own one hundred values: DOWNLOAD
 * 1000, PLAYHISTORY 1100, UPDATEDB 1200, CLEARCACHE 1300, APP 1400, FAVORITE 1500, CLINK 1600 and
 * DISKSPEED 1700. Apart from the bases and the _END values, every code is its block base plus an
 * offset from 1 to 98, and each block closes with an _END of base + 99. A code's block therefore
 * follows from integer division; for example, 1203 / 100 = 12 is the UPDATEDB block. Blocks are
 * declared out of numeric order, and inside a block the values do not always follow declaration
 * order.
 */
package com.quamevan.player.common.download;

/**
 * Every member is a static final int with a literal or constant expression, so each is a
 * compile-time constant usable as a switch case label.
 */
public class AppMessage {
	/**
	 * PLAYHISTORY codes in use run from 1101 to 1124, which leaves 1125 to 1198 free below
	 * MSG_PLAYHISTORY_END.
	 */
	public static final int MSG_PLAYHISTORY_BASE					= 1100;
	/**
	 * Offsets 1 to 9 in this block carry the same names as offsets 1 to 9 in the FAVORITE block;
	 * for example, LOADROMDB is 1101 here and 1501 there.
	 */
	public static final int MSG_PLAYHISTORY_REQ_LOADROMDB			= MSG_PLAYHISTORY_BASE+	1;		//请求加载数据
	public static final int MSG_PLAYHISTORY_LOADITEM				= MSG_PLAYHISTORY_BASE+	2;		//数据item
	public static final int MSG_PLAYHISTORY_LOADDONE				= MSG_PLAYHISTORY_BASE+	3;		//数据加载完，可根据需要更新
	public static final int MSG_PLAYHISTORY_NEWITEM					= MSG_PLAYHISTORY_BASE+	4;		//新item
	public static final int MSG_PLAYHISTORY_DELITEM					= MSG_PLAYHISTORY_BASE+	5;		//删除item
	public static final int MSG_PLAYHISTORY_UPDATEITEM				= MSG_PLAYHISTORY_BASE+	6;		//更新item时间信息
	public static final int MSG_PLAYHISTORY_SHOWSELECT				= MSG_PLAYHISTORY_BASE+	7;		//界面进入选择状态
	public static final int MSG_PLAYHISTORY_DELETE					= MSG_PLAYHISTORY_BASE+	8;		//选择框删除操作
	public static final int MSG_PLAYHISTORY_DELETE_DONE				= MSG_PLAYHISTORY_BASE+	9;		//选择框删除操作完成
	/**
	 * The parallel naming breaks here: SELECTCHANGED is base + 10 = 1110 for play history but base
	 * + 11 = 1511 for favorites.
	 */
	public static final int MSG_PLAYHISTORY_SELECTCHANGED			= MSG_PLAYHISTORY_BASE+10;		//选择项改变
	
	/**
	 * REQ_RECENTLY 1111 and RES_RECENTLY 1112 form a REQ/RES pair one apart, and neither offset
	 * has a same-named FAVORITE counterpart.
	 */
	public static final int MSG_PLAYHISTORY_REQ_RECENTLY			= MSG_PLAYHISTORY_BASE+11;		//清理最近观看
	public static final int MSG_PLAYHISTORY_RES_RECENTLY			= MSG_PLAYHISTORY_BASE+12;		//清理最近观看
	
	/**
	 * From base + 13 through base + 23, names and offsets again match the FAVORITE block one to
	 * one; for example, RES_TV_LOADDONE is 1117 here and 1517 there.
	 */
	public static final int MSG_PLAYHISTORY_RES_TV_TODAY			= MSG_PLAYHISTORY_BASE+13;		//回传播放历史 今天
	public static final int MSG_PLAYHISTORY_RES_TV_YESDAY			= MSG_PLAYHISTORY_BASE+14;		//回传播放历史 昨天
	public static final int MSG_PLAYHISTORY_RES_TV_EARLIER			= MSG_PLAYHISTORY_BASE+15;		//回传播放历史 更早
	public static final int MSG_PLAYHISTORY_REQ_TV_LOADFROMDB		= MSG_PLAYHISTORY_BASE+16;		//请求加载数据
	public static final int MSG_PLAYHISTORY_RES_TV_LOADDONE			= MSG_PLAYHISTORY_BASE+17;		//所有数据加载完成
	
    /**
     * Each delete request and its DONE code are 4 apart: DELITEM_TV 1118 pairs with DELITEM_DONE
     * 1122, and DELITEM_ALL_TV 1119 pairs with DELITEM_ALL_DONE 1123.
     */
    public static final int MSG_PLAYHISTORY_DELITEM_TV              = MSG_PLAYHISTORY_BASE+ 18;     //删除一条记录-电视版
	public static final int MSG_PLAYHISTORY_DELITEM_ALL_TV          = MSG_PLAYHISTORY_BASE+ 19;     //清空所有的播放记录-电视版
	public static final int MSG_PLAYHISTORY_DELETE_ALL              = MSG_PLAYHISTORY_BASE+ 20;     //请求清空所有播放记录
	public static final int MSG_PLAYHISTORY_DELITEMBYFILMID         = MSG_PLAYHISTORY_BASE+ 21;     //根据filmId删除一条记录
	public static final int MSG_PLAYHISTORY_DELITEM_DONE         	= MSG_PLAYHISTORY_BASE+ 22;     //删除一条记录-电视版完成
	public static final int MSG_PLAYHISTORY_DELITEM_ALL_DONE       	= MSG_PLAYHISTORY_BASE+ 23;     //清空所有的播放记录完成-电视版
	
	/**
	 * UPDATESECONDS = 1124 is the highest PLAYHISTORY code, and the FAVORITE block has nothing at
	 * offset 24.
	 */
	public static final int MSG_PLAYHISTORY_UPDATESECONDS			= MSG_PLAYHISTORY_BASE+ 24;     //更新秒信息
	/**
	 * 1100 + 99 = 1199 bounds this block from above and sits one below MSG_UPDATEDB_BASE = 1200.
	 */
	public static final int MSG_PLAYHISTORY_END						= MSG_PLAYHISTORY_BASE+ 99;
	
	//下载任务管理
	public static final int MSG_DOWNLOAD_BASE						= 1000;
	/**
	 * DOWNLOAD uses each offset from 1 to 61 exactly once, plus 80 to 82, which leaves 62 to 79
	 * and 83 to 98 free. Declaration order is not value order, so search the whole list by value
	 * before taking an offset.
	 */
	public static final int MSG_DOWNLOAD_REQ_LOADTASK				= MSG_DOWNLOAD_BASE+ 1;			//请求加载历史任务
	public static final int MSG_DOWNLOAD_NEWTASK					= MSG_DOWNLOAD_BASE+ 2;			//新任务
	/**
	 * SETTASKSTATUS is 1004 yet appears before DELDOWNLOADED_TASKS at 1003.
	 */
	public static final int MSG_DOWNLOAD_SETTASKSTATUS				= MSG_DOWNLOAD_BASE+ 4;			//设置任务状态
	public static final int MSG_DOWNLOAD_DELDOWNLOADED_TASKS		= MSG_DOWNLOAD_BASE+ 3;			//删除已下载文件
	public static final int MSG_DOWNLOAD_REPORTTASK					= MSG_DOWNLOAD_BASE+ 5;			//向界面报告任务
	public static final int MSG_DOWNLOAD_TASKINFO_UPDATE			= MSG_DOWNLOAD_BASE+ 6;			//更新任务信息
	public static final int MSG_DOWNLOAD_REPORT_DONE				= MSG_DOWNLOAD_BASE+ 7;			//报告完成
	public static final int MSG_DOWNLOAD_DELDOWNLOADED_TASK_DONE	= MSG_DOWNLOAD_BASE+ 8;			//删除已下载单个文件完成
	public static final int MSG_DOWNLOAD_DELDOWNLOADING_TASKS		= MSG_DOWNLOAD_BASE+ 9;			//删除下载中的文件
	public static final int MSG_DOWNLOAD_DELDOWNLOADING_TASK_DONE	= MSG_DOWNLOAD_BASE+ 10;		//删除下载中单个文件完成
	public static final int MSG_DOWNLOAD_REPORT_NEWTASK				= MSG_DOWNLOAD_BASE+ 11;		//向界面报告新建的任务
	/**
	 * REQ_PAUSETASK 1013 is declared before REQ_RESTARTTASK 1012, so the two are swapped relative
	 * to their values.
	 */
	public static final int MSG_DOWNLOAD_REQ_PAUSETASK				= MSG_DOWNLOAD_BASE+ 13;		//请求暂停任务
	public static final int MSG_DOWNLOAD_REQ_RESTARTTASK			= MSG_DOWNLOAD_BASE+ 12;		//请求重新启动任务
	public static final int MSG_DOWNLOAD_REQ_NEWTASK				= MSG_DOWNLOAD_BASE+ 14;		//请求启动一个新任务
	public static final int MSG_DOWNLOAD_RESETSAVEPATH				= MSG_DOWNLOAD_BASE+ 15;		//重新设置保存路径
	public static final int MSG_DOWNLOAD_REQ_RESTOREFROMDB			= MSG_DOWNLOAD_BASE+ 16;		//从数据库中重新恢复状态
	public static final int MSG_DOWNLOAD_TASKISEXIST				= MSG_DOWNLOAD_BASE+ 17;		//任务确认是否存在
	public static final int MSG_DOWNLOAD_SHOWSELECT					= MSG_DOWNLOAD_BASE+ 18;		//显示界面选择框
	/**
	 * REQ_PLAY takes 1020, and the gap at 1019 is filled further down by REPORT_PLAYURL.
	 */
	public static final int MSG_DOWNLOAD_REQ_PLAY					= MSG_DOWNLOAD_BASE+ 20;		//下载队列播放
	/**
	 * The three play codes here jump ahead to 1042, 1049, 1050 and 1051, while the lines that
	 * follow return to 1021 and up.
	 */
	public static final int MSG_DOWNLOAD_REQ_PLAYDOWNLOADED			= MSG_DOWNLOAD_BASE+ 42;		//下载完成，播放
	public static final int MSG_DOWNLOAD_REQ_PLAYDOWNLOADEDING		= MSG_DOWNLOAD_BASE+ 49;		//下载中，播放
	/**
	 * REQ_PLAYDOWNLOADINGGROUP 1050 and RES_PLAYDOWNLOADINGGROUP 1051 are a REQ/RES pair with the
	 * response one above.
	 */
	public static final int MSG_DOWNLOAD_REQ_PLAYDOWNLOADINGGROUP	= MSG_DOWNLOAD_BASE+ 50;		
	public static final int MSG_DOWNLOAD_RES_PLAYDOWNLOADINGGROUP	= MSG_DOWNLOAD_BASE+ 51;
	public static final int MSG_DOWNLOAD_REQ_ALLPAUSE				= MSG_DOWNLOAD_BASE+ 21;		//全部暂停
	public static final int MSG_DOWNLOAD_REQ_ALLSTART				= MSG_DOWNLOAD_BASE+ 22;		//全部开始
	/**
	 * The GROUP_ codes span 1023 to 1030, with ADDSUB at 1030 declared before SAVETASK at 1024.
	 */
	public static final int MSG_DOWNLOAD_GROUP_NEWTASK				= MSG_DOWNLOAD_BASE+ 23;		//需要通过数据库确认是否存在的任务
	public static final int MSG_DOWNLOAD_GROUP_ADDSUB				= MSG_DOWNLOAD_BASE+ 30;		//增加子任务
	public static final int MSG_DOWNLOAD_GROUP_SAVETASK				= MSG_DOWNLOAD_BASE+ 24;		//组任务存入数据库
	public static final int MSG_DOWNLOAD_GROUP_TASKINFO_UPDATE		= MSG_DOWNLOAD_BASE+ 25;		//更新任务信息
	public static final int MSG_DOWNLOAD_GROUP_DONE					= MSG_DOWNLOAD_BASE+ 26;		//下载完成
	/**
	 * The merge outcomes take consecutive values: MERGING 1027, MERGEDONE 1028 and MERGEFAILED
	 * 1029.
	 */
	public static final int MSG_DOWNLOAD_GROUP_MERGING				= MSG_DOWNLOAD_BASE+ 27;		//合并文件中
	public static final int MSG_DOWNLOAD_GROUP_MERGEDONE			= MSG_DOWNLOAD_BASE+ 28;		//合并文件完成
	public static final int MSG_DOWNLOAD_GROUP_MERGEFAILED			= MSG_DOWNLOAD_BASE+ 29;		//合并文件失败
	public static final int MSG_DOWNLOAD_REQ_STOPPLAY				= MSG_DOWNLOAD_BASE+ 31;		//停止播放下载
	public static final int MSG_DOWNLOAD_GROUP_SETPLAYURL			= MSG_DOWNLOAD_BASE+ 33;		//设置播放地址
	/**
	 * REPORT_PLAYURL = 1019 sits numerically between SHOWSELECT 1018 and REQ_PLAY 1020, though it
	 * is declared much later.
	 */
	public static final int MSG_DOWNLOAD_REPORT_PLAYURL				= MSG_DOWNLOAD_BASE+ 19;		//向界面报告播放地址
	public static final int MSG_DOWNLOAD_REPORT_DONE_TASK			= MSG_DOWNLOAD_BASE+ 32;		//向界面报告任务完成
	public static final int MSG_DOWNLOAD_REPORT_DOWNLOADPLAY		= MSG_DOWNLOAD_BASE+ 34;		//报告可以播放
	public static final int MSG_DOWNLOAD_REPORT_COUNT				= MSG_DOWNLOAD_BASE+ 35;		//向界面报告下载任务数量
	/**
	 * This name starts with MSG_DOWNLOADING_ rather than MSG_DOWNLOAD_, yet its value 1037 lies in
	 * the DOWNLOAD block, so a search by the MSG_DOWNLOAD_ prefix misses it.
	 */
	public static final int MSG_DOWNLOADING_SELECTCHANGED			= MSG_DOWNLOAD_BASE+ 37;		//选择项改变  下载中 0已下载 1
	public static final int MSG_DOWNLOAD_SELECTCHANGED				= MSG_DOWNLOAD_BASE+ 38;		//选择项改变  下载中 0已下载 1
	/**
	 * REQ_COUNT is 1036, one above REPORT_COUNT 1035, though it is declared after the
	 * SELECTCHANGED codes at 1037 and 1038.
	 */
	public static final int MSG_DOWNLOAD_REQ_COUNT					= MSG_DOWNLOAD_BASE+ 36;		//向线程请求下载任务的数量
	public static final int MSG_DOWNLOAD_REQ_HIDESELECT				= MSG_DOWNLOAD_BASE+ 39;		//隐藏选择框
	public static final int MSG_DOWNLOAD_NETWORK_CHANGED			= MSG_DOWNLOAD_BASE+ 40;		//网络状态改变
	public static final int MSG_DOWNLOAD_STOP_ALLPLAY_TASK			= MSG_DOWNLOAD_BASE+ 41;		//停止所有播放任务
	public static final int MSG_DOWNLOAD_REQ_OPENFOLDER				= MSG_DOWNLOAD_BASE+ 43;		//打开文件夹
	public static final int MSG_DOWNLOAD_REPORT_STARTTASK			= MSG_DOWNLOAD_BASE+ 45;		// 向用户报告任务开始
	/**
	 * REQ_ALL_STARTDOWNLOAD 1044 is declared after REPORT_STARTTASK 1045.
	 */
	public static final int MSG_DOWNLOAD_REQ_ALL_STARTDOWNLOAD		= MSG_DOWNLOAD_BASE+ 44;		// 一键开始下载
	public static final int MSG_DOWNLOAD_PARSEM3U8_FAILED			= MSG_DOWNLOAD_BASE+ 46;		// m3u8解析失败
	public static final int MSG_DOWNLOAD_DOWNLOADING_COUNT			= MSG_DOWNLOAD_BASE+ 47;		// 下载中数量
	public static final int MSG_DOWNLOAD_DOWNLOADED_COUNT			= MSG_DOWNLOAD_BASE+ 48;		// 下载完成数量
	/**
	 * PLAY_PERCENT 1052 continues upward from the group play pair at 1050 and 1051.
	 */
	public static final int MSG_DOWNLOAD_PLAY_PERCENT				= MSG_DOWNLOAD_BASE+ 52;		// 播放下载的百分比
	public static final int MSG_DOWNLOAD_MAX_TASKCOUNT				= MSG_DOWNLOAD_BASE+ 53;		// 向线程请求最大下载数量
	public static final int MSG_DOWNLOAD_REQ_COPYPATH				= MSG_DOWNLOAD_BASE+ 54;
	/**
	 * In this pair the response 1055 is one below the request 1056, so REQ < RES does not hold
	 * across the class.
	 */
	public static final int MSG_DOWNLOAD_REQ_WAITINGTASKLIST		= MSG_DOWNLOAD_BASE+ 56;		// 请求列队
	public static final int MSG_DOWNLOAD_RES_WAITINGTASKLIST		= MSG_DOWNLOAD_BASE+ 55;		// 获取所有的列队数据
	/**
	 * REQ_CLINKDEVICES is a DOWNLOAD code at 1057, not part of the CLINK block at 1600. The next
	 * two use a REP_ prefix and are distinct from REQ_STOPPLAY at 1031.
	 */
	public static final int MSG_DOWNLOAD_REQ_CLINKDEVICES			= MSG_DOWNLOAD_BASE+ 57;		// 请求投屏设备列表
	public static final int MSG_DOWNLOAD_REP_STARTPLAYING			= MSG_DOWNLOAD_BASE+ 58;		// 开始播放
	public static final int MSG_DOWNLOAD_REP_STOPPLAY				= MSG_DOWNLOAD_BASE+ 59;		// 停止播放
	//下载线程管理
	public static final int MSG_DOWNLOAD_THREAD_BASE				= MSG_DOWNLOAD_BASE+ 60;	
	/**
	 * THREAD_ADDCTRL = 1061 equals MSG_DOWNLOAD_THREAD_BASE (1060) + 1, and THREAD_BASE itself is
	 * an ordinary value inside the DOWNLOAD block.
	 */
	public static final int MSG_DOWNLOAD_THREAD_ADDCTRL				= MSG_DOWNLOAD_BASE+ 61;		//添加任务控制
	//电视剧、动漫剧分组信息
	public static final int MSG_DOWNLOAD_FILM_SERIES_GROUPDATA		= MSG_DOWNLOAD_BASE+ 80;		//电视剧分组信息
	/**
	 * The FILM_SERIES codes run 1080 to 1082 with GROUPDATA at 1080, which leaves 1062 to 1079
	 * unused.
	 */
	public static final int MSG_DOWNLOAD_FILM_SERIES_DOWNLOADMORE	= MSG_DOWNLOAD_BASE+ 81;		//电视剧选集增加集数
	public static final int MSG_DOWNLOAD_FILM_SERIES_UPDATED		= MSG_DOWNLOAD_BASE+ 82;		//电视剧选集更新
	/**
	 * 1000 + 99 = 1099 sits directly below MSG_PLAYHISTORY_BASE = 1100.
	 */
	public static final int MSG_DOWNLOAD_END						= MSG_DOWNLOAD_BASE+ 99;

	//收藏
	public static final int MSG_FAVORITE_BASE						= 1500;
	/**
	 * FAVORITE codes in use run from 1501 to 1523, with 1512 unused.
	 */
	public static final int MSG_FAVORITE_REQ_LOADROMDB				= MSG_FAVORITE_BASE+	1;		//请求加载数据
	public static final int MSG_FAVORITE_LOADITEM					= MSG_FAVORITE_BASE+	2;		//数据item
	public static final int MSG_FAVORITE_LOADDONE					= MSG_FAVORITE_BASE+	3;		//数据加载完，可根据需要更新
	public static final int MSG_FAVORITE_NEWITEM					= MSG_FAVORITE_BASE+	4;		//新item
	public static final int MSG_FAVORITE_DELITEM					= MSG_FAVORITE_BASE+	5;		//删除item
	public static final int MSG_FAVORITE_UPDATEITEM					= MSG_FAVORITE_BASE+	6;		//更新item时间信息
	public static final int MSG_FAVORITE_SHOWSELECT					= MSG_FAVORITE_BASE+	7;		//界面进入选择状态
	public static final int MSG_FAVORITE_DELETE						= MSG_FAVORITE_BASE+	8;		//选择框删除操作
	public static final int MSG_FAVORITE_DELETE_DONE				= MSG_FAVORITE_BASE+	9;		//选择框删除操作完成
	/**
	 * SELECTCHANGED at 1511 is declared before DELITEM_BYFILMID at 1510.
	 */
	public static final int MSG_FAVORITE_SELECTCHANGED				= MSG_FAVORITE_BASE+ 11;		//选择项改变
	
	/**
	 * DELITEM_BYFILMID = 1510 and DELITEMBYFILMID = 1521 differ in name only by an underscore but
	 * carry different values, so a sender and its handler must name the same one.
	 */
	public static final int MSG_FAVORITE_DELITEM_BYFILMID			= MSG_FAVORITE_BASE+ 10;		//根据filmid删除
	
	/**
	 * Offsets 13 to 23 mirror the PLAYHISTORY block name for name, as with RES_TV_TODAY at 1513
	 * here and 1113 there.
	 */
	public static final int MSG_FAVORITE_RES_TV_TODAY				= MSG_FAVORITE_BASE+ 13;		//回传收藏 今天
	public static final int MSG_FAVORITE_RES_TV_YESDAY				= MSG_FAVORITE_BASE+ 14;		//回传收藏 昨天
	public static final int MSG_FAVORITE_RES_TV_EARLIER				= MSG_FAVORITE_BASE+ 15;		//回传收藏 更早
	public static final int MSG_FAVORITE_REQ_TV_LOADFROMDB			= MSG_FAVORITE_BASE+ 16;		//请求加载收藏数据
	public static final int MSG_FAVORITE_RES_TV_LOADDONE			= MSG_FAVORITE_BASE+ 17;		//所有收藏数据加载完成
	
	public static final int MSG_FAVORITE_DELITEM_TV					= MSG_FAVORITE_BASE+ 18;		//删除一条收藏记录-电视版
	public static final int MSG_FAVORITE_DELITEM_ALL_TV				= MSG_FAVORITE_BASE+ 19;		//清空所有的收藏记录-电视版
	public static final int MSG_FAVORITE_DELETE_ALL					= MSG_FAVORITE_BASE+ 20;		//请求清空所有收藏
	public static final int MSG_FAVORITE_DELITEMBYFILMID			= MSG_FAVORITE_BASE+ 21;		//根据filmId删除一条记录
	public static final int MSG_FAVORITE_DELITEM_DONE				= MSG_FAVORITE_BASE+ 22;		//删除一条收藏-电视版完成
	public static final int MSG_FAVORITE_DELITEM_ALL_DONE			= MSG_FAVORITE_BASE+ 23;		//清空所有的收藏完成-电视版
	
	
	/**
	 * 1500 + 99 = 1599, which leaves 1524 to 1598 free.
	 */
	public static final int MSG_FAVORITE_END						= MSG_FAVORITE_BASE+ 99;
	
	//更新数据库线程 1200
	public static final int	MSG_UPDATEDB_BASE						= 1200;
	/**
	 * UPDATEDB uses offsets 1 to 27 once each, plus DONE at 98, with END at 99.
	 */
	public static final int	MSG_UPDATEDB_DOWNLOAD_START				= MSG_UPDATEDB_BASE+  1;		//开始下载文件
	public static final int	MSG_UPDATEDB_DOWNLOADING				= MSG_UPDATEDB_BASE+  2;		//下载中
	public static final int	MSG_UPDATEDB_DOWNLOAD_FAILED			= MSG_UPDATEDB_BASE+  3;		//文件下载失败
	public static final int	MSG_UPDATEDB_DOWNLOAD_SUCCESSED			= MSG_UPDATEDB_BASE+  4;		//文件下载成功
	/**
	 * NOTCOMPLETED takes base + 25 = 1225 even though it is declared among the first download
	 * codes.
	 */
	public static final int	MSG_UPDATEDB_DOWNLOAD_NOTCOMPLETED		= MSG_UPDATEDB_BASE+  25;	//文件下载中断
	/**
	 * The download, merge and unzip stages each take four consecutive codes in the order start, in
	 * progress, failed, succeeded: 1201 to 1204, 1205 to 1208 and 1209 to 1212.
	 */
	public static final int	MSG_UPDATEDB_MERGE_START				= MSG_UPDATEDB_BASE+  5;		//合并文件
	public static final int	MSG_UPDATEDB_MERGING					= MSG_UPDATEDB_BASE+  6;		//合并中
	public static final int	MSG_UPDATEDB_MERGE_FAILED				= MSG_UPDATEDB_BASE+  7;		//合并失败
	public static final int	MSG_UPDATEDB_MERGE_SUCCESSED			= MSG_UPDATEDB_BASE+  8;		//合并完成
	public static final int	MSG_UPDATEDB_UNZIP_START				= MSG_UPDATEDB_BASE+  9;		//解压文件
	public static final int	MSG_UPDATEDB_UNZIPING					= MSG_UPDATEDB_BASE+ 10;		//解压中
	public static final int	MSG_UPDATEDB_UNZIP_FAILED				= MSG_UPDATEDB_BASE+ 11;		//解压失败
	public static final int	MSG_UPDATEDB_UNZIP_SUCCESSED			= MSG_UPDATEDB_BASE+ 12;		//解压完成
	public static final int	MSG_UPDATEDB_NETWORKERROR				= MSG_UPDATEDB_BASE+ 13;		//网络异常
	public static final int	MSG_UPDATEDB_DBFILE_EXIST				= MSG_UPDATEDB_BASE+ 14;		//数据库文件已经存在
	public static final int	MSG_UPDATEDB_RETRY						= MSG_UPDATEDB_BASE+ 15;		//重试
	public static final int	MSG_UPDATEDB_CANCEL						= MSG_UPDATEDB_BASE+ 16;		//终止
	public static final int	MSG_UPDATEDB_LOWAPP						= MSG_UPDATEDB_BASE+ 17;		//当前app版本比较低
	/**
	 * The increment stage breaks that order: START 1218, FAILED 1219, INCREMENTING 1220, SUCCESSED
	 * 1221, so failed comes before in progress here.
	 */
	public static final int	MSG_UPDATEDB_INCREMENTDB_START			= MSG_UPDATEDB_BASE+ 18;		//增量更新数据
	public static final int MSG_UPDATEDB_INCREMENTDB_FAILED			= MSG_UPDATEDB_BASE+ 19;		//数据更新失败
	public static final int	MSG_UPDATEDB_INCREMENTING_DB			= MSG_UPDATEDB_BASE+ 20;		//数据更新中
	public static final int MSG_UPDATEDB_INCREMENTDB_SUCCESSED		= MSG_UPDATEDB_BASE+ 21;		//数据更新成功
	public static final int	MSG_UPDATEDB_NEWESTDB					= MSG_UPDATEDB_BASE+ 22;		//已经是最新的数据
	public static final int	MSG_UPDATEDB_IGNORE						= MSG_UPDATEDB_BASE+ 23;		//忽略当前版本
	/**
	 * FILE_ERROR = 1224 is the last of the consecutive run, after which NOTCOMPLETED, USEDOSS and
	 * FAILED_RETRY fill 1225 to 1227.
	 */
	public static final int	MSG_UPDATEDB_FILE_ERROR					= MSG_UPDATEDB_BASE+ 24;		
	public static final int MSG_UPDATEDB_DOWNLOAD_USEDOSS			= MSG_UPDATEDB_BASE+ 26;		//使用oss
	/**
	 * FAILED_RETRY at 1227 is the highest regular UPDATEDB code.
	 */
	public static final int MSG_UPDATEDB_INCREMENTDB_FAILED_RETRY	= MSG_UPDATEDB_BASE+ 27;		//增量更新数据失败后通过全包重试
	public static final int MSG_UPDATEDB_END						= MSG_UPDATEDB_BASE+ 99;
	/**
	 * DONE = 1298 is declared after END yet lies one below it, so a range check that stops at END
	 * still includes it.
	 */
	public static final int MSG_UPDATEDB_DONE						= MSG_UPDATEDB_BASE+ 98;		//检测更新db完成
	
	//Application 消息
	public static final int MSG_APP_BASE							= 1400;
	/**
	 * APP codes in use run from 1401 to 1412.
	 */
	public static final int MSG_APP_MAINLOADED						= MSG_APP_BASE+ 1;				//主要数据加载完成
	public static final int MSG_APP_NOTENGOUGHSPACE					= MSG_APP_BASE+ 2;				//空间不足
	public static final int MSG_APP_REQCHECKSPACE					= MSG_APP_BASE+ 3;				//请求判断空间
	public static final int MSG_APP_REQHOTKEYWORDS					= MSG_APP_BASE+ 4;				//请求热门关键词
	public static final int MSG_APP_RESPONSEKEYWORDS				= MSG_APP_BASE+ 5;
	/**
	 * Each REQ/RES pair here has the response one above the request: 1406 with 1407, and 1408 with
	 * 1409.
	 */
	public static final int MSG_APP_REQ_DOWNLOADING_TASKCOUNT		= MSG_APP_BASE+ 6;				//通知application 一个任务加入下载列表中
	public static final int MSG_APP_RES_DOWNLOADING_TASKCOUNT		= MSG_APP_BASE+ 7;				//返回下载列表总数
	public static final int MSG_APP_REQ_NOTCOMPLETE_TASKCOUNT		= MSG_APP_BASE+ 8;				//通知application 一个任务未加入下载列表
	public static final int MSG_APP_RES_NOTCOMPLETE_TASKCOUNT		= MSG_APP_BASE+ 9;				//返回未加入下载列表的数目任务
	/**
	 * The three STORAGE codes take 1410 to 1412.
	 */
	public static final int MSG_APP_STORAGE_PATH					= MSG_APP_BASE+ 10;				//初始化所有存储路径
	public static final int MSG_APP_STORAGE_CHANGE					= MSG_APP_BASE+ 11;				//外部存储数目发生变化
	public static final int MSG_APP_STORAGE_SELECTED				= MSG_APP_BASE+ 12;				//存储路径选中
	/**
	 * 1400 + 99 = 1499.
	 */
	public static final int MSG_APP_END								= MSG_APP_BASE+ 99;
	
	//缓存清理
	public static final int MSG_CLEARCACHE_BASE						= 1300;
	/**
	 * The CLEARCACHE block, based at 1300, lies numerically between UPDATEDB and APP though it is
	 * declared after APP; its codes in use are 1301 to 1303.
	 */
	public static final int MSG_CLEARCACHE_REQALL					= MSG_CLEARCACHE_BASE+1;		//请求清理所有缓存
	public static final int MSG_CLEARCACHE_RESPONSE_FILE			= MSG_CLEARCACHE_BASE+2;		//返回删除文件
	public static final int	MSG_CLEARCACHE_RESPONSE_DONE			= MSG_CLEARCACHE_BASE+3;		//清理完成
	/**
	 * 1300 + 99 = 1399.
	 */
	public static final int	MSG_CLEARCACHE_END						= MSG_CLEARCACHE_BASE+99;

	//投屏
	public static final int MSG_CLINK_BASE							= 1600;
	/**
	 * The CLINK device codes take 1601 to 1606.
	 */
	public static final int MSG_CLINK_ADDDEVICE						= MSG_CLINK_BASE+ 1;	//新增设备
	public static final int MSG_CLINK_REMOVEDEVICE					= MSG_CLINK_BASE+ 2;	//移除设备
	public static final int MSG_CLINK_SELECTDEVICE					= MSG_CLINK_BASE+ 3;    //选择设备
	public static final int MSG_CLINK_CLICKDEVICE					= MSG_CLINK_BASE+ 4;    //点击设备
	public static final int MSG_CLINK_POSTDATA						= MSG_CLINK_BASE+ 5;    // 推送dlan播放数据
	public static final int MSG_CLINK_DEVICE_CHANGED				= MSG_CLINK_BASE+ 6;    // 设备列表变化
	
	/**
	 * The REQ_ codes take 1607 to 1615.
	 */
	public static final int MSG_CLINK_REQ_PLAY_URL					= MSG_CLINK_BASE+ 7;	//设置播放源
	public static final int MSG_CLINK_REQ_CTRL_PLAY					= MSG_CLINK_BASE+ 8;	//请求播放
	public static final int MSG_CLINK_REQ_CTRL_PAUSE				= MSG_CLINK_BASE+ 9;	//暂停
	public static final int MSG_CLINK_REQ_CTRL_STOP					= MSG_CLINK_BASE+ 10;   //停止
	public static final int MSG_CLINK_REQ_CTRL_VOL					= MSG_CLINK_BASE+ 11;	//音量
	public static final int MSG_CLINK_REQ_CTRL_PROGRESS				= MSG_CLINK_BASE+ 12;	//更新进度
	public static final int MSG_CLINK_REQ_PLAY_STAGE				= MSG_CLINK_BASE+ 13;	//播放中某一阶段通知
	public static final int MSG_CLINK_REQ_MUTE					    = MSG_CLINK_BASE+ 14;	//设置是否需要静音
	public static final int MSG_CLINK_REQ_CTRL_VOL_BYPHONE			= MSG_CLINK_BASE+ 15;	//音量通过手机进行控制
	
	/**
	 * The RET_ codes start at base + 21 = 1621, which leaves 1616 to 1620 unused between the
	 * request and return ranges.
	 */
	public static final int MSG_CLINK_RET_INIT						= MSG_CLINK_BASE+ 21;	//初始化
	public static final int MSG_CLINK_RET_PLAY						= MSG_CLINK_BASE+ 22;	//播放
	public static final int MSG_CLINK_RET_MEDIADURATION				= MSG_CLINK_BASE+ 23;	//视频时长
	public static final int MSG_CLINK_RET_PLAY_POSTION				= MSG_CLINK_BASE+ 24;	//当前时长
	public static final int MSG_CLINK_RET_PAUSE						= MSG_CLINK_BASE+ 25;	//暂停
	public static final int MSG_CLINK_RET_STOP						= MSG_CLINK_BASE+ 26;  //停止
	public static final int MSG_CLINK_RET_REPLAY					= MSG_CLINK_BASE+ 27;  //重播
	public static final int MSG_CLINK_RET_VOLUME					= MSG_CLINK_BASE+ 28;  //音量
	public static final int MSG_CLINK_RET_MAXVOLUME					= MSG_CLINK_BASE+ 29;  //最大音量
	public static final int MSG_CLINK_RET_READYNEXTSTAGE			= MSG_CLINK_BASE+ 30;	//播放到了最后一集，正在加载下一集
	public static final int MSG_CLINK_RET_NEXTSTAGE					= MSG_CLINK_BASE+ 31;	//下一集
	public static final int MSG_CLINK_RET_MUTE						= MSG_CLINK_BASE+ 32;	//操作完一次静音
	public static final int MSG_CLINK_RET_BREAK						= MSG_CLINK_BASE+ 33;	//投屏设备异常断开
	/**
	 * SEEK = 1634 is the highest CLINK code.
	 */
	public static final int MSG_CLINK_RET_SEEK						= MSG_CLINK_BASE+ 34;	//跳转进度
	
	/**
	 * 1600 + 99 = 1699.
	 */
	public static final int MSG_CLINK_END							= MSG_CLINK_BASE+ 99;
	
	//测速
	public static final int MSG_DISKSPEED_BASE						= 1700;
	/**
	 * DISKSPEED codes in use take 1701 to 1706.
	 */
	public static final int MSG_DISKSPEED_START						= MSG_DISKSPEED_BASE + 1;	//开始
	public static final int MSG_DISKSPEED_PROCESS					= MSG_DISKSPEED_BASE + 2;	//过程通知
	public static final int MSG_DISKSPEED_FAILED					= MSG_DISKSPEED_BASE + 3;	//启动失败
	public static final int MSG_DISKSPEED_SUCESSED					= MSG_DISKSPEED_BASE + 4;	//成功
	public static final int MSG_DISKSPEED_SPEED_MATCH				= MSG_DISKSPEED_BASE + 5;	//网络测试速度匹配，马上开始下载
	public static final int MSG_DISKSPEED_CHOICE					= MSG_DISKSPEED_BASE + 6;	//网络速度NA，测试出来不正常
	/**
	 * 1700 + 99 = 1799, the largest value in the class.
	 */
	public static final int MSG_DISKSPEED_END						= MSG_DISKSPEED_BASE + 99;
}
