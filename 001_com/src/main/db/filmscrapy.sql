-- The bundled film database (R.raw.filmscrapy_db): the build runs this script into a new SQLite
-- file and packs that file into a 7z archive (see 001_com/pom.xml).
--
-- The tables are created exactly as the DAOs that DBGenerator generates create them (greenDAO 3,
-- schema version 1); user_version 1 tells greenDAO's DevOpenHelper that the schema is already there.
-- Data (all invented):
--   channel         电影 1, 电视剧 2, 综艺 3 (stages listed newest first), 动漫 4; weight orders the tabs.
--   category        several per channel; weight 10000 or more marks a special category (院线热映).
--   region          names, matched against film_main.region by name.
--   film_main       one row per film and source; rows sharing FILM_ID are the same film from other
--                   sources. SOURCE 'dxys' pages have the /id/<id>/index/<n> form that the dxys
--                   extractor plug-in reads; SOURCE_FLAG 0 is a page to parse, 1 a file to download.
--                   STAGE_COUNT 0 is a single film, more is a series with film_stage rows.
--   film_stage      episodes, REAL_FILM_ID = film_main.ID of their source row; variety shows use the
--                   air date as STAGE_INDEX.
--   recommend       KIND '滚动' banner slides (BANNER_IMAGE), '置顶' pinned and '普通' normal items,
--                   '频道封面' the cover of a category in the channel pages; RESERVE1 1 sorts first
--                   on the home feed. FILM_CATEGORY is a category id, REAL_FILM_ID a film_main.ID.
--   mask_keyword    STATE 1 illegal search words, STATE 2 words of films taken off the shelf.
--   film_name_keywords  pinyin initials and full pinyin of the film names for search suggestions.
-- Every statement ends with ';' at the end of a line.

PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE "actor" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"MEMO" TEXT);
CREATE TABLE "channel" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"WEIGHT" INTEGER);
CREATE TABLE "category" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"CHANNEL_ID" INTEGER,"WEIGHT" INTEGER);
CREATE TABLE "film_actor" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"FILM_ID" TEXT,"ACTOR_ID" INTEGER);
CREATE TABLE "film_main" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"FILM_ID" TEXT,"URL" TEXT,"STAGE_COUNT" INTEGER,"REGION" TEXT,"ISSUE_TIME" TEXT,"ISSUE_STATE" TEXT,"STATE" TEXT,"DIRECTOR" TEXT,"NAME" TEXT,"SOURCE" TEXT,"QUALITY" TEXT,"SCORE" REAL,"CHANNEL_ID" INTEGER,"ROUNDUP" TEXT,"DETAIL" TEXT,"IMAGEURL" TEXT,"SCREENSHOT" TEXT,"LANGUAGE" TEXT,"FILM_LENGTH" TEXT,"FORMAT" TEXT,"DPI" TEXT,"FILE_SIZE" TEXT,"ALIAS" TEXT,"AWARD" TEXT,"SUBTITLE" TEXT,"PLAYCOUNT" INTEGER,"SOURCE_FLAG" INTEGER,"CREATE_TIME" INTEGER,"UPDATE_TIME" INTEGER);
CREATE TABLE "film_category" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"FILM_ID" TEXT,"CATEGORY_ID" INTEGER);
CREATE TABLE "film_stage" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"REAL_FILM_ID" INTEGER,"STAGE_INDEX" INTEGER,"DESCRIPTION" TEXT,"STATE" TEXT,"URL" TEXT,"IMAGEURL" TEXT,"ISSUE_TIME" TEXT);
CREATE TABLE "recommend" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"KIND" TEXT,"FILM_ID" TEXT,"FILM_CATEGORY" INTEGER,"REAL_FILM_ID" INTEGER,"CHANNEL_ID" INTEGER,"CAPTION" TEXT,"BANNER_IMAGE" TEXT,"SUBTITLE" TEXT,"WEIGHT" INTEGER,"RESERVE1" INTEGER,"RESERVE2" TEXT);
CREATE TABLE "region" ("ID" TEXT PRIMARY KEY NOT NULL ,"NAME" TEXT);
CREATE TABLE "mask_keyword" ("ID" INTEGER PRIMARY KEY ,"KEYWORD" TEXT,"STATE" INTEGER);
CREATE TABLE "film_name_keywords" ("ID" INTEGER PRIMARY KEY ,"FILM_NAME" TEXT,"FILM_PY_SHORT" TEXT,"FILM_PY_LONG" TEXT);

