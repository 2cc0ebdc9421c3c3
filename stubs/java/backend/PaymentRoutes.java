package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payment gateway (a billing host, which can't be had): the payment modes of
 * the data file, and a payment page of this server that takes no payment and leads to the
 * failure URL. Only a test's own call of BackendServer.payNextPayment makes the next payment go
 * through: its page subscribes the user and leads to the success URL.
 */
final class PaymentRoutes {
    private final Catalog catalog;
    private final Accounts accounts;
    private final String baseUrl;
    /** Payment page id to the user who asked for it. */
    private final Map<String, Accounts.User> payments = new HashMap<>();
    boolean payNext;

    PaymentRoutes(Catalog catalog, Accounts accounts, String baseUrl) {
        this.catalog = catalog;
        this.accounts = accounts;
        this.baseUrl = baseUrl;
    }

    void register(BackendServer server) {
        server.on("GET", "/api/v2/paymentModes", r -> {
            accounts.session(r, false);
            JsonObject data = new JsonObject();
            data.add("paymentModes", catalog.settings.get("paymentModes"));
            return Reply.ok(data);
        });
        server.on("POST", "/api/v1/subscribe", r -> {
            Accounts.User user = accounts.session(r, false).user;
            if (r.f("state").isEmpty()) {
                throw catalog.error(400, ApiError.BAD_REQUEST, "badRequest");
            }
            user.state = r.f("state");
            String id = accounts.nextId("pay");
            payments.put(id, user);
            String page = baseUrl + "/public/payment/" + id;
            JsonObject data = new JsonObject();
            data.addProperty("URL", page);
            data.addProperty("success_url", page + "/success");
            data.addProperty("failure_url", page + "/failure");
            return Reply.ok(data);
        });
        server.on("GET", "/public/payment/{id}", r -> {
            Accounts.User user = payments.remove(r.var("id"));
            if (user == null) {
                throw catalog.notFound();
            }
            boolean paid = payNext;
            payNext = false;
            if (paid) {
                accounts.setSubscribed(user.id, true);
            }
            Reply reply = Reply.bytes(Media.html("Payment", paid ? "<p>Paid.</p>" : "<p>No payment was taken.</p>"),
                    "text/html; charset=utf-8");
            reply.status = 302;
            reply.headers.put("Location", baseUrl + r.path + (paid ? "/success" : "/failure"));
            return reply;
        });
        server.on("GET", "/public/payment/{id}/{result}", r ->
                Reply.bytes(Media.html("Payment", "<p>" + r.var("result") + "</p>"), "text/html; charset=utf-8"));
    }
}
