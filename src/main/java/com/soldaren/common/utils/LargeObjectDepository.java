/*
 * Lends int IDs for objects handed between components, keeping them in a static map as soft
 * references so the garbage collector may clear them under memory pressure. put stores an object
 * under the next ID, get reads it without removing it, and remove takes it out.
 */
package com.soldaren.common.utils;

import android.util.Log;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 存放不方便传给Activity、Background Service等的对象，放入后返回ID，之后通过ID取出所需内容。
 * 注意：放入此处的对象，需要立刻被使用，不要长期放在此处。
 */
public class LargeObjectDepository {

	private static final String TAG = "LargeObjectDepository";
	/**
	 * IDs start at 1 and are never reused.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);
	private static final SparseArray<SoftReference<Object>> objects = new SparseArray<SoftReference<Object>>();

	@SuppressWarnings("unchecked")
	public static <T> T get(int objectId) {
		SoftReference<Object> reference = objects.get(objectId);
		if(reference == null) {
			return null;
		}

		// A cleared reference yields null but its entry stays in the map.
		if(reference.get() == null) {
			return null;
		}

		try {
			return (T) reference.get();
		} catch (Exception e) {
			Log.e(TAG, "take: Incorrect object identify! " + objectId);
			return null;
		}
	}

	public static <T> int put(T object) {
		int id = nextId.getAndIncrement();
		objects.put(id, new SoftReference<Object>(object));
		return id;
	}

	public static <T> T remove(int id) {
		Object object = get(id);
		// When get returned null, because the ID was missing or the reference cleared, the entry
		// is left in place.
		if(object != null) {
			objects.remove(id);
		}
		return (T)object;
	}

}
