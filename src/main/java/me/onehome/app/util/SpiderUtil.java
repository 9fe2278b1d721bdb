/*
 * Fetches an HTML page with Jsoup using a 2-second timeout and reads listing details from it by
 * fixed element ids, classes and attribute values.
 */
package me.onehome.app.util;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SpiderUtil {
	public static final String DIST_NAME_DIV_ID = "display-address";
	public static final String DIST_NAME_TAG = "a";
	public static final String DIST_NAME_HREF_VALUE = "#neighborhood";
	public static final String ROOM_NUM_CLASS_NAME = "col-sm-3";
	public static final String DIST_NAME_TAG_ATTR_NAME = "href";
	public static final String ROOM_NUM_TAG_ATTR_NAME = "i";

	/**
	 * Returns null on any IOException, so callers must check before parsing.
	 */
	public static Document parseUrl(String url){
		Document document = null;
		try {
			document = Jsoup.connect(url).timeout(2000).get();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return document;
	}

	/**
	 * Searches every anchor under the element with id "display-address" for an element with href
	 * "#neighborhood", the anchor itself included, and takes its own text. Later anchors overwrite
	 * earlier ones, so the last match wins; the result is "" when none matches. If the id is
	 * absent, getElementById returns null and the next call throws.
	 */
	public static String parseDistName(Document doc) {
		String distName = "";
		Element display_address_div = doc
				.getElementById(DIST_NAME_DIV_ID);
		Elements display_address_div_a_s = display_address_div
				.getElementsByTag(DIST_NAME_TAG);
		for (Element element : display_address_div_a_s) {
			if (element.getElementsByAttributeValue(DIST_NAME_TAG_ATTR_NAME,
					DIST_NAME_HREF_VALUE) != null) {
				Element distNamePutative = element
						.getElementsByAttributeValue(DIST_NAME_TAG_ATTR_NAME,
								DIST_NAME_HREF_VALUE).first();
				if (distNamePutative != null) {
					distName = distNamePutative.ownText();
				}
			}
		}
		return distName;
	}

	public static String parseRoomsNumInfo(Document doc) {
		String roomsNumInfo = "";
		Elements roomNumHolder = doc
				.getElementsByClass(ROOM_NUM_CLASS_NAME);
		for (Element element : roomNumHolder) {

		}
		return roomsNumInfo;
	}

}
