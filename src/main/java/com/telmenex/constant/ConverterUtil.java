/*
 * Converts between Parcelable arrays, ArrayLists and arrays of one element type, using the Class
 * given to the constructor to create arrays of the right runtime type. Each method returns null
 * when its input is null, and an empty input gives an empty result.
 */
package com.telmenex.constant;

import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;

@SuppressWarnings({"UnusedDeclaration", "unchecked"})
public class ConverterUtil<T> {

    // Needed because T is erased at runtime: Array.newInstance uses it so the returned arrays
    // really are T[] and not Object[].
    private Class<T> type;

    public ConverterUtil(Class<T> type) {
        this.type = type;
    }

    /**
     * 把 Parcelable[] 转换成 T[]
     */
    public T[] praseParcelableArray(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        // The cast to T is unchecked, so an element of another class fails only on the store into
        // this array, with ArrayStoreException.
        T[] ts = (T[]) Array.newInstance(type, parcelables.length);
        for (int i = 0; i < parcelables.length; i++) {
            ts[i] = (T)parcelables[i];
        }
        return ts;
    }

    /**
     * 把 ArrayList<T> 转成 T[]
     */
    public T[] arrayList2Array(ArrayList<T> ts) {
        if (ts == null) {
            return null;
        }
        // Sizing the array to size() lets toArray fill and return this same array instead of
        // allocating another.
        T[] result = (T[]) Array.newInstance(type, ts.size());
        return ts.toArray(result);
    }

    /**
     * 把 T[] 转成 ArrayList<T>
     */
    public ArrayList<T> array2ArrayList(T[] ts) {
        if (ts == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<T>(ts.length);
        for(T t : ts) {
            result.add(t);
        }
        return result;
    }
}
