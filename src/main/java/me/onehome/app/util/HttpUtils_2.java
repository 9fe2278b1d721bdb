/*
 * Sends the app's HTTP traffic through one shared AndroidHttpClient: form-encoded POSTs and GETs
 * against a fixed API host, entity uploads to an image host, and resumable file downloads.
 * paramMap2String builds the URL-encoded body that post() sends. post, get and getRequst check the
 * network through AppUtil first and return null when it is down. After a 200 they read the body as
 * a string and call releaseHttpClient to prune idle pooled connections. The download path uses its
 * own DefaultHttpClient with a Range header and writes into a RandomAccessFile at the resumed
 * offset, reporting percentages to a Progress callback.
 */
package me.onehome.app.util;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.onehome.app.util.helper.LogHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpUtils_2 {
    /**
     * Result codes returned by doBreakpointResumeDownload.
     */
    public static final int NET_ERROR   = 0x000002;
    public static final int OK          = 0x000000;
    private static Logger            logger        = LogHelper.getLogger(HttpUtils_2.class);
    /**
     * Built once when the class loads and shared by post, get, upload and getRequst.
     */
    @SuppressLint("NewApi")
	private static HttpClient        httpClient    = AndroidHttpClient.newInstance("appclient");

    /**
     * Synchronized so that concurrent callers don't interleave on the shared client. It closes
     * expired connections and those idle for more than 20 seconds, then re-applies the timeouts: 1
     * s to obtain a pooled connection, 5 s to connect and 10 s to read. The client itself is not
     * closed, so it stays usable afterwards.
     */
    public synchronized static void releaseHttpClient() {
        if (httpClient != null) {
            ClientConnectionManager conn = httpClient.getConnectionManager();
            if (conn != null) {
                conn.closeExpiredConnections();
                conn.closeIdleConnections(20L, TimeUnit.SECONDS);
            }
            ConnManagerParams.setTimeout(httpClient.getParams(), 1000L);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
        }
    }

    /**
     * Percent-encodes the value as UTF-8, with spaces becoming '+'. Any exception is logged and
     * yields null.
     */
    public static String URLEncoder(String data) {
        String str = null;
        try {
            str = new String(java.net.URLEncoder.encode(data, "UTF-8"));
        } catch (Exception e) {
            logger.error("编码失败！");
        }
        return str;
    }

    /**
     * Joins the entries as key=value pairs separated by '&', in map iteration order; only the
     * values are encoded. For example, {a:"x y"} gives "a=x+y", and an empty map gives "". A value
     * that encodes to null is rendered as the text "null" by the concatenation.
     */
    public static String paramMap2String(Map<String, String> param) {
        StringBuffer arg = new StringBuffer("");
        for (Iterator i = param.keySet().iterator(); i.hasNext(); ) {
            String key = i.next().toString();
            arg.append(key + "=" + URLEncoder(param.get(key)) + "&");
        }
        // Every entry ends with '&', so lastIndexOf always finds the trailing separator.
        if (arg.length() > 0) arg.deleteCharAt(arg.lastIndexOf("&"));
        return arg.toString();
    }

    /**
     * Returns the body on a 200 response. It returns null when there is no network, on any other
     * status, or when the request throws. The StringEntity is built outside the try block, so an
     * encoding failure there escapes as the declared IOException.
     */
    public static String post(String url, String params) throws IOException {
        String result = null;
        if (!AppUtil.networkCheck()) {
            logger.error("网络不可用.");
            return null;
        }
        StringBuffer sb = new StringBuffer(params);
        String urlstring = sb.toString();
        StringEntity entity = new StringEntity(urlstring);
        entity.setContentType("application/x-www-form-urlencoded");
        try {
        	// The url argument is treated as a path under the API host. Unlike get, this method
        	// never accepts an absolute URL.
        	String xUrl="http://api.example/" + url;
            Log.e("Url",xUrl);

            HttpPost post = new HttpPost(xUrl);
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post);
            Log.e("response",response.toString()+"response");
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
                // The pool is pruned only on the success path.
                releaseHttpClient();
                logger.info((new StringBuilder()).append("POST请求OK:").append(xUrl).append("?").append(urlstring).append("==>\n").append(result).toString());
            } else {
                // Draining the entity lets the connection go back to the pool before the method
                // returns null.
                EntityUtils.consume(response.getEntity());
                logger.info("POST失败.[" + response.getStatusLine().getStatusCode() + "]" + xUrl + "?" + urlstring);
            }
        } catch (Exception e) {
            logger.error(("HTTP请求失败异常.http://api.example/" + url + "?" + urlstring), e);
        }
        return result;
    }

	public static String get(String url) {
		String urlstring = null;
		if (!AppUtil.networkCheck())
			return null;

		try {
			StringBuffer tUrl=new StringBuffer();
			if(url.startsWith("http://")){
				tUrl.append(url);
			}else{
				tUrl.append("http://api.example/").append(url);
			}
			urlstring = tUrl.toString();
			HttpGet httpGet = new HttpGet(urlstring);
			HttpResponse response = httpClient.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				String s = EntityUtils.toString(response.getEntity());
				releaseHttpClient();
				logger.info("HTTP Get:" + urlstring + "==>\n"+ s);
				return s;
			}
			// Non-200 responses are drained and logged, then execution falls through to the final
			// null.
			EntityUtils.consume(response.getEntity());
			logger.error("HTTP Get请求出错:StatusCode=" + code + ";" + urlstring);
		} catch (Exception e) {
			logger.error("HTTPGet请求失败." + url, e);
		}
		return null;
	}
    /**
     * Posts the caller's entity, such as a multipart body, to the image host. There is no network
     * check, and the body is returned whatever the status code. Returns null only if something
     * throws.
     */
    public static String upload(String url,HttpEntity mpEntity) {
    	HttpEntity resEntity ;
		String urldata = null;
    	try{

        	String reqUrl ="http://img.example/" + url;  
            HttpPost httppost = new HttpPost(reqUrl);  
            httppost.setEntity(mpEntity);
            HttpResponse response = httpClient.execute(httppost);  
            resEntity = response.getEntity();
            // The body is read first; consumeContent afterwards releases what is left of the
            // stream.
            urldata = EntityUtils.toString(response.getEntity());
            resEntity.consumeContent();
          
            releaseHttpClient();
  
        }catch (Exception e){
	         e.printStackTrace();
	    }
    	return urldata;
  }
    /**
     * 检查服务器文件的长度
     */
    public static long getServerFileSize(String urlstr) {

        // Returns 0 when the status is 400 or higher, when no Content-Length header is found, or
        // on any exception. A length beyond the int range fails in Integer.parseInt and is caught,
        // so that case also returns 0.
        int nFileLength = 0;

        try {
            URL url = new URL(urlstr);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "NetFox");

            int responseCode = httpConnection.getResponseCode();
            if (responseCode >= 400) {
                return 0;
            }

            String sHeader;
            // Header index 0 holds the status line, whose key is null and would end the loop at
            // once, so the scan starts at 1. It stops at the first null key, and the header name
            // is compared case-insensitively.
            for (int i = 1; ; i++) {
                sHeader = httpConnection.getHeaderFieldKey(i);
                if (sHeader != null) {
                    if (sHeader.toLowerCase(Locale.getDefault()).equals("content-length")) {
                        nFileLength = Integer.parseInt(httpConnection.getHeaderField(sHeader));
                        break;
                    }
                } else break;
            }
            httpConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.info("检查服务器文件长度为:" + nFileLength + ";" + urlstr);
        return nFileLength;
    }

    /**
     * Returns OK or NET_ERROR. IOException can still escape from getContent, file creation or
     * seek. The network call is blocking, so the method must run off the main thread.
     */
    public static int doBreakpointResumeDownload(String url, File tempFile, Progress updater) throws IOException {
        //检查服务器文件大小是否跟本地一致，一致就不需要下载了
        if (tempFile.exists()) {
            // The expected size is taken from the digits before the first '_' in the last path
            // segment. For example, ".../2048_a.apk" with a 2048-byte local file returns OK
            // without touching the network.
            int idx = url.lastIndexOf("/");
            String name = url.substring(idx + 1);
            idx = name.indexOf("_");
            long expectedLength;
            // The check needs at least one character before '_'. Names without '_', or with a
            // non-numeric prefix, fall through to a real download.
            if (idx > 0) {
                expectedLength = -1;
                name = name.substring(0, idx);
                if (name.length() > 0 && LangUtil.isNum(name)) {
                    expectedLength = Long.parseLong(name);
                }
                if (expectedLength == tempFile.length()) {
                    return OK;
                }

            }
        }
        logger.info("进行断点续传下载，地址：" + url + "|文件：" + tempFile.getAbsolutePath());
        int result = OK;
        if (!AppUtil.networkCheck()) {
            logger.info("没有可用网络连接，下载失败！");
            result = NET_ERROR;
        } else {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            long breakPoint = 0;

            if (tempFile.exists() && tempFile.isFile()) {// 上次异常中断后会出现该文件存在但是长度为零的情况
                breakPoint = tempFile.length(); // 已下载的字节数
                logger.info("从上次中断位置开始下载：" + tempFile.toString() + ",断点：" + breakPoint);
            }

            // "bytes=N-" asks for everything from offset N on; when N is 0 this is the whole file.
            httpGet.addHeader("RANGE", "bytes=" + breakPoint + "-");

            HttpResponse response = null;
            try {
                response = httpclient.execute(httpGet);
                //上面这行是网络IO，不能放在主线程
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return NET_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                return NET_ERROR;
            }
            int rcode = response.getStatusLine().getStatusCode();
            // 206 服务器支持断点续传
            if (rcode != HttpStatus.SC_PARTIAL_CONTENT) {
                logger.info("下载失败，返回码不是206[" + response.getStatusLine().getStatusCode() + "]");
                // A 200 means the server ignored the range and is sending the whole file, so
                // writing restarts at offset 0. Any other status besides 206 is treated as a
                // failure.
                if (rcode != HttpStatus.SC_OK) return NET_ERROR;
                breakPoint = 0;
            }
            HttpEntity entity = response.getEntity();
            // The total counts the bytes already held plus the remaining length. For example, 1000
            // local bytes plus 3000 sent bytes gives a total of 4000.
            long total = breakPoint + entity.getContentLength();

            InputStream is = entity.getContent();

            if (!tempFile.exists()) {
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                tempFile.createNewFile();// 新建临时文件
            }
            byte[] buffer = new byte[1024];// 1K的数据缓冲
            // Mode "rw" keeps the existing bytes, and the seek places new data right after the
            // resumed point.
            RandomAccessFile oSavedFile = new RandomAccessFile(tempFile, "rw");
            // 从指定文件断点开始写文件
            oSavedFile.seek(breakPoint);
            try {
                int len;
                int oldPercent = 0;
                while ((len = is.read(buffer)) != -1) {
                    oSavedFile.write(buffer, 0, len);
                    breakPoint += len;
                    if (updater != null) {
                        // For example, 2000 of 4000 bytes gives 50. The callback fires only when
                        // the integer percent changes, not on every 1 KiB chunk.
                        int percent = (int) ((breakPoint * 1.0f * 100) / total);
                        if (oldPercent != percent) {
                            oldPercent = percent;
                            updater.doProgress(oldPercent);
                        }
                    }

                }
            } catch (IOException e) {
                // Bytes already written stay in the file, so the next call resumes from the new
                // length.
                e.printStackTrace();
                logger.info("下载失败，从流中读取字节时候异常,保存下载文件位置，等待下次下载");
                return NET_ERROR;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    oSavedFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This call's private client is shut down once the stream has been written through.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }


    public static File urlToFile(String url, boolean includeHost) throws IOException {
        return urlToFile(url, true);
    }

    /**
     * Receives the download progress as an integer percent of the expected total.
     */
    public interface Progress {
        public void doProgress(int percent);
    }
    /**
     * Works like get, but the url is used verbatim with no host prefix, so the caller must pass an
     * absolute URL.
     */
    public static String getRequst(String url) {
		String urlstring = null;
		if (!AppUtil.networkCheck())
			return null;

		try {
			urlstring = url.toString();
			HttpGet httpGet = new HttpGet(urlstring);
			HttpResponse response = httpClient.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				String s = EntityUtils.toString(response.getEntity());
				releaseHttpClient();
				logger.info("HTTP Get:" + urlstring + "==>\n"+ s);
				return s;
			}
			EntityUtils.consume(response.getEntity());
			logger.error("HTTP Get请求出错:StatusCode=" + code + ";" + urlstring);
		} catch (Exception e) {
			logger.error("HTTPGet请求失败." + url, e);
		}
		return null;
	}

}
