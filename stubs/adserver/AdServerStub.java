package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the ad server, not the ad server itself: its event log and the hosts of the
 * ads' tracking URLs. It listens on 127.0.0.1 at a port chosen at start, answers 200 to every
 * request, prints each (method, path and query, body) and keeps them for the example and tests.
 */
public class AdServerStub {

    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    public AdServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("ad server stand-in received: " + request);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
        synchronized (requests) {
            requests.add(request);
            requests.notifyAll();
        }
    }

    // The requests received so far, once there are at least count or the timeout has passed
    public List<Request> await(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (requests) {
            for (long left = timeoutMillis; requests.size() < count && left > 0;
                 left = end - System.currentTimeMillis()) {
                requests.wait(left);
            }
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
