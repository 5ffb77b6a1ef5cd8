/*
 * Stand-in for the app's server (stubs/, JDK only). On /servlet/AppUpdateFCMServlet it takes the
 * AES key from the AUTHORIZATION header, decrypts the body as the app's AESTool encrypts it, keeps
 * the fcmToken it finds and answers {"result":"OK"}, encrypted with the same key.
 *
 * Start: java stubs/server/AppServer.java [port]   (port 8080 when none is given)
 * Then point the app at it with -Dplankchallenge.url=http://127.0.0.1:<port>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
    /** The IV of the app's protocol, AESTool.IV_STRING_KEY. */
    private static final byte[] IV = "~!@#$%^g3neR@L!#".getBytes(StandardCharsets.UTF_8);
    private static final Pattern FCM_TOKEN = Pattern.compile("\"fcmToken\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer httpServer;
    private final List<String> fcmTokens = new CopyOnWriteArrayList<>();

    public AppServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/servlet/AppUpdateFCMServlet", this::updateFcmToken);
        httpServer.start();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** The tokens received, oldest first. */
    public List<String> getFcmTokens() {
        return fcmTokens;
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void updateFcmToken(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            byte[] key = Base64.getMimeDecoder().decode(exchange.getRequestHeaders().getFirst("AUTHORIZATION"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            String json = new String(crypt(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
            Matcher matcher = FCM_TOKEN.matcher(json);
            if (!matcher.find()) {
                throw new IllegalArgumentException("no fcmToken in " + json);
            }
            fcmTokens.add(matcher.group(1));
            System.out.println("fcmToken: " + matcher.group(1));
            answer = Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, key, "{\"result\":\"OK\"}".getBytes(StandardCharsets.UTF_8)));
            exchange.sendResponseHeaders(200, answer.length);
        } catch (Exception e) {
            System.out.println("refused: " + e);
            answer = new byte[0];
            exchange.sendResponseHeaders(400, -1);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] crypt(int mode, byte[] key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(input);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
