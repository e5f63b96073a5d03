package lorritro.hearing.core.testing.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

/**
 * Draws a marker for one chart value inside plotRect, converting values to pixels through the
 * AxisScale.
 */
public class ChartMarker {

    /**
     * Marker mode where an X mark is drawn at the specified point
     */
    public static final int MODE_HORIZONTAL = 0;

    /**
     * Standard marker mode where an outlined dot is drawn at the specified point
     */
    public static final int MODE_CIRCLE = 1;

    /**
     * Standard marker mode where a crosshair is drawn at the specified point
     */
    public static final int MODE_CROSSHAIR = 2;

    /**
     * Standard marker mode where a vertical line is drawn at the specified point
     */
    public static final int MODE_VERTICAL = 3;

    /**
     * Flag used to indicate that a dashed horizontal line should be drawn
     */
    public static final int FLAG_DASHED_HORIZONTAL = 1 << 0 | 1 << 2;

    /**
     * Flag used to indicate that a dashed vertical line should be drawn
     */
    public static final int FLAG_DASHED_VERTICAL = 1 << 0 | 1 << 1;

    /**
     * Flag used to indicate that a circle should be drawn around the specified point
     */
    public static final int FLAG_CIRCLE = 1 << 3 | 1 << 5;

    /**
     * Flag used to indicate that an X mark should be drawn at the
     * specified point
     */
    public static final int FLAG_SQUARE = 1 << 3 | 1 << 4;

    /**
     * Static, so every marker shares this 12 px size for its circle and X.
     */
    private static float radius = 12f;

    protected int color = Color.RED;
    protected float strokeWidth = 4f;
    protected Paint paint;
    private RectF plotRect;
    private AxisScale transformer;
    /**
     * -1 on either axis means no position. draw() skips the marker, so a value of exactly -1
     * cannot be shown.
     */
    private float x = -1;
    private float y = -1;
    private PathEffect dashEffect;
    private int mode = MODE_CROSSHAIR;
    private int flags = 0;

    public ChartMarker(RectF plotRect, AxisScale transformer) {
        this.plotRect = plotRect;
        this.transformer = transformer;

        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Dashes of 5 px on and 5 px off, starting 1 px into the pattern.
        dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1f);
    }

    private void drawCircle(Canvas canvas) {
        canvas.drawCircle(this.transformer.valueToX(x), this.transformer.valueToY(y), radius, paint);
    }

    /**
     * Draws two diagonals, an X of half-size radius, at the marker position.
     */
    private void drawCross(Canvas canvas) {
        float cx = this.transformer.valueToX(x);
        float cy = this.transformer.valueToY(y);

        float lines[] = new float[8];
        lines[0] = cx - radius;
        lines[1] = cy + radius;
        lines[2] = cx + radius;
        lines[3] = cy - radius;
        lines[4] = cx - radius;
        lines[5] = cy - radius;
        lines[6] = cx + radius;
        lines[7] = cy + radius;

        canvas.drawLines(lines, paint);
    }

    /**
     * Each flag test needs both of that flag's bits. FLAG_DASHED_HORIZONTAL is 5 and
     * FLAG_DASHED_VERTICAL is 3, so adding both gives 7 and dashes both lines, while flags = 1
     * dashes neither.
     */
    private void drawCrosshair(Canvas canvas) {
        Path path = new Path();

        // draw horizontal line
        if ((flags & FLAG_DASHED_HORIZONTAL) == FLAG_DASHED_HORIZONTAL)
            paint.setPathEffect(dashEffect);
        else
            paint.setPathEffect(null);

        // The line spans the full plot width.
        path.moveTo(plotRect.left, this.transformer.valueToY(y));
        path.lineTo(plotRect.right, this.transformer.valueToY(y));
        canvas.drawPath(path, paint);
        path.reset();

        // draw vertical line
        if ((flags & FLAG_DASHED_VERTICAL) == FLAG_DASHED_VERTICAL)
            paint.setPathEffect(dashEffect);
        else
            paint.setPathEffect(null);

        // The line spans the full plot height.
        path.moveTo(this.transformer.valueToX(x), plotRect.top);
        path.lineTo(this.transformer.valueToX(x), plotRect.bottom);
        canvas.drawPath(path, paint);
        path.reset();

        // The circle and X reuse the paint as the vertical-line step left it, so they are dashed
        // exactly when the vertical line is.
        if ((flags & FLAG_CIRCLE) == FLAG_CIRCLE)
            drawCircle(canvas);

        if ((flags & FLAG_SQUARE) == FLAG_SQUARE)
            drawCross(canvas);
    }

    private void drawVerticalLine(Canvas canvas) {
        Path p = new Path();
        p.moveTo(this.transformer.valueToX(x), plotRect.top);
        p.lineTo(this.transformer.valueToX(x), plotRect.bottom);
        canvas.drawPath(p, paint);
        p.reset();
    }

    /**
     * Draw the marker on the canvas.
     */
    public void draw(Canvas canvas) {
        if (y == -1 || x == -1) return;

        switch (mode) {
            case MODE_CROSSHAIR:
                drawCrosshair(canvas);
                break;
            case MODE_CIRCLE:
                drawCircle(canvas);
                break;
            case MODE_HORIZONTAL:
                drawCross(canvas);
                break;
            case MODE_VERTICAL:
                drawVerticalLine(canvas);
                break;
        }
    }

    /**
     * Flags accumulate by OR until clearFlags(). FLAG_CIRCLE (40) plus FLAG_SQUARE (24) gives 56.
     */
    public void addFlag(int flag) {
        this.flags = this.flags | flag;
    }

    public void clearFlags() {
        this.flags = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void clearPosition() {
        this.x = -1;
        this.y = -1;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
