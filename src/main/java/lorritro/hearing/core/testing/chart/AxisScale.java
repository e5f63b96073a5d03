/*
 * Maps chart values to canvas coordinates by snapping to a fixed grid. Each value in the ascending
 * x and y arrays gets a precomputed screen position inside plotRect. Lookups in either direction
 * go through nearestIndex to pick the closest entry, so nothing is interpolated between ticks.
 * Every setter stores its input and recomputes the position arrays, but an axis's positions exist
 * only once plotRect and that axis's values are both set; the conversion methods and getBarRect
 * need them. viewBounds records the first and last x and y values.
 */
package lorritro.hearing.core.testing.chart;

import android.graphics.RectF;

/**
 * <pre>
 *      desc  : 坐标变换
 * </pre>
 */
public class AxisScale {

    /**
     * 坐标值范围
     */
    public RectF viewBounds = new RectF();
    /**
     * 画布格子区域
     */
    public RectF plotRect;

    public float[] xValues;
    public float[] yValues;

    public float[] xPositions;
    public float[] yPositions;

    /**
     * 1 selects the uneven x layout in computeXPositions; any other value spaces x ticks evenly
     * across plotRect.
     */
    private int mode;
    private boolean inverted = false;
    private boolean flipped = false;

    public AxisScale(int mode) {
        this.mode = mode;
    }

    /**
     * An axis is recomputed only when plotRect and its values are both present, so the setters may
     * be called in any order.
     */
    private void updatePositions() {
        if (plotRect != null && xValues != null) {
            xPositions = computeXPositions(xValues);
        }
        if (plotRect != null && yValues != null) {
            yPositions = computeYPositions(yValues);
        }
    }

    private float[] computeXPositions(float[] xValues) {
        float[] xPositions = new float[xValues.length];

        // compute X axis positions
        if (mode == 1) {
            // Mode 1 splits the width into six steps: indices 0 to 2 are a full step apart, then
            // each pair adds a half step and a full step. With eleven values, left 0 and width 600
            // this gives 0, 100, 200, 250, 300 and so on up to 550 and 600, so index 10 lands on
            // plotRect.right.
            float xSpacing = plotRect.width() / 6;

            xPositions[0] = plotRect.left;
            xPositions[1] = xPositions[0] + xSpacing;
            xPositions[2] = xPositions[1] + xSpacing;
            for (int i = 2; i < xValues.length - 2; i += 2) {
                xPositions[i + 1] = xPositions[i] + xSpacing * 0.5f;
                xPositions[i + 2] = xPositions[i] + xSpacing;
            }
        } else {
            float xSpacing = plotRect.width() / (xValues.length - 1);

            for (int i = 0; i < xValues.length; ++i) {
                xPositions[i] = plotRect.left + xSpacing * i;
            }
        }

        return xPositions;
    }

    private float[] computeYPositions(float[] yValues) {
        float[] yPositions = new float[yValues.length];

        // compute Y axis positions
        float ySpacing = plotRect.height() / (yValues.length - 1);

        // Y ticks are always evenly spaced; index 0 sits at plotRect.top, or at plotRect.bottom
        // when inverted.
        for (int i = 0; i < yValues.length; ++i) {
            if (inverted) {
                yPositions[i] = plotRect.bottom - ySpacing * i;
            } else {
                yPositions[i] = plotRect.top + ySpacing * i;
            }
        }

        return yPositions;
    }

