/*
 * Stand-in for the AppDriver tracking server (an ad service, not rebuilt). A plain HTTP server on 127.0.0.1
 * that knows a list of app keys: "status" answers "on" for a known app key and "off" otherwise; "record"
 * and "session" record what they got (printed and queued in {@link #received}); a record is answered with
 * the redirect URL set in {@link #redirects} for its advertisement, or with nothing.
 * Run it on its own with: java -cp target/classes stubs.AppDriverServer APP_KEY...
 * (system property "port", default 0: any free port); point the SDK at it with -Dappdriver.url=URL.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppDriverServer extends StandInServer {

    /** The redirect URL that answers a record, by advertisement. */
    public final Map<String, String> redirects = new ConcurrentHashMap<>();

    public AppDriverServer(int port, String... appKeys) throws IOException {
        super(port, appKeys);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String function = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String body = "";
        if (function.equals("status")) {
            body = this.keys.contains(params.get("app_key")) ? "on" : "off";
        } else {
            params.put("function", function);
            System.out.println("AppDriver stand-in received " + params);
            this.received.add(params);
            if (function.equals("record")) {
                body = this.redirects.getOrDefault(params.get("advertisement"), "");
            }
        }
        respond(exchange, 200, body);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("AppDriver stand-in listening on " + new AppDriverServer(Integer.getInteger("port", 0), args).getUrl());
    }
}
