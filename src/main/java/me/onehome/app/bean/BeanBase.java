/*
 * Base of the serializable beans: an _id, a parse hook, date helpers that pass straight to
 * DateUtil, and a builder for relative image addresses.
 */
package me.onehome.app.bean;

import java.io.Serializable;
import java.util.Date;

import me.onehome.app.util.DateUtil;

import org.json.JSONObject;

/**
 * 所有 Bean 的基类
 */
public class BeanBase implements Serializable {

	public int _id;

	public boolean apiFromJSON(JSONObject json) {
		// The base parses nothing and returns false; subclasses that read JSON override it.
		return false;
	}

	/** yyyy-MM-dd HH:mm:ss */
	public Date strToDate1(String str) {
		return DateUtil.strToDate1(str);
	}

	/** yyyy-MM-dd */
	public Date strToDate2(String str) {
		return DateUtil.strToDate2(str);
	}

	/** HH:mm */
	public Date strToDate3(String str) {
		return DateUtil.strToDate3(str);
	}

	/** yyyy-MM-dd (日历日期列表) */
	public Date strToDate5(String str) {
		return DateUtil.strToDate5(str);
	}

	/** yyyy-MM-dd */
	public String dateToStr2(Date date) {
		// Despite its name, this goes through DateUtil.dateToString1.
		return DateUtil.dateToString1(date);
	}

	/**
	 * 图片相对地址, 如 get.php?pn=abc&pt=2&st=small
	 */
	public String getImageUrl(String pn, int pt, String size) {
		return "get.php?pn=" + pn + "&pt=" + pt + "&st=" + size;
	}
}
