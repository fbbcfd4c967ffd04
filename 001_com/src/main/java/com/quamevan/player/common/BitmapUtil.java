package com.quamevan.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class BitmapUtil {
    /**
     * The last window picture that snapShotStatusBar took; each snapshot replaces it.
     */
    private static volatile Bitmap cachedScreenShot;

    /**
     * Draws the activity's whole window, status bar area included, into the cached screenshot.
     * A gone activity or a window not laid out yet clears the cache instead.
     */
    public static void snapShotStatusBar(WeakReference<Activity> activityRef) {
        Activity activity = activityRef == null ? null : activityRef.get();
        Bitmap shot = null;
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
                try {
                    shot = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
                    decorView.draw(new Canvas(shot));
                } catch (OutOfMemoryError e) {
                    shot = null;
                }
            }
        }
        cachedScreenShot = shot;
    }

    public static Bitmap getCachedScreenShot() {
        return cachedScreenShot;
    }

    /**
     * The part of source right of x and below y; null for a null source or a point outside it.
     */
    public static Bitmap crop(Bitmap source, int x, int y) {
        if (source == null || x < 0 || y < 0 || x >= source.getWidth() || y >= source.getHeight()) {
            return null;
        }
        return Bitmap.createBitmap(source, x, y, source.getWidth() - x, source.getHeight() - y);
    }

    /**
     * Shrinks source by scale (0.3 keeps 30% of each side) and box-blurs the result with the
     * radius in pixels of the shrunk picture. Null for a null source.
     */
    public static Bitmap fastBlur(Bitmap source, float scale, int radius) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        boxBlur(pixels, buffer, width, height, radius, 1, width);
        boxBlur(buffer, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One pass of a moving-average blur along lines of the picture: step is the distance
     * between neighbours of a line and lineStep between the starts of two lines. Edge pixels
     * stand in for the pixels beyond the edge.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * The bitmap with color laid over it (a half-transparent black darkens it), as a drawable;
     * null without a context or a bitmap. A mutable bitmap is painted on in place.
     */
    public static Drawable darker(Context context, Bitmap bitmap, int color) {
        if (context == null || bitmap == null) {
            return null;
        }
        Bitmap darker = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(darker).drawColor(color);
        return new BitmapDrawable(context.getResources(), darker);
    }

    /**
     * Saves bitmap as a JPEG under Pictures/&lt;app name&gt; on the external storage, tells the
     * media scanner, and returns the file's path; null when it cannot be written.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
