/*
 * Holds the SDK app id, the ad code id for each placement, and the view-type codes used for list
 * rows.
 */
package com.quamevan.player.ad.bd

/**
 * 常量类
 */
class BDConstants {

    companion object {
        /**
         * APP ID
         */
        const val APP_ID = "YOUR_PANGLE_APP_ID"

        /**
         * 开屏广告
         */
        const val AD_ID_SPLASH = "YOUR_SPLASH_CODE_ID"

        /**
         * 视频列表上的广告
         */
        const val AD_ID_ITEM_SEARCH = "YOUR_FEED_CODE_ID"
        /**
         * An alias: the film list reuses the search code id, and small video reuses the
         * recommendation id in the same way.
         */
        const val AD_ID_ITEM_FILMLIST = AD_ID_ITEM_SEARCH
        const val AD_ID_ITEM_RELATED = "YOUR_RELATED_FEED_CODE_ID"
        const val AD_ID_PRE = "YOUR_PRE_ROLL_CODE_ID"
        const val AD_ID_REC = "YOUR_REC_FEED_CODE_ID"
        const val AD_ID_SMALL_VIDEO = AD_ID_REC
        /**
         * 值为负数，不要和视频的重复
         */
        const val ITEM_VIEW_TYPE_LOAD_MORE = -1
        const val ITEM_VIEW_TYPE_NORMAL = 0
        const val ITEM_VIEW_TYPE_SMALL_PIC_AD = 2
        const val ITEM_VIEW_TYPE_LARGE_PIC_AD = 3
        const val ITEM_VIEW_TYPE_GROUP_PIC_AD = 4
        const val ITEM_VIEW_TYPE_VIDEO = 5
    }
}
