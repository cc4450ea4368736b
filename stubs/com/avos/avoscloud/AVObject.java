// Stand-in for LeanCloud's AVObject (com.avos.avoscloud, not served): a row of a class in a
// store held in the process instead of LeanCloud's cloud storage. The IM stand-in keeps one row
// per conversation in class "_conversation" (field "objectId" and the member list "m").
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {

    private static final Map<String, List<AVObject>> STORE = new HashMap<>();

    private final String className;
    private final Map<String, Object> data = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        synchronized (STORE) {
            data.put(key, value);
        }
    }

    public List getList(String key) {
        synchronized (STORE) {
            return (List) data.get(key);
        }
    }

    /** Stores the row in the local store at once; later puts show in queries. */
    public void saveInBackground() {
        synchronized (STORE) {
            List<AVObject> rows = STORE.get(className);
            if (rows == null) {
                rows = new ArrayList<>();
                STORE.put(className, rows);
            }
            if (!rows.contains(this)) {
                rows.add(this);
            }
        }
    }

    /** The stored rows of a class whose fields equal every given value. */
    static List<AVObject> find(String className, Map<String, Object> equalTo) {
        List<AVObject> found = new ArrayList<>();
        synchronized (STORE) {
            List<AVObject> rows = STORE.get(className);
            for (int i = 0; rows != null && i < rows.size(); i++) {
                AVObject row = rows.get(i);
                boolean match = true;
                for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
                    Object value = row.data.get(condition.getKey());
                    match &= value != null && value.equals(condition.getValue());
                }
                if (match) {
                    found.add(row);
                }
            }
        }
        return found;
    }
}
