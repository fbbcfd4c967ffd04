/*
 * Renders StarView into a bitmap with native graphics and samples pixel colours at chosen points
 * to check how a rating fills the stars. draw lays the view out at 250 by 50, so each of five
 * stars spans 50 px. The samples are compared with the filled and empty colours from resources.
 */
package com.quamevan.player.common.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quamevan.player.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarViewTest {

    /**
     * The expected colours are read from the same colour resources rather than written as
     * literals.
     */
    private final int filled = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.star_filled);
    private final int empty = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.star_empty);

    /** 250 x 50: star i is centred at (25 + 50 i, 25). */
    private static Bitmap draw(float rating) {
        StarView view = new StarView(RuntimeEnvironment.getApplication(), null);
        view.setRating(rating);
        view.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 250, 50);
        Bitmap bitmap = Bitmap.createBitmap(250, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void ratingFillsStarsFromTheLeft() {
        Bitmap bitmap = draw(3.5f);
        // Pixels 25 and 125 are the centres of the first and third stars, both fully inside a
        // rating of 3.5.
        assertEquals(filled, bitmap.getPixel(25, 25));
        assertEquals(filled, bitmap.getPixel(125, 25));
        // The fourth star is half filled: its left half only.
        assertEquals(filled, bitmap.getPixel(170, 25));
        // The fourth star is centred at 175, so 170 lies 5 px left of its middle and 180 lies 5 px
        // right; a rating of 3.5 fills up to that middle.
        assertEquals(empty, bitmap.getPixel(180, 25));
        // 225 is the fifth star's centre, which a rating of 3.5 does not reach.
        assertEquals(empty, bitmap.getPixel(225, 25));
    }

    @Test
    public void outOfRangeRatingsAreClamped() {
        // A missing score reaches the view as -0.5.
        assertEquals(empty, draw(-0.5f).getPixel(25, 25));
        // A rating of 7 is above five stars and must still fill the last one at x 225.
        assertEquals(filled, draw(7f).getPixel(225, 25));
    }
}
