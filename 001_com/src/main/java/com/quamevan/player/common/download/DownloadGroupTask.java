/*
 * Downloads an HLS (.m3u8) or ffconcat playlist for one video, builds the full list of segment
 * URLs from it and tracks which segments already exist on disk as zero-padded .dat files. resetUrl
 * is the main entry: it fetches the playlist, stores the URL, parses it and sets the download
 * index to the number of .dat files found, so a caller can resume with curUrl, curLocalName and
 * nextDownload. The parsers, mStrUrl, mLocalParentPath and the two file lists are shared state
 * that parsing fills and the other methods read. generatePlay then asks the parser to write a
 * "_play" index next to the source playlist from the local segments.
 */
package com.quamevan.player.common.download;

import android.content.Context;
import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.plugins.PluginMidWareManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 这是一个M3U8的文件组
// 用来存放当前的文件组对应的下载的资源
public class DownloadGroupTask {
    // <editor-fold defaultstate="expanded" desc="变量">
    public long mAutoId;

    public long mFileTotalSize; // 文件总大小
    public long mDownloadSize; // 已下载大小
    public String mStrUrl; // 真实的网络链接，可能和mInitUrl不同
    public long mSubGroupId;
    public String mInitUrl; // 初始的网络链接
    public String mSavePath; // 保存地址
    public String mSource;

    public long mReqPlayUrlTime; // 缓存时间的判断
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; isTimeout compares the time since mReqPlayUrlTime against
     * this.
     */
    public static final int MAX_TIME_OUT = 60 * 60 * 1000; // 单位为毫秒，1小时作为批准存放时间

    /**
     * Refilled by scanning the playlist's folder for .dat files, so its size is the count of
     * segments already finished on disk.
     */
    public ArrayList<String> mDownloadFiles; // 已经下载的文件全路径列表
    /**
     * Segment URLs in playlist order; relative entries are made absolute during parsing.
     */
    public ArrayList<String> mAllFiles; // 所有的文件全路径列表
    public String mThreadDownloadUrl; // 正在下载的线程URL
    public String mThreadDownloadLocalPath; // 正在下载的文件本地全路径

    protected Context mContext;

    public String mSrcLocalPath; // 转换的m3u8的全路径
    public String mLocalParentPath; // 本地M3U8 ffconcat等文件的父目录
    /**
     * Index into mAllFiles of the next segment; also the number in that segment's local file name.
     */
    protected int mDownloadIndex; // 准备下载的index
    // </editor-fold>

    protected M3U8Parser mParser;
    protected FFConcatParser mFFParser;

    public DownloadGroupTask() {
        mDownloadFiles = new ArrayList<>();
        mAllFiles = new ArrayList<>();
        mDownloadIndex = 0;
        mFileTotalSize = 0;
        mDownloadSize = 0;

        // Strings start empty rather than null so calls such as mSource.equals and the length
        // checks do not fail before resetUrl runs.
        mStrUrl = "";
        mSubGroupId = 0;
        mInitUrl = "";
        mSavePath = "";
        mSource = "";

        mParser = new M3U8Parser();
        mFFParser = new FFConcatParser();

        mReqPlayUrlTime = 0L;
    }

    /**
     * 见ＭＡＸ的超时说明
     */
    public boolean isTimeout() {
        // While mReqPlayUrlTime is still 0 (no successful resetUrl yet), the difference is the
        // whole epoch time, so this is true.
        return (System.currentTimeMillis() - mReqPlayUrlTime) >= DownloadGroupTask.MAX_TIME_OUT;
    }

    /**
     * 是否下载的各个片段全部完成
     */
    public boolean isDone() {
        boolean bRet = false;
        // An empty playlist never counts as done; e.g. 12 URLs and 12 .dat files gives true, 12
        // and 11 gives false.
        if (mAllFiles != null && mDownloadFiles != null && mAllFiles.size() > 0) {
            if (mAllFiles.size() <= mDownloadFiles.size()) {
                bRet = true;
            }
        }

        return bRet;
    }

