/*
 * Pairs a HashMap for lookup with a list of keys kept in first-insertion order, so values can be
 * fetched either by key or by position.
 */
package lorritro.hearing.core.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自定义Map容器
 *
 *
 * @param <K> The type of key
 * @param <V> The type of Value
 * @see java.util.HashMap
 */
public class MapList<K, V> {

    private HashMap<K, V> mMap = new HashMap<>();
    private ArrayList<K> mList = new ArrayList<>();

    public void add(K key, V value) {
        // A repeated key replaces the value but keeps its first position. Example: after add(a,1),
        // add(b,2), add(a,3), getSize() is 2 and getItem(0) returns 3.
        if (!mMap.containsKey(key)) {
            mList.add(key);
        }
        mMap.put(key, value);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size-1. When K is Integer, an int
     * argument resolves to this overload, not to the key lookup.
     */
    public V getItem(int index) {
        return mMap.get(mList.get(index));
    }

    public V getItem(K key) {
        return mMap.get(key);
    }

    public int getSize() {
        return mList.size();
    }
}
