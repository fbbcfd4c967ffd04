/*
 * Builds a greenDAO schema for a film catalogue database and runs the greenDAO generator to write
 * entity and DAO Java sources. main creates the schema and passes it to addEntity, which declares
 * every table, column and relation. main then sets the DAO package and generates below the working
 * directory. Related entities are linked by passing earlier Entity objects into later addToOne and
 * addToMany calls, so declaration order matters.
 */
package com.altevia.player.db;

import java.io.File;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

/**
 * 本类用于通过greenDAO 生成数据库文件
 */

public class DBGenerator {
    /**
     * Standalone entry point that ignores args; any generator failure propagates as an exception.
     */
    public static void main(String args[]) throws Exception {
        int version = 1;
        String defaultBeanPackage = "com.altevia.player.db.film.bean";
        String defaultPackage = "com.altevia.player.db.film";
        // Version 1 becomes the generated schema version; entity beans go to defaultBeanPackage,
        // while DAOs go to defaultPackage through setDefaultJavaPackageDao below.
        Schema schema = new Schema(version, defaultBeanPackage);
        addEntity(schema);
        schema.setDefaultJavaPackageDao(defaultPackage);
        // Each $ is swapped for File.separator on the next line, so with working directory
        // /work/app on Unix the output folder becomes /work/app/DB/src/main/java-gen.
        String dir = System.getProperty("user.dir") + "$DB$src$main$java-gen";
        dir = dir.replace("$", File.separator);
        System.out.println("DIR:" + System.getProperty("user.dir"));
        new DaoGenerator().generateAll(schema, dir);
    }

