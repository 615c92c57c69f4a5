package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the sign-in server (https://sso.letv.com/SdkAccount/) that the login SDK calls. Its
 * phone users are the users of data.json, joined in memory by the numbers registered here; the SMS it
 * "sends" carries the code of data.json's "signin" section and is printed in the request log, as is the
 * text of each picture code. Replies take the {status, errorCode, message, bean} shape of the SDK's
 * parsers. It also serves the pages and flag images that its replies name, and the users' and programs'
 * pictures of data.json (host img.example).
 */
final class SignInApi implements HttpHandler {

    private static final String API = "/SdkAccount/";

    private final StandInServer server;
    private final JsonArray users;
    private final JsonObject signin;
    /** "mobile action" to the SMS code sent for it. */
    private final Map<String, String> sentCodes = new HashMap<String, String>();
    /** Picture code id to its text. */
    private final Map<String, String> captchas = new HashMap<String, String>();
    private int lastCaptchaId;

    SignInApi(StandInServer server, JsonObject store) {
        this.server = server;
        this.users = store.getAsJsonArray("users");
        this.signin = store.getAsJsonObject("signin");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        JsonObject pages = signin.getAsJsonObject("pages");
        if (pages.has(path)) {
            send(exchange, "text/html; charset=UTF-8", pages.get(path).getAsString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/flags/")) {
            servePicture(exchange);
        } else if (path.equals(API + "getCaptcha")) {
            String id;
            synchronized (this) {
                id = String.valueOf(++lastCaptchaId);
                captchas.put(id, signin.get("captcha").getAsString());
            }
            server.log("Captcha " + id + ": " + signin.get("captcha").getAsString());
            exchange.getResponseHeaders().set("captchaId", id);
            // Every picture code comes back as the same flat grey 48x32 PNG with no text drawn on
            // it, unlike a real picture code, whose image shows the text to be typed.
            send(exchange, "image/png", picture(0xffe8e8e8, "png"));
        } else if (path.startsWith(API)) {
            String[] call = path.substring(API.length()).split("/");
            Map<String, String> params = new HashMap<String, String>();
            for (int i = 1; i + 1 < call.length; i += 2) {
                params.put(call[i], URLDecoder.decode(call[i + 1], "UTF-8"));
            }
            readForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                readForm(new String(readAll(exchange), StandardCharsets.UTF_8), params);
            }
            JsonObject answer;
            synchronized (this) {
                answer = answer(call[0], params);
            }
            if (answer == null) {
                StandInServer.reply(exchange, 404, "");
            } else {
                StandInServer.reply(exchange, 200, answer.toString());
            }
        } else {
            StandInServer.reply(exchange, 404, "");
        }
    }

    private JsonObject answer(String call, Map<String, String> params) {
        String mobile = params.get("mobile");
        switch (call) {
            case "getProtocol":
                return ok(bean("url", signin.get("agreementUrl")));
            case "checkMobileExists":
                return ok(bean("result", new JsonPrimitive(find("mobile", mobile) == null ? "0" : "1")));
            case "getMsgChannel":
                return ok(bean("reg", signin.get("msgChannel")));
            case "getCountry":
                return ok(signin.get("countries"));
            case "clientSendCode":
                return sendCode(mobile, params.get("action"), params.get("captchaId"), params.get("captchaValue"));
            case "mobileShortRegAndLogin":
                if (!codeSent(mobile, "shortloginreg", params.get("code"))) {
                    return fail(1022, "Wrong SMS code");
                }
                JsonObject known = find("mobile", mobile);
                return login(known == null ? register(mobile, null) : known);
            case "reg":
                if (!codeSent(mobile, "reg", params.get("code"))) {
                    return fail(1022, "Wrong SMS code");
                }
                if (find("mobile", mobile) != null) {
                    return fail(0, "This number is already registered");
                }
                return ok(userBean(register(mobile, params.get("password"))));
            case "login":
                JsonObject user = find("mobile", params.get("loginname"));
                if (user == null || !user.has("password") || !user.get("password").getAsString().equals(params.get("password"))) {
                    return fail(0, "Wrong number or password");
                }
                return login(user);
            case "getUserByID":
                JsonObject byId = find("uid", params.get("uid"));
                return byId == null ? fail(0, "No such user") : ok(userBean(byId));
            default:
                return null;
        }
    }

    /** A listed number needs a picture code; a picture code that is sent must match. */
    private JsonObject sendCode(String mobile, String action, String captchaId, String captchaValue) {
        if (mobile == null || action == null) {
            return fail(0, "Enter your phone number");
        }
        if (captchaId != null || captchaValue != null) {
            if (captchaValue == null || !captchaValue.equalsIgnoreCase(captchas.get(captchaId))) {
                return fail(1048, "Wrong picture code");
            }
        } else if (signin.getAsJsonArray("captchaMobiles").contains(new JsonPrimitive(mobile))) {
            return fail(1037, "Enter the picture code");
        }
        String code = signin.get("smsCode").getAsString();
        sentCodes.put(mobile + " " + action, code);
        server.log("SMS to " + mobile + ": " + code);
        return ok(null);
    }

    private boolean codeSent(String mobile, String action, String code) {
        String key = mobile + " " + action;
        if (code == null || !code.equals(sentCodes.get(key))) {
            return false;
        }
        sentCodes.remove(key);
        return true;
    }

    private static JsonObject login(JsonObject user) {
        if (user.has("frozen") && user.get("frozen").getAsBoolean()) {
            return fail(1003, "This account is frozen");
        }
        return ok(userBean(user));
    }

    private JsonObject register(String mobile, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(20000 + users.size()));
        user.addProperty("ssoToken", UUID.randomUUID().toString());
        user.addProperty("nickname", mobile);
        user.addProperty("mobile", mobile);
        if (password != null) {
            user.addProperty("password", password);
        }
        user.addProperty("status", 1);
        user.add("following", new JsonArray());
        users.add(user);
        return user;
    }

    private static JsonObject userBean(JsonObject user) {
        JsonObject bean = new JsonObject();
        bean.add("uid", user.get("uid"));
        bean.add("ssotk", user.get("ssoToken"));
        bean.add("nickname", user.get("nickname"));
        if (user.has("picture")) {
            bean.add("picture", user.get("picture"));
        }
        return bean;
    }

    private JsonObject find(String key, String value) {
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.has(key) && user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject bean(String key, JsonElement value) {
        JsonObject bean = new JsonObject();
        bean.add(key, value);
        return bean;
    }

    private static JsonObject ok(JsonElement bean) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        if (bean != null) {
            answer.add("bean", bean);
        }
        return answer;
    }

    /** Error code 0: a failure the screens only show. */
    private static JsonObject fail(int errorCode, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        if (errorCode != 0) {
            answer.addProperty("errorCode", errorCode);
        }
        answer.addProperty("message", message);
        return answer;
    }

    private static void readForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                into.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) >= 0) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    /**
     * A plain picture of one colour that the address's path picks, so two addresses differ; a JPEG where the
     * name ends in .jpg, else a PNG. Also the picture host's handler (img.example, {@link StandInServer}).
     */
    static void servePicture(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        boolean jpeg = path.endsWith(".jpg");
        send(exchange, jpeg ? "image/jpeg" : "image/png",
                picture(Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.6f, 0.85f), jpeg ? "jpg" : "png"));
    }

    /** A 48x32 image of one colour, in ImageIO's format. */
    private static byte[] picture(int argb, String format) throws IOException {
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
