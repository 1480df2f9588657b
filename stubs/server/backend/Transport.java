/*
 * Part of the backend stand-in (see BackendServer, which stands in for the app's PHP backend): the HTTP plumbing
 * around com.sun.net.httpserver. A front relay re-encodes raw UTF-8 request lines, and form and multipart bodies
 * are read into fields and files.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Transport {

    private static final Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;

    private Transport() {
    }

    /**
     * The JDK server refuses a request line holding raw UTF-8 (Chinese path values), so each connection goes
     * through here first: the request target gets percent-encoded and the connection carries one request.
     */
    static void relay(final Socket client, final InetAddress host, final int port, final Executor pool) {
        try {
            final Socket inner = new Socket(host, port);
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                if (b != '\r') line.write(b);
            }
            byte[] bytes = line.toByteArray();
            String request = new String(bytes, LATIN1);
            int first = request.indexOf(' '), last = request.lastIndexOf(' ');
            if (first > 0 && last > first) {
                StringBuilder target = new StringBuilder();
                for (int i = first + 1; i < last; i++) {
                    int b = bytes[i] & 0xff;
                    if (b <= 0x20 || b >= 0x7f || "\"<>\\^`{|}".indexOf(b) >= 0) {
                        target.append(String.format("%%%02X", b));
                    } else {
                        target.append((char) b);
                    }
                }
                request = request.substring(0, first + 1) + target + request.substring(last);
            }
            OutputStream out = inner.getOutputStream();
            out.write((request + "\r\nConnection: close\r\n").getBytes(LATIN1));
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        pipe(inner.getInputStream(), client.getOutputStream(), client, inner);
                    } catch (IOException e) {
                        close(client);
                        close(inner);
                    }
                }
            });
            pipe(in, out, client, inner);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(InputStream in, OutputStream out, Socket client, Socket inner) {
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side is gone
        } finally {
            close(client);
            close(inner);
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");   // the relay closes it: no client may keep it for another request
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
    }

    /** Form fields into p; multipart files into f (and their file names into p). */
    static void readBody(HttpExchange ex, Map<String, String> p, Map<String, byte[]> f) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type == null || body.length == 0) return;
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : new String(body, LATIN1).split("&")) {
                int i = pair.indexOf('=');
                // A pair with no "=" is dropped here, whereas PHP's own form parsing keeps it as a
                // field with an empty value; a pair with an empty name before "=" is dropped in
                // both.
                if (i > 0) p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
            return;
        }
        byte[] delimiter = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(LATIN1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        for (int at = indexOf(all, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length + 2;
            int next = indexOf(all, delimiter, start);
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(LATIN1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(all, start, headEnd - start, UTF8);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
            if (fileName != null) {
                f.put(name, content);
                p.put(name, fileName);
            } else {
                p.put(name, new String(content, UTF8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Percent-decoding into UTF-8; "+" is a space. Raw (non-ASCII) characters are taken as UTF-8 bytes. */
    static String decode(String raw) {
        byte[] in = raw.getBytes(LATIN1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                out.write(in[i] == '+' ? ' ' : in[i]);
            }
        }
        return new String(out.toByteArray(), UTF8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
