package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The stand-in server's state: one JSON document of tables (arrays of records with a string "id")
 * and maps (key -> value), loaded from seed.json (server/seed.json on the class path) and changed
 * by requests. Tables and maps the seed lacks are created empty on first use.
 */
public final class State {

    private static JSONObject data;

    private State() {
    }

    static void reset() {
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            data = JSON.parseObject(new String(Call.readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONArray table(String name) {
        if (!data.containsKey(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    public static JSONObject map(String name) {
        if (!data.containsKey(name)) {
            data.put(name, new JSONObject());
        }
        return data.getJSONObject(name);
    }

    /** The first record of the table whose field equals value, or null. */
    public static JSONObject find(String table, String field, Object value) {
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject record = table(table).getJSONObject(i);
            if (value != null && String.valueOf(value).equals(record.getString(field))) {
                return record;
            }
        }
        return null;
    }

    /** The record of the table with this id; a request for one that is not there is refused with msg. */
    public static JSONObject get(String table, Object id, String msg) {
        JSONObject record = find(table, "id", id);
        if (record == null) {
            throw StubServer.refuse(msg);
        }
        return record;
    }

    /** Adds the record with the next free id and returns it. */
    public static JSONObject insert(String table, JSONObject record) {
        long max = 0;
        for (int i = 0; i < table(table).size(); i++) {
            max = Math.max(max, table(table).getJSONObject(i).getLongValue("id"));
        }
        record.put("id", String.valueOf(max + 1));
        table(table).add(record);
        return record;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