INSERT INTO "channel" ("ID", "NAME", "WEIGHT") VALUES
  (1, '电影', 100),
  (2, '电视剧', 90),
  (3, '综艺', 80),
  (4, '动漫', 70);

INSERT INTO "category" ("ID", "NAME", "CHANNEL_ID", "WEIGHT") VALUES
  (11, '动作', 1, 100),
  (12, '喜剧', 1, 90),
  (13, '科幻', 1, 80),
  (14, '爱情', 1, 70),
  (15, '院线热映', 1, 10000),
  (21, '古装', 2, 100),
  (22, '都市', 2, 90),
  (23, '悬疑', 2, 80),
  (31, '真人秀', 3, 100),
  (32, '访谈', 3, 90),
  (33, '音乐', 3, 80),
  (41, '热血', 4, 100),
  (42, '亲子', 4, 90),
  (43, '冒险', 4, 80);

INSERT INTO "region" ("ID", "NAME") VALUES
  ('1', '内地'),
  ('2', '香港'),
  ('3', '台湾'),
  ('4', '美国'),
  ('5', '日本'),
  ('6', '韩国'),
  ('7', '英国');

INSERT INTO "film_main" ("ID", "FILM_ID", "URL", "STAGE_COUNT", "REGION", "ISSUE_TIME", "ISSUE_STATE", "STATE", "DIRECTOR", "NAME", "SOURCE", "QUALITY", "SCORE", "CHANNEL_ID", "ROUNDUP", "DETAIL", "IMAGEURL", "SCREENSHOT", "LANGUAGE", "FILM_LENGTH", "FORMAT", "DPI", "FILE_SIZE", "ALIAS", "AWARD", "SUBTITLE", "PLAYCOUNT", "SOURCE_FLAG", "CREATE_TIME", "UPDATE_TIME") VALUES
  (1, 'm1001', 'http://dxys.example/movie/id/1001/index/1', 0, '美国', '2019', '完结', '0', '吴晓光', '星海迷航', 'dxys', '高清', 8.1, 1, '一支远航舰队在星海深处迷失航向，', '一支远航舰队在星海深处迷失航向，船员们必须在补给耗尽前找到回家的路。', 'http://img.example/poster/m1001.jpg', 'http://img.example/shot/m1001.jpg', '英语', '118分钟', 'mp4', '1280x720', NULL, 'Lost in the Star Sea', NULL, NULL, 1280000, 0, 1700086400000, 1700090000000),
  (2, 'm1001', 'http://video.example/play/m1001.html', 0, '美国', '2019', '完结', '0', '吴晓光', '星海迷航', '示例视频', '高清', 8.1, 1, '一支远航舰队在星海深处迷失航向，', '一支远航舰队在星海深处迷失航向，船员们必须在补给耗尽前找到回家的路。', 'http://img.example/poster/m1001.jpg', 'http://img.example/shot/m1001.jpg', '英语', '118分钟', 'mp4', '1280x720', NULL, 'Lost in the Star Sea', NULL, NULL, 1280000, 0, 1700172800000, 1700176400000),
  (3, 'm1002', 'http://dxys.example/movie/id/1002/index/1', 0, '香港', '2021', '完结', '0', '孙立', '笑口常开', 'dxys', '高清', 7.2, 1, '茶餐厅老板一家为保住老店闹出连串', '茶餐厅老板一家为保住老店闹出连串笑话。', 'http://img.example/poster/m1002.jpg', 'http://img.example/shot/m1002.jpg', '粤语', '96分钟', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 560000, 0, 1700259200000, 1700262800000),
  (4, 'm1003', 'http://dxys.example/movie/id/1003/index/1', 0, '内地', '2020', '完结', '0', '孙立', '长街追击', 'dxys', '高清', 7.6, 1, '退役刑警在老城长街上追查一宗失窃', '退役刑警在老城长街上追查一宗失窃案，却发现背后另有隐情。', 'http://img.example/poster/m1003.jpg', 'http://img.example/shot/m1003.jpg', '普通话', '105分钟', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 890000, 0, 1700345600000, 1700349200000),
  (5, 'm1003', 'http://video.example/play/m1003.html', 0, '内地', '2020', '完结', '0', '孙立', '长街追击', '示例视频', '高清', 7.6, 1, '退役刑警在老城长街上追查一宗失窃', '退役刑警在老城长街上追查一宗失窃案，却发现背后另有隐情。', 'http://img.example/poster/m1003.jpg', 'http://img.example/shot/m1003.jpg', '普通话', '105分钟', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 890000, 0, 1700432000000, 1700435600000),
  (6, 'm1004', 'http://dxys.example/movie/id/1004/index/1', 0, '台湾', '2018', '完结', '0', '林小北', '雨季来信', 'dxys', '高清', 7.9, 1, '一封迟到十年的信，让两个旧日同窗', '一封迟到十年的信，让两个旧日同窗在雨季重逢。', 'http://img.example/poster/m1004.jpg', 'http://img.example/shot/m1004.jpg', '普通话', '102分钟', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 430000, 0, 1700518400000, 1700522000000),
  (7, 'm1005', 'http://files.example/movies/m1005.mp4', 0, '美国', '2012', '完结', '0', '吴晓光', '深空信号', '示例下载', '高清', 6.8, 1, '天文台收到一段来自深空的规律信号', '天文台收到一段来自深空的规律信号，年轻的研究员决定追查到底。', 'http://img.example/poster/m1005.jpg', 'http://img.example/shot/m1005.jpg', '英语', '99分钟', 'mp4', '1280x720', '1.2GB', 'Deep Space Signal', NULL, NULL, 210000, 1, 1700604800000, 1700608400000),
  (8, 't2001', 'http://dxys.example/movie/id/2001/index/1', 6, '内地', '2022', '已完结', '0', '林小北', '长安夜话', 'dxys', '高清', 8.4, 2, '长安城中接连发生怪事，一名小吏与', '长安城中接连发生怪事，一名小吏与说书人联手夜探真相。', 'http://img.example/poster/t2001.jpg', 'http://img.example/shot/t2001.jpg', '普通话', '45分钟/集', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 3560000, 0, 1700691200000, 1700694800000),
  (9, 't2001', 'http://video.example/play/t2001.html', 6, '内地', '2022', '已完结', '0', '林小北', '长安夜话', '示例视频', '高清', 8.4, 2, '长安城中接连发生怪事，一名小吏与', '长安城中接连发生怪事，一名小吏与说书人联手夜探真相。', 'http://img.example/poster/t2001.jpg', 'http://img.example/shot/t2001.jpg', '普通话', '45分钟/集', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 3560000, 0, 1700777600000, 1700781200000),
  (10, 't2002', 'http://dxys.example/movie/id/2002/index/1', 4, '内地', '2023', '更新至第4集', '0', '孙立', '城市微光', 'dxys', '高清', 7.3, 2, '四个在大城市打拼的年轻人，在同一', '四个在大城市打拼的年轻人，在同一栋老楼里相互扶持。', 'http://img.example/poster/t2002.jpg', 'http://img.example/shot/t2002.jpg', '普通话', '40分钟/集', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 1210000, 0, 1700864000000, 1700867600000),
  (11, 't2003', 'http://dxys.example/movie/id/2003/index/1', 5, '香港', '2021', '更新至第5集', '0', '吴晓光', '雾港疑云', 'dxys', '高清', 8.0, 2, '雾气笼罩的港口接连出现失踪案，新', '雾气笼罩的港口接连出现失踪案，新来的督察发现线索都指向一艘旧货轮。', 'http://img.example/poster/t2003.jpg', 'http://img.example/shot/t2003.jpg', '粤语', '42分钟/集', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 2040000, 0, 1700950400000, 1700954000000),
  (12, 'v3001', 'http://dxys.example/movie/id/3001/index/1', 4, '内地', '2023', '更新至第4集', '0', '周子墨', '周末去哪儿', 'dxys', '高清', 7.0, 3, '明星嘉宾每周末出发去一座小城，体', '明星嘉宾每周末出发去一座小城，体验当地生活。', 'http://img.example/poster/v3001.jpg', 'http://img.example/shot/v3001.jpg', '普通话', '90分钟/期', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 980000, 0, 1701036800000, 1701040400000),
  (13, 'v3002', 'http://dxys.example/movie/id/3002/index/1', 3, '内地', '2022', '已完结', '0', '周子墨', '夜谈', 'dxys', '高清', 6.9, 3, '深夜访谈节目，与各行各业的普通人', '深夜访谈节目，与各行各业的普通人聊聊他们的故事。', 'http://img.example/poster/v3002.jpg', 'http://img.example/shot/v3002.jpg', '普通话', '60分钟/期', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 350000, 0, 1701123200000, 1701126800000),
  (14, 'a4001', 'http://dxys.example/movie/id/4001/index/1', 5, '日本', '2020', '已完结', '0', '林小北', '风之少年', 'dxys', '高清', 8.6, 4, '能听见风声的少年踏上寻找失踪父亲', '能听见风声的少年踏上寻找失踪父亲的旅程。', 'http://img.example/poster/a4001.jpg', 'http://img.example/shot/a4001.jpg', '日语', '24分钟/集', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 2780000, 0, 1701209600000, 1701213200000),
  (15, 'a4002', 'http://dxys.example/movie/id/4002/index/1', 4, '内地', '2019', '更新至第4集', '0', '周子墨', '小熊的森林', 'dxys', '高清', 7.4, 4, '小熊和森林里的朋友们每天都有新的', '小熊和森林里的朋友们每天都有新的发现。', 'http://img.example/poster/a4002.jpg', 'http://img.example/shot/a4002.jpg', '普通话', '12分钟/集', 'mp4', '1280x720', NULL, NULL, NULL, NULL, 640000, 0, 1701296000000, 1701299600000);

