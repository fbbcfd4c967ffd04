package com.quamevan.player.download;

/**
 * The rows of the favourites list, newest favourite first.
 */
public class MyFavoriteDatasProvider extends DatasProviderBase<MyFavoriteDB> {

    @Override
    protected long rowId(MyFavoriteDB row) {
        return row.mAutoId;
    }

    @Override
    protected long rowTime(MyFavoriteDB row) {
        return row.mFavoriteBase.mCreateTime == null ? 0 : row.mFavoriteBase.mCreateTime;
    }
}
