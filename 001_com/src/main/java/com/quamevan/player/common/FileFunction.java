package com.quamevan.player.common;

import android.content.Context;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Files of the data update: digests, copies and the 7z archive of the film database.
 */
public class FileFunction {

    /**
     * Told the share of an archive extracted so far, 0 to 100.
     */
    public interface progressCallback {
        void progress(int percent);
    }

    public static boolean fileIsExists(String path) {
        return FileUtils.fileIsExists(path);
    }

    public static boolean deleteFile(String path) {
        return path == null || FileUtils.deleteFile(path);
    }

    /**
     * Deletes a file, or a folder with everything below it.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return !dir.exists() || dir.delete();
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * The upper-case hex MD5 of a file, or null when it can't be read.
     */
    public static String MD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The upper-case hex MD5 of the UTF-8 text.
     */
    public static String MD5String(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the file is missing or its MD5 is not the expected one.
     */
    public static boolean fileIsExpire(String path, String expectMd5) {
        String md5 = MD5(path);
        return md5 == null || expectMd5 == null || !md5.equalsIgnoreCase(expectMd5);
    }

    /**
     * Copies a raw resource into the app's files, named by its resource name, and returns the
     * copy's path.
     */
    private static String getSharedRawPath(Context context, int rawId) {
        String name = context.getResources().getResourceEntryName(rawId);
        String path = new File(context.getFilesDir(), name).getAbsolutePath();
        try {
            return FileUtils.copyRawTo(context, rawId, path, true) ? path : null;
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static String getSharedDBPath(Context context, int rawId) {
        return getSharedRawPath(context, rawId);
    }

    public static String getSharedJsonPath(Context context, int rawId) {
        return getSharedRawPath(context, rawId);
    }

    /**
     * Extracts the 7z archive into destDir and lists the extracted files in outList. Returns 0 on
     * success, 1 when the archive can't be read. The tool resource of older builds (toolRawId) is
     * not needed: the archive is read in-process.
     */
    public static int decompressfor7Z(Context context, String archive, int toolRawId, String destDir,
                                      ArrayList<String> outList, progressCallback callback) {
        File dir = new File(destDir);
        dir.mkdirs();
        try (SevenZFile sevenZFile = new SevenZFile(new File(archive))) {
            long total = 0;
            for (SevenZArchiveEntry entry : sevenZFile.getEntries()) {
                total += entry.getSize();
            }
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            SevenZArchiveEntry entry;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String base = dir.getCanonicalPath();
                String target = out.getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = sevenZFile.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                        done += n;
                        if (callback != null && total > 0) {
                            callback.progress((int) (done * 100 / total));
                        }
                    }
                }
                outList.add(out.getAbsolutePath());
            }
            return 0;
        } catch (IOException e) {
            LogUtil.e(e);
            return 1;
        }
    }
}
