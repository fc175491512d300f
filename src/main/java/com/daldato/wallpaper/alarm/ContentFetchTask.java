/*
 * Runs on a pool thread to make one conditional HTTP GET of the recommendation endpoint and pass
 * the decoded body to its NotificationScheduler. The scheduler builds the URL, and a network-type
 * parameter is appended to it. The scheduler's stored Last-Modified value becomes an
 * If-Modified-Since header, and a 304 reply ends the run without a callback. Otherwise the reply's
 * Last-Modified is parsed, the body is read in full (unzipped when gzip-encoded), and both are
 * handed to handleResponse, which persists the timestamp for the next request. Every run schedules
 * a ProcessExitTask 20 seconds later, which lowers the launch counter that startFetch raised.
 */
package com.daldato.wallpaper.alarm;

import java.text.ParseException;

import com.daldato.common.util.HttpClientFactory;
import com.daldato.common.util.NetworkUtil;
import com.daldato.wallpaper.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;

/**
 * wallpaper 端内容更新请求任务
 */
class ContentFetchTask implements Runnable {

    /**
     * Supplies the context, URL building, the stored Last-Modified value, response handling and
     * the Handler that schedules process exit.
     */
    final NotificationScheduler owner;
    ContentFetchTask(NotificationScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String oriUrl = owner.buildRequestUrl(AppConfig.recommendUrl);
        String netType = "&net=" + NetworkUtil.getNetworkType(owner.context);
        HttpGet req = (HttpGet) ProxyRequestFactory.createRequest(owner.context, oriUrl + netType, true);
        // Socket read timeout of 1000 * 60 * 20 = 1,200,000 ms, that is 20 minutes.
        req.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 60 * 20);
        req.addHeader("Accept-Encoding", "gzip, deflate");
        long lastModified = owner.getLastModifiedTime();
        // Only a positive stored value is sent; the default -1 (nothing stored, or no usable
        // header last time) leaves the request unconditional.
        if (lastModified > 0) {
            // HTTP date format in GMT; Locale.US keeps day and month names in English.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));    
            req.addHeader("If-Modified-Since", sdf.format(lastModified));
        }
        InputStream in = null;
        HttpClient client = HttpClientFactory.getHttpClient();

        try {
            HttpResponse response = client.execute(req);
            StatusLine statusLine = response.getStatusLine();
            // A 304 means nothing changed since the stored time. Returning here still runs the
            // finally block, so the exit task is scheduled while handleResponse and the stored
            // timestamps are left untouched.
            if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                return;
            }
            // Reset so that a reply with no Last-Modified header, or one in another format, passes
            // -1; parseResponse then stores -1 and the next fetch sends no If-Modified-Since.
            lastModified = -1;
            Header modifiedHeader = response.getFirstHeader("Last-Modified");
            if (modifiedHeader != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", 
                        Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    lastModified = sdf.parse(modifiedHeader.getValue()).getTime();
                } catch (ParseException e) {
                    lastModified = -1;
                }
            }
            //返回的内容编码, 是否需要使用解析器
            HttpEntity entity = response.getEntity();
            // get the raw content as a stream  
            in = entity.getContent();

            Header h = entity.getContentEncoding();
            String encoding = (h != null) ? h.getValue() : "";
            // Any Content-Encoding value containing "gzip" turns on decompression; with no header
            // the empty string makes this false.
            boolean needGzipDecoding = (encoding != null && encoding.indexOf("gzip") != -1);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            in = needGzipDecoding ? new GZIPInputStream(in) : in;
            byte[] buffer = new byte[1024];
            int read;  
            // Copies the whole body into memory in 1024-byte chunks until read returns -1 at end
            // of stream.
            while ((read = in.read(buffer)) != -1) {  
                output.write(buffer, 0, read);  
            }  
            output.close();  

            // Decodes the bytes with the platform default charset.
            String respContent = output.toString();
            // Each backslash in the body is doubled before the text reaches the JSON parser.
            if (respContent.indexOf("\\") != -1) {
                respContent = respContent.replace("\\", "\\\\");
            }

            // The scheduler parses the JSON and, once errcode is read, records the fetch time and
            // this lastModified.
            owner.handleResponse(respContent, lastModified);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the outermost stream, which is the gzip wrapper when one was created, so the
            // entity stream is closed through it.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached on every path inside the try, including the 304 return and caught errors;
            // after 20000 ms ProcessExitTask decrements BootReceiver.launchCount.
            owner.handler.postDelayed(new ProcessExitTask(this), 20000);
        }
    }
}
