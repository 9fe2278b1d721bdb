package me.onehome.app.dao;

import android.content.Context;

import java.util.List;

import me.onehome.app.api.ApiHouse;

public class LocationDao extends BaseDao {
	
	/**
	 * 初始化数据库
	 *
	 * @param context
	 */
	public LocationDao(Context context) {
		// Stores the context the same way as the other DAO constructors.
		setContext(context);
	}
	
	public void saveHotCity(List<ApiHouse.Place> hotCityList){
		
	}

}
