/*
 * Builds real HearingChart views from attribute sets, lays them out at 640 x 400, and checks
 * positions through the X axis' AxisScale and drawing through ChartProbe's pixel reads. The scale
 * read from getXAxis() is the chart's own, so changes made by setType and setOffset show in it
 * without reading it again. The touch test dispatches a MotionEvent and then watches the table
 * listener and the redrawn marker.
 */
package lorritro.hearing.core.testing.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import lorritro.hearing.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HearingChartTest {

    /** A chart as a layout with these attributes inflates it, laid out at 640 x 400. */
    private static HearingChart chart(int type) {
        // The offsets are given in px so that the plot rect comes out exact: 40 from the left edge
        // and 20 from each of the others.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hearing_cv_offset, "20px")
                .addAttribute(R.attr.hearing_cv_offsetStart, "40px")
                .addAttribute(R.attr.hearing_cv_text_size, "12px")
                .addAttribute(R.attr.hearing_cv_type, String.valueOf(type))
                .build();
        HearingChart chart = new HearingChart(RuntimeEnvironment.getApplication(), attrs);
        chart.layout(0, 0, 640, 400);
        return chart;
    }

    private static boolean near(Bitmap bitmap, float x, float y, int color) {
        return ChartProbe.near(bitmap, x, y, 1, color);
    }

    @Test
    public void attributesSetTheOffsetsAndTheTypeBits() {
        // chart type 3, X mode 15, Y mode 1
        AxisScale scale = chart(3 | 15 << 2 | 1 << 7).getXAxis().transformer;
        assertEquals(new RectF(40, 20, 620, 380), scale.plotRect);
        // type 3 spaces the eleven frequencies evenly
        assertEquals(40 + 4 * 58, scale.valueToX(1000), 0.01);
        // no type: chart type 1, six steps with half steps between
        AxisScale plain = chart(0).getXAxis().transformer;
        // Six whole steps of 580/6, with 750 halfway between the second and third, puts 750 at 2.5
        // steps from the left, about 281.67.
        assertEquals(40 + 580 / 6f * 2.5f, plain.valueToX(750), 0.01);
    }

    @Test
    public void drawsGridLabelsDataSetsLimitsAndTheMarker() {
        HearingChart chart = chart(3);
        AxisScale scale = chart.getXAxis().transformer;
        // A set built with true draws red and one built with false draws blue, which the pixel
        // checks below rely on.
        ResultDataSet right = new ResultDataSet(true);
        right.saveEntry(new ResultEntry(500, 30, PointRenderer.SYMBOL_CIRCLE, 192 | 3));
        right.saveEntry(new ResultEntry(1000, 40, PointRenderer.SYMBOL_CIRCLE, 192 | 3));
        ResultDataSet left = new ResultDataSet(false);
        left.saveEntry(new ResultEntry(4000, 90, PointRenderer.SYMBOL_CROSS, 320 | 5));
        chart.setDataSets(Arrays.asList(right, left));
        chart.setLimitColor(Color.GREEN);
        chart.addLimit(2000, 60);
        chart.setTouchColor(Color.MAGENTA);
        chart.addTouchPoint(8000, 100);
        // ChartProbe.draw keeps the 640 x 400 layout, since the chart already has a width.
        Bitmap bitmap = ChartProbe.draw(chart);

        // grid line and a Y label in the margin
        assertTrue(near(bitmap, 300, scale.valueToY(50), Color.GRAY));
        boolean label = false;
        // The labels sit in the 40 px margin to the left of the plot; any pixel that is not fully
        // transparent in x 5 to 34, on the row of value 0, counts as label text.
        for (int x = 5; x < 35; x++) {
            label |= Color.alpha(bitmap.getPixel(x, Math.round(scale.valueToY(0)))) > 0;
        }
        assertTrue(label);
        // the right ear's circle and the line to the next point, the left ear's cross
        assertTrue(near(bitmap, scale.valueToX(1000) + 12, scale.valueToY(40), Color.RED));
        float midX = (scale.valueToX(500) + scale.valueToX(1000)) / 2;
        assertTrue(near(bitmap, midX, (scale.valueToY(30) + scale.valueToY(40)) / 2, Color.RED));
        assertTrue(near(bitmap, scale.valueToX(4000) + 8, scale.valueToY(90) - 8, Color.BLUE));
        // the limit bar under 60 dB at 2000 Hz
        assertTrue(near(bitmap, scale.valueToX(2000) + 10, (scale.valueToY(60) + 380) / 2 + 3, Color.GREEN));
        assertFalse(near(bitmap, scale.valueToX(2000) + 10, scale.valueToY(55) - 3, Color.GREEN));
        // the crosshair at 8000 Hz
        assertTrue(near(bitmap, scale.valueToX(8000), 200, Color.MAGENTA));
    }

    @Test
    public void touchMovesTheMarkerToTheNearestValueAndTellsTheListener() {
        HearingChart chart = chart(3);
        AxisScale scale = chart.getXAxis().transformer;
        // An array, so that the lambda can store the values the listener receives.
        float[] touched = new float[2];
        chart.setTableListener((valueX, valueY) -> {
            touched[0] = valueX;
            touched[1] = valueY;
        });
        long now = SystemClock.uptimeMillis();
        // The touch lands 20 px right of 2000 Hz and 4 px above 35, close enough for both
        // coordinates to snap to those values.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                scale.valueToX(2000) + 20, scale.valueToY(35) - 4, 0));
        assertEquals(2000, touched[0], 0);
        assertEquals(35, touched[1], 0);
        // After the touch, the redrawn marker shows red through the touched x, checked at y 60.
        assertTrue(near(ChartProbe.draw(chart), scale.valueToX(2000), 60, Color.RED));
    }

    @Test
    public void setTypeAndSetOffsetMoveThePositionsAndRedraw() {
        HearingChart chart = chart(3);
        AxisScale scale = chart.getXAxis().transformer;
        // The invalidated flag is cleared first so that each assertion sees only the call just
        // made.
        shadowOf(chart).clearWasInvalidated();
        chart.setType(1);
        assertTrue(shadowOf(chart).wasInvalidated());
        // Type 1 puts 250 one whole step, 580/6, to the right of the plot's left edge.
        assertEquals(40 + 580 / 6f, scale.valueToX(250), 0.01);

        shadowOf(chart).clearWasInvalidated();
        chart.setOffset(10);
        assertTrue(shadowOf(chart).wasInvalidated());
        // setOffset(10) replaces the start offset as well: 125 Hz moves to x 10, and the largest Y
        // value, 120, moves to 400 - 10 = 390.
        assertEquals(10, scale.valueToX(125), 0);
        assertEquals(390, scale.valueToY(120), 0);
    }
}