    public void resetUrl(String strDownloadUrl) {
        String strLocalM3U8;

        // Sources equal to SOURCE_BILIBILI use an ffconcat list; all other sources use an M3U8
        // list. Both paths otherwise follow the same steps.
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            strLocalM3U8 = downloadFFConcat(strDownloadUrl, mSavePath);
            if (strLocalM3U8.length() > 0) {
                // mStrUrl must be set before parsing, because the parser resolves relative segment
                // URLs against it.
                mStrUrl = strDownloadUrl;

                ParseFFConcat(strLocalM3U8);
                // Resume point: with 5 .dat files already present, the next segment to fetch is
                // index 5 ("0005.dat").
                setDownloadIndex(getDownloadFileCount());
                // The timestamp only advances when the playlist was fetched and validated; a
                // failed fetch leaves the previous state unchanged.
                mReqPlayUrlTime = System.currentTimeMillis();
            }

        } else {
            strLocalM3U8 = downloadM3U8(strDownloadUrl, mSavePath);
            if (strLocalM3U8.length() > 0) {
                mStrUrl = strDownloadUrl;

                ParserM3U8(strLocalM3U8);
                setDownloadIndex(getDownloadFileCount());
                mReqPlayUrlTime = System.currentTimeMillis();
            }
        }
    }

    public void ParseFFConcat(String strLocalPath) {
        String strUrlHeader;
        String strTmpHeader;
        String strDomainUrl;
        String strSubUrl;
        int i;
        int nTimeOut = 10;
        // Up to 10 attempts 200 ms apart, stopping as soon as the parser yields at least one
        // entry; after 10 empty tries it continues with an empty list.
        while (nTimeOut > 0) {
            mAllFiles = mFFParser.Parser(strLocalPath);
            strUrlHeader = findUrlHeader(mStrUrl);
            strDomainUrl = findDomainUrl(mStrUrl);
            for (i = 0; i < mAllFiles.size(); i++) {
                strSubUrl = mAllFiles.get(i);
                if (isNoHeaderUrl(strSubUrl)) {
                    strTmpHeader = strSubUrl.substring(0, 1).equals("/") ?
                            strDomainUrl : strUrlHeader;
                    mAllFiles.set(i, strTmpHeader + strSubUrl);
                }
            }
            if (mAllFiles.size() > 0) {
                break;
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            nTimeOut--;
        }

        mSrcLocalPath = strLocalPath;
        File file = new File(mSrcLocalPath);
        mLocalParentPath = file.getParent();
        // Local state is taken from the folder holding the playlist, which is also where the .dat
        // segments are expected.
        mDownloadFiles = seachFiles(mLocalParentPath);

        Log.i("DOWNLOAD_MAIN", "files = " + String.valueOf(mAllFiles.size())
                + ", download_files = " + String.valueOf(mDownloadFiles.size()));
    }

    /**
     * Treats the download URL itself as the only entry, so the group has exactly one file to
     * fetch.
     */
    public void ParserBiliBili(String strLocalPath, String strDownloadUrl) {
        mAllFiles.clear();
        mAllFiles.add(strDownloadUrl);

        mSrcLocalPath = strLocalPath;
        File file = new File(mSrcLocalPath);
        mLocalParentPath = file.getParent();
        mDownloadFiles = seachFiles(mLocalParentPath);

    }

    public void ParserM3U8(String strLocalPath) {
        String strUrlHeader;
        String strTmpHeader;
        String strDomainUrl;
        String strOutName;
        String strSubUrl;
        String strPath;
        int i;
        int nTimeOut = 10;
        while (nTimeOut > 0) {
            // Same retry and URL resolution as ParseFFConcat, plus handling of an encryption key
            // when the playlist declares one.
            mAllFiles = mParser.Parser(strLocalPath);

            strUrlHeader = findUrlHeader(mStrUrl);
            strDomainUrl = findDomainUrl(mStrUrl);
            for (i = 0; i < mAllFiles.size(); i++) {
                strSubUrl = mAllFiles.get(i);
                if (isNoHeaderUrl(strSubUrl)) {
                    strTmpHeader = strSubUrl.substring(0, 1).equals("/") ?
                            strDomainUrl : strUrlHeader;
                    mAllFiles.set(i, strTmpHeader + strSubUrl);
                }
            }

            if (mParser.mExtXKey.length() > 0) {
                strOutName = String.format("URI_KEY_%d", mAutoId);
                String strParent = FileUtils.getParentPath(strLocalPath);
                ArrayList<String> arfile = searchKeyFiles(strParent);
                // An existing .key file in the playlist folder is reused instead of downloading it
                // again; only the first one found in name order is used.
                if (arfile != null && arfile.size() > 0) {
                    mParser.mExtXKeyLocalUrl = arfile.get(0);
                } else {
                    strTmpHeader = mParser.mExtXKey.substring(0, 1).equals("/") ?
                            strDomainUrl : strUrlHeader;
                    mParser.mExtXKey = isNoHeaderUrl(mParser.mExtXKey) ?
                            strTmpHeader + mParser.mExtXKey : mParser.mExtXKey;

                    // The key is saved as "URI_KEY_<mAutoId>.key", and the local path is recorded
                    // only if the file really exists afterwards.
                    strPath = downloadMedia(mParser.mExtXKey, strParent, strOutName, ".key");
                    if (strPath.length() > 0 && FileUtils.fileIsExists(strPath)) {
                        mParser.mExtXKeyLocalUrl = strPath;
                    }
                }
            }

            if (mAllFiles.size() > 0) {
                break;
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            nTimeOut--;
        }

        mSrcLocalPath = strLocalPath;
        File file = new File(mSrcLocalPath);
        mLocalParentPath = file.getParent();
        mDownloadFiles = seachFiles(mLocalParentPath);

        Log.i("DOWNLOAD_MAIN", "files = " + String.valueOf(mAllFiles.size())
                + ", download_files = " + String.valueOf(mDownloadFiles.size()));
    }

    public String createBiliBiliFolder(String strUrl, String strFolderPath) {
        String strRetPath = strFolderPath;

        String strFolder = initM3U8Folder(strFolderPath);

        if (strFolder.length() > 0) {
            String strOutFileName = FileFunction.MD5String(strUrl);
            String strM3U8Name = strOutFileName + ".mp4";
            File file = new File(strFolder, strM3U8Name);
            // Any existing file with that name is removed, and the returned path is MD5(url) +
            // ".mp4" inside the folder.
            file.delete();
            strRetPath = file.getAbsolutePath();
        }

        return strRetPath;
    }

    public String downloadM3U8(String strUrl, String strFolderPath) {
        return downloadMedia(strUrl, strFolderPath, ".m3u8");
    }

    public String downloadFFConcat(String strUrl, String strFolderPath) {
        return downloadMedia(strUrl, strFolderPath, ".ffconcat");
    }

    public String downloadM3U8Key(String strUrl, String strFolderPath) {
        return downloadMedia(strUrl, strFolderPath, ".key");
    }

    private String downloadMedia(String strUrl, String strFolderPath, String strExt) {
        String strRetPath = "";
        // The current time in ms gives a temporary file name, so an unchecked download never
        // overwrites the valid playlist.
        String strTmp = String.format("%d", System.currentTimeMillis());
        String strTmpRetPath = downloadMedia(strUrl, strFolderPath, strTmp, strExt);

        try {
            String M3U8 = "#extm3u";
            String FFCONCAT = "ffconcat";

            String strContent = FileUtils.readFile(strTmpRetPath);
            // Content must be longer than 8 characters; the first 7 are compared with "#extm3u"
            // and the first 8 with "ffconcat", both ignoring case.
            if (strContent.length() > 8) {
                String strM3U8 = strContent.substring(0, 7);
                String strFFConcat = strContent.substring(0, 8);
                strM3U8 = strM3U8.toLowerCase();
                strFFConcat = strFFConcat.toLowerCase();

                boolean bRet = false;
                if (strM3U8.equals(M3U8)) {
                    bRet = true;
                }
                else if (strFFConcat.equals(FFCONCAT)) {
                    bRet = true;
                }

                if (bRet) {
                    // The kept file is named from the MD5 of mInitUrl, not of strUrl, so its name
                    // stays the same when the real URL changes; the static generatePlay builds the
                    // same name to find it.
                    String strOutFileName = FileFunction.MD5String(mInitUrl);
                    String strM3U8Name = strOutFileName + strExt;
                    File fileOld = new File(strTmpRetPath);
                    File fileNew = new File(strFolderPath, strM3U8Name);
                    if (fileOld.renameTo(fileNew)) {
                        strRetPath = fileNew.getAbsolutePath();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs in every case; after a successful rename the temporary path no longer exists, and
        // after a rejected download the fetched file is removed. An empty return means no valid
        // playlist.
        FileUtils.deleteFile(strTmpRetPath);

        return strRetPath;
    }

    private String downloadMedia(String strUrl, String strFolderPath, String strOutFileName, String strExt) {

        String strRetPath = "";
        String strFolder = initM3U8Folder(strFolderPath);

        if (strFolder.length() > 0) {
            String strM3U8Name = strOutFileName + strExt;
            File file = new File(strFolder, strM3U8Name);
            // Any older file with this name is deleted first, so a failed download cannot leave
            // stale content at the returned path.
            file.delete();
            strRetPath = file.getAbsolutePath();

            // 网络地址则下载，本地文件则交给插件处理
            if (!FileUtils.fileIsExists(strUrl)) {
                // Up to 10 tries with 200 ms pauses; the path is returned only after a successful
                // download, otherwise it is empty.
                int nTimes = 10;
                while (nTimes > 0) {
                    if (!HttpConnectionUtil.downloadFile(strUrl, file.getAbsolutePath(), "GET")) {
                        strRetPath = "";
                        try {
                            Thread.sleep(200);
                            nTimes--;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        strRetPath = file.getAbsolutePath();
                        break;
                    }
                }
            }
            else {
                // For a local source file the returned path is the target name, whether or not the
                // plugin produced the file.
                PluginMidWareManager.Companion.pullAwayConcat(strUrl, strRetPath);
            }
        }

        return strRetPath;
    }

    // 创建并返回M3U8文件所在的目录
    public String initM3U8Folder(String strFolderPath) {

        String strM3U8Folder = "";
        File file = new File(strFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        strM3U8Folder = file.getAbsolutePath();

        return strM3U8Folder;
    }

    /**
     * Returns 0 when the status is not 200 or any exception occurs; getContentLength gives -1 when
     * the server sends no length.
     */
    public int getHttpFileSize(String strUrl) {
        int fileLength = 0;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(6 * 1000);
            conn.setRequestMethod("GET");

            // Asking for "identity" encoding keeps the reported length equal to the raw file size
            // rather than a compressed one.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", strUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.connect();

            if (conn.getResponseCode() == 200) {
                fileLength = conn.getContentLength();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return fileLength;
    }

    /**
     * Sums the length of every segment URL; e.g. 100 + 200 gives 300, while 100 followed by an
     * unknown -1 gives -1 and stops. A request that fails counts as 0.
     */
    public long calcM3U8TotalSize() {
        int len;
        String strUrl;

        mFileTotalSize = 0;
        for (int i = 0; i < mAllFiles.size(); i++) {
            strUrl = mAllFiles.get(i);

            len = getHttpFileSize(strUrl);
            if (len < 0) {
                mFileTotalSize = -1;
                break;
            } else {
                mFileTotalSize += len;
            }
        }

        return mFileTotalSize;
    }

    public String curUrl() {
        String strUrl = "";
        // Returns "" once the index has moved past the last URL, e.g. index 10 with 10 URLs.
        if (mDownloadIndex >= 0 && mDownloadIndex < mAllFiles.size()) {
            strUrl = mAllFiles.get(mDownloadIndex);
        } else {
            Log.e("error", "DownloadGroupTask->cur Url is error");
        }

        return strUrl;
    }

    public boolean isExist() {
        File file = new File(mLocalParentPath, curLocalName());
        return file.exists();
    }

    public String curLocalName() {
        String strName;
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            // "%04d" pads to four digits: index 7 gives "0007.dat". The padding keeps name order
            // equal to index order for indexes up to 9999.
            strName = String.format("%04d%s", getDownloadIndex(), ".dat");
        }
        else {
            strName = String.format("%04d%s", getDownloadIndex(), ".dat");
        }
        return strName;
    }

    public String LocalPath() {
        return mLocalParentPath;
    }

    public int getDownloadFileCount() {
        return mDownloadFiles.size();
    }

    public void nextDownload() {
        mDownloadIndex++;
    }

    public void setDownloadIndex(int nIndex) {
        mDownloadIndex = nIndex;
    }

    public int getDownloadIndex() {
        return mDownloadIndex;
    }

    // 搜索给定目录下的文件列表
    public static ArrayList<String> seachFiles(String strDir) {
        return seachFiles(strDir, ".dat");
    }

    public static ArrayList<String> seachFiles(String strDir, String strExt) {
        ArrayList<String> arfiles = new ArrayList<String>();

        File fDir = new File(strDir);
        if (fDir.isDirectory()) {
            File[] files = fDir.listFiles();
            // Arrays.asList is backed by the array, so sorting fileList also reorders files and
            // the loop below walks them in sorted order.
            List<File> fileList = Arrays.asList(files);

            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Directories sort before files, and names are otherwise compared as plain
                    // strings, which matches numeric order for the zero-padded segment names.
                    if (o1.isDirectory() && o2.isFile())
                        return -1;
                    if (o1.isFile() && o2.isDirectory())
                        return 1;
                    return o1.getName().compareTo(o2.getName());
                }
            });

            for (File file : files) {
                String path = file.getAbsolutePath();
                // Matched on the end of the absolute path, so ".dat" picks up "0003.dat" but not
                // "0003.tmp".
                if (path.endsWith(strExt)) {
                    arfiles.add(path);
                }

            }
        }

        return arfiles;
    }

    // 把.tmp扩展名的文件重命名为.dat
    public void renameFiles(String strDir) {
        File fDir = new File(strDir);
        if (fDir.isDirectory()) {
            File[] files = fDir.listFiles();

            for (File file : files) {
                String path = file.getAbsolutePath();
                if (path.endsWith(".tmp")) {
                    File afile = new File(path);
                    int nPos = path.lastIndexOf('.');
                    // Replaces only the last extension: "/d/0003.tmp" becomes "/d/0003.dat".
                    if (nPos > 0) {
                        String strDestFile = path.substring(0, nPos);
                        strDestFile += ".dat";
                        afile.renameTo(new File(strDestFile));
                    }
                }

            }
        }
    }

    // 生成一个播放用的索引文件
    public String generatePlay() {
        BaseParser mParserBase;
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            mParserBase = mFFParser;
        }
        else {
            mParserBase = mParser;
        }

        // The play index sits next to the source playlist, named as its full path plus "_play";
        // any old one is deleted first.
        String strPlayPath = mSrcLocalPath + "_play";

        FileFunction.deleteFile(strPlayPath);

        // Rescans the folder only when the counts differ, so the list passed on reflects the .dat
        // files present now.
        if (mDownloadFiles.size() != mAllFiles.size()) {
            File file = new File(mSrcLocalPath);
            if (file.exists()) {
                String strParent = file.getParent();
                mDownloadFiles = seachFiles(strParent);
            } else {
                LogUtil.d("generatePlay->mSrcLocalPath is not exist,  ", mSrcLocalPath);
            }
        }

        // The chosen parser builds the play file from the source playlist and the local segment
        // list.
        mParserBase.Replace(mSrcLocalPath, strPlayPath, mDownloadFiles);

        return strPlayPath;
    }

    protected String findUrlHeader(String strUrl) {
        String strHeaderUrl = "";
        int nEndPos = strUrl.lastIndexOf('/');
        if (nEndPos > 0) {
            strHeaderUrl = strUrl.substring(0, nEndPos + 1);
        }

        return strHeaderUrl;
    }

    protected String findDomainUrl(String strUrl) {
        String strHeaderUrl = strUrl;
        int nEndPos = strUrl.indexOf('/', 9);
        if (nEndPos > 0) {
            strHeaderUrl = strUrl.substring(0, nEndPos);
        }

        return strHeaderUrl;
    }

    protected boolean isNoHeaderUrl(String strUrl) {
        boolean bRet = true;

        final String[] arUrlHeader = {
                "http://",
                "https://",
                "ftp://"
        };

        String strLowUrl = strUrl.toLowerCase();

        for (int i = 0; i < arUrlHeader.length; i++) {
            int nPos = strLowUrl.indexOf(arUrlHeader[i]);
            if (nPos >= 0) {
                bRet = false;
                break;
            }
        }

        return bRet;
    }

    /**
     * 在给定的目录中生成在使用的播放索引文件
     */
    public static String generatePlay(String strSource, String strLocalPath, String strInitUrl) {
        String strExt;
        if (strSource.equals(VideoUtil.SOURCE_BILIBILI))
            strExt = ".ffconcat";
        else
            strExt = ".m3u8";

        // Builds the same MD5-based name that downloadMedia gives the validated playlist, so the
        // index can be found from the initial URL alone.
        String strOutFileName = FileFunction.MD5String(strInitUrl);
        String strM3U8Name = strOutFileName + strExt;

        File file = new File(strLocalPath);
        String strPlayPath;
        String strParent = strLocalPath;
        // A file path is reduced to its folder; a folder path is used as it is.
        if (file.isFile() && file.exists()) {
            strParent = file.getParent();
        }

        if (strSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            File filePlay = new File(strParent, strM3U8Name);
            strPlayPath = filePlay.getAbsolutePath();
            strPlayPath += "_play";

            FileFunction.deleteFile(strPlayPath);

            ArrayList<String> mDownloadFiles = seachFiles(strParent);

            FFConcatParser Parser = new FFConcatParser();
            Parser.Replace(filePlay.getAbsolutePath(), strPlayPath, mDownloadFiles);
        } else {

            File filePlay = new File(strParent, strM3U8Name);
            strPlayPath = filePlay.getAbsolutePath();
            strPlayPath += "_play";

            FileFunction.deleteFile(strPlayPath);

            ArrayList<String> mDownloadFiles = seachFiles(strParent);

            M3U8Parser Parser = new M3U8Parser();

            ArrayList<String> arfiles = searchKeyFiles(strParent);
            // Only the first .key file in name order is used for the play index.
            if (arfiles.size() > 0) {
                Parser.mExtXKeyLocalUrl = arfiles.get(0);
            }

            Parser.Replace(filePlay.getAbsolutePath(), strPlayPath, mDownloadFiles);
        }

        return strPlayPath;
    }

    /**
     * 搜索给定目录下的.key文件
     */
    public static ArrayList<String> searchKeyFiles(String strDir) {
        // Reuses the sorted folder scan with the ".key" suffix, so the result is in name order.
        ArrayList<String> arfiles =
                seachFiles(strDir, ".key");

        return arfiles;
    }
}
