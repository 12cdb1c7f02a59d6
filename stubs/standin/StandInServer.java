// Stand-in for the app's servers (outside services), on 127.0.0.1, answering from data.json (the
// app's own hash server knows "hashes", the SDK's cloud "cloud"):
// - POST /entry.php, form field data = the app's sealed JSON (AES-GCM, see DeviceIdUtils):
//   action get_info_by_hash (hash_list "md5,md5") -> {"data": sealed {"list":[{hash,score,virus_name}]}}
//   action get_no_scan_data -> {"data": {"white": [...], "black": [...]}}
//   action caller_number_query_patch (numberinfolist) / caller_top_spams -> {"list": [numbers]}
//   action caller_total_count -> {"count": total_numbers}
// - POST /sdk/cache and /sdk/scan (the cloud-scan SDK), JSON {"list":[{pkg,md5,size}]} ->
//   {"success":true,"list":[{md5,pkg,score,virus_name,upload}]}; cache answers only known hashes,
//   scan marks the unknown ones for upload
// - POST /sdk/upload, multipart APKs -> {"uploaded":[md5...]}
// The start command (AppStart) and the tests run it; alone it needs org.json and the app classes
// on the class path: java -cp target/classes:<android-all jar> standin.StandInServer [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    private static final String PAYLOAD_KEY = "lite-payload-v1";

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> hashes = new HashMap<>();
    private final Map<String, JSONObject> cloud = new HashMap<>();
    /**
     * The md5s of the APKs uploaded so far.
     */
    public final List<String> uploaded = new CopyOnWriteArrayList<>();

    private StandInServer(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (String name : new String[]{"hashes", "cloud"}) {
            JSONArray list = data.getJSONArray(name);
            for (int i = 0; i < list.length(); i++) {
                ("hashes".equals(name) ? hashes : cloud).put(list.getJSONObject(i).getString("hash"), list.getJSONObject(i));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/entry.php", this::entry);
        server.createContext("/sdk/cache", exchange -> sdk(exchange, false));
        server.createContext("/sdk/scan", exchange -> sdk(exchange, true));
        server.createContext("/sdk/upload", this::upload);
        server.start();
    }

    /**
     * Starts on the port (0 picks a free one) with stubs/standin/data.json.
     */
    public static StandInServer start(int port) throws Exception {
        return new StandInServer(port, new File("stubs/standin/data.json"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server on " + server.url());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SecretKeySpec key() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(PAYLOAD_KEY.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    static String seal(String plain) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String open(String sealed) throws Exception {
        byte[] in = Base64.getDecoder().decode(sealed);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private void entry(HttpExchange exchange) throws IOException {
        try {
            String form = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String sealed = "";
            for (String pair : form.split("&")) {
                if (pair.startsWith("data=")) {
                    sealed = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            JSONObject request = new JSONObject(open(sealed));
            String action = request.optString("action");
            if ("get_info_by_hash".equals(action)) {
                JSONArray list = new JSONArray();
                for (String md5 : request.optString("hash_list").split(",")) {
                    JSONObject known = hashes.get(md5);
                    list.put(new JSONObject().put("hash", md5).put("score", known == null ? -1 : known.getInt("score"))
                            .put("virus_name", known == null ? "" : known.optString("virus_name")));
                }
                reply(exchange, 200, new JSONObject().put("data", seal(new JSONObject().put("list", list).toString())).toString());
            } else if ("get_no_scan_data".equals(action)) {
                reply(exchange, 200, new JSONObject().put("data", new JSONObject().put("white", data.getJSONArray("white"))
                        .put("black", data.getJSONArray("black"))).toString());
            } else if ("caller_number_query_patch".equals(action) || "caller_top_spams".equals(action)) {
                JSONArray asked = request.optJSONArray("numberinfolist");
                JSONArray numbers = data.getJSONArray("numbers");
                JSONArray list = new JSONArray();
                for (int i = 0; i < numbers.length(); i++) {
                    JSONObject number = numbers.getJSONObject(i);
                    boolean wanted = asked == null ? number.optBoolean("top_spam") : asked.toString().contains("\"" + number.getString("number") + "\"");
                    if (wanted) {
                        list.put(number);
                    }
                }
                reply(exchange, 200, new JSONObject().put("list", list).toString());
            } else if ("caller_total_count".equals(action)) {
                reply(exchange, 200, new JSONObject().put("count", data.getLong("total_numbers")).toString());
            } else {
                reply(exchange, 400, "{}");
            }
        } catch (Exception e) {
            reply(exchange, 400, "{}");
        }
    }

    private void sdk(HttpExchange exchange, boolean scan) throws IOException {
        try {
            JSONArray items = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getJSONArray("list");
            JSONArray list = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject known = cloud.get(item.optString("md5"));
                if (known != null || scan) {
                    list.put(new JSONObject().put("md5", item.optString("md5")).put("pkg", item.optString("pkg"))
                            .put("score", known == null ? -1 : known.getInt("score"))
                            .put("virus_name", known == null ? "" : known.optString("virus_name"))
                            .put("upload", known == null));
                }
            }
            reply(exchange, 200, new JSONObject().put("success", true).put("list", list).toString());
        } catch (Exception e) {
            reply(exchange, 400, "{}");
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Matcher parts = Pattern.compile("name=\"([0-9a-f]{32})\"").matcher(body);
        JSONArray md5s = new JSONArray();
        while (parts.find()) {
            uploaded.add(parts.group(1));
            md5s.put(parts.group(1));
        }
        reply(exchange, 200, "{\"uploaded\":" + md5s + "}");
    }
}
