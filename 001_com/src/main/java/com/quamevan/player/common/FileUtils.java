/*
 * Thin helpers over java.io for existence checks, folders, path parts and whole-file reads and
 * writes. readFileBytes and writeBytesTo log an IOException and return null or false, while
 * readFile, writeStringTo, appendStrToFile and copyRawTo throw it. Writers that create parent
 * folders do so first and ignore whether mkdirs succeeded, so a missing folder shows up as the
 * write itself failing.
 */
package com.quamevan.player.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plain file reading and writing.
 */
public class FileUtils {

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isDirecotry(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // True also when the folder already exists, so it can be called repeatedly.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A missing file counts as deleted, so this returns true when there was nothing to remove.
        return !file.exists() || file.delete();
    }

    /**
     * Deletes the folder with everything below it.
     */
    public static boolean deleteFolder(String path) {
        return FileFunction.deleteDir(new File(path));
    }

    /**
     * The path up to its last separator, e.g. "/a/b" for "/a/b/c.mp4".
     */
    public static String getParentPath(String path) {
        int index = path.lastIndexOf(File.separator);
        // Without a separator the result is empty, e.g. "c.mp4" gives "".
        return index < 0 ? "" : path.substring(0, index);
    }

    public static String getParentPath2(String path) {
        // Unlike getParentPath, this returns null when the path has no parent part.
        return new File(path).getParent();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /**
     * Null when the file cannot be read.
     */
    public static byte[] readFileBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Reads until the stream ends and returns everything read; it does not close in, which its
     * callers do.
     */
    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static boolean writeBytesTo(String path, byte[] bytes) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    public static void writeStringTo(String path, String text) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Replaces any existing content with the text as UTF-8 bytes.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void appendStrToFile(String text, String path) throws IOException {
        // Appends to the end, creating the file if it is missing but not its folders; FileWriter
        // encodes with the platform default charset rather than explicit UTF-8.
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(text);
        }
    }

    /**
     * Copies a raw resource to the path; an existing file is kept unless overwrite is set.
     */
    public static boolean copyRawTo(Context context, int rawId, String path, boolean overwrite) throws IOException {
        File file = new File(path);
        // An existing file counts as success without its content being compared to the resource.
        if (file.exists() && !overwrite) {
            return true;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        }
    }
}
