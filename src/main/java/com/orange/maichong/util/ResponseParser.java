package com.orange.maichong.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Reads a server answer ({"code","msg","data"}) into a JSONObject. It runs inside Rx chains, so a
 * failed read is thrown unchecked and reaches the chain's error handler.
 */
public class ResponseParser {

    public static JSONObject parse(ResponseBody body) {
        try (ResponseBody b = body) {
            return JSON.parseObject(b.string());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