INSERT INTO "film_stage" ("ID", "NAME", "REAL_FILM_ID", "STAGE_INDEX", "DESCRIPTION", "STATE", "URL", "IMAGEURL", "ISSUE_TIME") VALUES
  (1, '第1集', 8, 1, '长安夜话 第1集', '0', 'http://dxys.example/movie/id/2001/index/1', 'http://img.example/stage/t2001_1.jpg', '2022'),
  (2, '第2集', 8, 2, '长安夜话 第2集', '0', 'http://dxys.example/movie/id/2001/index/2', 'http://img.example/stage/t2001_2.jpg', '2022'),
  (3, '第3集', 8, 3, '长安夜话 第3集', '0', 'http://dxys.example/movie/id/2001/index/3', 'http://img.example/stage/t2001_3.jpg', '2022'),
  (4, '第4集', 8, 4, '长安夜话 第4集', '0', 'http://dxys.example/movie/id/2001/index/4', 'http://img.example/stage/t2001_4.jpg', '2022'),
  (5, '第5集', 8, 5, '长安夜话 第5集', '0', 'http://dxys.example/movie/id/2001/index/5', 'http://img.example/stage/t2001_5.jpg', '2022'),
  (6, '第6集', 8, 6, '长安夜话 第6集', '0', 'http://dxys.example/movie/id/2001/index/6', 'http://img.example/stage/t2001_6.jpg', '2022'),
  (7, '第1集', 9, 1, '长安夜话 第1集', '0', 'http://video.example/play/t2001/1.html', 'http://img.example/stage/t2001_1.jpg', '2022'),
  (8, '第2集', 9, 2, '长安夜话 第2集', '0', 'http://video.example/play/t2001/2.html', 'http://img.example/stage/t2001_2.jpg', '2022'),
  (9, '第3集', 9, 3, '长安夜话 第3集', '0', 'http://video.example/play/t2001/3.html', 'http://img.example/stage/t2001_3.jpg', '2022'),
  (10, '第4集', 9, 4, '长安夜话 第4集', '0', 'http://video.example/play/t2001/4.html', 'http://img.example/stage/t2001_4.jpg', '2022'),
  (11, '第5集', 9, 5, '长安夜话 第5集', '0', 'http://video.example/play/t2001/5.html', 'http://img.example/stage/t2001_5.jpg', '2022'),
  (12, '第6集', 9, 6, '长安夜话 第6集', '0', 'http://video.example/play/t2001/6.html', 'http://img.example/stage/t2001_6.jpg', '2022'),
  (13, '第1集', 10, 1, '城市微光 第1集', '0', 'http://dxys.example/movie/id/2002/index/1', 'http://img.example/stage/t2002_1.jpg', '2023'),
  (14, '第2集', 10, 2, '城市微光 第2集', '0', 'http://dxys.example/movie/id/2002/index/2', 'http://img.example/stage/t2002_2.jpg', '2023'),
  (15, '第3集', 10, 3, '城市微光 第3集', '0', 'http://dxys.example/movie/id/2002/index/3', 'http://img.example/stage/t2002_3.jpg', '2023'),
  (16, '第4集', 10, 4, '城市微光 第4集', '0', 'http://dxys.example/movie/id/2002/index/4', 'http://img.example/stage/t2002_4.jpg', '2023'),
  (17, '第1集', 11, 1, '雾港疑云 第1集', '0', 'http://dxys.example/movie/id/2003/index/1', 'http://img.example/stage/t2003_1.jpg', '2021'),
  (18, '第2集', 11, 2, '雾港疑云 第2集', '0', 'http://dxys.example/movie/id/2003/index/2', 'http://img.example/stage/t2003_2.jpg', '2021'),
  (19, '第3集', 11, 3, '雾港疑云 第3集', '0', 'http://dxys.example/movie/id/2003/index/3', 'http://img.example/stage/t2003_3.jpg', '2021'),
  (20, '第4集', 11, 4, '雾港疑云 第4集', '0', 'http://dxys.example/movie/id/2003/index/4', 'http://img.example/stage/t2003_4.jpg', '2021'),
  (21, '第5集', 11, 5, '雾港疑云 第5集', '0', 'http://dxys.example/movie/id/2003/index/5', 'http://img.example/stage/t2003_5.jpg', '2021'),
  (22, '2023-10-07 第一站：海边小城', 12, 20231007, '周末去哪儿 2023-10-07 第一站：海边小城', '0', 'http://dxys.example/movie/id/3001/index/1', 'http://img.example/stage/v3001_1.jpg', '2023-10-07'),
  (23, '2023-10-14 第二站：古镇', 12, 20231014, '周末去哪儿 2023-10-14 第二站：古镇', '0', 'http://dxys.example/movie/id/3001/index/2', 'http://img.example/stage/v3001_2.jpg', '2023-10-14'),
  (24, '2023-10-21 第三站：茶山', 12, 20231021, '周末去哪儿 2023-10-21 第三站：茶山', '0', 'http://dxys.example/movie/id/3001/index/3', 'http://img.example/stage/v3001_3.jpg', '2023-10-21'),
  (25, '2023-10-28 第四站：雪乡', 12, 20231028, '周末去哪儿 2023-10-28 第四站：雪乡', '0', 'http://dxys.example/movie/id/3001/index/4', 'http://img.example/stage/v3001_4.jpg', '2023-10-28'),
  (26, '2022-09-03 夜班司机', 13, 20220903, '夜谈 2022-09-03 夜班司机', '0', 'http://dxys.example/movie/id/3002/index/1', 'http://img.example/stage/v3002_1.jpg', '2022-09-03'),
  (27, '2022-09-10 面包师傅', 13, 20220910, '夜谈 2022-09-10 面包师傅', '0', 'http://dxys.example/movie/id/3002/index/2', 'http://img.example/stage/v3002_2.jpg', '2022-09-10'),
  (28, '2022-09-17 图书管理员', 13, 20220917, '夜谈 2022-09-17 图书管理员', '0', 'http://dxys.example/movie/id/3002/index/3', 'http://img.example/stage/v3002_3.jpg', '2022-09-17'),
  (29, '第1集', 14, 1, '风之少年 第1集', '0', 'http://dxys.example/movie/id/4001/index/1', 'http://img.example/stage/a4001_1.jpg', '2020'),
  (30, '第2集', 14, 2, '风之少年 第2集', '0', 'http://dxys.example/movie/id/4001/index/2', 'http://img.example/stage/a4001_2.jpg', '2020'),
  (31, '第3集', 14, 3, '风之少年 第3集', '0', 'http://dxys.example/movie/id/4001/index/3', 'http://img.example/stage/a4001_3.jpg', '2020'),
  (32, '第4集', 14, 4, '风之少年 第4集', '0', 'http://dxys.example/movie/id/4001/index/4', 'http://img.example/stage/a4001_4.jpg', '2020'),
  (33, '第5集', 14, 5, '风之少年 第5集', '0', 'http://dxys.example/movie/id/4001/index/5', 'http://img.example/stage/a4001_5.jpg', '2020'),
  (34, '第1集', 15, 1, '小熊的森林 第1集', '0', 'http://dxys.example/movie/id/4002/index/1', 'http://img.example/stage/a4002_1.jpg', '2019'),
  (35, '第2集', 15, 2, '小熊的森林 第2集', '0', 'http://dxys.example/movie/id/4002/index/2', 'http://img.example/stage/a4002_2.jpg', '2019'),
  (36, '第3集', 15, 3, '小熊的森林 第3集', '0', 'http://dxys.example/movie/id/4002/index/3', 'http://img.example/stage/a4002_3.jpg', '2019'),
  (37, '第4集', 15, 4, '小熊的森林 第4集', '0', 'http://dxys.example/movie/id/4002/index/4', 'http://img.example/stage/a4002_4.jpg', '2019');

