package me.onehome.app.dao;

import android.content.Context;

/**
 * Base for data access classes, holding a Context that subclasses set.
 */
public class BaseDao {

	/** 上下文环境 */
	protected Context context;

	/**
	 * 设置上下文环境
	 */
	protected void setContext(Context context) {
		this.context = context;
	}

}
