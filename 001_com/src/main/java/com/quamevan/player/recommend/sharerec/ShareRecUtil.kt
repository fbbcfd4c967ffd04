/*
 * Decides whether to ask the user to share before a recommended film plays, and runs the share if
 * they agree. checkSharedRec finds a share event, either the one cached in ShareUtil or one loaded
 * on the io scheduler, and passes it to checkShareDialog. checkShareDialog asks
 * isOverdueShareRecLimit whether a prompt is due. If so, it looks up film details off the main
 * thread, copies them into the event and shows a CustomDialogFragment. Refusing or sharing
 * successfully records the action and its time in the "GuideShareRec" preferences, which later
 * calls read to space out prompts. Most paths end by calling listener.action().
 */
package com.quamevan.player.recommend.sharerec

import android.app.Activity
import android.support.v4.app.FragmentManager
import android.view.View
import com.quamevan.player.common.ColorUtil
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.widget.CustomDialogFragment
import com.quamevan.player.recommend.R
import com.quamevan.player.utils.ShareUtil
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import com.altevia.player.db.film.DBFilmManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.SoftReference

class ShareRecUtil {

    companion object {
        /**
         * Holds the pending film lookup. It is disposed before a new lookup starts, so an older
         * lookup cannot show a second dialog.
         */
        private var shareDisposable: Disposable? = null
        /**
         * The action strings are also preference keys, each with its own timestamp. DEFAULT is
         * returned when no action has been stored, and it leads isOverdueShareRecLimit into its
         * else branch, which allows a prompt.
         */
        private const val SHARE_REC_ACTION_TYPE_DO_SHARE = "doShare"                           //分享
        private const val SHARE_REC_ACTION_TYPE_REFUSE_SHARE = "refuseShare"                   //拒绝分享
        private const val SHARE_REC_ACTION_TYPE_DEFAULT = "default"                             //默认

        @Synchronized
        fun updateShareRecTime(actionType: String, time: Long) {
            updateShareRecAction(actionType)
            SharedPreferencesUtil.instance("GuideShareRec").saveData(UtilBase.getAppContext(), actionType, time)
        }

        private fun getLastShareRecTime(actionType: String): Long {
            // Returns -1 if this action was never recorded. The elapsed time then equals
            // currentTime + 1, which exceeds any small interval.
            return SharedPreferencesUtil.instance("GuideShareRec").getData(UtilBase.getAppContext(), actionType, -1L)
        }

        @Synchronized
        fun updateShareRecAction(actionType: String) {
            SharedPreferencesUtil.instance("GuideShareRec").saveData(UtilBase.getAppContext(), "shareRecAction", actionType)
        }

        private fun getLastShareRecAction(): String {
            return SharedPreferencesUtil.instance("GuideShareRec").getData(UtilBase.getAppContext(), "shareRecAction", SHARE_REC_ACTION_TYPE_DEFAULT)
        }

        //check分享弹出框
        fun checkSharedRec(refAct: SoftReference<Activity>, refFm: SoftReference<FragmentManager>, filmId: String,
                           listener: ShareTipClickListener) {
            // Uses the cached event when present. Otherwise it loads one on io and handles it on
            // the main thread.
            if (ShareUtil.shareBaseEvent == null) {
                // When no event is found the emitter completes without one, and checkShareDialog
                // runs with none, as after an error.
                Observable.create<ShareUtil.ShareEvent> {
                    val shareEvent = ShareUtil.getShareEvens()
                    if (shareEvent != null) {
                        it.onNext(shareEvent)
                    } else {
                        it.onComplete()
                    }
                }.observeOn(AndroidSchedulers.mainThread()).
                        subscribeOn(Schedulers.io()).subscribe({
                    checkShareDialog(refAct, refFm, filmId, it, listener)

                }, {
                    it.printStackTrace()
                    checkShareDialog(refAct, refFm, filmId, null, listener)
                }, {
                    checkShareDialog(refAct, refFm, filmId, null, listener)
                })
            } else {
                checkShareDialog(refAct, refFm, filmId, ShareUtil.shareBaseEvent, listener)
            }

        }

        //check分享弹出框
        private fun checkShareDialog(refAct: SoftReference<Activity>, refFm: SoftReference<FragmentManager>, filmId: String,
                                     baseEvent: ShareUtil.ShareEvent?, listener: ShareTipClickListener) {
            // A false result skips the dialog entirely and lets the caller continue at once
            // through listener.action().
            if (isOverdueShareRecLimit(refAct, baseEvent)) {
                shareDisposable?.dispose()
                // The lookup touches the database, so it runs on io, and the dialog code runs on
                // the main thread.
                shareDisposable = Observable.create<DBFilmManager.ShareRecInfo> {
                    
                    // Uses the review entry linked to this film, or a random entry when there is
                    // none.
                    var recFilmInfo = DBFilmManager.filmReviewCheckByLink(filmId)
                    if (recFilmInfo == null) {
                        recFilmInfo = DBFilmManager.randomGetFilmReviewInfo()
                    }
                    // The image, title and description are replaced with values from MPUtil, keyed
                    // by the entry's site and id.
                    recFilmInfo.imgUrl = MPUtil.getIdPicUrl(recFilmInfo.site, recFilmInfo.id)
                    recFilmInfo.title = MPUtil.getIdTitle(recFilmInfo.site, recFilmInfo.id)
                    recFilmInfo.des = MPUtil.getIdDesc(recFilmInfo.site, recFilmInfo.id)
                    it.onNext(recFilmInfo)
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe({
                            // The !! holds because isOverdueShareRecLimit returns false for a null
                            // event, so this point is reached only with an event.
                            setShareEventFilm(baseEvent!!, it)
                            val dialogFg = CustomDialogFragment()
                            dialogFg.setContent(baseEvent.play_rec_title ?: TextUtil.getString(R.string.rec_need_share_interval))
                            dialogFg.setConfirmText(TextUtil.getString(R.string.share_now))
                            dialogFg.setConfirmBtColor(ColorUtil.getColor(R.color.colorBlueText))
                            dialogFg.setCancelText(TextUtil.getString(R.string.refuse_to_share))
                            dialogFg.setIgnoreBtColor(ColorUtil.getColor(R.color.text_grey))
                            dialogFg.setIgnoreBtnOnBtnClickListener(object : CustomDialogFragment.OnBtnClickListener {
                                override fun onClick(view: View) {
                                    dialogFg.dismiss()
                                    // Storing the refusal time makes play_rec_failed_interval
                                    // govern the next prompt.
                                    updateShareRecTime(SHARE_REC_ACTION_TYPE_REFUSE_SHARE, System.currentTimeMillis())
                                    listener.action()
                                }
                            })
                            dialogFg.setConfirmBtnOnBtnClickListener(object : CustomDialogFragment.OnBtnClickListener {
                                override fun onClick(view: View) {
                                    dialogFg.dismiss()
                                    // The activity is held softly and may be gone by now. In that
                                    // case no share starts and listener.action() is not called
                                    // here.
                                    if (refAct.get() != null){
                                        doShareRec(refAct.get()!!, baseEvent, listener)
                                    }

                                }

                            })
                            // If the FragmentManager has been cleared, no dialog is shown.
                            if (refFm.get() != null) {
                                dialogFg.showAllowingStateLoss(refFm.get()!!, "REC_RESOURCE_PLAY_GUIDE_SHARE_DIALOG")
                            }
                        }, {
                            // Without the film to share there is no dialog, so playback goes on.
                            it.printStackTrace()
                            listener.action()
                        })
            } else {
                listener.action()
            }
        }

        //判断时间
        private fun isOverdueShareRecLimit(refAct: SoftReference<Activity>, baseEvent: ShareUtil.ShareEvent?): Boolean {
            // Without an activity the install checks cannot run, and without an event there are no
            // intervals, so both cases answer no prompt.
            if (refAct.get() == null) {
                return false
            }
            if (baseEvent == null) {
                return false
            }

            // When tips are disabled, control falls through to the final return false.
            if (baseEvent.play_rec_tip_enabled) {
                //判断是否安装了QQ # 微信
                if (UMShareAPI.get(refAct.get()!!).isInstall(refAct.get(), SHARE_MEDIA.WEIXIN)
                        || UMShareAPI.get(refAct.get()!!).isInstall(refAct.get(), SHARE_MEDIA.WEIXIN_CIRCLE)
                        || UMShareAPI.get(refAct.get()!!).isInstall(refAct.get(), SHARE_MEDIA.QQ)
                        || UMShareAPI.get(refAct.get()!!).isInstall(refAct.get(), SHARE_MEDIA.QZONE)) {
                } else {
                    return false
                }

                //判断上次操作时间
                val currentTime = System.currentTimeMillis()
                val lastActionType = getLastShareRecAction()
                when (lastActionType) {
                    SHARE_REC_ACTION_TYPE_DO_SHARE -> {
                        //成功
                        if (baseEvent.play_rec_successed_interval != null) {
                            // The interval is given in days and converted to milliseconds. For
                            // example, 3 days is 3*24*60*60*1000 = 259,200,000 ms. If the last
                            // share was 4 days ago, 345,600,000 ms have passed, the result is true
                            // and the prompt is shown again. A null interval never prompts again
                            // after a share.
                            if ((currentTime - getLastShareRecTime(SHARE_REC_ACTION_TYPE_DO_SHARE)) > baseEvent.play_rec_successed_interval * 24 * 60 * 60 * 1000) {
                                return true
                            }
                        }
                        return false

                    }
                    SHARE_REC_ACTION_TYPE_REFUSE_SHARE -> {
                        //失败
                        if (baseEvent.play_rec_failed_interval != null) {
                            // Same day-to-millisecond comparison, measured from the last refusal
                            // instead.
                            if ((currentTime - getLastShareRecTime(SHARE_REC_ACTION_TYPE_REFUSE_SHARE)) > baseEvent.play_rec_failed_interval * 24 * 60 * 60 * 1000) {
                                return true
                            }
                        }
                        return false

                    }
                    else -> {
                        // Covers the stored default, meaning no refusal or successful share has
                        // been recorded, and any unknown value; all of these show the prompt.
                        return true
                    }
                }
            }
            return false
        }

        //开始分享
        private fun doShareRec(activity: Activity, event: ShareUtil.ShareEvent?, listener: ShareTipClickListener) {
            // Only a successful share records the time and calls listener.action(). Cancel and
            // error just show a toast, so playback is not resumed from those callbacks.
            val shareListener = object : UMShareListener {
                override fun onResult(p0: SHARE_MEDIA?) {
                    ToastUtils.show(TextUtil.getString(com.quamevan.player.play.R.string.share_success))
                    updateShareRecTime(SHARE_REC_ACTION_TYPE_DO_SHARE, System.currentTimeMillis())
                    listener.action()
                }

                override fun onCancel(p0: SHARE_MEDIA?) {
                    ToastUtils.show(TextUtil.getString(com.quamevan.player.play.R.string.cancel_share))
                }

                override fun onStart(p0: SHARE_MEDIA?) {
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    ToastUtils.show(TextUtil.getString(com.quamevan.player.play.R.string.share_failure))
                }

            }
            // Opens the share board. Choosing a platform shares the event, which by now holds the
            // film data set in setShareEventFilm.
            ShareUtil.shareAddButton(activity, activity, object : ShareBoardlistener {
                override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
                    ShareUtil.shareMovie(activity, activity, event, shareListener, share_media)
                }
            })

        }

        //分享Evenbs影片详情存进Event
        private fun setShareEventFilm(dateEvent: ShareUtil.ShareEvent, recFilmInfo: DBFilmManager.ShareRecInfo): ShareUtil.ShareEvent {
            // The event is modified in place. When it is the cached ShareUtil.shareBaseEvent, the
            // film fields stay on that shared object for later uses.
            dateEvent.share_film_tile = recFilmInfo.title
            dateEvent.share_film_desc = recFilmInfo.des
            dateEvent.share_image = recFilmInfo.imgUrl
            return dateEvent
        }
        

    }
}