INSERT INTO "film_category" ("ID", "FILM_ID", "CATEGORY_ID") VALUES
  (1, 'm1001', 13),
  (2, 'm1001', 11),
  (3, 'm1001', 15),
  (4, 'm1002', 12),
  (5, 'm1002', 14),
  (6, 'm1003', 11),
  (7, 'm1003', 12),
  (8, 'm1003', 15),
  (9, 'm1004', 14),
  (10, 'm1004', 12),
  (11, 'm1005', 13),
  (12, 't2001', 21),
  (13, 't2001', 23),
  (14, 't2002', 22),
  (15, 't2003', 23),
  (16, 't2003', 22),
  (17, 'v3001', 31),
  (18, 'v3001', 33),
  (19, 'v3002', 32),
  (20, 'v3002', 31),
  (21, 'a4001', 41),
  (22, 'a4001', 43),
  (23, 'a4002', 42),
  (24, 'a4002', 43);

INSERT INTO "actor" ("ID", "NAME", "MEMO") VALUES
  (1, '张明远', '演员'),
  (2, '李若溪', '演员'),
  (3, '王一凡', '演员'),
  (4, '陈思雨', '演员'),
  (5, '刘浩然', '演员'),
  (6, '赵静怡', '演员'),
  (7, '周子墨', '导演'),
  (8, '吴晓光', '导演'),
  (9, '孙立', '导演'),
  (10, '林小北', '导演'),
  (11, '何嘉乐', '主持人'),
  (12, '高远', '配音');

