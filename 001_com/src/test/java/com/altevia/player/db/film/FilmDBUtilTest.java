/*
 * Checks FilmDBUtil's queries against the film database shipped in the app's raw resources. Before
 * each test the cached static daoSession is set to null, and the bundled 7z archive is unpacked
 * into a temporary folder. The extracted file is then moved to the path UpdateDBBase.getDestDBPath
 * gives. The tests check the channel tabs, the banner recommendations joined to their films, the
 * paging of one category's filtered films, and the order of one film's stages.
 */
package com.altevia.player.db.film;

import android.content.Context;

import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.film.bean.Recommend;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.updatedb.UpdateDBBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The film database queries the screens use, against the bundled data.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmDBUtilTest {

    private Context context;

    @Before
    public void installBundledData() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The field is static, so set takes a null target, and clearing it keeps the next query
        // from reusing a session left by an earlier test.
        Field session = FilmDBUtil.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
        String archive = FileFunction.getSharedDBPath(context, com.quamevan.player.base.R.raw.filmscrapy_db);
        ArrayList<String> out = new ArrayList<>();
        String tmp = new File(context.getFilesDir(), "tmp_db").getPath();
        // A return of 0 marks a successful unpack, and out receives the extracted paths; only the
        // first one is used below.
        assertEquals(0, FileFunction.decompressfor7Z(context, archive, 0, tmp, out, null));
        File db = new File(UpdateDBBase.getDestDBPath(context));
        db.getParentFile().mkdirs();
        // renameTo reports failure with false instead of throwing, so the assertion stops setup
        // before any query runs without the file.
        assertTrue(new File(out.get(0)).renameTo(db));
    }

    @Test
    public void channelTabsByWeight() {
        List<Channel> tabs = FilmDBUtil.getChannelTabs(context);
        // The bundled data holds exactly four tabs; only the first and the fourth are checked by
        // name.
        assertEquals(4, tabs.size());
        assertEquals("电影", tabs.get(0).getName());
        assertEquals("动漫", tabs.get(3).getName());
    }

    @Test
    public void bannerRecommendsCarryTheirFilms() {
        // Asks for at most 5 recommendations of the given kind, with the other filters null; each
        // one must carry its joined FilmMain.
        List<Recommend> banners = FilmDBUtil.getRecommends(context, null, "滚动", null, null, 5);
        assertFalse(banners.isEmpty());
        for (Recommend r : banners) {
            assertEquals("滚动", r.getKind());
            assertNotNull(r.getFilmMain());
        }
    }

    @Test
    public void filteredFilmsOfACategoryArePaged() {
        // Category 11 is asked for at offset 0 with limits 1 and 100. The single row must equal
        // the first row of the larger page, and an offset equal to the total count must return
        // nothing.
        List<FilmDBUtil.FilmInfo> first = FilmDBUtil.loadFilteredVideoInfo(context, 11, 0, 1);
        List<FilmDBUtil.FilmInfo> all = FilmDBUtil.loadFilteredVideoInfo(context, 11, 0, 100);
        assertEquals(1, first.size());
        assertTrue(all.size() > 1);
        assertEquals(all.get(0).getFilmId(), first.get(0).getFilmId());
        assertTrue(FilmDBUtil.loadFilteredVideoInfo(context, 11, all.size(), 10).isEmpty());
    }

    @Test
    public void stagesOfAFilmInEpisodeOrder() {
        List<FilmStage> stages = FilmDBUtil.getFilmStages(context, 8L);
        assertTrue(stages.size() >= 4);
        for (int i = 1; i < stages.size(); i++) {
            // Stage_index may repeat but must never go down from one stage to the next.
            assertTrue(stages.get(i - 1).getStage_index() <= stages.get(i).getStage_index());
        }
    }
}
