package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the stand-in server, as a handler reads it: named parameters from the query
 * string and from a url-encoded or multipart body, files from a multipart body, and the path
 * segments after the route (positional args).
 */
public final class Call {

    /** A file sent in a multipart body. */
    public static final class Part {
        public final String type;
        public final byte[] bytes;

        Part(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpExchange exchange;
    private final String rest;
    private final List<String> args = new ArrayList<>();
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();

    Call(HttpExchange exchange, String rawRest) throws IOException {
        this.exchange = exchange;
        this.rest = decode(rawRest.replace("+", "%2B"));
        for (String segment : rest.split("/")) {
            if (!segment.isEmpty()) {
                args.add(segment);
            }
        }
        readForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            readForm(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    /** A named parameter (query, form field or multipart text field), or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The i-th path segment after the route, or null. */
    public String arg(int i) {
        return i < args.size() ? args.get(i) : null;
    }

    /** The whole path after the route, decoded. */
    public String rest() {
        return rest;
    }

    /** A file sent under this multipart name, or null. */
    public Part file(String name) {
        return files.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private void readForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private void readMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("(\r\n)?--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            Matcher name = NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] value = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
                files.put(name.group(1), new Part(type.find() ? type.group(1).trim() : "application/octet-stream", value));
            } else {
                params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
