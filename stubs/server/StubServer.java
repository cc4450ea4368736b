package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (both generations: config.Config's URLs on v4.api.app.example,
 * util.ApiClient's on api.app.example), for qiniu's upload host and for the image/file hosts.
 * It listens on 443 (TLS, key from the store the build makes) and 80 of {@code -Dstub.address}
 * (default 127.0.0.1); the build's hosts file maps every host name the code uses there.
 *
 * Routes: "METHOD host/path" -> handler, registered by the endpoint groups (Accounts, Uploads...).
 * A request takes the longest route that is its host/path or a "/"-prefix of it; the rest of the
 * path is the call's positional args (the old generation's GET style). A handler returns the data
 * of a success, throws {@link Refusal} for a refusal, or returns a {@link Reply} for anything that
 * is not the {"code","msg","data"} envelope. Answers come from {@link State}, which requests change.
 */
public final class StubServer {

    /** One endpoint. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refusal: answered as {"code":code,"msg":msg}. */
    public static final class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A response outside the envelope (raw JSON, files, status codes). */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    static {
        Accounts.register();
        Uploads.register();
        Reading.register();
        Mooks.register();
        Discover.register();
        People.register();
        Home.register();
        Writing.register();
        Messages.register();
        Contest.register();
        OldScreens.register();
        Books.register();
        LeanCloud.register();
    }

    private StubServer() {
    }

    public static void route(String method, String hostAndPath, Handler handler) {
        ROUTES.put(method + " " + hostAndPath, handler);
    }

    /** Refuses with code 1 (the code every caller reads as "not done, show msg"). */
    public static Refusal refuse(String msg) {
        return new Refusal(1, msg);
    }

    /** Starts both listeners once per JVM (later calls do nothing) and loads the seed. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        String address = System.getProperty("stub.address", "127.0.0.1");
        String store = System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        State.reset();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** Puts the state back to the seed. */
    public static synchronized void reset() {
        State.reset();
    }

    /** The last SMS code "sent" to a phone, or null: what a test reads instead of a phone. */
    public static synchronized String smsCode(String phone) {
        return State.map("sms").getString(phone);
    }

    /** A map of the state (key -> value) as JSON: what a test reads back of what requests stored. */
    public static synchronized String state(String name) {
        return State.map(name).toJSONString();
    }

    /** Runs the server alone: mvn -q compile exec:java -Dexec.mainClass=server.StubServer [-Dstub.address=...] */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + System.getProperty("stub.address", "127.0.0.1") + ":443 and :80");
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange exchange) {
        try {
            Reply reply;
            try {
                reply = dispatch(exchange);
            } catch (Refusal r) {
                JSONObject body = new JSONObject();
                body.put("code", r.code);
                body.put("msg", r.getMessage());
                reply = Reply.json(200, body);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.json(500, e.toString());
            }
            exchange.getResponseHeaders().putAll(toHeaders(reply));
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Reply dispatch(HttpExchange exchange) throws Exception {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String key = exchange.getRequestMethod() + " " + host.toLowerCase() + exchange.getRequestURI().getRawPath();
        int floor = key.indexOf('/');
        String route = key.replaceFirst("/+$", "");
        while (!ROUTES.containsKey(route)) {
            int cut = route.lastIndexOf('/');
            if (cut < floor) {
                return new Reply(404, "text/plain", ("no route: " + key).getBytes(StandardCharsets.UTF_8));
            }
            route = route.substring(0, cut);
        }
        Call call = new Call(exchange, key.substring(Math.min(route.length() + 1, key.length())));
        Object result;
        synchronized (StubServer.class) {
            result = ROUTES.get(route).handle(call);
        }
        if (result instanceof Reply) {
            return (Reply) result;
        }
        JSONObject body = new JSONObject();
        body.put("code", 0);
        body.put("msg", "success");
        body.put("data", result);
        return Reply.json(200, body);
    }

    private static Map<String, List<String>> toHeaders(Reply reply) {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", Collections.singletonList(reply.type));
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            headers.put(h.getKey(), Collections.singletonList(h.getValue()));
        }
        return headers;
    }
}
