/*
 * A single chart point made of X and Y values, a point type and a state held as bit flags. The
 * constructors chain to the four-argument one, so a bare entry is (0, 0) with
 * PointRenderer.SYMBOL_CIRCLE and state 0. As a Parcelable it writes the four fields in
 * declaration order.
 */
package lorritro.hearing.core.testing.chart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 检测保存数据实体
 */
public class ResultEntry implements Parcelable {
    /**
     * 值
     */
    private float valueX;
    private float valueY;
    /**
     * 点样式
     */
    private int pointType;
    private int pointState;

    public ResultEntry() {
        this(0, 0);
    }

    public ResultEntry(float x, float y) {
        this(x, y, PointRenderer.SYMBOL_CIRCLE);
    }

    public ResultEntry(float x, float y, int type) {
        this(x, y, type, 0);
    }

    public ResultEntry(float x, float y, int type, int state) {
        this.valueX = x;
        this.valueY = y;
        this.pointType = type;
        this.pointState = state;
    }

    protected ResultEntry(Parcel in) {
        valueX = in.readFloat();
        valueY = in.readFloat();
        pointType = in.readInt();
        pointState = in.readInt();
    }

    /**
     * 值
     */
    public float getValueX() {
        return valueX;
    }

    public void setValueX(float valueX) {
        // Changing X on an entry already saved in a ResultDataSet does not move it. That set's
        // list position and map key stay at the old X.
        this.valueX = valueX;
    }

    public float getValueY() {
        return valueY;
    }

    public void setValueY(float valueY) {
        this.valueY = valueY;
    }

    /**
     * 点样式
     */
    public int getPointType() {
        return pointType;
    }

    public void setPointType(int type) {
        this.pointType = type;
    }

    public void addState(int state) {
        // States are ORed in, so flags build up and none can be cleared here. Adding 1 and then 4
        // leaves 5.
        this.pointState |= state;
    }

    public int getPointState() {
        return pointState;
    }

    public static final Creator<ResultEntry> CREATOR = new Creator<ResultEntry>() {
        @Override
        public ResultEntry createFromParcel(Parcel in) {
            return new ResultEntry(in);
        }

        @Override
        public ResultEntry[] newArray(int size) {
            return new ResultEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(valueX);
        parcel.writeFloat(valueY);
        parcel.writeInt(pointType);
        parcel.writeInt(pointState);
    }
}