    /**
     * Declares eleven tables, each mapped to the table name given by setDbName. An entity must
     * exist before another entity's relation refers to it, so channel, actor, category and
     * film_main come first.
     */
    private static void addEntity(Schema schema) {
        Entity actor = schema.addEntity("Actor");
        actor.setDbName("actor");
        // With a long autoincrement primary key, the database assigns the id on insert; the first
        // eight entities all use this pattern.
        actor.addLongProperty("id").primaryKey().autoincrement();
        actor.addStringProperty("name");
        actor.addStringProperty("memo");

        Entity channel = schema.addEntity("Channel");
        channel.setDbName("channel");
        channel.addLongProperty("id").primaryKey().autoincrement();
        channel.addStringProperty("name");
        channel.addIntProperty("weight");


        Entity category = schema.addEntity("Category");
        category.setDbName("category");
        category.addLongProperty("id").primaryKey().autoincrement().getProperty();
        category.addStringProperty("name");
        // channel_id holds a Channel row's id, and addToOne below uses it to give each Category
        // one linked Channel.
        Property channelIDP = category.addLongProperty("channel_id").getProperty();
        category.addIntProperty("weight");
        category.addToOne(channel,channelIDP);


        Entity film_actor =  schema.addEntity("FilmActor");
        film_actor.setDbName("film_actor");
        film_actor.addLongProperty("id").primaryKey().autoincrement();
        // film_id is a string with no relation here, so the link to a film is held only by value.
        film_actor.addStringProperty("film_id");
        Property actorIDP = film_actor.addLongProperty("actor_id").getProperty();
        film_actor.addToOne(actor,actorIDP);

        Entity film_main = schema.addEntity("FilmMain");
        film_main.setDbName("film_main");
        film_main.addLongProperty("id").primaryKey().autoincrement();
        // Kept as a Property because FilmCategory's to-many relation joins on this string column,
        // not on the numeric id.
        Property filmIDFMProperty = film_main.addStringProperty("film_id").getProperty();
        film_main.addStringProperty("url");
        film_main.addLongProperty("stage_count");
        film_main.addStringProperty("region");
        film_main.addStringProperty("issue_time");
        film_main.addStringProperty("issue_state");
        film_main.addStringProperty("state");
        film_main.addStringProperty("director");
        film_main.addStringProperty("name");
        film_main.addStringProperty("source");
        film_main.addStringProperty("quality");
        film_main.addDoubleProperty("score");
        Property channelFilmMainIDP = film_main.addLongProperty("channel_id").getProperty();
        film_main.addStringProperty("roundup");
        film_main.addStringProperty("detail");
        film_main.addStringProperty("imageurl");
        film_main.addStringProperty("screenshot");
        film_main.addStringProperty("language");
        film_main.addStringProperty("film_length");
        film_main.addStringProperty("format");
        film_main.addStringProperty("dpi");
        film_main.addStringProperty("file_size");
        film_main.addStringProperty("alias");
        film_main.addStringProperty("award");
        film_main.addStringProperty("subtitle");
        film_main.addLongProperty("playcount");
        film_main.addIntProperty("source_flag");
        film_main.addDateProperty("create_time");
        film_main.addDateProperty("update_time");
        film_main.addToOne(channel,channelFilmMainIDP);

        Entity film_category = schema.addEntity("FilmCategory");
        film_category.setDbName("film_category");
        film_category.addLongProperty("id").primaryKey().autoincrement();
        Property film_CategoryIDP1 = film_category.addStringProperty("film_id").getProperty();
        Property categoryIDP1 = film_category.addLongProperty("category_id").getProperty();
        film_category.addToOne(category,categoryIDP1);
        // For one FilmCategory row, this loads the FilmMain rows whose film_id equals its film_id;
        // film_id "a1" yields every film_main row with film_id "a1".
        film_category.addToMany(film_CategoryIDP1,film_main,filmIDFMProperty);
        Entity film_stage = schema.addEntity("FilmStage");
        film_stage.setDbName("film_stage");
        film_stage.addLongProperty("id").primaryKey().autoincrement();
        film_stage.addStringProperty("name");
        // Unlike the string film_id columns, real_film_id refers to FilmMain's numeric id, linking
        // each stage to one film.
        Property real_film_id = film_stage.addLongProperty("real_film_id").getProperty();
        film_stage.addLongProperty("stage_index");
        film_stage.addStringProperty("description");
        film_stage.addStringProperty("state");
        film_stage.addStringProperty("url");
        film_stage.addStringProperty("imageurl");
        film_stage.addStringProperty("issue_time");
        film_stage.addToOne(film_main,real_film_id);

        Entity recommend = schema.addEntity("Recommend");
        recommend.setDbName("recommend");
        recommend.addLongProperty("id").primaryKey().autoincrement();
        recommend.addStringProperty("kind");
        recommend.addStringProperty("film_id");
        // Whatever its name suggests, this column serves as the key of a Category row in the
        // to-one relation below.
        Property recCategoryIDP = recommend.addLongProperty("film_category").getProperty();
        Property recRealFilmIDP = recommend.addLongProperty("real_film_id").getProperty();
        Property recChannelIDP = recommend.addLongProperty("channel_id").getProperty();
        recommend.addStringProperty("caption");
        recommend.addStringProperty("banner_image");
        recommend.addStringProperty("subtitle");
        recommend.addIntProperty("weight");
        recommend.addIntProperty("reserve1");
        recommend.addStringProperty("reserve2");
        // Three to-one relations point a Recommend row at a film, a channel and a category;
        // film_id stays a plain string.
        recommend.addToOne(film_main,recRealFilmIDP);
        recommend.addToOne(channel,recChannelIDP);
        recommend.addToOne(category,recCategoryIDP);

        Entity regionEntity = schema.addEntity("Region");
        regionEntity.setDbName("region");
        // A string primary key without autoincrement, so the caller supplies each id; the two
        // keyword tables below use int keys the same way.
        regionEntity.addStringProperty("id").primaryKey();
        regionEntity.addStringProperty("name");

        Entity mask_keyword = schema.addEntity("MaskKeyWrod");
        mask_keyword.setDbName("mask_keyword");
        mask_keyword.addIntProperty("id").primaryKey();
        mask_keyword.addStringProperty("keyword");
        mask_keyword.addIntProperty("state");

        Entity film_name_keyword = schema.addEntity("FilmNameKeyWords");
        film_name_keyword.setDbName("film_name_keywords");
        film_name_keyword.addIntProperty("id").primaryKey();
        film_name_keyword.addStringProperty("film_name");
        film_name_keyword.addStringProperty("film_py_short");
        film_name_keyword.addStringProperty("film_py_long");

    }

}
