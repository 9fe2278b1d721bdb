/*
 * Looks up a house-type name in the house_type string array, treating keys as 1-based and
 * returning an empty string when out of range.
 */
package me.onehome.app.bean;

import android.content.Context;

import me.onehome.app.R;

public class DictHouseType {
	public static String getNameByKey(Context context, int nKey) {
		
		String dataArray[]=context.getResources().getStringArray(R.array.house_type);
		
		// Key 1 reads index 0; key 0, negatives or keys past the array length give "".
		if(!((nKey -1) >= 0 && (nKey -1) < dataArray.length )){
			return "";
		}
		else {
			return dataArray[nKey -1];
		}
	}
}
