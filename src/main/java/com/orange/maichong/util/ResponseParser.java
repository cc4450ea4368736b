package com.orange.maichong.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Reads a server answer ({"code","msg","data"}) into a JSONObject. It runs inside Rx chains, so a
 * failed read is thrown unchecked and reaches the chain's error handler.
 */
public class ResponseParser {

    /**
     * Sends the request on the io thread and answers on the main thread: the envelope of a
     * success (code 0) to onData; a refusal's msg, or "网络连接错误" when the server can't be read,
     * to onRefused.
     */
    public static Subscription request(Observable<ResponseBody> request, Action1<JSONObject> onData, Action1<String> onRefused) {
        return request.subscribeOn(Schedulers.io())
                .map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (json.getIntValue("code") == 0) {
                        onData.call(json);
                    } else {
                        onRefused.call(json.getString("msg"));
                    }
                }, error -> onRefused.call("网络连接错误"));
    }

    public static JSONObject parse(ResponseBody body) {
        try (ResponseBody b = body) {
            return JSON.parseObject(b.string());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
