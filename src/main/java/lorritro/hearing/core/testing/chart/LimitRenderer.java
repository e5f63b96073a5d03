/*
 * Draws limit markers as filled rectangles with one shared paint. addLimitPoint stores x-to-y
 * pairs, and drawLimits asks the AxisScale given in the constructor for each pair's bar rectangle.
 * Points are keyed by x, so a second point at the same x replaces the earlier y.
 */
package lorritro.hearing.core.testing.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/**
 * 限制值渲染器
 */
public class LimitRenderer {
    /* 画笔*/
    protected Paint paint;

    /**
     * 颜色
     */
    protected int color = Color.RED;

    /**
     * 尺寸换算器
     */
    private AxisScale transformer;
    /*点集合*/
    private HashMap<Float, Float> limitPoints;

    public LimitRenderer(AxisScale transformer) {
        this.transformer = transformer;
        limitPoints = new HashMap<>();
        this.paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * 绘制所有限制值
     *
     * @param c
     */
    public void drawLimits(Canvas c) {
        // HashMap iteration order is unspecified, so overlapping rectangles may be painted in any
        // order.
        for (Map.Entry<Float, Float> entry : limitPoints.entrySet()) {
            c.drawRect(transformer.getBarRect(entry.getKey(), entry.getValue()), paint);
        }
    }

    /**
     * 设置点的颜色
     *
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * 限制值
     *
     * @param valueX
     * @param valueY
     */
    public void addLimitPoint(float valueX, float valueY) {
        limitPoints.put(valueX, valueY);
    }

    /**
     * 清除限制值
     */
    public void clearLimitPoints() {
        // Empties the point map so the next drawLimits draws nothing until points are added again.
        this.limitPoints.clear();
    }
}
