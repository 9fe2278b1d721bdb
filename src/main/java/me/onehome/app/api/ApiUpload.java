/*
 * Uploads an image file as a multipart form and builds query-string URLs for house images.
 * uploadImg posts the file together with a type code and the logged-in user's id. getFaceUrlPn
 * then reads imageId from the inherited result object. composeHouseImgUrl joins a resource name
 * and size with the global house image type.
 */
package me.onehome.app.api;

import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.HttpUtils_2;
import me.onehome.app.util.helper.LogHelper;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.log4j.Logger;

// 图片相关接口

public class ApiUpload extends ApiBase {

	private static Logger logger = LogHelper.getLogger(ApiUpload.class);

	public boolean uploadImg(File file, int type) {
		String url = "put.php";

		String ret = "";
		MultipartEntityBuilder mpEntity;
		FileBody fileBody;
		try {
			mpEntity = MultipartEntityBuilder.create();
			fileBody = new FileBody(file, "uploadedfile.jpg", "image/jpeg",
					"utf-8");
			mpEntity.addPart("uploadedfile", fileBody);
			mpEntity.addPart("pt", new StringBody(type + "", Charset.forName("utf-8")));
			// OneHomeGlobals.userBean must already be set; otherwise this line throws and the
			// catch leaves ret empty.
			mpEntity.addPart("userId", new StringBody(Integer.toString(OneHomeGlobals.userBean._id), Charset.forName("utf-8")));
			ret = HttpUtils_2.upload(url, mpEntity.build());
			Log.i("WXR", "uploadImg   ret = " + ret);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ret is the empty string whenever building or sending the request threw.
		return parseApiStauts(ret);
	}

	public String getFaceUrlPn() {
		return resultJSONObject().optString("imageId");
	}

	public static String composeHouseImgUrl(String pn, String size) {
		// For pn a1 and size s, the query ends pn=a1&pt= followed by OneHomeGlobals.imgHouser and
		// then &st=s. The parts are concatenated without URL encoding.
		return composeHouseImgUrl_v2(pn, OneHomeGlobals.imgHouser, size);
	}

	private static String composeHouseImgUrl_v2(String pn, int pt, String st) {
		return "http://image.stayplace.example/get.php?pn=" + pn + "&pt=" + pt
				+ "&st=" + st;
	}
}
