/*
 * Wraps an Android TypedArray and forwards attribute lookups to it, each with a caller-supplied
 * default. Call recycle last, because it releases the wrapped array.
 */
package me.onehome.app.common.limitededittext;

import android.content.res.TypedArray;

public class SimpleTypedArrayAdapter {

	private TypedArray typedArray;

	public SimpleTypedArrayAdapter(TypedArray typedArray) {
		this.typedArray = typedArray;
	}

	public int getColor(int index, int defValue) {
		return typedArray.getColor(index, defValue);
	}

	public int getInt(int index, int defValue) {
		return typedArray.getInt(index, defValue);
	}

	public int getResourceId(int index, int defValue) {
		return typedArray.getResourceId(index, defValue);
	}

	public static SimpleTypedArrayAdapter getInstance(TypedArray typedArray) {
		return new SimpleTypedArrayAdapter(typedArray);
	}

	public String getString(int index, String defValue) {
		// TypedArray.getString takes no default and returns null for an undefined attribute, so
		// that null is replaced by defValue here.
		String result = typedArray.getString(index);
		return result != null ? result : defValue;
	}

	public void recycle() {
		typedArray.recycle();
	}
}
