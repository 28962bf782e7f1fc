// Stand-in for the songs server: serves the files of a folder over HTTP, with Content-Length,
// to the host names that stubs/hosts points at this machine.
package songs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SongsServer {

    private static HttpServer server;

    /**
     * Serves root's files under their paths on 127.0.0.1:port; a missing file is a 404.
     */
    public static synchronized void start(int port, final File root) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "404 Not Found".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * java stubs/songs/SongsServer.java [port] [folder]: port 80 and stubs/songs by default.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File root = new File(args.length > 1 ? args[1] : "stubs/songs");
        start(port, root);
        System.out.println("Songs server on 127.0.0.1:" + port + " serving " + root.getAbsolutePath());
    }
}
