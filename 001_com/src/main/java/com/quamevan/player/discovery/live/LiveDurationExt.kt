package com.quamevan.player.discovery.live

import com.quamevan.player.utils.VideoBaseInfoReportUtil

/**
 * The play-time report of the live page: the time from the live tab showing to the report.
 */
class LiveDurationExt : VideoBaseInfoReportUtil.PlayDurationExt()
