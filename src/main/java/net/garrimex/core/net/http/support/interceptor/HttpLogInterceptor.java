/*
 * Logs each HTTP exchange after it completes, without changing the request or the response.
 * intercept first lets the chain produce the response, then builds a path from the URL and skips
 * logging when that path is empty or ends in one of the listed file extensions. For POST bodies
 * that are not multipart it decodes the bytes and falls back to the raw text when the result is
 * not JSON. It then writes the status flags, the URL, the body, the request headers as JSON and
 * the response body in one log entry.
 */
package net.garrimex.core.net.http.support.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.core.net.http.support.HttpBodyHelper;
import net.garrimex.core.net.http.support.codec.BodyDecoder;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.GarriMexLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class HttpLogInterceptor implements Interceptor {
    private String getUrlPath(HttpUrl httpUrl) {
        String baseUrl = httpUrl.scheme() + "://" + httpUrl.host();
        String url = httpUrl.toString();
        String result = "";
        url = url.replace(baseUrl, "");
        if (url.contains("?")) {
            result = " " + url.substring(0, url.indexOf("?"));
        } else if (!shouldIgnore(url)) {
            result = url;
        }
        return result;
    }

    private String getStatusFlags(Request request, Response response) {
        // Builds three characters, one each for response, request and response-body status, using
        // one character for ok and another for not ok.
        return String.format("%s%s%s", HttpBodyHelper.isResponseOk(response) ? "\uD83D\uDE80" : "❗", HttpBodyHelper.isRequestOk(request) ? "\uD83D\uDE80" : "❗", HttpBodyHelper.isResponseBodyOk(response) ? "\uD83D\uDE80" : "❗");
    }

    private boolean shouldIgnore(String path) {
        path = path.trim();
        // The list is built empty, so only the extension pattern below decides.
        List<String> ignoreList = Arrays.asList();
        for (String pathRegex : ignoreList) {
            if (pathRegex.contains(path)) {
                return true;
            }
        }
        // 忽略这些后缀的文件请求
        Pattern pattern = Pattern.compile(".*\\.(json|aiml|ini|jpg|jpeg|png|mp4)$");
        // matches() checks the whole string, so "/a.png" is ignored but "/a.png.bak" is not.
        Matcher matcher = pattern.matcher(path);
        return matcher.matches();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request runs before anything is logged, so logging never delays or alters what is
        // sent.
        Response response = chain.proceed(request);
        // Any exception while building the log is caught and printed, so a logging failure never
        // replaces the response.
        try {
            // 输出网络请求日志
            String path = getUrlPath(request.url());
            if (!TextUtils.isEmpty(path)) {
                if (!shouldIgnore(path)) {
                    String requestBody = "";
                    if ("POST".equals(request.method()) && request.body() != null) {
                        MediaType contentType = request.body().contentType();
                        //非multi类型，直接打印传参
                        if (contentType != null && !"multipart/form-data".contains(contentType.subtype())) {
                            byte[] requestBytes = HttpBodyHelper.readRequestBody(request);
                            requestBody = BodyDecoder.decode(requestBytes);
                            //body内容不是json也不是json数组，则直接打印
                            if (JsonHelper.getJsonObject(requestBody).length() == 0 && JsonHelper.getJsonArray(requestBody).length() == 0) {
                                requestBody = new String(requestBytes);
                            }
                        }
                    }
                    String responseBody = HttpBodyHelper.readResponseBody(response);
                    String statusFlags = getStatusFlags(request, response);
                    String logMessage = String.format("%s %s", statusFlags, request.url());
                    JSONObject headerJson = JsonHelper.getJsonObject();
                    for (int i = 0; i < request.headers().size(); i++) {
                        String key = request.headers().name(i);
                        // request.header(key) returns the last value for that name, so repeated
                        // header names log a single value.
                        JsonHelper.put(headerJson, key, request.header(key));
                    }
                    String headerBody = headerJson.toString();
                    GarriMexLog.json(logMessage, requestBody, headerBody, responseBody);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
