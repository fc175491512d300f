// Stand-in for the maker's shared Apache HTTP client factory.
package com.daldato.common.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * One HTTP client shared by all threads.
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {
    private static DefaultHttpClient sClient;

    /** Creates the shared client. */
    public static synchronized void init() {
        if (sClient == null) {
            PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
            cm.setMaxTotal(20);
            cm.setDefaultMaxPerRoute(10);
            sClient = new DefaultHttpClient(cm);
            HttpConnectionParams.setConnectionTimeout(sClient.getParams(), 20000);
            HttpConnectionParams.setSoTimeout(sClient.getParams(), 60000);
        }
    }

    /** Closes the connections and drops the client. */
    public static synchronized void shutdown() {
        if (sClient != null) {
            sClient.getConnectionManager().shutdown();
            sClient = null;
        }
    }

    /** The shared client, created on first use. */
    public static synchronized HttpClient getHttpClient() {
        init();
        return sClient;
    }
}
