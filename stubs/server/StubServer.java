// Stand-in for the app's server (the *.example hosts the code names: ajax.php, newapp, upgrade_check.php, the
// picture and audio hosts). A small HTTP/1.1 server on 127.0.0.1 that the run uses as its http and https proxy:
// it answers absolute-form requests, and CONNECT by ending TLS itself with the certificate in stubserver.p12.
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {
    /** Password of stubserver.p12, both as key store and as trust store. */
    public static final String PASSWORD = "stubserver";

    private final ServerSocket listener;
    private final SSLContext tls;
    private final Api api;
    private final Path keystore;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    /** Targets of the requests that came in the clear, not through a CONNECT tunnel: what crossed the network unencrypted. */
    public final List<String> cleartext = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    @SuppressWarnings("unchecked")
    private StubServer(int port) throws Exception {
        api = new Api((Map<String, Object>) Json.parse(new String(Files.readAllBytes(file("data.json")), StandardCharsets.UTF_8)));
        keystore = file("stubserver.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, which breaks SunJSSE's start-up in that JVM.
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket s = listener.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** The data set's files: in the folder named by -Dstubserver.dir (default stubs/server), else on the class path. */
    private static Path file(String name) throws IOException {
        Path p = Paths.get(System.getProperty("stubserver.dir", "stubs/server"), name);
        if (Files.exists(p)) return p;
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " not found in " + p.getParent() + " nor on the class path");
            Path tmp = Files.createTempFile("stubserver", name);
            Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
            tmp.toFile().deleteOnExit();
            return tmp;
        }
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** The server's state (accounts and what the calls changed). */
    public Api api() {
        return api;
    }

    public void stop() throws IOException {
        listener.close();
        for (Socket s : open) s.close();
        pool.shutdownNow();
    }

    /** Points this JVM's http and https proxies at the server and trusts its certificate. Call before any TLS use. */
    public StubServer useAsProxy() {
        for (Map.Entry<String, String> e : properties().entrySet()) System.setProperty(e.getKey(), e.getValue());
        return this;
    }

    /** The system properties that useAsProxy sets. */
    public Map<String, String> properties() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("http.proxyHost", "127.0.0.1");
        m.put("http.proxyPort", String.valueOf(port()));
        m.put("https.proxyHost", "127.0.0.1");
        m.put("https.proxyPort", String.valueOf(port()));
        m.put("javax.net.ssl.trustStore", keystore.toAbsolutePath().toString());
        m.put("javax.net.ssl.trustStorePassword", PASSWORD);
        m.put("javax.net.ssl.trustStoreType", "PKCS12");
        return m;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        StringBuilder flags = new StringBuilder();
        for (Map.Entry<String, String> e : s.properties().entrySet()) flags.append(" -D").append(e.getKey()).append('=').append(e.getValue());
        System.out.println("Stand-in server on 127.0.0.1:" + s.port() + "; a JVM uses it with:" + flags);
        new CountDownLatch(1).await();
    }

    private void serve(Socket s) {
        open.add(s);
        try (Socket socket = s) {
            exchange(socket);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something unreadable
        } finally {
            open.remove(s);
        }
    }

    /** Answers the requests of one connection, or of one CONNECT tunnel once TLS is up. */
    private void exchange(Socket s) throws IOException {
        s.setSoTimeout(60000);
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = new BufferedOutputStream(s.getOutputStream());
        while (true) {
            String line = line(in);
            if (line == null) return;
            if (line.isEmpty()) continue;
            String[] request = line.split(" ");
            // A request line that does not split into exactly three parts ends the connection
            // without any reply, where an HTTP server would answer 400 Bad Request.
            if (request.length != 3) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            if (request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, request[1].split(":")[0], s.getPort(), true);
                t.setUseClientMode(false);
                t.startHandshake();
                exchange(t);
                return;
            }
            if (!(s instanceof SSLSocket)) cleartext.add(request[1]);
            byte[] body = body(in, headers);
            String target = request[1].replaceFirst("^(?i)https?://[^/?]*", "");
            int q = target.indexOf('?');
            Map<String, List<String>> params = new LinkedHashMap<>();
            form(q < 0 ? "" : target.substring(q + 1), params);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), params);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type, params);
            }
            String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
            respond(out, api.handle(path.isEmpty() ? "/" : path, params, body), headers, request[0]);
            if ("close".equalsIgnoreCase(headers.get("connection")) || request[2].equals("HTTP/1.0")) return;
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) return b.size() == 0 ? null : b.toString("UTF-8");
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                b.write(read(in, n));
                line(in);
            }
            for (String trailer = line(in); trailer != null && !trailer.isEmpty(); trailer = line(in)) {
                // trailers are ignored
            }
            return b.toByteArray();
        }
        return read(in, Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }

    private static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(b, off, n - off)) < 0) throw new IOException("body cut short");
        }
        return b;
    }

    /** Adds key=value pairs; a later source replaces the values of an earlier one. */
    private static void form(String query, Map<String, List<String>> params) throws IOException {
        Map<String, List<String>> added = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            added.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        params.putAll(added);
    }

    private static void multipart(byte[] body, String type, Map<String, List<String>> params) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
        Map<String, List<String>> added = new LinkedHashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.UTF_8).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
            if (!m.find() || part.substring(0, split).contains("filename=")) continue;
            String value = part.substring(split + 4);
            added.computeIfAbsent(m.group(1), x -> new ArrayList<>()).add(value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        params.putAll(added);
    }

    /** Writes the reply; a single "Range: bytes=a-b" on a binary body gets 206 with that part. */
    private static void respond(OutputStream out, Api.Reply r, Map<String, String> headers, String method) throws IOException {
        int code = r.code;
        byte[] b = r.body;
        StringBuilder extra = new StringBuilder();
        if (!r.type.startsWith("application/json")) extra.append("Accept-Ranges: bytes\r\n");
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(headers.getOrDefault("range", ""));
        // Only one range with an explicit start is honoured; a suffix range such as bytes=-500, a
        // list such as bytes=0-9,20-29, or a start past the end gets the whole body with 200,
        // where HTTP lets a server answer 416 for an unsatisfiable range.
        if (code == 200 && !r.type.startsWith("application/json") && range.matches() && !range.group(1).isEmpty()) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(range.group(2)));
            if (from <= to) {
                extra.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(b.length).append("\r\n");
                b = java.util.Arrays.copyOfRange(b, from, to + 1);
                code = 206;
            }
        }
        // Any status other than 200, 206 and 403 is sent with the reason phrase Not Found,
        // whatever the number is.
        String reason = code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 403 ? "Forbidden" : "Not Found";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + b.length
                + "\r\n" + extra + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (!method.equals("HEAD")) out.write(b);
        out.flush();
    }
}
