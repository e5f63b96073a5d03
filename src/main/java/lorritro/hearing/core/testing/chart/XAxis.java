/*
 * Draws the horizontal axis of the chart. drawGrid writes the unit and tick labels, drawAxis draws
 * a vertical line at each tick's x from the transformer, and setValues hands the ticks to that
 * transformer as x values. Variant 1 uses six uneven steps: solid lines at the first three ticks
 * and every second one after, with dashed lines midway between them. Other variants space ticks
 * evenly and use every labelMode-th one. labelOffset decides whether labels sit above or below the
 * content rectangle.
 */
package lorritro.hearing.core.testing.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * <pre>
 *      desc  : 横坐标
 * </pre>
 */
public class XAxis extends ChartAxis {

    /**
     * 1 selects the uneven six-step layout; any other value selects even spacing.
     */
    private int variant;

    public XAxis(int variant) {
        this.variant = variant;
    }

    @Override
    public void setValues(float[] values) {
        super.setValues(values);
        // Values are forwarded only when a transformer is already attached.
        if (transformer != null) {
            transformer.setXValues(values);
        }
    }

    @Override
    public void setLabelsVisible(boolean labelsVisible) {
        this.labelsVisible = labelsVisible;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    @Override
    public void drawGrid(Canvas canvas, RectF fullRect, RectF contentRect) {
        // unit; label offsets 7 and 15 place the labels below the content
        if (labelOffset == 7 || labelOffset == 15) {
            drawLabel(canvas, unitLabel,
                    (fullRect.right + contentRect.right) / 2,
                    (fullRect.bottom + contentRect.bottom) / 2);
        } else {
            // Any other offset puts the unit above the grid, at half of contentRect.top.
            drawLabel(canvas, unitLabel,
                    (fullRect.right + contentRect.right) / 2,
                    contentRect.top / 2);
        }

        // label style 1
        if (variant == 1) {
            // Six steps across the content, the same split AxisScale uses in its mode 1.
            float xSpacing = contentRect.width() / 6;

            for (int i = 0; i < values.length; ++i) {
                // The integer value loses a trailing 000 for " k", so 2000 gives "2 k" and 125
                // stays "125". 1500 has no such ending and is set by hand.
                String label = String.valueOf((int) values[i]).replaceAll("000$", " k");
                if (values[i] == 1500) {
                    label = "1.5 k";
                }

                float x;
                float y;

                // small range
                if (i < 2) {
                    // Indices 0 and 1 sit whole steps from the left edge.
                    if (labelOffset == 7 || labelOffset == 15) {
                        x = contentRect.left + xSpacing * i;
                        y = (fullRect.bottom + contentRect.bottom) / 2;
                    } else {
                        x = contentRect.left + xSpacing * i;
                        y = contentRect.top / 2;
                    }
                }

                // big range, the odd digit in the middle of the scale
                else if (i % 2 != 0) {
                    // From index 2 on, x is left + step * (i + 2) / 2, so index 2 lands on 2 steps
                    // and index 3 on 2.5 steps. Odd labels get their own row; offset 7 puts them a
                    // quarter of the way from the content bottom to the full bottom, while even
                    // labels sit halfway.
                    if (labelOffset == 7) {
                        x = contentRect.left + xSpacing * (i + 2) / 2;
                        y = (fullRect.bottom + contentRect.bottom * 3) / 4;
                    } else if (labelOffset == 15) {
                        x = contentRect.left + xSpacing * (i + 2) / 2;
                        y = contentRect.top / 2;
                    } else if (labelOffset == 25) {
                        x = contentRect.left + xSpacing * (i + 2) / 2;
                        y = contentRect.top * 3 / 4;
                    } else if (labelOffset == 27) {
                        x = contentRect.left + xSpacing * (i + 2) / 2;
                        y = (fullRect.bottom + contentRect.bottom) / 2;
                    } else {
                        x = contentRect.left + xSpacing * (i + 2) / 2;
                        y = (fullRect.bottom + contentRect.bottom * 3) / 4;
                    }
                }

                // big range, the even digit in the middle of the scale
                else {
                    if (labelOffset == 7 || labelOffset == 15) {
                        x = contentRect.left + xSpacing * (i + 2) / 2;
                        y = (fullRect.bottom + contentRect.bottom) / 2;
                    } else {
                        x = contentRect.left + xSpacing * (i + 2) / 2;
                        y = contentRect.top / 2;
                    }
                }

                drawLabel(canvas, label, x, y);
            }
        }

        // label style default
        else {
            // Even spacing over values.length - 1 gaps, matching AxisScale outside mode 1.
            float xSpacing = contentRect.width() / (values.length - 1);

            // Only every labelMode-th value is labelled, the same ticks drawAxis lines.
            for (int i = 0; i < values.length; i += labelMode) {
                String label = String.valueOf((int) values[i]).replaceAll("000$", " k");
                if (values[i] == 1500) {
                    label = "1.5 k";
                }

                float x;
                float y;


                if (labelOffset == 7 || labelOffset == 15) {
                    x = contentRect.left + xSpacing * i;
                    y = (fullRect.bottom + contentRect.bottom) / 2;
                } else {
                    x = contentRect.left + xSpacing * i;
                    y = contentRect.top / 2;
                }

                drawLabel(canvas, label, x, y);
            }
        }
    }

    @Override
    public void drawAxis(Canvas canvas, RectF contentRect) {
        Path path = new Path();
        path.reset();

        // Path 1
        if (variant == 1) {
            // Solid lines at indices 0, 1, 2, 4, 6, 8 and 10, because the step is 1 below index 2
            // and 2 after it; values therefore needs at least eleven entries.
            for (int i = 0; i <= 10; ) {
                float x = transformer.valueToX(values[i]);
                path.moveTo(x, contentRect.top);
                path.lineTo(x, contentRect.bottom);
                canvas.drawPath(path, labelPaint);
                path.reset();

                if (i < 2) {
                    i += 1;
                } else {
                    i += 2;
                }
            }

            // A separate paint in labelColor with 5-on, 5-off dashes draws the half-step lines at
            // odd indices 3 to 9.
            Paint paint = new Paint();
            paint.setColor(labelColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1f));

            for (int i = 3; i <= 9; i += 2) {
                float x = transformer.valueToX(values[i]);
                path.moveTo(x, contentRect.top);
                path.lineTo(x, contentRect.bottom);
                canvas.drawPath(path, paint);
                path.reset();
            }

        }

        // Default path
        else {
            for (int i = 0; i < values.length; i += labelMode) {
                float x = transformer.valueToX(values[i]);
                path.moveTo(x, contentRect.top);
                path.lineTo(x, contentRect.bottom);
                canvas.drawPath(path, labelPaint);
                path.reset();
            }
        }
    }
}
