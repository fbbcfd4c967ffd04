/*
 * Applies a channel pick action from LivePickerFragment to the user database and acts as an RxJava
 * Consumer, so it can be passed straight to subscribe. Action 0 adds the converted channel under
 * its converted category. Action 1 removes the channel with a null category. Action 2 calls
 * minusChannel with both. Any other code does nothing.
 */
package com.quamevan.player.discovery.live

import com.quamevan.player.common.LogUtil
import com.quamevan.player.utils.LiveBaseHelper
import com.altevia.player.db.user.UserDBHelper

import io.reactivex.functions.Consumer

object LivePickerDbOperator: Consumer<LivePickerFragment.LivePickAction> {
    override fun accept(it: LivePickerFragment.LivePickAction) {
        when (it.action) {
            0 -> {
                // Each branch catches and logs its exception, so a database failure does not reach
                // the Rx stream as an error.
                try {
                    UserDBHelper.addChannel(
                        LiveBaseHelper.convert(it.category),
                        LiveBaseHelper.convert(it.channel, it.category?.id)

                    )
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
            }
            1 -> {
                try {
                    UserDBHelper.removeChannel(
                        null,
                        LiveBaseHelper.convert(it.channel, it.category?.id)
                    )
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
            }
            2 -> {
                try {
                    UserDBHelper.minusChannel(
                        LiveBaseHelper.convert(it.category),
                        LiveBaseHelper.convert(it.channel, it.category?.id)

                    )
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
            }
        }
    }

}
