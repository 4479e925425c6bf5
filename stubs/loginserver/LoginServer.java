// Stand-in for the game's login server, which can't be had: on this machine, at the address the
// strings name, it checks each POST to /checkUserLogin from the request and what it was started with.
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServer {
    /** The versions of the server's scripts and announcements, and of its private data. */
    static final String SERVER_VERSION = "3", ANNC_VERSION = "2", PRIVATE_VERSION = "1";

    /** Listens at url; a client whose versionCode is below minVersionCode is told to update. */
    public static HttpServer start(String url, final int minVersionCode) throws IOException {
        URI uri = URI.create(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/checkUserLogin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String answer;
                try {
                    answer = check(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)),
                            minVersionCode).toString();
                } catch (JSONException | NumberFormatException e) {
                    status = 400;
                    answer = e.toString();
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static JSONObject check(JSONObject request, int minVersionCode) throws JSONException {
        JSONObject answer = new JSONObject().put("newDict", "").put("sess", "").put("token", "");
        if (request.optString("token").isEmpty()) {
            return answer.put("code", "9002");
        }
        if (Integer.parseInt(request.getString("versionCode")) < minVersionCode) {
            return answer.put("code", "0").put("msg", "发现新版本，请更新后再登录");
        }
        String accountId = request.getString("accountId");
        JSONObject newDict = new JSONObject().put("accountId", accountId).put("accountRoleId", "role" + accountId);
        return answer.put("code", "1").put("newDict", newDict.toString()).put("sess", UUID.randomUUID().toString())
                .put("token", UUID.randomUUID().toString()).put("serVerJs", SERVER_VERSION).put("anVerJs", ANNC_VERSION)
                .put("pvtVer", PRIVATE_VERSION);
    }
}