    /**
     * 求距离arg最近的数的下标
     * 若arg恰好为arr中某个的值，那么该下标就是该值的下标
     * 否则返回区间[minIndex, maxIndex]内较近的一个
     *
     * @param arr 升序数组
     * @param arg 比较的值
     * @return 下标
     */
    public static int nearestIndex(float[] arr, float arg) {
        int minIndex = 0;
        int maxIndex = arr.length - 1;

        int midIndex;

        // Binary search that narrows [minIndex, maxIndex] around arg and needs arr ascending. Once
        // the span is at most 2 it takes one more step and stops, leaving adjacent or equal
        // indices that bracket arg whenever arg lies inside the array's range.
        while (true) {
            if (minIndex == maxIndex) {
                break;
            }

            midIndex = (maxIndex + minIndex) / 2;
            int range = maxIndex - minIndex;

            int comp = arg > arr[midIndex] ? 1 : arg == arr[midIndex] ? 0 : -1;
            if (comp == 0) {
                return midIndex;
            } else if (comp > 0) {
                minIndex = midIndex;
            } else {
                maxIndex = midIndex;
            }

            if (range <= 2) {
                break;
            }
        }

        // Ties go to maxIndex. For {0, 10, 20, 30} and 12: mid 1 moves min to 1, then mid 2 moves
        // max to 2 and the loop stops; diffs 2 and 8 give index 1. An arg below the first entry
        // yields 0 and one above the last yields the last index, because the negative diff always
        // loses.
        float minDiff = arg - arr[minIndex];
        float maxDiff = arr[maxIndex] - arg;
        if (minDiff < maxDiff) {
            return minIndex;
        } else {
            return maxIndex;
        }
    }

    public void setXValues(float[] xValues) {
        this.xValues = xValues;
        updatePositions();

        viewBounds.left = xValues[0];
        viewBounds.right = xValues[xValues.length - 1];
    }

    public void setYValues(float[] yValues) {
        this.yValues = yValues;
        updatePositions();

        viewBounds.top = yValues[0];
        viewBounds.bottom = yValues[yValues.length - 1];
    }

    public void setPlotRect(RectF rect) {
        this.plotRect = rect;
        updatePositions();
    }

    /**
     * Y轴坐标是否翻转
     *
     * @param inverted 是否翻转
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        updatePositions();
    }

    /**
     * 坐标轴是否翻转
     *
     * @param flipped 是否翻转
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        updatePositions();
    }

    public void setMode(int mode) {
        this.mode = mode;
        updatePositions();
    }

    /**
     * Snaps to the nearest tick, so a value between ticks returns that tick's position; xPositions
     * must already be computed.
     */
    public float valueToX(float value) {
        int nearest = nearestIndex(xValues, value);
        return xPositions[nearest];
    }

    public float xToValue(float x) {
        int nearest = nearestIndex(xPositions, x);
        return xValues[nearest];
    }

    public float valueToY(float value) {
        int nearest = nearestIndex(yValues, value);
        return yPositions[nearest];
    }

    public float yToValue(float y) {
        if (inverted) {
            // Inverted positions descend, so the search runs on their negatives, which ascend.
            float[] negated = new float[yPositions.length];
            for (int i = 0; i < negated.length; i++) {
                negated[i] = -yPositions[i];
            }
            return yValues[nearestIndex(negated, -y)];
        }
        int nearest = nearestIndex(yPositions, y);
        return yValues[nearest];
    }

    /**
     * 获取条形图坐标
     *
     * @param x0    x坐标变换前
     * @param value 原始y坐标
     * @return 条形图坐标区间
     */
    public RectF getBarRect(float x0, float value) {
        // Each bar spans half the gap to each neighbouring tick. With positions 100, 140 and 180
        // and x0 nearest index 1, the bar runs from 120 to 160; the first and last ticks get no
        // extension on their outer side.
        float halfLeft = 0.0f;
        float halfRight = 0.0f;

        int nearest = nearestIndex(xValues, x0);
        if (nearest > 0) {
            halfLeft = (xPositions[nearest] - xPositions[nearest - 1]) / 2;
        }
        if (nearest < xPositions.length - 1) {
            halfRight = (xPositions[nearest + 1] - xPositions[nearest]) / 2;
        }

        // The top snaps to the nearest y tick through valueToY, and the bottom is always
        // plotRect.bottom.
        return new RectF(xPositions[nearest] - halfLeft, valueToY(value),
                xPositions[nearest] + halfRight, plotRect.bottom);
    }

}
