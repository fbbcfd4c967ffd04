package com.quamevan.player.updatedb;

/**
 * The peer-to-peer download of a data update. This build fetches updates over HTTP only, so it
 * holds no download of its own.
 */
public class P2PDownloadFile {
}
