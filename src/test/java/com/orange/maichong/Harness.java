package com.orange.maichong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ResponseParser;

import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import activity.LoginActivity;
import okhttp3.ResponseBody;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ResolveInfo;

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

    /** The last SMS code the server "sent" to a phone, or null. */
    public static String smsCode(String phone) {
        return (String) server("smsCode", phone);
    }

    /**
     * Logs seed user 1 in through the app's login page (phone 13800000001, password 123456), as
     * the login prompt opens it.
     */
    public static void login() {
        login("13800000001", "123456");
    }

    /** Logs a seed user (password 123456) in through the app's login page. */
    public static void login(String phone) {
        login(phone, "123456");
    }

    /** Logs a user in through the app's login page; a user logged in before is replaced. */
    public static void login(String phone, String password) {
        String before = UserSession.TOKEN;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("LOGIN", true);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.et_login_password)).setText(password);
        page.findViewById(R.id.tv_login).performClick();
        await(() -> UserSession.isLogin() && !java.util.Objects.equals(UserSession.TOKEN, before));
    }

    /** The text of the last toast: a plain one, or one of the app's toast layouts (tv_toast). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast);
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view).getText().toString();
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds (a loaded 2-core machine is slow). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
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

    /** A map of the server stand-in's state (key -> value), as it is now. */
    public static JSONObject state(String name) {
        return JSON.parseObject((String) server("state", name));
    }

    /** The texts a view shows (its own and its children's, visible ones only), one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }

    /** Slides the list's row at this adapter position to the left, then taps the view it uncovers. */
    public static void swipeAndTap(RecyclerView list, int position, int viewId) {
        swipeAndTap(list, list.findViewHolderForAdapterPosition(position).itemView, viewId);
    }

    /** Slides a row of the list to the left, then taps the view it uncovers. */
    public static void swipeAndTap(RecyclerView list, View row, int viewId) {
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        for (float x = right - 40; x > 10; x -= 40) {
            t += 16;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(list, row.findViewById(viewId));
    }

    /** Taps a view in the list's rows where the list sees it (a swipe list reports the tap's view id). */
    public static void tap(RecyclerView list, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float ty = at[1] - origin[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ty, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, ty, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final AVIMClientCallback IM_CLIENT_DONE = new AVIMClientCallback() {
        @Override
        public void done(AVIMClient client, AVIMException e) {
        }
    };

    private static final AVIMConversationCallback IM_DONE = new AVIMConversationCallback() {
        @Override
        public void done(AVIMException e) {
        }
    };

    /**
     * A conversation as another user's IM client sees it, online and in it with the other members
     * given: another phone.
     */
    public static AVIMConversation imConversation(String userId, String conversationId, String... otherMembers) {
        AVIMClient client = AVIMClient.getInstance(userId);
        client.open(IM_CLIENT_DONE);
        AVIMConversation conversation = client.getConversation(conversationId);
        List<String> members = new ArrayList<>(Arrays.asList(otherMembers));
        members.add(userId);
        conversation.addMembers(members, IM_DONE);
        return conversation;
    }

    /** A text with these attributes sent into the conversation. */
    public static void imSend(AVIMConversation conversation, String text, Map<String, Object> attrs) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        message.setAttrs(attrs);
        conversation.sendMessage(message, IM_DONE);
    }

    /** The user's IM client goes offline (IM state lasts for the whole test JVM). */
    public static void imOffline(String userId) {
        AVIMClient.getInstance(userId).close(IM_CLIENT_DONE);
    }

    /** A user as IM messages name their sender: id, nickname, no avatar. */
    public static Map<String, String> imUser(String id, String nickname) {
        Map<String, String> user = new HashMap<>();
        user.put("id", id);
        user.put("nickname", nickname);
        user.put("avatar", "");
        return user;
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

}
