package update.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the maker's app update server, listening on this machine (127.0.0.1): it serves the
 * files of one folder (HEAD answers Content-Length, a GET with Range is answered with 206 and that
 * range) and, at /v1/latest_play.json and /v1/latest_cn.json, describes one package of that folder
 * as the latest version: {version, changelog, url, md5 in lower case}. Downloads in runs and tests
 * are served by it too. Run: java update.server.UpdateServer FOLDER PACKAGE VERSION [PORT].
 */
public class UpdateServer {
    public final HttpServer server;
    public final File root;
    /** Milliseconds to wait after each 8 KiB sent, as over a slow link; 0 sends at full speed. */
    public int throttleMillis;

    public UpdateServer(File root, String packageName, int version, String changelog, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/v1/", exchange -> {
            File file = new File(root, packageName);
            String json = "{\"version\":" + version + ",\"changelog\":\"" + changelog + "\",\"url\":\""
                    + getAddress() + "/" + packageName + "\",\"md5\":\"" + md5(file) + "\"}";
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        });
        // Each request on its own thread, so a download's parts arrive side by side as from a real server.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public final void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        long start = 0;
        long end = file.length() - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1]));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length());
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long length = end - start + 1;
        int code = range != null ? 206 : 200;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                length -= read;
                if (throttleMillis > 0) {
                    Thread.sleep(throttleMillis);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away, as a paused download does
        }
        exchange.close();
    }

    public static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(new File(args[0]), args[1], Integer.parseInt(args[2]), "New version",
                args.length > 3 ? Integer.parseInt(args[3]) : 8088);
        System.out.println("update server at " + server.getAddress());
    }
}