INSERT INTO "film_actor" ("ID", "FILM_ID", "ACTOR_ID") VALUES
  (1, 'm1001', 1),
  (2, 'm1001', 4),
  (3, 'm1001', 8),
  (4, 'm1002', 3),
  (5, 'm1002', 6),
  (6, 'm1002', 9),
  (7, 'm1003', 1),
  (8, 'm1003', 5),
  (9, 'm1003', 9),
  (10, 'm1004', 2),
  (11, 'm1004', 3),
  (12, 'm1004', 10),
  (13, 'm1005', 4),
  (14, 'm1005', 5),
  (15, 'm1005', 8),
  (16, 't2001', 2),
  (17, 't2001', 5),
  (18, 't2001', 10),
  (19, 't2002', 3),
  (20, 't2002', 6),
  (21, 't2002', 9),
  (22, 't2003', 1),
  (23, 't2003', 6),
  (24, 't2003', 8),
  (25, 'v3001', 11),
  (26, 'v3001', 7),
  (27, 'v3002', 11),
  (28, 'v3002', 7),
  (29, 'a4001', 12),
  (30, 'a4001', 10),
  (31, 'a4002', 12),
  (32, 'a4002', 7);

INSERT INTO "recommend" ("ID", "KIND", "FILM_ID", "FILM_CATEGORY", "REAL_FILM_ID", "CHANNEL_ID", "CAPTION", "BANNER_IMAGE", "SUBTITLE", "WEIGHT", "RESERVE1", "RESERVE2") VALUES
  (1, '频道封面', 'm1003', 11, 4, 1, '动作', 'http://img.example/banner/m1003.jpg', '硬派动作精选', 10, 0, NULL),
  (2, '频道封面', 'm1002', 12, 3, 1, '喜剧', 'http://img.example/banner/m1002.jpg', '轻松一笑', 10, 0, NULL),
  (3, '频道封面', 'm1001', 13, 1, 1, '科幻', 'http://img.example/banner/m1001.jpg', '星海与深空', 10, 0, NULL),
  (4, '频道封面', 'm1004', 14, 6, 1, '爱情', 'http://img.example/banner/m1004.jpg', '雨季来信', 10, 0, NULL),
  (5, '频道封面', 't2001', 21, 8, 2, '古装', 'http://img.example/banner/t2001.jpg', '长安夜话', 10, 0, NULL),
  (6, '频道封面', 't2002', 22, 10, 2, '都市', 'http://img.example/banner/t2002.jpg', '城市微光', 10, 0, NULL),
  (7, '频道封面', 't2003', 23, 11, 2, '悬疑', 'http://img.example/banner/t2003.jpg', '雾港疑云', 10, 0, NULL),
  (8, '频道封面', 'v3001', 31, 12, 3, '真人秀', 'http://img.example/banner/v3001.jpg', '周末去哪儿', 10, 0, NULL),
  (9, '频道封面', 'v3002', 32, 13, 3, '访谈', 'http://img.example/banner/v3002.jpg', '夜谈', 10, 0, NULL),
  (10, '频道封面', 'a4001', 41, 14, 4, '热血', 'http://img.example/banner/a4001.jpg', '风之少年', 10, 0, NULL),
  (11, '频道封面', 'a4002', 42, 15, 4, '亲子', 'http://img.example/banner/a4002.jpg', '小熊的森林', 10, 0, NULL),
  (12, '滚动', 'm1001', 13, 1, 1, '年度科幻巨制', 'http://img.example/banner/m1001.jpg', '迷失在星海深处的归途', 100, 0, NULL),
  (13, '滚动', 't2001', 21, 8, 2, '古装悬疑新篇', 'http://img.example/banner/t2001.jpg', '长安城的夜晚从不平静', 95, 0, NULL),
  (14, '滚动', 'a4001', 41, 14, 4, '热血冒险', 'http://img.example/banner/a4001.jpg', '听见风声的少年', 90, 0, NULL),
  (15, '滚动', 'v3001', 31, 12, 3, '周末出发', 'http://img.example/banner/v3001.jpg', '一起去小城过周末', 85, 0, NULL),
  (16, '滚动', 'm1003', 11, 4, 1, '动作佳作', 'http://img.example/banner/m1003.jpg', '老城长街上的追击', 80, 0, NULL),
  (17, '置顶', 'm1003', 11, 4, 1, '口碑推荐', 'http://img.example/rec/m1003.jpg', '退役刑警再出山', 100, 1, NULL),
  (18, '普通', 'm1001', 11, 1, 1, NULL, 'http://img.example/rec/m1001.jpg', '星海中的生死时速', 90, 0, NULL),
  (19, '普通', 'm1002', 12, 3, 1, '合家欢', 'http://img.example/rec/m1002.jpg', '茶餐厅里的笑声', 80, 0, NULL),
  (20, '普通', 'm1004', 12, 6, 1, NULL, 'http://img.example/rec/m1004.jpg', '雨季里的重逢', 70, 0, NULL),
  (21, '普通', 'm1001', 13, 1, 1, NULL, 'http://img.example/rec/m1001.jpg', '远航舰队的归途', 60, 0, NULL),
  (22, '普通', 'm1005', 13, 7, 1, '经典回顾', 'http://img.example/rec/m1005.jpg', '来自深空的信号', 50, 0, NULL),
  (23, '置顶', 't2001', 23, 8, 2, '热播', 'http://img.example/rec/t2001.jpg', '说书人夜探长安', 100, 1, NULL),
  (24, '普通', 't2003', 23, 11, 2, NULL, 'http://img.example/rec/t2003.jpg', '雾港失踪案', 90, 0, NULL),
  (25, '普通', 't2002', 22, 10, 2, NULL, 'http://img.example/rec/t2002.jpg', '老楼里的年轻人', 80, 0, NULL),
  (26, '普通', 't2003', 22, 11, 2, NULL, 'http://img.example/rec/t2003.jpg', '港口督察的新案子', 70, 0, NULL),
  (27, '普通', 'v3001', 31, 12, 3, NULL, 'http://img.example/rec/v3001.jpg', '海边小城的周末', 80, 0, NULL),
  (28, '普通', 'v3002', 31, 13, 3, NULL, 'http://img.example/rec/v3002.jpg', '深夜里的普通人', 70, 0, NULL),
  (29, '置顶', 'a4001', 43, 14, 4, '新番推荐', 'http://img.example/rec/a4001.jpg', '寻父之旅', 100, 1, NULL),
  (30, '普通', 'a4002', 43, 15, 4, NULL, 'http://img.example/rec/a4002.jpg', '森林里的新发现', 80, 0, NULL);

