/*
 * Holds a Context and the current cast item, and answers playback questions from the databases:
 * the saved play position, the next episode, and whether an item can be played. getNextStage
 * builds the next item from the episode list and prefers a downloaded local URL when one is
 * recorded. The event hooks at the end have empty bodies.
 */
package com.quamevan.player.app_clink.dlna;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.paly.ControlInputData;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.List;

//会扫时控制个管理类，包括通用性设置/播放/恢复及切换逻辑处理
public class ControlDataManager {
    private Context mContext = null;
    /**
     * The current item, set by the second constructor or by setFilmData; it may stay null.
     */
    private ControlInputData mFilmData = null;
    public ControlDataManager(Context context){
        mContext = context;
    }

    public ControlDataManager(Context context,ControlInputData data){
        mContext = context;
        setFilmData(data);
    }

    public Context getContext() {
        return mContext;
    }

    public void setFilmData(ControlInputData data){
        mFilmData = data;
    }

    public ControlInputData getFilmData() {
        return mFilmData;
    }

    public long getPlaySeconds(ControlInputData data){
        // The saved position is looked up by film auto id and episode index, so items with the
        // same pair share one position.
        long nSeconds = PlayHistoryDBManager.getPlayseconds(getContext(),
                data.mFilmAutoID,
                data.mStageIndex);
        return nSeconds;
    }

    //获取当前会扫的下一集
    public ControlInputData getNextStage(ControlInputData dataCur){
        ControlInputData dataNext = null;
        do {
            if(null == dataCur){
                break;
            }
            // The list is queried with the current episode's ids and index. The first entry in
            // list order whose stage_index is larger than the current one is chosen, e.g. with
            // indexes 1, 2, 3 and current 2 it picks 3. If no index is larger, the result stays
            // null.
            List<FilmStage> lstStage = FilmDBUtil.getFilmStage(getContext(),
                    Long.valueOf(dataCur.mStageAutoId),
                    Long.valueOf(dataCur.mFilmAutoID),
                    dataCur.mFilmId,
                    Long.valueOf(dataCur.mStageIndex));
            int nIndex = -1;
            for(int i =0 ;i< lstStage.size();i++){
                if(lstStage.get(i).getStage_index() > dataCur.mStageIndex){
                    nIndex = i;
                    break;
                }
            }
            if(nIndex > -1) {
                FilmStage Stage = lstStage.get(nIndex);
                // The new item is built from the current item and the chosen stage. Its play URL
                // is replaced only when the download table returns a non-empty path.
                dataNext = new ControlInputData(dataCur,Stage);
                //检测是否影片是否已下载
                String strLocalUrl = DownloadDBManager.getDownloadUrl(getContext(),
                        dataNext.mFilmAutoID,
                        dataNext.mStageAutoId);
                if(strLocalUrl.length() > 0 ){
                    dataNext.mPlayUrl = strLocalUrl;
                }
            }
        }while (false);
        return dataNext;
    }

    public boolean isCanPlay(ControlInputData data){
        boolean bRet = false;
        do {
            if(null == data){
                break;
            }
            // BT items are playable only when their play URL names an existing file, and other
            // items always are; a null item returns false.
            if(data.mIsBTSource){
                bRet = FileFunction.fileIsExists(data.mPlayUrl);
            }else{
                bRet =true;
            }
        }while (false);
        return bRet;
    }

    public void onPlayEnd(){

    }
    public void onPlayError(){

    }

    public void onSwitchFilm(){

    }

    public void onSwitchDevice(){

    }
}
