// Stand-in for LeanCloud's AVQuery (com.avos.avoscloud, not served): queries the rows held by
// the AVObject stand-in; an empty list when nothing is stored. Answers on the main thread.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {

    private final String className;
    private final Map<String, Object> equalTo = new HashMap<>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        final List<T> rows = (List<T>) AVObject.find(className, equalTo);
        new Handler(Looper.getMainLooper()).post(() -> callback.done(rows, null));
    }
}
