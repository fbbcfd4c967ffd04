package com.quamevan.player.common;

import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class ColorUtil {

    public static int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(UtilBase.getAppContext(), colorId);
    }

    /**
     * The colour at index of a table from getLineGradientColors. The index is clamped to the
     * table, so a score of 10 (index 100 of a 100-step table) takes the last colour.
     */
    public static int getColor(List<Integer> colors, int index) {
        if (index < 0) {
            index = 0;
        } else if (index >= colors.size()) {
            index = colors.size() - 1;
        }
        return colors.get(index);
    }

    /**
     * Spreads count colours evenly over the stops, interpolating each channel in a straight line:
     * the first entry is the first stop and the last entry the last stop.
     */
    public static List<Integer> getLineGradientColors(int[] stops, int count) {
        List<Integer> colors = new ArrayList<>(count);
        int segments = stops.length - 1;
        for (int i = 0; i < count; i++) {
            if (segments == 0 || count == 1) {
                colors.add(stops[0]);
                continue;
            }
            float position = (float) i * segments / (count - 1);
            int segment = Math.min((int) position, segments - 1);
            colors.add(blend(stops[segment], stops[segment + 1], position - segment));
        }
        return colors;
    }

    private static int blend(int from, int to, float ratio) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
    }
}
