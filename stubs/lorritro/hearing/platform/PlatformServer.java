/*
 * A small working replacement of the hearing platform server (Hearing.HOST_URL), which can't be
 * had here. It serves the eight calls of HearingApi under /tlyht/ on 127.0.0.1, keeps its state
 * in memory and answers as MultiResponse / SimpleResponse JSON (rspCode 0 is success). It is
 * test-side code: nothing of it goes into the library.
 */
package lorritro.hearing.platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {

    public static final int VERIFY_FAILED = 201;
    public static final int UNKNOWN_USER = 202;
    public static final int NO_CALIBRATION = 203;
    public static final int NO_TESTS_LEFT = 204;

    /** The key both sides build: the shared seed's bytes, zero-padded to 32. */
    private static final SecretKeySpec KEY = new SecretKeySpec(
            java.util.Arrays.copyOf("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8), 32), "AES");
    /** A verify token reads as the SDK key, '#' and the MD5 of the app's signature. */
    private static final Pattern VERIFY = Pattern.compile(".+#[0-9a-f]{32}");
    private static final String[] FREQUENCIES = {"125", "250", "500", "1000", "2000", "4000", "8000"};

    private static PlatformServer shared;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, JsonObject> usersByPhone = new HashMap<>();
    private final Map<String, JsonObject> usersById = new HashMap<>();
    private final List<JsonObject> calibrations = new ArrayList<>();
    private final List<JsonObject> describes = new ArrayList<>();
    private String promotion;
    private int nextUserId = 1;

    private PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/tlyht/", this::handle);
        http.start();
    }

    /**
     * One server for the whole run, since the SDK's client keeps the base URL it was built with;
     * the first call points the hearing.host.url setting at it.
     */
    public static synchronized PlatformServer shared() throws IOException {
        if (shared == null) {
            shared = new PlatformServer();
            System.setProperty("hearing.host.url",
                    "http://127.0.0.1:" + shared.http.getAddress().getPort() + "/tlyht/");
        }
        return shared;
    }

    /**
     * Adds a calibration row; values are the seven levels 125..8000 Hz, sent encrypted. The row
     * is returned for further fields such as earPath and earModel.
     */
    public synchronized JsonObject addCalibration(String correctName, String mac, int ear,
                                                  int earplugModel, boolean base, double... values) {
        JsonObject row = new JsonObject();
        row.addProperty("correct_name", correctName);
        row.addProperty("mac", mac);
        row.addProperty("ear", ear);
        row.addProperty("earplug_model", earplugModel);
        row.addProperty("base", base);
        for (int i = 0; i < FREQUENCIES.length; i++) {
            row.addProperty("s" + FREQUENCIES[i], encrypt(String.valueOf(values[i])));
        }
        calibrations.add(row);
        return row;
    }

    public synchronized void addDescribe(int type, String text) {
        JsonObject describe = new JsonObject();
        describe.addProperty("type", type);
        describe.addProperty("describeText", text);
        describes.add(describe);
    }

    public synchronized void setPromotion(String name) {
        promotion = name;
    }

    public synchronized void setEndTime(String userId, long endTime) {
        usersById.get(userId).addProperty("endTime", endTime);
    }

    /** Tests bought less tests used. */
    public synchronized int surplus(String userId) {
        JsonObject user = usersById.get(userId);
        return user.get("bought").getAsInt() - user.get("used").getAsInt();
    }

    /** The results posted for a user, newest first. */
    public synchronized JsonArray results(String userId) {
        return usersById.get(userId).getAsJsonArray("results").deepCopy();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/tlyht/".length()).split("/");
        String call = path[0] + "/" + path[1];
        JsonObject answer;
        if (call.equals("user/sdkRegister") || call.equals("user/sdkJonDiagnose2")) {
            JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8), JsonObject.class);
            answer = !verified(path[path.length - 1]) ? refusal(VERIFY_FAILED, "verify failed")
                    : call.equals("user/sdkRegister") ? register(body) : storeResult(path[2], body);
        } else {
            Map<String, String> form = readForm(exchange);
            String userId = form.containsKey("sdkUseId") ? form.get("sdkUseId") : form.get("sdkUserId");
            JsonObject user = userId == null ? null : usersById.get(userId);
            if (!verified(form.get("verify"))) {
                answer = refusal(VERIFY_FAILED, "verify failed");
            } else if (call.equals("user/findSdkDeviceValue")) {
                answer = findCalibrations(form.get("correct_name"), form.get("mac"));
            } else if (call.equals("SdkService/GetDescribeText")) {
                answer = success("Data", gson.toJsonTree(describes));
            } else if (user == null) {
                answer = refusal(UNKNOWN_USER, "unknown user");
            } else {
                answer = userCall(call, user, form);
            }
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject userCall(String call, JsonObject user, Map<String, String> form) {
        switch (call) {
            case "user/acquireListenTest":
                return success("listenTests", user.get("results"));
            case "SdkService/SdkPurchaseMode":
                user.addProperty("bought", user.get("bought").getAsInt() + Integer.parseInt(form.get("number")));
                return success(null, null);
            case "SdkService/SdkConsumption":
                if (surplus(user.get("sdkUseId").getAsString()) <= 0) {
                    return refusal(NO_TESTS_LEFT, "no tests left");
                }
                user.addProperty("used", user.get("used").getAsInt() + 1);
                return success(null, null);
            case "SdkService/GetPriceTo":
                return success("Data", payInfo(user));
            default:
                return refusal(404, "no such call: " + call);
        }
    }

    private JsonObject register(JsonObject body) {
        String phone = body.get("boundPhone").getAsString();
        JsonObject user = usersByPhone.get(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("sdkUseId", "u" + nextUserId++);
            user.addProperty("boundPhone", phone);
            user.addProperty("bought", 0);
            user.addProperty("used", 0);
            user.addProperty("endTime", 0L);
            user.add("results", new JsonArray());
            usersByPhone.put(phone, user);
            usersById.put(user.get("sdkUseId").getAsString(), user);
        }
        LocalDate birthday = LocalDate.parse(body.get("birthday").getAsString(), DateTimeFormatter.BASIC_ISO_DATE);
        user.addProperty("birthday", body.get("birthday").getAsString());
        user.addProperty("gender", body.get("gender").getAsInt());
        user.add("username", body.get("username"));
        user.addProperty("age", Period.between(birthday, LocalDate.now()).getYears());
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"sdkUseId", "boundPhone", "birthday", "gender", "username", "age"}) {
            answer.add(field, user.get(field));
        }
        return success("userInfo", answer);
    }

    private JsonObject storeResult(String userId, JsonObject info) {
        JsonObject user = usersById.get(userId);
        if (user == null) {
            return refusal(UNKNOWN_USER, "unknown user");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(System.nanoTime()));
        row.addProperty("createDate", System.currentTimeMillis());
        row.addProperty("ordinaryUserID", userId);
        row.add("headset", info.get("headset"));
        row.add("correctName", info.get("correctName"));
        row.add("mac", info.get("mac"));
        for (String ear : new String[]{"left", "right"}) {
            for (String frequency : FREQUENCIES) {
                row.add(ear + frequency + "hz", info.get(ear + frequency + "hz"));
            }
        }
        // newest first
        JsonArray results = new JsonArray();
        results.add(row);
        results.addAll(user.getAsJsonArray("results"));
        user.add("results", results);
        return success(null, null);
    }

    private JsonObject findCalibrations(String correctName, String mac) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : calibrations) {
            if (matches(row, "correct_name", correctName) || matches(row, "mac", mac)) {
                rows.add(row);
            }
        }
        return rows.size() == 0 ? refusal(NO_CALIBRATION, "no calibration") : success("Data", rows);
    }

    private static boolean matches(JsonObject row, String field, String value) {
        return value != null && row.get(field) != null && !row.get(field).isJsonNull()
                && value.equals(row.get(field).getAsString());
    }

    private JsonObject payInfo(JsonObject user) {
        int surplus = surplus(user.get("sdkUseId").getAsString());
        long endTime = user.get("endTime").getAsLong();
        JsonObject info = new JsonObject();
        JsonObject headset = new JsonObject();
        headset.addProperty("userId", user.get("sdkUseId").getAsString());
        headset.addProperty("surplusFrequency", surplus);
        headset.addProperty("useFrequency", user.get("used").getAsInt());
        headset.addProperty("endTime", endTime);
        info.add("Headset", headset);
        if (promotion != null) {
            JsonObject activity = new JsonObject();
            activity.addProperty("name", promotion);
            activity.addProperty("isValid", 1);
            info.add("Activity", activity);
        }
        if (surplus <= 0 && endTime <= System.currentTimeMillis()) {
            JsonArray dictionary = new JsonArray();
            dictionary.add(price("1", "One test", 9.9f, 1));
            dictionary.add(price("2", "Ten tests", 79f, 10));
            info.add("Dictionary", dictionary);
        }
        return info;
    }

    private static JsonObject price(String id, String name, float vals, int frequency) {
        JsonObject price = new JsonObject();
        price.addProperty("id", id);
        price.addProperty("name", name);
        price.addProperty("vals", vals);
        price.addProperty("frequency", frequency);
        return price;
    }

    private static JsonObject success(String dataName, JsonElement data) {
        JsonObject answer = refusal(0, "ok");
        if (dataName != null) {
            answer.add(dataName, data);
        }
        return answer;
    }

    private static JsonObject refusal(int code, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("rspCode", code);
        answer.addProperty("rspDesc", description);
        return answer;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean verified(String verify) {
        String token = readToken(verify);
        return token != null && VERIFY.matcher(token).matches();
    }

    /**
     * The SDK sends the token AES/CBC with a zero IV, in URL-safe Base64.
     *
     * @return the plain token, or null when it can't be read
     */
    public static String readToken(String verify) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(verify)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Calibration values go AES/ECB in standard Base64, as AesUtil.decrypt reads them. */
    private static String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
