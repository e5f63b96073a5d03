/*
 * Test helpers that lay a HearingChart out at a fixed size, render it to a bitmap and look for a
 * colour near a point. scale returns the X axis' AxisScale after making sure layout has run, and
 * draw renders the chart into an ARGB bitmap of its own size. shows joins the two: it maps a data
 * value to pixels and tests the colour there.
 */
package lorritro.hearing.core.testing.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Reads a chart back as pixels (the test must run in Robolectric's native graphics mode).
 */
public final class ChartProbe {

    private ChartProbe() {
    }

    public static AxisScale scale(HearingChart chart) {
        // A width of 0 means no layout has run, and Bitmap.createBitmap rejects a width of 0, so a
        // fixed 640 x 400 layout is applied; a chart that is already laid out keeps its size.
        if (chart.getWidth() == 0) {
            chart.layout(0, 0, 640, 400);
        }
        return chart.getXAxis().transformer;
    }

    public static Bitmap draw(HearingChart chart) {
        scale(chart);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether a pixel within reach of (x, y) is mostly of the colour. */
    public static boolean near(Bitmap bitmap, float x, float y, int reach, int color) {
        // Scans the (2·reach+1)² square around the rounded point, for example 9 pixels for reach
        // 1, and skips any pixel that falls off the bitmap.
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                int px = Math.round(x) + dx;
                int py = Math.round(y) + dy;
                if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
                    continue;
                }
                int pixel = bitmap.getPixel(px, py);
                // Alpha over 100 skips faint edge pixels, and each channel may differ by up to 89.
                // So a drawn (200, 40, 30) counts as Color.RED, but Color.MAGENTA does not,
                // because its blue is 255 off.
                if (Color.alpha(pixel) > 100 && Math.abs(Color.red(pixel) - Color.red(color)) < 90
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 90
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 90) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the chart shows the colour at, or within a symbol's size of, a value's point. */
    public static boolean shows(HearingChart chart, float valueX, float valueY, int color) {
        AxisScale scale = scale(chart);
        // Each call renders the chart anew, so any change made to the chart since the previous
        // call is seen.
        return near(draw(chart), scale.valueToX(valueX), scale.valueToY(valueY), 13, color);
    }
}
