/*
 * Checks the chart's building blocks on their own, with no view: AxisScale's snapping and
 * value-to-pixel mapping, YAxis drawing with its labels hidden, ResultDataSet's keyed and sorted
 * storage, and PointRenderer's symbols, read back with ChartProbe.near. Native graphics mode is
 * needed because the symbol and axis tests compare pixels that are actually drawn.
 */
package lorritro.hearing.core.testing.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartRulesTest {

    @Test
    public void nearestIndexFindsTheCloserNeighbour() {
        // The values are 10 apart, so 14 is 4 from index 1 and 6 from index 2; values outside the
        // range clamp to the first or the last index.
        float[] values = {0, 10, 20, 30, 40, 50};
        assertEquals(3, AxisScale.nearestIndex(values, 30));
        assertEquals(1, AxisScale.nearestIndex(values, 14));
        // a tie goes up
        assertEquals(2, AxisScale.nearestIndex(values, 15));
        assertEquals(4, AxisScale.nearestIndex(values, 44));
        assertEquals(0, AxisScale.nearestIndex(values, -7));
        assertEquals(5, AxisScale.nearestIndex(values, 90));
    }

    @Test
    public void positionsFollowTheModeAndBarsReachHalfwayToTheNeighbours() {
        float[] frequencies = {125, 250, 500, 750, 1000, 1500, 2000, 3000, 4000, 6000, 8000};
        // Eleven frequencies across a 600-wide plot. In mode 1, the values 125, 250, 500, 1000,
        // 2000, 4000 and 8000 sit 100 apart in six steps, and 750, 1500, 3000 and 6000 fall
        // halfway between, so 750 is at 250.
        AxisScale scale = new AxisScale(1);
        scale.setXValues(frequencies);
        scale.setYValues(new float[]{0, 50, 100});
        scale.setPlotRect(new RectF(0, 0, 600, 200));
        // mode 1: whole steps to 500, then half steps
        assertEquals(200, scale.valueToX(500), 0);
        assertEquals(250, scale.valueToX(750), 0);
        assertEquals(600, scale.valueToX(8000), 0);
        // xToValue snaps to the nearest value: 240 lies closer to 750's 250 than to 500's 200.
        assertEquals(750, scale.xToValue(240), 0);
        // The Y values 0, 50 and 100 span heights 0 to 200 with 0 at the top, so 50 maps to 100,
        // and y 180 snaps to the value at 200, which is 100.
        assertEquals(100, scale.valueToY(50), 0);
        assertEquals(100, scale.yToValue(180), 0);
        // A bar runs from its value's y down to the plot bottom, and sideways halfway to each
        // neighbour. 500 sits at 200, with 250 at 100 and 750 at 250, which gives 150 to 225. The
        // first value has no left neighbour, so its bar starts at its own x, 0.
        assertEquals(new RectF(150, 100, 225, 200), scale.getBarRect(500, 50));
        assertEquals(new RectF(0, 0, 50, 200), scale.getBarRect(125, 0));

        // Mode 3 spaces all eleven values evenly, 60 apart, so 500, the third value, sits at 120;
        // inverting then flips Y so that 0 is at the bottom, 200.
        scale.setMode(3);
        assertEquals(120, scale.valueToX(500), 0);
        scale.setInverted(true);
        assertEquals(200, scale.valueToY(0), 0);
        assertEquals(0, scale.yToValue(190), 0);
    }

    @Test
    public void hiddenAxisLabelsDrawNothingAndLeaveTheScale() {
        AxisScale scale = new AxisScale(3);
        scale.setPlotRect(new RectF(40, 0, 100, 100));
        YAxis axis = new YAxis();
        axis.setTransformer(scale);
        axis.setValues(new float[]{0, 50, 100});
        axis.setLabelsVisible(false);
        assertEquals(0, scale.valueToY(0), 0);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // drawGrid gets two rects that differ only in top (0 and 20); with labels hidden nothing
        // is drawn at all, so the bitmap stays equal to a fresh transparent one under sameAs.
        axis.drawGrid(new Canvas(bitmap), new RectF(40, 0, 100, 100), new RectF(40, 20, 100, 100));
        assertTrue(bitmap.sameAs(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void dataSetKeepsOneEntryPerXSortedByX() {
        // A set built with false draws in Color.BLUE. Entries are keyed by x: a second save at 500
        // replaces the first, so its y becomes 45. A null is ignored, and the list stays sorted by
        // x whatever the order of the saves.
        ResultDataSet set = new ResultDataSet(false);
        set.saveEntry(new ResultEntry(2000, 30));
        set.saveEntry(new ResultEntry(500, 20));
        set.saveEntry(new ResultEntry(1000, 25));
        set.saveEntry(new ResultEntry(500, 45));
        set.saveEntry(null);
        assertEquals(3, set.getEntryList().size());
        assertEquals(500, set.getEntryList().get(0).getValueX(), 0);
        assertEquals(45, set.getEntryList().get(0).getValueY(), 0);
        assertEquals(2000, set.getEntryList().get(2).getValueX(), 0);
        assertEquals(Color.BLUE, set.getPaintColor());
        // Deleting an x that has no entry, 4000 here, changes nothing.
        set.deleteEntry(1000);
        set.deleteEntry(4000);
        assertEquals(2, set.getEntryList().size());
        // The map is keyed by the boxed float x, so the lookup uses 1000f; an Integer key would
        // never be equal to a Float key.
        assertNull(set.getEntryMap().get(1000f));

        // a new list replaces the entries of both
        set.setEntryList(new ArrayList<>(Arrays.asList(new ResultEntry(250, 10), new ResultEntry(4000, 60))));
        // After the replacement, saving 3000 slots it between 250 and 4000 in the list, and the
        // map holds all three entries.
        set.saveEntry(new ResultEntry(3000, 50));
        assertEquals(3000, set.getEntryList().get(1).getValueX(), 0);
        assertEquals(3, set.getEntryMap().size());
    }

    /**
     * Draws one symbol of size 12, centred at (50, 50), with a 3-pixel black stroke, so marks can
     * be found by their offset from the centre.
     */
    private static Bitmap symbol(int style, int state) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        PointRenderer.drawSymbol(new Canvas(bitmap), paint, 12, style, state, 50, 50);
        return bitmap;
    }

    @Test
    public void symbolsCarryTheNoResponseEarByMode() {
        // circle (right ear): heard has no ear, missed points it down-left; cross (left ear): down-right
        Bitmap heard = symbol(PointRenderer.SYMBOL_CIRCLE, 192 | 3);
        Bitmap missedRight = symbol(PointRenderer.SYMBOL_CIRCLE, 320 | 3);
        Bitmap missedLeft = symbol(PointRenderer.SYMBOL_CROSS, 320 | 5);
        // (62, 50) lies on the circle's right edge, 12 from the centre; (35, 71) is down-left of
        // the centre, (75, 74) down-right, and (38, 38) up-left, on one of the cross's arms.
        assertTrue(ChartProbe.near(heard, 62, 50, 1, Color.BLACK));
        assertFalse(ChartProbe.near(heard, 35, 71, 2, Color.BLACK));
        assertTrue(ChartProbe.near(missedRight, 35, 71, 2, Color.BLACK));
        assertFalse(ChartProbe.near(missedRight, 65, 71, 2, Color.BLACK));
        assertTrue(ChartProbe.near(missedLeft, 38, 38, 1, Color.BLACK));
        assertTrue(ChartProbe.near(missedLeft, 75, 74, 2, Color.BLACK));
        assertFalse(ChartProbe.near(missedLeft, 25, 74, 2, Color.BLACK));
        // SYMBOL_NONE draws nothing within 20 pixels of the centre, even with a state that gives
        // other symbols a mark.
        assertFalse(ChartProbe.near(symbol(PointRenderer.SYMBOL_NONE, 320 | 3), 50, 50, 20, Color.BLACK));
    }
}
