/*
 * Stores and reads cached images as files inside a folder under the app's external or internal
 * cache directory. Each file is named after the image and ends in ".cache". The constructor prunes
 * that folder at once, so creating the cache may delete files. getCachedBitmap() decodes a hit and
 * refreshes its modification time, which pruning uses as recency, while saveBitmap() re-encodes a
 * downloaded Bitmap into the same path. Free-space checks always measure external storage,
 * whichever root is chosen.
 */
package com.iflytek.voiceads.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iflytek.voiceads.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskImageCache {

    private Context context;
    private CacheSetting settings;

    public DiskImageCache(Context context, CacheSetting setting) {
        this.context = context;
        this.settings = setting;
        // 清除不必要的缓存
        cleanCacheDir(buildCachePath());
    }

    /**
     * Converts available blocks times block size into whole megabytes; for example 5120 free
     * blocks of 4096 bytes is 20971520 bytes, which divided by 1048576 gives 20.
     */
    private int getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (int) ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize() / ((double) 1024 * 1024));
    }

    // 将缓存目录时约定好的
    private String buildCachePath() {
        String cacheFolder = "";
        cacheFolder = settings.getCacheFolder();
        if (TextUtils.isEmpty(cacheFolder)) {
            cacheFolder = settings.getDefaultFolder();
        }
        String cacheDir = "";
        // External cache is used only when it was chosen and its path is non-empty.
        // getExternalCacheDirPath() returns null when storage is not mounted, and isEmpty treats
        // that as empty too, so both cases fall back to the internal cache dir.
        cacheDir = settings.getCacheRoot() == CacheSetting.CacheRoot.EXTERNAL_CACHE
                       && !TextUtils.isEmpty(getExternalCacheDirPath()) ? getExternalCacheDirPath()
                       : getInternalCacheDirPath();
        return cacheDir + File.separator + cacheFolder;
    }

    private String getExternalCacheDirPath() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) { // sdcard可写
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                return externalCacheDir.getPath();
            }
        } else {
            Logger.warn("Ad_Android_SDK", "get sdcard write permission failed!");
            return null;
        }
        // Reached when storage is mounted but getExternalCacheDir() returned null.
        return "";
    }

    /**
     * Returns true only when external free space exceeds 10 MB after any pruning. It returns false
     * without deleting anything when the folder is missing or empty, or when external storage is
     * not mounted.
     */
    private boolean cleanCacheDir(String dir) {
        File fileList[] = new File(dir).listFiles();
        int totalSize = 0;
        int maxSize = 10 * 1024 * 1024; // 最大存储10M
        int freeSpaceMb = 0;
        int minFreeSpaceMb = 10; // 维持最小空间10M
        if (fileList == null) {
            return false;
        } else if (fileList.length == 0) {
            return false;
        } else if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            // 计算总大小
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].getName().contains(".cache")) {
                    totalSize += fileList[i].length();
                }
            }

            if (totalSize > maxSize || minFreeSpaceMb > getFreeSpaceMb()) {
                // 删掉目录中的最旧的文件
                int freeCount = (int) (fileList.length * 0.4 + 1); // 按照文件总数的40%进行清理
                // Oldest first, so the lowest indices are the least recently touched files and are
                // deleted first.
                Arrays.sort(fileList, new LastModifiedComparator());
                for (int i = 0; i < freeCount; i++) {
                    // 当总文件数少于要删除的数量时，循环不越界.
                    if (i >= fileList.length)
                        return true;
                    // Non-cache files among the oldest still use up a deletion slot but are left
                    // in place.
                    if (fileList[i].getName().contains(".cache")) {
                        fileList[i].delete(); // 将文件删除
                    }
                }
            }
            freeSpaceMb = getFreeSpaceMb();
            if (freeSpaceMb > minFreeSpaceMb) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Orders files by ascending last-modified time, placing a null file before any other.
     */
    private class LastModifiedComparator implements Comparator {
        public int compareByModified(File f1, File f2) {
            if (f1 == null) {
                return -1;
            }
            if (f2 == null) {
                return 1;
            }
            if (f1.lastModified() > f2.lastModified()) {
                return 1;
            } else if (f1.lastModified() == f2.lastModified()) {
                return 0;
            } else {
                return -1;
            }

        }

        public int compare(Object obj1, Object obj2) {
            File f1 = (File) obj1;
            File f2 = (File) obj2;
            return compareByModified(f1, f2);
        }
    }

    private String getInternalCacheDirPath() {
        File internalCacheParentDir = context.getCacheDir();
        if (internalCacheParentDir != null && !TextUtils.isEmpty(internalCacheParentDir.getPath())) {
            return internalCacheParentDir.getPath();
        } else {
            return "";
        }
    }

    /**
     * Takes the text after the last slash, so a URL ending in "/ads/b.png" yields "b.png"; with a
     * trailing slash the segment before it is used, because split drops trailing empty strings.
     */
    private String getFileNameFromUrl(String url) {
        String[] temp = url.split("/");
        return temp[temp.length - 1];
    }

    public Bitmap getCachedBitmap(String url) {
        String cacheDir = "";
        // Repeats the root and folder choice of buildCachePath() so reads and writes resolve to
        // the same directory.
        cacheDir = settings.getCacheRoot() == CacheSetting.CacheRoot.EXTERNAL_CACHE
                && !TextUtils.isEmpty(getExternalCacheDirPath()) ? getExternalCacheDirPath()
                : getInternalCacheDirPath();
        String cacheFolderName = settings.getCacheFolder();
        if (TextUtils.isEmpty(cacheFolderName)) {
            cacheFolderName = settings.getDefaultFolder();
        }
        String fileName = settings.getFileName();
        // An explicit file name from settings wins; otherwise the URL's last segment is used,
        // matching saveBitmap().
        if (TextUtils.isEmpty(fileName))
            fileName = getFileNameFromUrl(settings.getImageUrl());
        String filePath = cacheDir + File.separator + cacheFolderName + File.separator + fileName
                + ".cache";
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // A file that exists but does not decode is deleted, so the next load downloads it
            // again.
            if (bitmap == null) {
                file.delete();
                return null;
            } else {
                // 更新缓存文件的最后修改日期
                touchFile(filePath);
                return bitmap;
            }
        } else {
            return null;
        }
    }

    public void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int minFreeSpaceMb = 10; // 维持最小空间10M
        int freeSpaceMb = getFreeSpaceMb();
        // Skips caching when external free space is below 10 MB; unlike cleanCacheDir(), nothing
        // is deleted to make room.
        if (minFreeSpaceMb > freeSpaceMb) {
            Logger.info("Ad_Android_SDK", "Insufficient storage space, please free storage manually!");
            return;
        }
        String fileName = settings.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = getFileNameFromUrl(settings.getImageUrl());
        }
        fileName = fileName + ".cache";
        String dir = buildCachePath();
        File dirFile = new File(dir);
        if (!dirFile.exists())
            dirFile.mkdirs();
        File file = new File(dir + File.separator + fileName);
        try {
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            // The format is picked from the URL text: "png" anywhere in it selects PNG, otherwise
            // "jpg" selects JPEG, and anything else falls back to PNG. PNG is lossless, so it
            // ignores the quality of 100.
            if (settings.getImageUrl().contains("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            } else if (settings.getImageUrl().contains("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            }
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Logger.error("ImageFileCache", "FileNotFoundException");
        } catch (IOException e) {
            Logger.error("ImageFileCache", "IOException");
        }
    }

    /**
     * Sets the modification time to now, marking the file as recently used so cleanCacheDir()
     * removes it later than untouched files.
     */
    public void touchFile(String filePath) {
        File file = new File(filePath);
        file.setLastModified(System.currentTimeMillis());
    }
}
