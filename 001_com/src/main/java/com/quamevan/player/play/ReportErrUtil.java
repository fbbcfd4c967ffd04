/*
 * Maps error-report descriptions to numeric codes using two resource arrays paired by index.
 * getErrCodeByDesc rebuilds that map from resources on every call.
 */
package com.quamevan.player.play;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;

import java.util.HashMap;
import java.util.Map;

public class ReportErrUtil {

    public static final String ReportErrorFileName = "reporterrfile";

    public static class ErrReportStateEvent {
        public int action;
        public Object state_bt;

        public ErrReportStateEvent(int action, Object state_bt) {
            this.action = action;
            this.state_bt = state_bt;
        }
    }

    public static String[] getErrStrArr() {
        return UtilBase.getAppContext().getResources()
                .getStringArray(com.quamevan.player.base.R.array.report_err_str_arr);
    }

    public static Map<String, Integer> getErrInfoMap() {
        Map<String, Integer> map = new HashMap<>();
        int[] arErrCode = UtilBase.getAppContext().getResources()
                .getIntArray(com.quamevan.player.base.R.array.report_err_code_arr);
        String[] arErrString = UtilBase.getAppContext().getResources()
                .getStringArray(com.quamevan.player.base.R.array.report_err_str_arr);

        do {
            // Arrays of different lengths leave the map empty, so every lookup then yields -1.
            if (arErrCode.length != arErrString.length) {
                break;
            }
            for (int i = 0; i < arErrCode.length; ++i) {
                int nCode = arErrCode[i];
                String strError = arErrString[i];
                // A description that appears twice keeps the code of its later index.
                map.put(strError, nCode);
            }
            break;
        } while (true);
        return map;

    }

    public static int getErrCodeByDesc(String desc) {
        // -1 is returned for an empty description or one with no entry.
        int nCode = -1;
        do {
            if (TextUtil.isEmpty(desc)) {
                break;
            }
            Map<String, Integer> mapInfo = getErrInfoMap();
            if (mapInfo.containsKey(desc)) {
                nCode = mapInfo.get(desc);
            }
            break;
        } while (true);

        return nCode;
    }
}
