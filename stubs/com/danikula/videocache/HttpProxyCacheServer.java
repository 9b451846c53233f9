// Stand-in for the AndroidVideoCache library (not served in a support-era form): a small caching
// HTTP proxy on 127.0.0.1. getProxyUrl gives http://127.0.0.1:PORT/<url-encoded original>; the
// server fetches the original with HttpURLConnection (so the JVM proxy settings apply), streams it
// to the client and keeps the bytes in a file under the app cache dir. Once a file is complete,
// getProxyUrl returns that file's URI and the server serves it from the cache.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private final File cacheDir;
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        // Entries are kept here with no size limit, whereas the real library by default trims its
        // cache to 512 MB, dropping the least recently used files.
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }, TAG);
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException e) {
            Log.w(TAG, "proxy not started, urls are used directly", e);
            serverSocket = null;
        }
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) return Uri.fromFile(cached).toString();
        if (serverSocket == null) return url;
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    /**
     * The name is the MD5 hex of the url alone, whereas the real library's default name generator
     * also appends the url's file extension.
     */
    private File cacheFile(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void accept() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, TAG + "-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                Log.w(TAG, "proxy stopped", e);
                return;
            }
        }
    }

    // Answers one request: "GET /<encoded url>", with "Range: bytes=N-" honoured for cached files.
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            long offset = 0;
            for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    if (from.length() > 0) offset = Long.parseLong(from);
                }
            }
            if (requestLine == null || requestLine.split(" ").length < 2) return;
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            OutputStream out = s.getOutputStream();
            File cached = cacheFile(url);
            if (cached.exists()) {
                serveFile(cached, offset, out);
            } else {
                // A Range header on an uncached url is ignored here: the whole body comes back
                // with 200, whereas the real library answers from the requested offset with 206.
                fetch(url, cached, out);
            }
        } catch (Exception e) {
            Log.w(TAG, "request failed", e);
        }
    }

    private void serveFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        offset = Math.min(offset, length);
        String head = offset > 0
                ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + offset + "-" + (length - 1) + "/" + length + "\r\n"
                : "HTTP/1.1 200 OK\r\n";
        out.write((head + "Accept-Ranges: bytes\r\nContent-Length: " + (length - offset)
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        try (InputStream in = new FileInputStream(file)) {
            in.skip(offset);
            copy(in, out, null);
        }
    }

    // Streams the original to the client and into a temporary file that becomes the cache entry
    // once the whole body has arrived.
    private void fetch(String url, File cached, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                out.write(("HTTP/1.1 " + code + " Upstream Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .getBytes("ISO-8859-1"));
                return;
            }
            long length = connection.getContentLengthLong();
            String type = connection.getContentType();
            out.write(("HTTP/1.1 200 OK\r\n" + (type != null ? "Content-Type: " + type + "\r\n" : "")
                    + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                    + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
            File temp = File.createTempFile(cached.getName(), ".download", cacheDir);
            long copied;
            try (InputStream in = connection.getInputStream(); OutputStream file = new FileOutputStream(temp)) {
                copied = copy(in, out, file);
            } catch (IOException e) {
                temp.delete();
                throw e;
            }
            if ((length < 0 || copied == length) && !temp.renameTo(cached)) temp.delete();
            if (temp.exists()) temp.delete();
        } finally {
            connection.disconnect();
        }
    }

    private static long copy(InputStream in, OutputStream out, OutputStream copy) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            if (copy != null) copy.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }
}
