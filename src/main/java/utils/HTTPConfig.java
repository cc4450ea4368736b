/*
 * Wraps AsyncHttpClient for GET, POST, multipart POST and file downloads; each call creates its
 * own client and reports back only through an HttpResultListener. On success the listener gets the
 * response body as a String, or null for a download, and every failure path gives CONNECT_ERROR
 * with null. getAsync and postAsync resolve their path through Config.onHost and send the shared
 * userAgent, while downloadFileAsync and postAsyncWeibo take the URL as given. Downloads are
 * written to disk by saveFile from the fully buffered body.
 */
package utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import config.Config;

import org.apache.http.Header;

public class HTTPConfig {
    public enum HttpResult {
        CONNECT_SUCCESS(1), CONNECT_ERROR(2);

        HttpResult(int value) {
        }
    }

    /**
     * Receives the outcome of one request. It is called by the response handlers, or directly from
     * getAsync and downloadFileAsync when starting the request throws.
     */
    public interface HttpResultListener {
        public void onHttpResult(HttpResult result, String resultString);
    }

    public static void getAsync(String urlStr, List<Object> urlparamList,
                                final HttpResultListener httpResult) {
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.onHost(urlStr));

            // Each parameter becomes a path segment followed by '/'. URLEncoder encodes spaces as
            // '+', so '+' is replaced with %20; a literal '+' was already encoded as %2B and is
            // unaffected. For example, path "user" with ["a b", 5] yields Config.onHost("user") +
            // "/a%20b/5/".
            if (urlparamList != null && urlparamList.size() > 0) {
                urlBuilder.append('/');
                for (int i = 0; i < urlparamList.size(); i++) {
                    String pre = URLEncoder.encode(urlparamList.get(i)
                            .toString(), "utf-8").replace("+", "%20");
                    urlBuilder.append(pre);
                    urlBuilder.append('/');
                }
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(userAgent);
            client.get(urlBuilder.toString(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String string = new String(responseBody);
                    if (string == null) {
                        httpResult.onHttpResult(HttpResult.CONNECT_ERROR, null);
                    } else {
                        httpResult.onHttpResult(HttpResult.CONNECT_SUCCESS,
                                string);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    httpResult.onHttpResult(HttpResult.CONNECT_ERROR, null);
                }
            });
        } catch (Exception e) {
            // An error while building or starting the request, such as an encoding failure, is
            // reported synchronously on the caller's thread.
            e.printStackTrace();
            httpResult.onHttpResult(HttpResult.CONNECT_ERROR, null);
        }
    }

    public static void downloadFileAsync(String urlStr,
                                         final String filePath, final HttpResultListener httpResult) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // Neither Config.onHost nor userAgent is used, so urlStr is requested as given. The
            // whole body is buffered in memory before saveFile writes it.
            client.get(urlStr, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (saveFile(responseBody, filePath)) {
                        httpResult
                                .onHttpResult(HttpResult.CONNECT_SUCCESS, null);
                    } else {
                        httpResult.onHttpResult(HttpResult.CONNECT_ERROR, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    httpResult.onHttpResult(HttpResult.CONNECT_ERROR, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            httpResult.onHttpResult(HttpResult.CONNECT_ERROR, null);
        }
    }

    /**
     * Overwrites filePath with data, creating missing parent folders first. flag becomes false if
     * opening, writing or either close fails. Closing bos also closes fos, and closing the
     * FileOutputStream a second time has no further effect.
     */
    private static boolean saveFile(byte[] data, String filePath) {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        boolean flag = true;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    flag = false;
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    flag = false;
                    e.printStackTrace();
                }
            }

        }
        return flag;
    }

    /**
     * Public and mutable. getAsync and postAsync read it each time they create a client, so a
     * change applies only to later calls.
     */
    public static String userAgent = "mcapp";

    public static void postAsync(String domainUrl,
                                 HashMap<String, Object> params, final HttpResultListener resultListener) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(userAgent);
        RequestParams referralParams = new RequestParams();
        // With a null map the request is sent with no parameters.
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                referralParams.put(key, params.get(key));
            }
        }
        // There is no try/catch here, unlike getAsync, so an exception while starting the request
        // reaches the caller instead of the listener.
        client.post(Config.onHost(domainUrl), referralParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                if (string == null) {
                    resultListener.onHttpResult(HttpResult.CONNECT_ERROR, null);
                } else {
                    resultListener.onHttpResult(HttpResult.CONNECT_SUCCESS,
                            string);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                resultListener.onHttpResult(HttpResult.CONNECT_ERROR, null);
            }
        });
    }
    public static void postAsyncWeibo(String domainUrl,
                                 HashMap<String, Object> params, final HttpResultListener resultListener) {
        AsyncHttpClient client = new AsyncHttpClient();

        // Sent as multipart; the entity sets the content type with its boundary. No user agent is
        // set for this call.
        RequestParams referralParams = new RequestParams();
        referralParams.setForceMultipartEntityContentType(true);
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                referralParams.put(key, params.get(key));
            }
        }
        // domainUrl is used as given, without Config.onHost.
        client.post(domainUrl, referralParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                if (string == null) {
                    resultListener.onHttpResult(HttpResult.CONNECT_ERROR, null);
                } else {
                    resultListener.onHttpResult(HttpResult.CONNECT_SUCCESS,
                            string);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // 连接失败时响应体可能为空
                String s = responseBody == null ? "" : new String(responseBody);
                // The body is logged for diagnosis, but the listener still receives only
                // CONNECT_ERROR and null.
                Log.d("连接错误", s);
                resultListener.onHttpResult(HttpResult.CONNECT_ERROR, null);
            }
        });
    }
}
