/*
 * Draws the vertical axis. setValues hands the ticks to the transformer as y values. drawGrid
 * writes the unit and every labelMode-th value as an integer in the left margin, and drawAxis
 * draws a horizontal line across the content at each of those ticks.
 */
package lorritro.hearing.core.testing.chart;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * <pre>
 *      desc  : 纵坐标
 * </pre>
 */
public class YAxis extends ChartAxis {

    @Override
    public void setValues(float[] values) {
        super.setValues(values);
        if (transformer != null) {
            transformer.setYValues(values);
        }
    }

    @Override
    public void setLabelsVisible(boolean yLabelsVisible) {
        this.labelsVisible = yLabelsVisible;
    }

    @Override
    public void drawGrid(Canvas canvas, RectF fullRect, RectF contentRect) {
        // The unit goes in the upper-left margin, at half the content's left and top.
        drawLabel(canvas, unitLabel,
                contentRect.left / 2,
                contentRect.top / 2);

        for (int i = 0; i < values.length; i += labelMode) {
            drawLabel(canvas, String.valueOf((int) values[i]),
                    contentRect.left / 2,
                    transformer.valueToY(values[i]));
        }
    }

    @Override
    public void drawAxis(Canvas canvas, RectF contentRect) {
        Path path = new Path();
        path.reset();
        for (int i = 0; i < values.length; i += labelMode) {
            float y = transformer.valueToY(values[i]);
            path.moveTo(contentRect.left, y);
            path.lineTo(contentRect.right, y);
            canvas.drawPath(path, labelPaint);
            path.reset();
        }
    }
}
