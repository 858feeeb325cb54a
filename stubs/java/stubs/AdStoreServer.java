/*
 * Stand-in for the AdStore tracking server (an ad service, not rebuilt). A plain HTTP server on 127.0.0.1
 * that knows a list of access codes: "information" answers "active" for a known access code (the "auth"
 * header) and "inactive" otherwise; "track", "event" and "course" decrypt "xa" and record what they got;
 * "virgin" records the device and redirects to "r" when given. Each record is printed and queued in
 * {@link #received}. Run it on its own with: java -cp target/classes stubs.AdStoreServer ACCESS_CODE...
 * (system property "port", default 0: any free port); point the SDK at it with -Dadstore.url=URL.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AdStoreServer extends StandInServer {

    // the key the SDK encrypts with
    private static final byte[] KEY = "MelviriaAdStore4".getBytes(StandardCharsets.UTF_8);

    public AdStoreServer(int port, String... accessCodes) throws IOException {
        super(port, accessCodes);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String function = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = "OK";
        try {
            if (function.equals("information")) {
                body = this.keys.contains(exchange.getRequestHeaders().getFirst("auth")) ? "active" : "inactive";
            } else {
                // the SDK encodes "xa" before adding it, and adding encodes it again
                Map<String, String> record = parse(decrypt(URLDecoder.decode(query.get("xa"), StandardCharsets.UTF_8)));
                record.put("function", function);
                System.out.println("AdStore stand-in received " + record);
                this.received.add(record);
                if (function.equals("virgin") && record.containsKey("r")) {
                    exchange.getResponseHeaders().add("Location", record.get("r"));
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
            }
        } catch (RuntimeException e) {
            body = "NG " + e;
        }
        respond(exchange, body.startsWith("NG") ? 400 : 200, body);
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException("xa", e);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("AdStore stand-in listening on " + new AdStoreServer(Integer.getInteger("port", 0), args).getUrl());
    }
}
