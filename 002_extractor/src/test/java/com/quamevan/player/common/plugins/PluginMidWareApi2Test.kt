/*
 * Drives PluginMidWareApi2 only through doSomeThing, as a verb followed by its arguments. Each
 * test checks what one group of verbs gives back: a page URL of no known form, filterQuality when
 * the first quality has no link, the source and order verbs, and an unknown verb.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.plugins.extractor.VideoCode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The verbs as PluginMidWareManager asks them; nothing here reaches the network.
 */
class PluginMidWareApi2Test {
    private val plugin = PluginMidWareApi2()

    @Test
    fun pageOfNoKnownFormIsNotFound() {
        // This URL has no /id/<film>/index/<episode> part, so the expected outcome is
        // VIDEO_NOTFOUND with an empty result.
        val parsed = plugin.doSomeThing("parserNew", "http://www.example.com/film/1.html", PluginMidWareApi2.SOURCE_DXYS) as BasePluginDefault
        val info = parsed.doSomeThing("getNewVideoInfo") as NewVideoInfo
        assertEquals(VideoCode.VIDEO_NOTFOUND, info.code)
        assertEquals(0, info.result.size)
        assertEquals(false, parsed.doSomeThing("isVip"))
        assertEquals("未找到视频", plugin.doSomeThing("getErrStr", info.code))
    }

    @Test
    fun filterQualityTakesTheFirstQualityWithALink() {
        val info = NewVideoInfo()
        // HD has no link, so filterQuality skips it and pairs SD with its one link, while an info
        // with no results gives null.
        info.result = arrayListOf(
            NewVideoInfoResult(arrayListOf(), "HD", "", "", 0L, 0L, 0),
            NewVideoInfoResult(arrayListOf("http://127.0.0.1/a.m3u8"), "SD", "", "", 0L, 0L, 1)
        )
        assertEquals(Pair("SD", "http://127.0.0.1/a.m3u8"), plugin.doSomeThing("filterQuality", info))
        assertNull(plugin.doSomeThing("filterQuality", NewVideoInfo()))
    }

    @Test
    fun sourcesAndVersion() {
        assertEquals(true, plugin.doSomeThing("source_support", PluginMidWareApi2.SOURCE_DXYS, 56, "com.quamevan.player"))
        assertEquals(false, plugin.doSomeThing("source_support", "other", 56, "com.quamevan.player"))
        // The download source follows the parsing sources, so with SOURCES holding only dxys the
        // array has exactly two entries.
        assertArrayEquals(arrayOf<Any>(PluginMidWareApi2.SOURCE_DXYS, PluginMidWareApi2.SOURCE_DOWNLOAD), plugin.doSomeThing("getOriginOrder", null) as Array<*>)
        assertNull(plugin.doSomeThing("headers", "other"))
        assertNull(plugin.doSomeThing("no such verb"))
        assertEquals(PluginMidWareApi2.VERSION_CODE, plugin.versionCode)
    }
}
