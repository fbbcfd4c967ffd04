package com.quamevan.player.common.download;

/**
 * Base of the download module's own EventBus events, so that their subscribers can tell them from
 * DownloadTaskEvent.
 */
public class TaskEventBase {
}
