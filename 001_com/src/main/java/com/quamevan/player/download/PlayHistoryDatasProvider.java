package com.quamevan.player.download;

import com.quamevan.player.paly.download_base.PlayHistoryDB;

/**
 * The rows of the play history list, last played first.
 */
public class PlayHistoryDatasProvider extends DatasProviderBase<PlayHistoryDB> {

    @Override
    protected long rowId(PlayHistoryDB row) {
        return row.mAutoId;
    }

    @Override
    protected long rowTime(PlayHistoryDB row) {
        return row.play_time;
    }
}
