/*
 * Unpacks the database shipped in the app's raw resources to a destination path on a background
 * thread, and reports progress and outcome as numbered events. If the destination file already
 * exists, it is reported at once. Otherwise the bundled JSON supplies a version, and CheckLocalDB
 * asks the server about that version. Only when the server does not demand a full replacement is
 * the bundled 7z archive decompressed into a tmp_db folder beside the destination and renamed into
 * place. A successful extraction stores the bundled version as the saved data version.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ExtractLocalDB extends UpdateDBBase{
    private String mDestDBPath = "";
    public ExtractLocalDB(Context context, String destDBPath ) {
        super(context);
        mContext = context;
        mDestDBPath = destDBPath;
    }

    public  String   getDestDBPath() {
        return  mDestDBPath;
    }

    public void startExtract() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1228 marks the start, and each run then posts exactly one outcome. 1230 carries
                // the ready database path, 1231 means extraction failed or the version was 0, and
                // 1232 means the server answered updatemode "all".
                postEvent(1228, null);
                String destDBPath = getDestDBPath();
                if (FileFunction.fileIsExists(destDBPath)) {
                    postEvent(1230, destDBPath);
                } else {
                    String jsonFile = getRawLocalJson();
                    int dataVersion = parseLocalJson(jsonFile);

                    CheckLocalDB mCheckLocalDB = new CheckLocalDB();
                    if (mCheckLocalDB.isExpire(dataVersion)) {
                        postEvent(1232, null);
                    }else{
                        String shareDBFilePath = getRawLocalDB();
                        boolean succ = extracLocal2File(shareDBFilePath, getDestDBPath());
                        if (succ) {
                            // A version of 0 means the JSON could not be read or its code was not
                            // 200, so no version is saved and 1231 is posted.
                            if (dataVersion > 0) {
                                setSavedDataVersion(dataVersion);
                                postEvent(1230, destDBPath);
                            }else{
                                postEvent(1231, null);
                            }
                        }else{
                            postEvent(1231, null);
                        }
                    }
                }
            }
        }).start();
    }

    public String getRawLocalDB() {
        String dbPath = FileFunction.getSharedDBPath(getContext(), com.quamevan.player.base.R.raw.filmscrapy_db);
        return dbPath;
    }

    public String getRawLocalJson() {
        String jsPath = FileFunction.getSharedJsonPath(getContext(), com.quamevan.player.base.R.raw.filmscrapy_json);
        return jsPath;
    }

    /**
     * Returns 0 when the file cannot be read or the parsed code is not 200; otherwise it returns
     * the parsed current version.
     */
    public int parseLocalJson(String jsonFile ) {
        String jsonStr = "";
        int version = 0;
        try {
            jsonStr = FileUtils.readFile(jsonFile);
            UpdateDBInfo parseObj = new UpdateDBInfo();
            parseObj.Parse(jsonStr);
            if (parseObj.mCode == 200) {
                version = parseObj.mCurVersion;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version;
    }

    public boolean extracLocal2File(String sevenZLocalFile, String destDBPath){

        // Each percentage from the decompressor is forwarded as a 1229 event with the percent as
        // its data.
        FileFunction.progressCallback callback = new FileFunction.progressCallback(){
            @Override
            public void  progress(int percent) {
                postEvent(1229, percent);
            }
        };

        // The decompressor fills this list with the files it extracted; only the first entry is
        // used.
        ArrayList<String> outDBList = new ArrayList<>();
        String parentPath = FileUtils.getParentPath2(destDBPath);
        String tmpDBPath = null;
        tmpDBPath = new File(parentPath, "tmp_db").getAbsolutePath();

        // Status 0 with at least one output file counts as success. The first file is then moved
        // onto the destination by rename, and the rename's boolean result is returned as the
        // outcome.
        int status = FileFunction.decompressfor7Z(getContext(), sevenZLocalFile, com.quamevan.player.base.R.raw.sevenzipa, tmpDBPath, outDBList, callback);

        if ( status == 0 && outDBList.size() > 0) { //7z解压成功
            String fileDB = outDBList.get(0);
            try {
                File dFile = new File(fileDB);
                File desfile = new File(destDBPath);
                boolean ren = dFile.renameTo(desfile);
                return ren;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
    }

}