INSERT INTO "mask_keyword" ("ID", "KEYWORD", "STATE") VALUES
  (1, '违禁词示例', 1),
  (2, '敏感词示例', 1),
  (3, '已下架影片示例', 2),
  (4, '下架词示例', 2);

INSERT INTO "film_name_keywords" ("ID", "FILM_NAME", "FILM_PY_SHORT", "FILM_PY_LONG") VALUES
  (1, '星海迷航', 'xhmh', 'xinghaimihang'),
  (2, '笑口常开', 'xkck', 'xiaokouchangkai'),
  (3, '长街追击', 'cjzj', 'changjiezhuiji'),
  (4, '雨季来信', 'yjlx', 'yujilaixin'),
  (5, '深空信号', 'skxh', 'shenkongxinhao'),
  (6, '长安夜话', 'cayh', 'changanyehua'),
  (7, '城市微光', 'cswg', 'chengshiweiguang'),
  (8, '雾港疑云', 'wgyy', 'wugangyiyun'),
  (9, '周末去哪儿', 'zmqne', 'zhoumoqunaer'),
  (10, '夜谈', 'yt', 'yetan'),
  (11, '风之少年', 'fzsn', 'fengzhishaonian'),
  (12, '小熊的森林', 'xxdsl', 'xiaoxiongdesenlin');
