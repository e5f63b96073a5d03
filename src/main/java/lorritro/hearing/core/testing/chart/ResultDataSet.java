/*
 * Holds one ear's measured points together with their drawing style (colour, stroke width, point
 * radius, line flag) and a headset mode. Points are kept in two places: a list ordered by X and a
 * TreeMap keyed by X. saveEntry, deleteEntry, setEntryList and clearData update both, and
 * saveEntry replaces any point already at the same X. Choosing the ear also picks the colour, red
 * for right and blue for left. As a Parcelable it sends the style fields and the list, and the map
 * is rebuilt from the list on arrival.
 */
package lorritro.hearing.core.testing.chart;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * 检测数据集体
 */
public class ResultDataSet implements Parcelable {
    /**
     * 线样式
     */
    private int paintColor;
    private float painStrokeWidth;
    private float pointRadius;
    private boolean isLine;
    /**
     * 耳机模式
     */
    private int headsetMode;
    /**
     * 左右耳
     */
    private boolean isRight;

    /**
     * 按X值排序的实体列表，及以X值为键的索引
     */
    private List<ResultEntry> entryList;
    private TreeMap<Float, ResultEntry> entryMap;

    public ResultDataSet() {
        /*红色粗线*/
        this.paintColor = Color.RED;
        this.painStrokeWidth = 3f;
        this.pointRadius = 12f;
        this.isLine = true;
        this.entryList = new ArrayList<>();
        this.entryMap = new TreeMap<>();
    }

    public ResultDataSet(boolean isRight) {
        this();
        this.isRight = isRight;
        // The right ear keeps the same red as the no-argument default, and the left ear switches
        // to blue.
        if(isRight) {
            this.paintColor = Color.RED;
        } else {
            this.paintColor = Color.BLUE;
        }
    }

    protected ResultDataSet(Parcel in) {
        paintColor = in.readInt();
        painStrokeWidth = in.readFloat();
        pointRadius = in.readFloat();
        isLine = in.readByte() != 0;
        headsetMode = in.readInt();
        isRight = in.readByte() != 0;
        // Only the list travels in the parcel, so going through setEntryList rebuilds the X index.
        setEntryList(in.createTypedArrayList(ResultEntry.CREATOR));
    }

    /**
     * 保存数据
     *
     * @param entry
     */
    public void saveEntry(ResultEntry entry) {
        if(null == entry) {
            return;
        }
        // TreeMap compares boxed keys with Float.compareTo, so 0.0 and -0.0 are different keys
        // while NaN matches NaN.
        ResultEntry existing = entryMap.get(entry.getValueX());
        if(null != existing) {
            // 删除重复实体
            entryList.remove(existing);
        }
        entryMap.put(entry.getValueX(), entry);
        // The map already holds the new key, so a binary search over its sorted key array gives
        // that key's index, which is also its slot in the list. For example, with keys 250, 500
        // and 1000, saving 750 gives index 2, between 500 and 1000. A replaced entry was removed
        // above, so its successor goes back into the same slot. This holds only while the list and
        // the map contain the same X values.
        int pos = Arrays.binarySearch(entryMap.keySet().toArray(), entry.getValueX());
        entryList.add(pos, entry);
    }

    /**
     * 删除数据
     *
     * @param valueX
     */
    public void deleteEntry(float valueX) {
        // An unknown X does nothing. ResultEntry does not override equals, so the list removal
        // matches the very object found in the map.
        ResultEntry entry = entryMap.get(valueX);
        if(null != entry) {
            entryMap.remove(valueX);
            entryList.remove(entry);
        }
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public float getPainStrokeWidth() {
        return painStrokeWidth;
    }

    public void setPainStrokeWidth(float painStrokeWidth) {
        this.painStrokeWidth = painStrokeWidth;
    }

    public float getPointRadius() {
        return pointRadius;
    }

    public void setPointRadius(float pointRadius) {
        this.pointRadius = pointRadius;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
        // Setting the ear resets paintColor and drops any colour set earlier through
        // setPaintColor.
        if(isRight) {
            this.paintColor = Color.RED;
        } else {
            this.paintColor = Color.BLUE;
        }
    }

    public int getHeadsetMode() {
        return headsetMode;
    }

    public void setHeadsetMode(int headsetMode) {
        this.headsetMode = headsetMode;
    }

    public boolean isLine() {
        return isLine;
    }

    public void setLine(boolean line) {
        isLine = line;
    }

    /**
     * The live collections are returned. Edits made through either one are not mirrored into the
     * other.
     */
    public TreeMap<Float, ResultEntry> getEntryMap() {
        return entryMap;
    }

    public List<ResultEntry> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<ResultEntry> entryList) {
        // The list is kept as passed, without copying or sorting. If two entries share an X, the
        // later one wins in the map while both stay in the list. A null list leaves entryList null
        // and the map empty.
        this.entryList = entryList;
        // 按实体列表重建索引
        entryMap = new TreeMap<>();
        if (entryList != null) {
            for (ResultEntry entry : entryList) {
                entryMap.put(entry.getValueX(), entry);
            }
        }
    }

    /**
     * 重置
     */
    public void clearData() {
        entryMap.clear();
        entryList.clear();
    }

    public static final Creator<ResultDataSet> CREATOR = new Creator<ResultDataSet>() {
        @Override
        public ResultDataSet createFromParcel(Parcel in) {
            return new ResultDataSet(in);
        }

        @Override
        public ResultDataSet[] newArray(int size) {
            return new ResultDataSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(paintColor);
        parcel.writeFloat(painStrokeWidth);
        parcel.writeFloat(pointRadius);
        parcel.writeByte((byte) (isLine ? 1 : 0));
        parcel.writeInt(headsetMode);
        parcel.writeByte((byte) (isRight ? 1 : 0));
        // Only the list is written for the points, last and in the field order the Parcel
        // constructor reads back.
        parcel.writeTypedList(entryList);
    }
}
