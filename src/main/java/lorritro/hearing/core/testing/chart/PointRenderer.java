/*
 * Draws small outline symbols at a canvas point, built from line segments or a circle, using the
 * caller's Paint, whose stroke width also sizes the ear joints. drawSymbol picks one private
 * drawer from an integer style code. Every drawer ends by calling drawEar at a corner of its shape
 * to add a small arrow tail. Both the ear's anchor corner and its direction depend on
 * HearingChart.isFrequencyMode(mode): when it is true the tail runs down-left, otherwise
 * down-right, and HearingChart.isLevelMode(mode) suppresses the tail entirely. All methods are
 * static and keep no state, so any number of symbols can be drawn with one Paint.
 */
package lorritro.hearing.core.testing.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 渲染指定点的符号。
 */
public class PointRenderer {

    /**
     * Don't draw a symbol.
     */
    public static final int SYMBOL_NONE = 0;
    /**
     * Style codes accepted by drawSymbol; which shape each one yields is decided only by the
     * switch there.
     */
    public static final int SYMBOL_CIRCLE = 1;
    public static final int SYMBOL_CROSS = 2;
    public static final int SYMBOL_TRIANGLE_DOWN = 3;
    public static final int SYMBOL_TRIANGLE_UP = 4;
    public static final int SYMBOL_SQUARE = 5;
    public static final int SYMBOL_DIAMOND = 6;
    public static final int SYMBOL_ARROW_LEFT = 7;
    public static final int SYMBOL_ARROW_RIGHT = 8;
    public static final int SYMBOL_BRACKET_LEFT = 9;
    public static final int SYMBOL_BRACKET_RIGHT = 10;
    public static final int SYMBOL_HALF_CIRCLE_LEFT = 11;
    public static final int SYMBOL_HALF_CIRCLE_RIGHT = 12;
    public static final int SYMBOL_CHEVRON_UP = 13;
    public static final int SYMBOL_CHEVRON_DOWN = 14;
    public static final int SYMBOL_STAR = 15;
    public static final int SYMBOL_CROSS_OUTLINE = 16;
    public static final int SYMBOL_DOUBLE_ARROW_UP = 17;
    public static final int SYMBOL_DOUBLE_ARROW_DOWN = 18;
    public static final int SYMBOL_HEXAGON = 19;
    public static final int SYMBOL_PLUS = 20;

