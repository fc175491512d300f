/*
 * Builds Apache HttpClient GET or POST requests and, on a non-Wi-Fi active network, routes them
 * through the system proxy when both a host and a positive port are known. Below API 16 the proxy
 * comes from android.net.Proxy's getHost and getPort; from API 16 on, the hidden getProxy(Context,
 * String) is called by reflection and its result is cached in a static field that both lookups
 * share. createRequest returns the request as an Object, or null when it cannot be built.
 */
package com.daldato.wallpaper.alarm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;

public class ProxyRequestFactory {

    /**
     * Set by the first successful reflective call and reused for every later URL and context;
     * while it stays null, each lookup tries the reflective call again.
     */
    private static Proxy defaultProxy;

    public static Object createRequest(Context context, String url, boolean bGet) {
        // 非WiFi连接且存在代理时，需要设置代理
        boolean bProxy = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        int port = -1;
        String serverIP = null;
        // Wi-Fi connections, and having no active network at all, skip the proxy lookup.
        if (null != ni && ni.getType() != ConnectivityManager.TYPE_WIFI) {
            serverIP = getProxyHost(context, url);
            port = getProxyPort(context, url);
            // The proxy applies only if both lookups succeed: a non-null host and a port above 0,
            // where -1 means none.
            if (null != serverIP && port > 0) {
                bProxy = true;
            }
        }

        HttpUriRequest request = null;
        // verify and create request
        if (bGet) {
            try {
                // The URL is turned into bytes in the platform default charset and read back as
                // UTF-8; a malformed URI makes the constructor throw, which is logged and leaves
                // the request null.
                request = new HttpGet(new String(url.getBytes(), "UTF-8"));
            } catch (Exception e) {
                Log.w("OnlineUtilites", e);
                request = null;
            }
        } else {
            try {
                request = new HttpPost(new String(url.getBytes(), "UTF-8"));
            } catch (Exception e) {
                Log.w("OnlineUtilites", e);
                request = null;
            }
        }

        // set proxy attribute
        if (null == request) {
            request = null;
        } else if (bProxy) {
            HttpHost proxyServer = new HttpHost(serverIP, port);
            // The proxy is set on this request's own parameters, so other requests keep their
            // routing.
            ConnRouteParams.setDefaultProxy(request.getParams(), proxyServer);
        }

        return request;
    }

    public static String getProxyHost(Context c, String url) {
        String host = null;
        // Before API 16 the framework's getHost reads the proxy setting directly.
        if (Build.VERSION.SDK_INT < 16) {
            host = android.net.Proxy.getHost(c);
        } else {
            if (defaultProxy == null) {
                try {
                    // getDeclaredMethod throws rather than returning null when the method is
                    // missing; any failure is swallowed, leaving defaultProxy null and host null.
                    Method method = android.net.Proxy.class.getDeclaredMethod("getProxy",
                            new Class[]{
                                    Context.class, String.class
                            });
                    if (method != null) {
                        defaultProxy = (Proxy) method.invoke(null,
                                new Object[]{
                                        c, url
                                });
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            if (defaultProxy != null) {
                // NO_PROXY means a direct connection, so no host is returned.
                if (defaultProxy == Proxy.NO_PROXY) {
                    host = null;
                } else {
                    try {
                        // getHostName may do a reverse name lookup when the proxy was given as an
                        // IP; an address of another type fails the cast and leaves host null.
                        InetSocketAddress inetSocketAddress = (InetSocketAddress) defaultProxy
                                .address();
                        host = inetSocketAddress.getHostName();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return host;
    }

    /**
     * Mirrors getProxyHost and shares its cache, so whichever runs first fixes the proxy for both;
     * gives -1 when no port is known.
     */
    public static int getProxyPort(Context c, String url) {
        int port = -1;
        if (Build.VERSION.SDK_INT < 16) {
            port = android.net.Proxy.getPort(c);
        } else {
            if (defaultProxy == null) {
                try {
                    Method method = android.net.Proxy.class.getDeclaredMethod("getProxy",
                            new Class[]{
                                    Context.class, String.class
                            });
                    if (method != null) {
                        defaultProxy = (Proxy) method.invoke(null,
                                new Object[]{
                                        c, url
                                });
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            if (defaultProxy != null) {
                if (defaultProxy == Proxy.NO_PROXY) {
                    port = -1;
                } else {
                    try {
                        InetSocketAddress inetSocketAddress = (InetSocketAddress) defaultProxy
                                .address();
                        port = inetSocketAddress.getPort();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return port;
    }
}
