/*
 * Robolectric tests that call SearchResultState's classifier and PromoteAppHelper's formatter
 * directly on hand-built word lists and PromoteInfo objects, without opening any screen; the
 * runner supplies android.util.Base64.
 */
package com.quamevan.player.search;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the search screens rest on: which words are blocked, and how the promoted app's
 * deeplink carries the word.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @Test
    public void listedWordsBlockAnyWordContainingThem() {
        List<String> illegal = Collections.singletonList("违禁");
        // The lower-shelf list holds an empty entry, and the assertions below require that it
        // blocks neither a normal title nor an empty word.
        List<String> lowerShelf = Arrays.asList("", "下架片");
        assertEquals(SearchResultState.STATE_NORMAL,
                SearchResultState.Companion.getSearchResultStat(illegal, lowerShelf, "星海迷航"));
        assertEquals(SearchResultState.STATE_NORMAL,
                SearchResultState.Companion.getSearchResultStat(illegal, lowerShelf, ""));
        assertNotEquals(SearchResultState.STATE_NORMAL,
                SearchResultState.Companion.getSearchResultStat(illegal, lowerShelf, "有违禁内容"));
        assertNotEquals(SearchResultState.STATE_NORMAL,
                SearchResultState.Companion.getSearchResultStat(illegal, lowerShelf, "下架片2"));
    }

    private static SearchNoDataFragment.PromoteInfo promote(String deeplink) {
        SearchNoDataFragment.PromoteInfo info = new SearchNoDataFragment.PromoteInfo();
        // The caption template's %s is filled with the word, as the caption assertion below shows.
        info.data = new SearchNoDataFragment.PromoteInfo.Data("助手", "com.example.finder", deeplink,
                "http://api.player.example/apps/finder.apk", "在助手里找“%s”");
        return info;
    }

    @Test
    public void promotedDeeplinkCarriesTheWordInBase64() {
        SearchNoDataFragment.PromoteInfo formatted = PromoteAppHelper.Companion.formatPromoteInfo(
                promote("finder://search?url=%s"), "长安 夜话");
        // The expected value encodes the word's bytes in the platform default charset with
        // NO_WRAP, so no line break ends up in the link; the space is encoded as part of the word.
        assertEquals("finder://search?url=" + Base64.encodeToString("长安 夜话".getBytes(), Base64.NO_WRAP),
                formatted.data.deeplink);
        assertEquals("在助手里找“长安 夜话”", formatted.data.install_caption);
        // without a url parameter there is nothing to open in the app
        assertNull(PromoteAppHelper.Companion.formatPromoteInfo(promote("finder://home?q=%s"), "夜谈").data.deeplink);
    }
}
