// Stand-in for Android's android.net.http.AndroidHttpClient (gone from the SDK, not served by any
// registry). It hands on to httpclient 4.5: a thread-safe pooled client with the given user agent,
// no redirects, 60 s timeouts, and the JVM's proxy settings (http.proxyHost/http.proxyPort).
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.net.ProxySelector;

public class AndroidHttpClient {

    public static HttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, userAgent);
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        client.setRoutePlanner(new ProxySelectorRoutePlanner(manager.getSchemeRegistry(), ProxySelector.getDefault()));
        return client;
    }
}
