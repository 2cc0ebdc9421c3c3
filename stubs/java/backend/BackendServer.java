package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's backend, which can't be had: an HTTP server on 127.0.0.1 that
 * serves the endpoints the app calls under /api/v1, /api/v2, /api/v3 and /public, from the
 * catalogue in backend/catalog.json and per-user state kept in memory. Every user is
 * unsubscribed unless a test calls {@link #setSubscribed} (or {@link #payNextPayment} before a
 * payment); no HTTP route can subscribe anyone.
 *
 * <p>Run it with {@code java backend.BackendServer PORT}, or from a test with
 * {@code BackendServer.start(0)} and point the app's API host at {@link #baseUrl()}.
 */
public final class BackendServer {
    interface Handler {
        Reply handle(Req r) throws IOException;
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {
    }

    private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)}");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Catalog catalog;
    private final Accounts accounts;
    private final PaymentRoutes payments;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        catalog = new Catalog(baseUrl);
        accounts = new Accounts(catalog);
        payments = new PaymentRoutes(catalog, accounts, baseUrl);
        payments.register(this);
        new SessionRoutes(catalog, accounts, baseUrl).register(this);
        new ContentRoutes(catalog, accounts, baseUrl).register(this);
        new LibraryRoutes(catalog, accounts, baseUrl).register(this);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-server");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port; the app's API host. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Marks a user subscribed (or not) by user id, phone number, email or user name. The
     * user may sign up later: the key is remembered.
     */
    public synchronized void setSubscribed(String userIdOrPhoneOrEmail, boolean subscribed) {
        accounts.setSubscribed(userIdOrPhoneOrEmail, subscribed);
    }

    /** For tests only: the next payment page answers paid, and its user is subscribed. */
    public synchronized void payNextPayment() {
        payments.payNext = true;
    }

    /** Makes every access token issued so far expired, as if their lifetime had passed. */
    public synchronized void expireAccessTokens() {
        accounts.expireAccessTokens();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(Integer.parseInt(args[0]));
        System.out.println("Backend serving on " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** Registers a handler; {name} in the pattern matches one path segment, read with Req.var. */
    void on(String method, String pattern, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher matcher = VARIABLE.matcher(pattern);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        String regex = VARIABLE.matcher(pattern.replace(".", "\\.")).replaceAll("(?<$1>[^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), names, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Req r = null;
        Reply reply;
        try {
            r = new Req(exchange);
            synchronized (this) {
                reply = dispatch(r);
            }
        } catch (ApiError e) {
            reply = Reply.error(e);
        } catch (JsonParseException | IllegalArgumentException e) {
            reply = Reply.error(catalog.error(400, ApiError.BAD_REQUEST, "badRequest"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(new ApiError(500, 500, "Error", String.valueOf(e)));
        }
        write(exchange, r, reply);
    }

    private Reply dispatch(Req r) throws IOException {
        boolean pathKnown = false;
        String method = r.method.equals("HEAD") ? "GET" : r.method;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(r.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(method)) {
                Map<String, String> vars = new HashMap<>();
                route.names.forEach(name -> vars.put(name, matcher.group(name)));
                r.vars = vars;
                return route.handler.handle(r);
            }
        }
        if (pathKnown) {
            throw new ApiError(405, ApiError.BAD_REQUEST, "Error", r.method + " is not supported on " + r.path);
        }
        throw catalog.notFound();
    }

    private void write(HttpExchange exchange, Req r, Reply reply) throws IOException {
        byte[] body;
        if (reply.bytes != null) {
            body = reply.bytes;
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        } else {
            body = gson.toJson(reply.json()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        if (r != null && r.user != null) {
            boolean subscribed = accounts.subscribed(r.user);
            exchange.getResponseHeaders().set("subscribed", String.valueOf(subscribed));
            exchange.getResponseHeaders().set("status", subscribed ? "subscribed" : "free");
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        boolean head = r != null && r.method.equals("HEAD");
        exchange.sendResponseHeaders(reply.status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
