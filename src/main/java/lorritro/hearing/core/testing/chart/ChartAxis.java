/*
 * Abstract base for one chart axis. It keeps the axis values with their first and last entries and
 * the distance between them, a label paint that each setter keeps in step with its field, and an
 * injected AxisScale. Subclasses supply the grid, axis-line and visibility code, and use drawLabel
 * to centre text on a point. The transformer field starts null, so setTransformer must run before
 * any subclass code that uses it.
 */
package lorritro.hearing.core.testing.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 图表单轴体
 */
public abstract class ChartAxis {
    /**
     * 标签
     */
    public String unitLabel;
    /**
     * 数据源
     */
    public float[] values;
    /**
     * 极大极小值
     */
    public float maxValue = 0;
    public float minValue = 0;
    /**
     * 间隔
     */
    public float span = 0;

    /**
     * 标签模式
     */
    protected int labelMode = 1;

    /**
     * 绘制坐标数字的画笔
     */
    protected Paint labelPaint;
    /**
     * 坐标珠线的颜色
     */
    protected int labelColor = Color.GRAY;
    /**
     * 画笔线宽
     */
    protected float strokeWidth = 2f;
    /**
     * 文字大小
     */
    protected float textSize = 15f;
    /**
     * 标签偏移，根据X, Y轴枚举
     */
    protected int labelOffset = 0;
    /**
     * 是否绘制标签
     */
    protected boolean labelsVisible = true;

    /**
     * 尺寸换算器，由Chart初始化注入
     */
    protected AxisScale transformer;

    /**
     * 初始化标签画笔
     */
    public ChartAxis() {
        unitLabel = "db";
        labelPaint = new Paint();
        labelPaint.setColor(labelColor);
        labelPaint.setStrokeWidth(strokeWidth);
        labelPaint.setTextSize(textSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setAntiAlias(true);
    }

    /**
     * 分割数据
     *
     * @param data {以数列方式标识数据，不均等}
     */
    public void setValues(float[] data) {
        values = data;
        // The first and last elements are taken as minimum and maximum without a scan, so they are
        // the true extremes only for ascending data. For {100, 0} min is 100 and max is 0, while
        // span is still 100 through the abs. An empty array throws an index exception.
        this.minValue = data[0];
        this.maxValue = data[data.length - 1];
        span = Math.abs(this.maxValue - this.minValue);
    }

    /**
     * 标签
     *
     * @param unit
     */
    public void setUnit(String unit) {
        this.unitLabel = unit;
    }

    /**
     * 设置标签偏移
     *
     * @param offset
     */
    public void setLabelOffset(int offset) {
        this.labelOffset = offset;
    }

    /**
     * 设置标签颜色
     *
     * @param color
     */
    public void setLabelColor(int color) {
        this.labelColor = color;
        labelPaint.setColor(labelColor);
    }

    /**
     * 线大小
     *
     * @param strokeWidth
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        labelPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 标签文字大小
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        labelPaint.setTextSize(textSize);
    }

    /**
     * 标签模式
     *
     * @param mode
     */
    public void setLabelMode(int mode) {
        this.labelMode = mode;
    }

    /**
     * 绘制网格线
     *
     * @param c
     * @param fullRect
     * @param contentRect
     */
    public abstract void drawGrid(Canvas c, RectF fullRect, RectF contentRect);

    /**
     * 绘制轴线
     *
     * @param canvas
     * @param contentRect
     */
    public abstract void drawAxis(Canvas canvas, RectF contentRect);

    /**
     * drawLabel reads labelsVisible, so an implementation has to update that field for hiding to
     * take effect.
     */
    public abstract void setLabelsVisible(boolean visible);

    /**
     * 绘制标签文字
     *
     * @param c
     * @param label
     * @param centerX
     * @param centerY
     */
    protected void drawLabel(Canvas c, String label, float centerX, float centerY) {
        if (!labelsVisible) {
            return;
        }
        // Text is filled, and the paint is set back to STROKE afterwards, so it leaves in the
        // style it came in with.
        labelPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
        // Align.CENTER centres the text horizontally, and subtracting half of (bottom + top)
        // centres it vertically. With top -14 and bottom 4 the sum is -10, half is -5, and the
        // baseline lands at centerY + 5.
        c.drawText(label, centerX, centerY - (fm.bottom + fm.top) / 2, labelPaint);
        labelPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 设置轴换算器
     *
     * @param transformer
     */
    public void setTransformer(AxisScale transformer) {
        this.transformer = transformer;
    }
}
