package com.quamevan.player.common.plugins

import com.quamevan.player.common.plugins.extractor.Dxys
import com.quamevan.player.common.plugins.extractor.VideoCode

/**
 * The plug-in's entry. The app makes it by reflection (PluginMidWareManager.loadPlugin) and asks it
 * through doSomeThing(verb, arguments...):
 * - "parserNew"(url, source): parses a film page; gives an object that answers "getNewVideoInfo"
 *   (the NewVideoInfo) and "isVip" (Boolean). A URL of no form an extractor knows gives
 *   VideoCode.VIDEO_NOTFOUND.
 * - "getErrStr"(code): the text of a VideoCode.
 * - "filterQuality"(NewVideoInfo): the quality to play and its first link, as a Pair.
 * - "source_support"(source, app version code, package name): whether the plug-in parses that source.
 * - "getOriginOrder": the sources in the order to try them, the download source, whose links the
 *   app downloads without parsing, last.
 * - "headers"(source): the headers to play that source's links with, or null.
 */
class PluginMidWareApi2 : BasePluginDefault() {
    init {
        versionCode = VERSION_CODE
    }

    override fun doSomeThing(vararg args: Any?): Any? {
        return when (args.getOrNull(0)) {
            "parserNew" -> parserNew(args.getOrNull(1) as? String)
            "getErrStr" -> getErrStr(args.getOrNull(1) as? Int)
            "filterQuality" -> filterQuality(args.getOrNull(1) as? NewVideoInfo)
            "source_support" -> SOURCES.contains(args.getOrNull(1) as? String)
            "getOriginOrder" -> arrayOf<Any>(*SOURCES, SOURCE_DOWNLOAD)
            "headers" -> if (args.getOrNull(1) == SOURCE_DXYS) mapOf("User-Agent" to Dxys().headers["User-Agent"]) else null
            else -> null
        }
    }

    /**
     * The extractor is picked by the form of the URL: Dxys takes page URLs holding /id/<film>/index/<episode>
     * and gives VIDEO_NOTFOUND for any other.
     */
    private fun parserNew(url: String?): BasePluginDefault {
        val vi = if (url == null) {
            VideoInfo().apply { code = VideoCode.VIDEO_NOTFOUND }
        } else {
            Dxys().parse(url)
        }
        return Parsed(toNewVideoInfo(vi), false)
    }

    private fun toNewVideoInfo(vi: VideoInfo): NewVideoInfo {
        val info = NewVideoInfo()
        info.code = vi.code
        info.error = vi.error
        // Films parsed on line are group 1, as PlayHistoryDBManager counts them (source_flag 0)
        info.groupFlag = 1
        val results = ArrayList<NewVideoInfoResult>()
        for (r in vi.result) {
            results.add(NewVideoInfoResult(r.urls, r.quality ?: "", "", "", 0L, 0L, r.urls.size))
        }
        info.result = results
        return info
    }

    private fun getErrStr(code: Int?): String {
        return when (code) {
            VideoCode.UNKNOWNHOST -> "无法连接到视频源"
            VideoCode.TIMEOUT -> "视频源响应超时"
            VideoCode.IO -> "读取视频源出错"
            VideoCode.DATA -> "视频源返回的数据有误"
            VideoCode.EXCEPTION -> "解析视频出错"
            VideoCode.VIDEO_NOTFOUND -> "未找到视频"
            else -> "未知错误"
        }
    }

    /**
     * The first quality that has a link.
     */
    private fun filterQuality(info: NewVideoInfo?): Pair<String, String>? {
        val r = info?.result?.firstOrNull { it.playlink != null && it.playlink.isNotEmpty() } ?: return null
        return Pair(r.quality ?: "", r.playlink[0])
    }

    /**
     * A parse's outcome, as "parserNew" gives it.
     */
    private class Parsed(val info: NewVideoInfo, val vip: Boolean) : BasePluginDefault() {
        init {
            versionCode = VERSION_CODE
        }

        override fun doSomeThing(vararg args: Any?): Any? {
            return when (args.getOrNull(0)) {
                "getNewVideoInfo" -> info
                "isVip" -> vip
                else -> null
            }
        }
    }

    companion object {
        const val VERSION_CODE = 48
        const val SOURCE_DXYS = "dxys"
        const val SOURCE_DOWNLOAD = "示例下载"
        private val SOURCES = arrayOf(SOURCE_DXYS)
    }
}
