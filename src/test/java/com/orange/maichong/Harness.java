package com.orange.maichong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.User;
import com.orange.maichong.util.ResponseParser;

import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import config.Config;
import db.UserDao;
import okhttp3.ResponseBody;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.HTTPConfig;

/**
 * Test helpers shared by all tests: waiting for async work, ApiClient answers, the server stand-in.
 *
 * The server runs once per JVM. Each Robolectric sandbox loads classes anew, so the server is
 * loaded by the system class loader, outside every sandbox, and reached by reflection.
 */
public final class Harness {

    private Harness() {
    }

    /** Starts the server stand-in if it is not running and puts its state back to the seed. */
    static void startServer() {
        server("start");
        server("reset");
    }

    /**
     * Logs a seed user in (password 123456) as the login page does: its request, and the user and
     * token kept where both generations read the session.
     */
    public static void login(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", "e10adc3949ba59abbe56e057f20f883e");
        AtomicReference<String> answer = new AtomicReference<>();
        HTTPConfig.postAsync(Config.URL_LOGIN, params, (result, body) -> answer.set(body));
        await(() -> answer.get() != null);
        JSONObject data = JSON.parseObject(answer.get()).getJSONObject("data");
        UserDao.saveLoginUser(app, JSON.parseObject(data.getString("user"), User.class));
        UserDao.saveToken(app, data.getString("token"));
    }

    /**
     * Starts the screen an intent a screen sent reaches through the manifest, which must be of
     * the expected class; null intent (nothing was started) fails.
     */
    public static <T extends Activity> T open(Intent intent, Class<T> expected) {
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !expected.getName().equals(target.activityInfo.name)) {
            throw new AssertionError(intent + " does not reach " + expected.getName());
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The rows a list shows that hold a view of this id, top to bottom (header and footer rows
     * and placeholders hold none).
     */
    public static List<View> rows(RecyclerView list, int id) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The last SMS code the server "sent" to a phone, or null. */
    public static String smsCode(String phone) {
        return (String) server("smsCode", phone);
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds (real time). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // the fake clock moves on too, so frames (layout, data binding) and delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An ApiClient call chained as the pages chain it (io, parse, main thread), once answered. */
    public static JSONObject answer(Observable<ResponseBody> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.subscribeOn(Schedulers.io())
                .flatMap(body -> Observable.just(ResponseParser.parse(body)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result::set, result::set);
        await(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        return (JSONObject) result.get();
    }

    private static Object server(String method, String... args) {
        try {
            Class<?> server = Class.forName("server.StubServer", true, ClassLoader.getSystemClassLoader());
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return server.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