    /**
     * radius is the half-size unit: most shapes span 2 * radius around or beside (cx, cy). mode is
     * passed unchanged to the chosen drawer and on to drawEar.
     */
    public static void drawSymbol(Canvas canvas, Paint paint, float radius, int style, int mode, float cx, float cy) {
        // A style with no case, such as SYMBOL_NONE or any value outside 1 to 20, matches nothing
        // and draws nothing.
        switch (style) {
            case SYMBOL_CIRCLE:
                drawCircleSymbol(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_CROSS:
                drawCrossSymbol(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_TRIANGLE_DOWN:
                drawChevronRight(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_TRIANGLE_UP:
                drawChevronLeft(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_SQUARE:
                drawTriangleLeft(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_DIAMOND:
                drawTriangleRight(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_ARROW_LEFT:
                drawBracketLeft(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_ARROW_RIGHT:
                drawBracketRight(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_BRACKET_LEFT:
                drawSquare(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_BRACKET_RIGHT:
                drawTriangleUp(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_HALF_CIRCLE_LEFT:
                drawTriangleDown(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_HALF_CIRCLE_RIGHT:
                drawChevronDown(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_CHEVRON_UP:
                drawChevronUp(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_CHEVRON_DOWN:
                drawCap(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_STAR:
                drawCup(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_CROSS_OUTLINE:
                drawLetterE(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_DOUBLE_ARROW_UP:
                drawReversedE(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_DOUBLE_ARROW_DOWN:
                drawCapWithStem(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_HEXAGON:
                drawCupWithStem(canvas, paint, radius, mode, cx, cy);
                break;
            case SYMBOL_PLUS:
                drawDigitTwo(canvas, paint, radius, mode, cx, cy);
                break;
        }
    }

    /**
     * 在符号旁绘制小尾标；isLevelMode 时不绘制。
     */
    private static void drawEar(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // This check comes first, so it wins even when isFrequencyMode(mode) is also true, and no
        // ear is drawn.
        if (HearingChart.isLevelMode(mode)) {
            return;
        }
        // dl is radius divided by the square root of two; with radius 12, dl is about 8.49 and
        // each ear leg, 1.5 * dl, is about 12.73 pixels long.
        float dl = (float) (radius / 1.41421356);
        // dis is half the stroke width, 2 for a 4-pixel stroke, and offsets where the legs start
        // near the corner so their thick strokes meet there.
        float dis = paint.getStrokeWidth() / 2;

        // 向左下延伸
        if (HearingChart.isFrequencyMode(mode)) {
            // Three separate segments: a diagonal from (cx, cy) to the corner (cx - 1.5*dl, cy +
            // 1.5*dl), a horizontal leg from near that corner to x = cx, and a vertical leg from
            // below the corner up to y = cy, giving an arrowhead whose tip is the corner.
            float[] lines = new float[12];
            lines[0] = cx;
            lines[1] = cy;
            lines[2] = cx - 1.5f * dl;
            lines[3] = cy + 1.5f * dl;
            lines[4] = cx - 1.5f * dl - dis;
            lines[5] = cy + 1.5f * dl;
            lines[6] = cx;
            lines[7] = cy + 1.5f * dl;
            lines[8] = cx - 1.5f * dl;
            lines[9] = cy + 1.5f * dl + dis;
            lines[10] = cx - 1.5f * dl;
            lines[11] = cy;
            canvas.drawLines(lines, paint);
        } else {// 向右下延伸
            // Same three segments with the corner at (cx + 1.5*dl, cy + 1.5*dl), so the arrowhead
            // tip points down-right.
            float[] lines = new float[12];
            lines[0] = cx;
            lines[1] = cy;
            lines[2] = cx + 1.5f * dl;
            lines[3] = cy + 1.5f * dl;
            lines[4] = cx + 1.5f * dl - dis;
            lines[5] = cy + 1.5f * dl;
            lines[6] = cx;
            lines[7] = cy + 1.5f * dl;
            lines[8] = cx + 1.5f * dl;
            lines[9] = cy + 1.5f * dl + dis;
            lines[10] = cx + 1.5f * dl;
            lines[11] = cy;
            canvas.drawLines(lines, paint);
        }
    }

    private static void drawCircleSymbol(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        canvas.drawCircle(cx, cy, radius, paint);

        // Because dl = radius / sqrt(2), (cx - dl, cy + dl) and (cx + dl, cy + dl) lie exactly on
        // the circle at 45 degrees below the centre; for radius 12 that is 8.49 pixels across and
        // down. The side chosen matches the direction drawEar extends, so the tail leaves the
        // circle outward.
        float dl = (float) (radius / 1.41421356);
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - dl, cy + dl);
        } else {
            drawEar(canvas, paint, radius, mode, cx + dl, cy + dl);
        }
    }

    private static void drawCrossSymbol(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // epsilon equals radius, so the X spans a 2 * radius square centred on (cx, cy), with one
        // stroke per diagonal.
        float epsilon = radius;

        float[] lines = new float[8];
        lines[0] = cx - epsilon;
        lines[1] = cy + epsilon;
        lines[2] = cx + epsilon;
        lines[3] = cy - epsilon;
        lines[4] = cx - epsilon;
        lines[5] = cy - epsilon;
        lines[6] = cx + epsilon;
        lines[7] = cy + epsilon;

        canvas.drawLines(lines, paint);

        // The ear starts at the lower arm end on the side it extends toward, keeping the tail
        // outside the X.
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - epsilon, cy + epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx + epsilon, cy + epsilon);
        }
    }

    //  >
    private static void drawChevronRight(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // The tip lies 2 * dl to the right of (cx, cy), and the open ends lie 2 * dl above and
        // below it; with radius 12 that is about 16.97 pixels each way.
        float dl = (float) (radius / 1.41421356);
        // drawLines takes four floats per independent segment, so the shared tip is written twice,
        // once for each stroke.
        float[] lines = new float[8];

        lines[0] = cx;
        lines[1] = cy - 2f * dl;
        lines[2] = cx + 2f * dl;
        lines[3] = cy;
        lines[4] = cx + 2f * dl;
        lines[5] = cy;
        lines[6] = cx;
        lines[7] = cy + 2f * dl;
        canvas.drawLines(lines, paint);
        // In every mode the ear hangs from the lower open end at (cx, cy + 2*dl); only its
        // direction changes with mode.
        drawEar(canvas, paint, radius, mode, cx, cy + 2f * dl);
    }

    //  <
    private static void drawChevronLeft(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Mirror of drawChevronRight about x = cx: the tip is 2 * dl to the left, and the ear
        // again starts at the lower open end.
        float dl = (float) (radius / 1.41421356);
        float[] lines = new float[8];

        lines[0] = cx;
        lines[1] = cy - 2f * dl;
        lines[2] = cx - 2f * dl;
        lines[3] = cy;
        lines[4] = cx - 2f * dl;
        lines[5] = cy;
        lines[6] = cx;
        lines[7] = cy + 2f * dl;
        canvas.drawLines(lines, paint);
        drawEar(canvas, paint, radius, mode, cx, cy + 2f * dl);
    }

    //  ◁
    private static void drawTriangleLeft(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Three segments close a triangle with vertices (cx + r, cy + r), (cx - r, cy) and (cx +
        // r, cy - r), so the vertical edge is on the right and the point on the left.
        float epsilon = radius;
        float[] lines = new float[12];

        lines[0] = cx + epsilon;
        lines[1] = cy + epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy;
        lines[4] = cx - epsilon;
        lines[5] = cy;
        lines[6] = cx + epsilon;
        lines[7] = cy - epsilon;
        lines[8] = cx + epsilon;
        lines[9] = cy - epsilon;
        lines[10] = cx + epsilon;
        lines[11] = cy + epsilon;

        canvas.drawLines(lines, paint);
        // The ear is anchored at the lower-right vertex whatever the mode.
        drawEar(canvas, paint, radius, mode, cx + epsilon, cy + epsilon);
    }

    // ▷
    private static void drawTriangleRight(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Vertices (cx - r, cy + r), (cx - r, cy - r) and (cx + r, cy), with the vertical edge on
        // the left; the ear is always anchored at the lower-left vertex.
        float epsilon = radius;
        float[] lines = new float[12];
        lines[0] = cx - epsilon;
        lines[1] = cy + epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy - epsilon;
        lines[4] = cx - epsilon;
        lines[5] = cy - epsilon;
        lines[6] = cx + epsilon;
        lines[7] = cy;
        lines[8] = cx + epsilon;
        lines[9] = cy;
        lines[10] = cx - epsilon;
        lines[11] = cy + epsilon;
        canvas.drawLines(lines, paint);
        drawEar(canvas, paint, radius, mode, cx - epsilon, cy + epsilon);
    }

    // [
    private static void drawBracketLeft(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // The spine runs at x = cx - 2r from cy - r to cy + r, and both arms reach back to x = cx,
        // so (cx, cy) marks the open side and the whole shape lies left of it.
        float epsilon = radius;
        float[] lines = new float[12];
        lines[0] = cx;
        lines[1] = cy + epsilon;
        lines[2] = cx - 2 * epsilon;
        lines[3] = cy + epsilon;
        lines[4] = cx - 2 * epsilon;
        lines[5] = cy + epsilon;
        lines[6] = cx - 2 * epsilon;
        lines[7] = cy - epsilon;
        lines[8] = cx - 2 * epsilon;
        lines[9] = cy - epsilon;
        lines[10] = cx;
        lines[11] = cy - epsilon;
        canvas.drawLines(lines, paint);
        // The anchor is the bottom corner on the side drawEar extends toward: the spine end when
        // the tail goes left, the open end when it goes right.
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - 2 * epsilon, cy + epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx, cy + epsilon);
        }
    }

    // ]
    private static void drawBracketRight(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Mirror of drawBracketLeft: the spine is at x = cx + 2r, so the shape lies right of (cx,
        // cy).
        float epsilon = radius;
        float[] lines = new float[12];
        lines[0] = cx;
        lines[1] = cy + epsilon;
        lines[2] = cx + 2 * epsilon;
        lines[3] = cy + epsilon;
        lines[4] = cx + 2 * epsilon;
        lines[5] = cy + epsilon;
        lines[6] = cx + 2 * epsilon;
        lines[7] = cy - epsilon;
        lines[8] = cx + 2 * epsilon;
        lines[9] = cy - epsilon;
        lines[10] = cx;
        lines[11] = cy - epsilon;
        canvas.drawLines(lines, paint);
        // Here the open end serves a left tail and the spine end a right one, again the bottom
        // point on the tail's side.
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx, cy + epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx + 2 * epsilon, cy + epsilon);
        }

    }

    // □
    private static void drawSquare(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Four segments trace a square 2r wide centred on (cx, cy), starting at the lower-left
        // corner and running clockwise on screen.
        float epsilon = radius;
        float[] lines = new float[16];
        lines[0] = cx - epsilon;
        lines[1] = cy + epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy - epsilon;
        lines[4] = cx - epsilon;
        lines[5] = cy - epsilon;
        lines[6] = cx + epsilon;
        lines[7] = cy - epsilon;
        lines[8] = cx + epsilon;
        lines[9] = cy - epsilon;
        lines[10] = cx + epsilon;
        lines[11] = cy + epsilon;
        lines[12] = cx + epsilon;
        lines[13] = cy + epsilon;
        lines[14] = cx - epsilon;
        lines[15] = cy + epsilon;
        canvas.drawLines(lines, paint);
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - epsilon, cy + epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx + epsilon, cy + epsilon);
        }
    }

    // △
    private static void drawTriangleUp(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // The apex (cx, cy - r) is at the top and the base runs along y = cy + r from cx - r to cx
        // + r; the ear uses the base corner on the tail's side.
        float epsilon = radius;
        float[] lines = new float[12];
        lines[0] = cx;
        lines[1] = cy - epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy + epsilon;
        lines[4] = cx - epsilon;
        lines[5] = cy + epsilon;
        lines[6] = cx + epsilon;
        lines[7] = cy + epsilon;
        lines[8] = cx + epsilon;
        lines[9] = cy + epsilon;
        lines[10] = cx;
        lines[11] = cy - epsilon;
        canvas.drawLines(lines, paint);
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - epsilon, cy + epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx + epsilon, cy + epsilon);
        }
    }

    // ▽
    private static void drawTriangleDown(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Flipped form of drawTriangleUp: the top edge is at y = cy - r and the apex points down
        // to (cx, cy + r), where the ear is attached in every mode.
        float epsilon = radius;
        float[] lines = new float[12];
        lines[0] = cx;
        lines[1] = cy + epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy - epsilon;
        lines[4] = cx - epsilon;
        lines[5] = cy - epsilon;
        lines[6] = cx + epsilon;
        lines[7] = cy - epsilon;
        lines[8] = cx + epsilon;
        lines[9] = cy - epsilon;
        lines[10] = cx;
        lines[11] = cy + epsilon;
        canvas.drawLines(lines, paint);
        drawEar(canvas, paint, radius, mode, cx, cy + epsilon);
    }

    // ∨
    private static void drawChevronDown(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Both strokes start at the bottom vertex (cx, cy + 2*dl) and rise to the arm ends at (cx
        // ± 2*dl, cy), so (cx, cy) marks the middle of the opening rather than the vertex.
        float dl = (float) (radius / 1.41421356);
        float[] lines = new float[8];
        lines[0] = cx;
        lines[1] = cy + 2f * dl;
        lines[2] = cx - 2f * dl;
        lines[3] = cy;
        lines[4] = cx;
        lines[5] = cy + 2f * dl;
        lines[6] = cx + 2f * dl;
        lines[7] = cy;
        canvas.drawLines(lines, paint);
        drawEar(canvas, paint, radius, mode, cx, cy + 2f * dl);
    }

    // ∧
    private static void drawChevronUp(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Both strokes start at the apex (cx, cy - 2*dl); the ear hangs from the arm end at y = cy
        // on the tail's side.
        float dl = (float) (radius / 1.41421356);
        float[] lines = new float[8];
        lines[0] = cx;
        lines[1] = cy - 2f * dl;
        lines[2] = cx - 2f * dl;
        lines[3] = cy;
        lines[4] = cx;
        lines[5] = cy - 2f * dl;
        lines[6] = cx + 2f * dl;
        lines[7] = cy;
        canvas.drawLines(lines, paint);
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - 2f * dl, cy);
        } else {
            drawEar(canvas, paint, radius, mode, cx + 2f * dl, cy);
        }
    }

    // ⊓
    private static void drawCap(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // The top bar runs along y = cy from cx - r to cx + r, and both legs drop 2r below it; the
        // ear starts at the foot of the leg on the tail's side.
        float epsilon = radius;
        float[] lines = new float[12];
        lines[0] = cx - epsilon;
        lines[1] = cy + 2 * epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy;
        lines[4] = cx - epsilon;
        lines[5] = cy;
        lines[6] = cx + epsilon;
        lines[7] = cy;
        lines[8] = cx + epsilon;
        lines[9] = cy;
        lines[10] = cx + epsilon;
        lines[11] = cy + 2 * epsilon;
        canvas.drawLines(lines, paint);
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - epsilon, cy + 2 * epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx + epsilon, cy + 2 * epsilon);
        }
    }

    // ⊔
    private static void drawCup(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Upside-down drawCap: the bar lies along y = cy and the legs rise 2r above it, so the ear
        // starts at the bar's end on the tail's side.
        float epsilon = radius;
        float[] lines = new float[12];
        lines[0] = cx - epsilon;
        lines[1] = cy - 2 * epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy;
        lines[4] = cx - epsilon;
        lines[5] = cy;
        lines[6] = cx + epsilon;
        lines[7] = cy;
        lines[8] = cx + epsilon;
        lines[9] = cy;
        lines[10] = cx + epsilon;
        lines[11] = cy - 2 * epsilon;
        canvas.drawLines(lines, paint);
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - epsilon, cy);
        } else {
            drawEar(canvas, paint, radius, mode, cx + epsilon, cy);
        }
    }

    // E
    private static void drawLetterE(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Four segments: a bottom bar at y = cy + r, a spine at x = cx - 2r, a top bar at y = cy -
        // r and a middle bar at y = cy, each bar ending at x = cx.
        float epsilon = radius;
        float[] lines = new float[16];
        lines[0] = cx;
        lines[1] = cy + epsilon;
        lines[2] = cx - 2 * epsilon;
        lines[3] = cy + epsilon;
        lines[4] = cx - 2 * epsilon;
        lines[5] = cy + epsilon;
        lines[6] = cx - 2 * epsilon;
        lines[7] = cy - epsilon;
        lines[8] = cx - 2 * epsilon;
        lines[9] = cy - epsilon;
        lines[10] = cx;
        lines[11] = cy - epsilon;
        lines[12] = cx;
        lines[13] = cy;
        lines[14] = cx - 2 * epsilon;
        lines[15] = cy;
        canvas.drawLines(lines, paint);
        // The ear goes at the bottom of the spine for a left tail and at the open end of the
        // bottom bar for a right tail.
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - 2 * epsilon, cy + epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx, cy + epsilon);
        }
    }

    // Ǝ
    private static void drawReversedE(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // Mirror of drawLetterE with the spine at x = cx + 2r, so the shape lies right of (cx,
        // cy).
        float epsilon = radius;
        float[] lines = new float[16];
        lines[0] = cx;
        lines[1] = cy + epsilon;
        lines[2] = cx + 2 * epsilon;
        lines[3] = cy + epsilon;
        lines[4] = cx + 2 * epsilon;
        lines[5] = cy + epsilon;
        lines[6] = cx + 2 * epsilon;
        lines[7] = cy - epsilon;
        lines[8] = cx + 2 * epsilon;
        lines[9] = cy - epsilon;
        lines[10] = cx;
        lines[11] = cy - epsilon;
        lines[12] = cx;
        lines[13] = cy;
        lines[14] = cx + 2 * epsilon;
        lines[15] = cy;
        canvas.drawLines(lines, paint);
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx, cy + epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx + 2 * epsilon, cy + epsilon);
        }
    }

    // ⊓ 加中竖线
    private static void drawCapWithStem(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        float epsilon = radius;
        // The ⊓ of the drawCap drawer plus a middle stem from (cx, cy) down to (cx, cy + 2 *
        // radius).
        float[] lines = new float[16];
        lines[0] = cx - epsilon;
        lines[1] = cy + 2 * epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy;
        lines[4] = cx - epsilon;
        lines[5] = cy;
        lines[6] = cx + epsilon;
        lines[7] = cy;
        lines[8] = cx + epsilon;
        lines[9] = cy;
        lines[10] = cx + epsilon;
        lines[11] = cy + 2 * epsilon;
        lines[12] = cx;
        lines[13] = cy;
        lines[14] = cx;
        lines[15] = cy + 2 * epsilon;
        canvas.drawLines(lines, paint);
        // The ear anchors are the same leg feet as in drawCap, since the stem adds no new outer
        // corner.
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - epsilon, cy + 2 * epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx + epsilon, cy + 2 * epsilon);
        }
    }

    // ш
    private static void drawCupWithStem(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        // drawCup plus a middle stem from (cx, cy) up to (cx, cy - 2r), giving three upward
        // strokes on one base.
        float epsilon = radius;
        float[] lines = new float[16];
        lines[0] = cx - epsilon;
        lines[1] = cy - 2 * epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy;
        lines[4] = cx - epsilon;
        lines[5] = cy;
        lines[6] = cx + epsilon;
        lines[7] = cy;
        lines[8] = cx + epsilon;
        lines[9] = cy;
        lines[10] = cx + epsilon;
        lines[11] = cy - 2 * epsilon;
        lines[12] = cx;
        lines[13] = cy;
        lines[14] = cx;
        lines[15] = cy - 2 * epsilon;
        canvas.drawLines(lines, paint);
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - epsilon, cy);
        } else {
            drawEar(canvas, paint, radius, mode, cx + epsilon, cy);
        }
    }

    // 2
    private static void drawDigitTwo(Canvas canvas, Paint paint, float radius, int mode, float cx, float cy) {
        float epsilon = radius;
        // Five segments in a 2r square centred on (cx, cy): a bottom bar drawn right to left, the
        // left side up to y = cy, a middle bar across, the right side up to y = cy - r, and a top
        // bar back to the left.
        float[] lines = new float[20];
        lines[0] = cx + epsilon;
        lines[1] = cy + epsilon;
        lines[2] = cx - epsilon;
        lines[3] = cy + epsilon;
        lines[4] = cx - epsilon;
        lines[5] = cy + epsilon;
        lines[6] = cx - epsilon;
        lines[7] = cy;
        lines[8] = cx - epsilon;
        lines[9] = cy;
        lines[10] = cx + epsilon;
        lines[11] = cy;

        lines[12] = cx + epsilon;
        lines[13] = cy;
        lines[14] = cx + epsilon;
        lines[15] = cy - epsilon;
        lines[16] = cx + epsilon;
        lines[17] = cy - epsilon;
        lines[18] = cx - epsilon;
        lines[19] = cy - epsilon;

        canvas.drawLines(lines, paint);
        // The ear leaves from the end of the bottom bar on the tail's side.
        if (HearingChart.isFrequencyMode(mode)) {
            drawEar(canvas, paint, radius, mode, cx - epsilon, cy + epsilon);
        } else {
            drawEar(canvas, paint, radius, mode, cx + epsilon, cy + epsilon);
        }
    }

}
