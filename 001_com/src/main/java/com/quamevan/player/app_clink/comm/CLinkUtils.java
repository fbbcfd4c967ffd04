/*
 * Decides whether a video can be cast and maps the resulting state code to a string resource.
 * isCanClink checks a null play URL, then a Bilibili source, then, for BT sources, whether the URL
 * is an existing local file. getCanLinkErrTextRes turns the codes it returns into text.
 */
package com.quamevan.player.app_clink.comm;

import com.quamevan.player.app_clink.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.VideoUtil;

public class CLinkUtils {
    /**
     * A flag of 1 means a BT source; any other value is treated as non-BT.
     */
    public static int isCanClink(int nSourceFlag,String strSource,String strPlayUrl){
        return isCanClink(nSourceFlag == 1,strSource,strPlayUrl);
    }
    public static int isCanClink(boolean bIsBTSource, String strSource, String strPlayUrl){
        int nCanCLink = Constant.CanCLinkState.CANLINK_NOERROR;

        // The do/while(false) lets each failed check break out, so only the first error found is
        // returned and a null URL wins over a Bilibili source.
        do {
            if(null == strPlayUrl){
                nCanCLink = Constant.CanCLinkState.CANLINK_ADDR_ERROR;
                break;
            }

            if(strSource.equals(VideoUtil.SOURCE_BILIBILI)){
                nCanCLink =Constant.CanCLinkState.CANLINK_NONSUPPORT_BILIBILI;
                break;
            }

            if(bIsBTSource){
                boolean bIsLocalUrl = isLocalUrl(strPlayUrl);
                if(!bIsLocalUrl){
                    nCanCLink =Constant.CanCLinkState.CANLINK_BT_NOTDOWNLOAD;
                }
            }
        }while (false);
        return nCanCLink;
    }

    public static int getCanLinkErrTextRes(int nErrorId){
        int nRetResId = R.string.canclink_unknow ;
        int[] arResId={
            R.string.canclink_addr_error,
            R.string.canclink_bt_notdownload,
            R.string.canclink_nonsupport_bilibili
        };
        if( nErrorId > Constant.CanCLinkState.CANLINK_NOERROR
        && nErrorId < Constant.CanCLinkState.CANLINK_UNKNOW){
            // Codes 1 to 3 shift to array indexes 0 to 2, e.g. CANLINK_BT_NOTDOWNLOAD (2) picks
            // canclink_bt_notdownload; any other code, including 0 and 99, gives canclink_unknow.
            nErrorId--;
            if(nErrorId >= 0 && nErrorId < arResId.length){
                nRetResId = arResId[nErrorId];
            }
        }
        return  nRetResId;
    }

    public static boolean isLocalUrl(String strUrl){
        boolean bRet =false;
        do {
            // A null or empty path is not local; otherwise local means the file exists.
            if(null == strUrl || strUrl.length() <= 0){
                break;
            }
            bRet = FileFunction.fileIsExists(strUrl);
        }while (false);
        return bRet;
    }
}
