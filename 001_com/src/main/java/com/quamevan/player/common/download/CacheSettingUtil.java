/*
 * Finds writable storage roots when constructed, first asking for storage permission and then
 * choosing between a TV listing and the app's external files directories, and keeps them in
 * list_sd_path under mSdLock. It saves the chosen cache directory, its disk root and the download
 * and network flags in one SharedPreferences file named by KEY_CACHE_PATH, which all the static
 * getters and setters share. Disk roots and full cache directories are converted back and forth by
 * simple prefix rules. It also measures free and total space and folder sizes, and deletes files
 * and directory trees, reporting failures to analytics.
 */
package com.quamevan.player.common.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StorageUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class CacheSettingUtil {
    private static final String TAG = "CacheSettingUtil";
    /**
     * These constants compose the cache directory under an external root: ANDROID_PATH + package
     * name + APP_PATH gives "/Android/data/<package>/files/DataSuperPlayerCache/".
     */
    public static final String APP_SHORT_PATH = "/DataSuperPlayerCache/";
    public static final String ANDROID_PATH = "/Android/data/";
    public static final String APP_PATH = "/files" + APP_SHORT_PATH;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * The permission request returns before the user answers, so the scan below runs with whatever
     * permission is held at this moment. The context must be an Activity whenever permission is
     * missing. Scan failures are printed and leave the list empty or partial.
     */
    public CacheSettingUtil(Context context) {
        verifyStoragePermissions(context);
        try {
            if (UtilBase.isTVPackage()) {
                getAllStoragePath4TV(context);
            } else {
                getAllStoragePath(context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself, not a copy, so callers see later changes to this list object.
     */
    public List<String> getListPath() {
        return list_sd_path;
    }

    /**
     * Pairs a full cache directory with the storage root it lives on, as stored under "cachePath"
     * and "cacheDiskPath".
     */
    public static class SettingPath
    {
        public SettingPath(String strFullPath, String strDiskPath)
        {
            mFullPath = strFullPath;
            mDiskPath = strDiskPath;
        }

        public String mFullPath;
        public String mDiskPath;
    }

    /**
     * These four defaults are written to preferences only by setDefaultPathForCache.
     */
    private boolean isAllownDownAndUpload = false;    //是否允许除了下载,是否允许传输数据期间网络不是WiFi
    private boolean isAutomaticDown       = true;//是否自动为您选择合适的下载格式
    private boolean isNotPromptAnymore    = false;//是否不再提示传输
    private boolean isNotGetPicNotInWiFi  = false;//是否非WiFi网络不获取图片

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Used as the SharedPreferences file name, not as a key, by every getter and setter here.
     */
    public final static String KEY_CACHE_PATH    = "sharePCachePath";

    /**
     * Filled by getAllStoragePath while mSdLock is held. The TV scan replaces this reference
     * instead of adding to it.
     */
    public List<String> list_sd_path = new ArrayList<String>();          //用来存放解析出来的sd卡路径
    public Lock mSdLock = new ReentrantLock();
    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param activity
     */
    public static void verifyStoragePermissions(Context activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When permission is missing, the cast below throws ClassCastException for a context that
        // is not an Activity.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    (Activity)activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * 获取保存的缓存完整路径
     * @param context
     * @return
     */
    public static String getStoragePathInSP(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        // Returns "" when no path has been saved yet.
        String cachePath = mSharedPreferences.getString("cachePath", "");
        return cachePath;
    }

    public static void setAllowNonWifiInSP(Context context, boolean isAllownDownAndUpload) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isAllowNonWifiDown", isAllownDownAndUpload);
        // commit() writes synchronously on the calling thread, so a following read sees the new
        // value.
        editor.commit();
    }

    public static boolean getAllowNonWifiInSP(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        return mSharedPreferences.getBoolean("isAllowNonWifiDown", false);
    }

    public static void setIsAutomaticDown(Context context, boolean isAutomaticDown){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isAutomaticDown", isAutomaticDown);
        editor.commit();
    }

    public static boolean getIsAutomaticDown(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        return mSharedPreferences.getBoolean("isAutomaticDown", true);
    }

    public static void setIsNotPromptAnymore(Context context, boolean isNotPromptAnymore){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isNotPromptAnymore", isNotPromptAnymore);
        editor.commit();
    }

    public static boolean getIsNotPromptAnymore(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        return mSharedPreferences.getBoolean("isNotPromptAnymore", false);
    }

    public static void setIsNotGetPicNotInWiFi(Context context, boolean isNotGetPicNotInWiFi){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isNotGetPicNotInWiFi", isNotGetPicNotInWiFi);
        editor.commit();
    }

    public static boolean getIsNotGetPicNotInWiFi(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        // Defaults to true when unset, while setDefaultPathForCache writes false from its field.
        return mSharedPreferences.getBoolean("isNotGetPicNotInWiFi", true);
    }
    /**
     * 保存是否是第一次进入的标识
     * @param context
     * @param bRet
     */
    public static void setFirstRun(Context context, boolean bRet)
    {
        // Any failure, such as a null context, is swallowed and the flag is simply not saved.
        try
        {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("is_first_in", bRet);
            editor.commit();
        }
        catch(Exception e)
        {
            // ignore
        }
    }

    /**
     *  获取置是否是第一次进入的标识
     * @param context
     * @return
     */
    public static boolean isFirstRun(Context context)
    {
        // A missing key or any exception counts as a first run.
        boolean bRet = true;
        try
        {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
            if(null != mSharedPreferences)
            {
                bRet = mSharedPreferences.getBoolean("is_first_in", true);
            }
        }
        catch(Exception e)
        {
            // ignore
        }

        return bRet;
    }

    public static boolean isEnoughRoomDefaultPath(Context context)
    {
        boolean bRet = false;
        try
        {
            SettingPath settingPath = getStoragePathInSP2(context);
            String strDiskPath = settingPath.mDiskPath;
            long availSize = getAvailableMemoryInfo2(context, strDiskPath);
            // The threshold is 100 * 1024 * 1024 = 104,857,600 bytes. A missing preference or any
            // exception from the space check yields false.
            if(availSize > 100*1024*1024)
            {
                bRet = true;
            }
        }
        catch(Exception e)
        {
            // ignore
        }
        return bRet;
    }

    /**
     * 检查默认路径是不是存在
     * @param context
     * @param
     * @return
     */
    public static boolean isExistDefaultPath(Context context, List<String> listPath)
    {
        boolean bExist = false;
        SettingPath settingPath = getStoragePathInSP2(context);
        String strFullPath = settingPath.mFullPath;
        for(String path: listPath)
        {
            // An index of 0 means the saved full path starts with this root. For example,
            // "/storage/emulated/0/Android/data/<package>/files/DataSuperPlayerCache/" matches
            // root "/storage/emulated/0". An empty list gives false.
            if(0 == strFullPath.indexOf(path))
            {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * 选择默认存储路径，并写入默认设置。
     * @param context
     */
    public void setDefaultPathForCache(Context context)
    {
        // With no roots found, both paths are "", and the guard below skips every write.
        String strDiskPath = calcMaxPath(list_sd_path);
        String strFullPath = convertDisk2FullPath(strDiskPath);
        if(0 < strDiskPath.length() && 0 < strFullPath.length()){
            setPathForCache(context, strFullPath, strDiskPath);

            // Resets the download flags and player options to their defaults together with the new
            // path.
            setAllowNonWifiInSP(context, isAllownDownAndUpload);
            setIsAutomaticDown(context, isAutomaticDown);
            setIsNotPromptAnymore(context, isNotPromptAnymore);
            setIsNotGetPicNotInWiFi(context, isNotGetPicNotInWiFi);
            // Player defaults: hardware decoding, automatic source switching on play failure,
            // automatic skipping of opening and ending, and no auto-start.
            SettingAttributeUtil.setMediaCodec(SettingAttributeUtil.MEDIA_CODEC_HARD);
            SettingAttributeUtil.setIsSwitchSourcePlayFailAuto(true);
            SettingAttributeUtil.setIsSkipOverHeadAndTailAuto(true);
            SettingAttributeUtil.setIsStartAuto(false);
        }
    }

    /**
     * 存在多个sd卡时,需要在这里选中一个用来缓存片源,目前选中列表中的第一个路径.
     * @param arPath
     * @return
     */
    public static String calcMaxPath(List<String> arPath)
    {
        String strMaxSizePath = "";
        // The loop breaks on its first pass, so the result is list entry 0, or "" for an empty
        // list. Sizes are never compared.
        for(int i = 0; i< arPath.size(); ++i)
        {
            String strPath = arPath.get(i);
            strMaxSizePath = strPath;
            break;
        }

        return strMaxSizePath;
    }

    public static String convertFull2DiskPath(String strFullPath)
    {
        String strAppDataPath = UtilBase.getAppContext().getFilesDir().getAbsolutePath();
        // A path inside the app's internal files directory maps to that directory itself.
        if( 0 == strFullPath.indexOf(strAppDataPath))
        {
            return strAppDataPath;
        }

        int nPos = strFullPath.indexOf(ANDROID_PATH);
        // The match must start after position 0. For example,
        // "/storage/emulated/0/Android/data/<package>/files" becomes "/storage/emulated/0". A path
        // that begins with "/Android/data/" is returned unchanged.
        if(nPos > 0)
        {
            return strFullPath.substring(0, nPos);
        }

        return strFullPath;
    }

    public static String convertDisk2FullPath(String strDiskPath)
    {

        String strAppDataPath = UtilBase.getAppContext().getFilesDir().getAbsolutePath();
        // This reverses convertFull2DiskPath. The internal files dir gets "/DataSuperPlayerCache/"
        // appended. Any other root, for example "/storage/emulated/0", becomes
        // "/storage/emulated/0/Android/data/<package>/files/DataSuperPlayerCache/".
        if(0 == strDiskPath.indexOf(strAppDataPath))
        {
            return strDiskPath + APP_SHORT_PATH;
        }
        else {
            String strAppPath = ANDROID_PATH + UtilBase.getPackageName()  + APP_PATH;
            return strDiskPath + strAppPath;
        }
    }

    /**
     * Saves both paths in one commit, then posts a reset-save-path event carrying the full path,
     * so subscribers only hear of the change after it is stored.
     */
    public void setPathForCache(Context context,String strFullPath,String strDiskPath){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("cachePath", strFullPath);
        editor.putString("cacheDiskPath", strDiskPath);
        editor.commit();

        //通知缓存路径已变更
        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_RESETSAVEPATH, strFullPath);
        EventBus.getDefault().post(event);
    }

    /**
     * @param context
     * @return
     * 获取存储的路径。
     */
    public static SettingPath getStoragePathInSP2(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(KEY_CACHE_PATH, 0);
        // Both fields are "" until setPathForCache has run.
        String strDiskPath = mSharedPreferences.getString("cacheDiskPath", "");
        String strFullPath = mSharedPreferences.getString("cachePath", "");
        return new SettingPath(strFullPath, strDiskPath);
    }

    /**
     * 获取当前网络类型
     * @param context
     * @return
     */
    public static int getNetInfoType(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns a ConnectivityManager TYPE_* constant such as TYPE_WIFI, or -1 when there is no
        // active network.
        if (networkInfo == null) {
            return -1;
        }
        return networkInfo.getType();
    }

    /**
     * 获取指定路径的可用空间
     * @param context
     * @param strPath
     * @return
     */
    public static long getAvailableMemoryInfo2(Context context, String strPath) {
        long nSize = 0;
        // The context is not used. The size comes entirely from DownloadSpaceChecker for the given
        // path.
        nSize = DownloadSpaceChecker.getFreeExternalSize(strPath);
        return nSize;
    }

    /**
     * 获取指定路径的总空间，错误返回0
     * @param context
     * @return
     */
    public static long getTotalMemoryInfo2(Context context, String strPath) {
        long totalMemorySize = 0;
        try
        {
            StatFs stat = new StatFs(strPath);
            long blockSize, totalBlocks;
            // The long getters exist from API 18. On older versions the int results are widened
            // before multiplying, so, for example, 4096-byte blocks × 3,000,000 blocks =
            // 12,288,000,000 does not overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            }
            else{
                blockSize = (long)stat.getBlockSize();
                totalBlocks = (long)stat.getBlockCount();
            }
            totalMemorySize = totalBlocks * blockSize; //总空间
        }
        catch(Exception e)
        {
            // For example, StatFs throws for a path that does not exist, and the method then
            // returns 0.
            e.printStackTrace();
        }
        return totalMemorySize;
    }

    /**
     * 递归获取路径的总size
     * @param path
     * @return
     * 获取目录文件的总大小
     */
    public static long getFolderSize(String path) {
        long sumFileLength = 0;
        File file = new File(path);
        // A plain file contributes its own length. A missing path contributes 0, because
        // File.length() returns 0.
        if (!file.isDirectory()) {
            sumFileLength += file.length();
        } else {
            try {
                // listFiles() returns null for an unreadable directory. The resulting exception is
                // caught below, and the sum gathered so far is returned.
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        // Recurses into subdirectories, so the total covers the whole tree.
                        sumFileLength += getFolderSize(fileList[i].getAbsolutePath());
                    } else {
                        sumFileLength += fileList[i].length();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sumFileLength;
    }

    /**
     * 格式化大小
     * @param size
     * @return
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Below 1 KB the raw double is printed, so 500 gives "500.0B".
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Each unit step divides by 1024 and rounds half-up to two decimals. For example, 1536
            // bytes gives 1.5 KB, printed as "1.50KB". Going through Double.toString avoids the
            // binary expansion of the double.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        // Anything of 1024 GB or more is shown in TB, without a further unit.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    //获取到的所有路径会包含主内置路径以及存在并且可读的外置path
    private void getAllStoragePath(Context mContext) throws IOException {
        // Holds mSdLock while the shared list is filled, so concurrent scans do not interleave.
        mSdLock.lock();
        try {
            // Returns one app-specific files directory per storage volume, with null entries for
            // volumes that are not currently available.
            File[] fs = ContextCompat.getExternalFilesDirs(mContext, "");

            for (File f : fs) {
                // Only roots where a test file can be created and removed are kept.
                if (f != null && detectSDCardAvailability(mContext, f.getAbsolutePath()))
                {
                    String strPath = f.getAbsolutePath();
                    // Trims "/Android/data/<package>/files" back to the volume root before storing
                    // it.
                    strPath = convertFull2DiskPath(strPath);
                    list_sd_path.add(strPath);
                }
            }
            Log.d(TAG, "getAllStoragePath: mobile 所有路径--"+list_sd_path);
        } catch (Throwable e) {
            // ignore
        } finally {
            mSdLock.unlock();
        }
    }

    private void getAllStoragePath4TV(Context mContext) throws IOException {
        mSdLock.lock();
        try {
            // Replaces list_sd_path with a new list object, so a list fetched earlier through
            // getListPath is not updated.
            list_sd_path = StorageUtil.Companion.getPathList(mContext);
            Log.d(TAG, " getAllStoragePath4TV: tv 所有路径--" + list_sd_path);
        } catch (Throwable e) {
            // ignore
        } finally {
            mSdLock.unlock();
        }
    }

    // 通过创建并删除一个临时文件检测路径是否可写
    public  static boolean detectSDCardAvailability(final Context context, String path){
        // Stays false when the file cannot be created or any exception occurs, such as an
        // IOException for a read-only or missing directory.
        boolean b = false;

        try {
            Date date = new Date();
            long time = date.getTime();
            // The current time in milliseconds makes the test name, for example
            // "<path>/<millis>.test".
            String filename = path + File.separator+ time + ".test";

            File file = new File(filename);
            file.createNewFile();
            if (file.exists()) {
                file.delete();
                b = true;
            }
        } catch (Exception e) {
            b = false;
        }
        return b;
    }


    public static void openFileLocation(Context context, String filePath) {
        try {
            File file = new File(filePath);
            // Asks the system to pick content, starting from the file's Uri with any MIME type.
            // Failures such as no matching activity are printed and ignored.
            Intent i = new Intent("android.intent.action.GET_CONTENT");
            Uri uri =  Uri.fromFile(file);
            i.setDataAndType(uri, "*/*");
            i.addCategory("android.intent.category.OPENABLE");
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除单个文件
     * @param   filePath    被删除文件的文件名
     * @return 文件不存在或删除后返回true，不是文件返回false
     */
    public static boolean deleteFile(String filePath) {
        // A missing file counts as success but is still reported. A path that exists but is not a
        // regular file returns false.
        boolean bRet = true;
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.d("文件不存在" + file);
            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件失败： 文件不存在");
        } else {
            if (file.isFile()) {
                bRet = file.delete();
            } else {
                MobclickAgent.reportError(UtilBase.getAppContext(), "文件删除exception: " + "!file.isFile()");
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * 删除目录及目录下的文件
     * @param   filePath 被删除目录的文件路径
     * @return  目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        boolean bRet = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // A missing path or a plain file is reported and rejected before anything is deleted.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            MobclickAgent.reportError(UtilBase.getAppContext(), "deleteDirectory: \"删除目录失败\"+dir+\"目录不存在！\"");
            LogUtil.d(TAG, "deleteDirectory: \"删除目录失败\"+dir+\"目录不存在！\"");
            return false;
        }
        bRet = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                // Depth-first: the first child that fails stops the loop, and the directory itself
                // is then kept.
                bRet = deleteFile(files[i].getAbsolutePath());
                if (!bRet) {
                    LogUtil.d(TAG, "deleteDirectory: 删除目录失败");
                    break;
                }
            } //删除子目录
            else {
                // Recursing empties each subdirectory before that subdirectory is removed.
                bRet = deleteDirectory(files[i].getAbsolutePath());
                if (!bRet) {
                    break;
                }
            }
        }
        if (!bRet) {
            LogUtil.d(TAG, "deleteDirectory: 删除目录失败");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + filePath + "成功！");
            return true;
        } else {
            MobclickAgent.reportError(UtilBase.getAppContext(), "删除当前目录失败");
            return false;
        }
    }

    /**
     * 清除指定路径下所有文件（包括文件夹）
     * @param filePath 文件路径
     * @return flag
     * 删除目录文件
     */
    public static boolean removeTargetPathCache(String filePath) {
        // Stays true for an empty directory, and after an exception it keeps whatever value it
        // held last.
        boolean flag = true;
        File file = new File(filePath);
        if (file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        flag = deleteFile(files[i].getAbsolutePath());
                        if (!flag) {
                            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件失败： flag == false");
                            break;
                        }
                    } else {
                        flag = deleteDirectory(files[i].getAbsolutePath());
                        if (!flag) {
                            MobclickAgent.reportError(UtilBase.getAppContext(), "删除文件夹失败： flag == false");
                            break;
                        }
                    }
                }
                // The top directory is removed whatever the children's result was, and this call's
                // own result is ignored. It can only succeed when every child is gone, and the
                // returned flag reflects only the children.
                file.delete();
            } catch (Exception e) {
                // Exceptions, such as the failure when listFiles() returns null, are reported to
                // analytics and printed.
                MobclickAgent.reportError(UtilBase.getAppContext(), e);
                e.printStackTrace();
            }
        } else {
            // For a non-directory, deleteFile treats a missing file as success.
            flag = deleteFile(file.getAbsolutePath());
            if (!flag){
                LogUtil.d("删除" + file.getName() + "失败");
            }
        }
        return flag;
    }

    /*
 * List<String> 内部存储路径和外部SD卡路径提取
 * Add extra mount name to the list if found,
 * and find the possible external SDCard directory matches the primary.
 */
    public List<String> getExtSDCardPathsByMount(Context context) {
        List<String> paths = new ArrayList<>();
        // The primary external storage is added first, and only if it is mounted, exists as a
        // directory and is writable.
        String extFileStatus = Environment.getExternalStorageState();
        File extFile = Environment.getExternalStorageDirectory();
        ContextCompat.getExternalFilesDirs(context,"data");//检测有多个SD卡的路径

        //首先调用系统提供的API接口，根据规则获取扩展存储卡的路径
        if(extFileStatus.equals(Environment.MEDIA_MOUNTED)//外部存储可用
                && extFile.exists() && extFile.isDirectory()//外部存储文件夹存在
                && extFile.canWrite()) {//外部存储可写
            paths.add(extFile.getAbsolutePath());
        }

        //其次，根据系统输出的mount信息来确定额外的挂载点名称并提取到扩展存储卡路径集合
        Process process = null;
        BufferedReader br = null;
        try {
            // Each output line of the "mount" command describes one mount, and index 1 of the
            // space-split fields is taken as the mount point.
            process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            br = new BufferedReader(isr);
            int mountPathIndex = 1;
            while ((line = br.readLine()) != null) {
                // 将常见的linux分区过滤掉
                if (!line.contains("fat") && !line.contains("fuse") && !line.contains("storage")
                        || line.contains("secure") || line.contains("asec") || line.contains("firmware")
                        || line.contains("shell") || line.contains("obb") || line.contains("legacy") || line.contains("data")) {
                    continue;
                }
                String[] parts = line.split(" ");
                int length = parts.length;
                // Short lines without a second field are skipped, which avoids an index error.
                if (mountPathIndex >= length) {
                    continue;
                }
                String mountPath = parts[mountPathIndex];
                // Keeps only absolute-looking mount points that mention neither "data" nor "Data".
                if (!mountPath.contains("/") || mountPath.contains("data") || mountPath.contains("Data")) {
                    continue;
                }
                File mountRoot = new File(mountPath);
                CacheSettingUtil.detectSDCardAvailability(UtilBase.getAppContext(), mountPath);
                if (!mountRoot.exists() || !mountRoot.isDirectory() ) {
                    continue;
                }
                // The primary storage was already added above, so it is skipped here to avoid a
                // duplicate.
                boolean equalsToPrimarySD = mountPath.equals(extFile.getAbsolutePath());
                if (equalsToPrimarySD) {
                    continue;
                }
                paths.add(mountPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed even when reading fails partway.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return paths;
    }
}
