package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the dash cam, a device, and for the data-upload server the camera app sends its zips to.
 * The camera keeps the files and settings of data.json's "dashCam" and answers the command library's JSON
 * session (one object a line: "msg_id" in, "msg_id" and "rval" back); its card's size and free space are
 * its "sdCapacity" less its files; its files are served and deleted over HTTP on its address (through the
 * stand-in's HTTP proxy), a photo as a small picture of one colour. Sockets to the camera's address and to
 * the data server reach this class through a SOCKS proxy that the JVM's proxy selector names for those two
 * hosts only. The data server answers a good upload with the reason phrase "Ok".
 */
public final class DashCam implements HttpHandler {

    private static final int LIST_FOLDER = 1282;
    private static final int LIST_DATA = 268435458;
    private static final int STREAM_MODE = 1545;
    private static final int GET_ALL_SETTINGS = 0x10000010;
    private static final int SET_SETTING = 0x10000011;
    private static final int TAKE_PHOTO = 0x10000012;
    private static final int DEVICE_INFO = 0x10000013;
    private static final int RESTORE_FACTORY = 0x10000014;
    private static final int SD_CARD_INFO = 0x10000015;
    private static final int GET_SETTING_OPTIONS = 0x10000016;
    private static final String DATA_FOLDER = "/tmp/SD0/DATA";
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]+)\"");

    private final StandInServer server;
    private final JsonObject data;
    private final String address;
    private final String dataServer;
    private final List<String> files = new ArrayList<String>();
    private final Map<String, String> settings = new TreeMap<String, String>();
    private final List<String> uploads = new ArrayList<String>();
    private final List<OutputStream> sessions = new ArrayList<OutputStream>();
    private String streamMode = "RTSP";
    private boolean failNextUpload;

    DashCam(StandInServer server, JsonObject store) throws IOException {
        this.server = server;
        data = store.getAsJsonObject("dashCam");
        address = data.get("address").getAsString();
        dataServer = data.get("dataServer").getAsString();
        for (JsonElement file : data.getAsJsonArray("files")) {
            files.add(file.getAsString());
        }
        restoreFactory();
        server.route(address, "/", this);
        final ServerSocket socks = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        final ProxySelector previous = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("localhost", socks.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (address.equals(uri.getHost()) && "socket".equals(uri.getScheme()) || dataServer.equals(uri.getHost())) {
                    return Collections.singletonList(proxy);
                }
                return previous.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                previous.connectFailed(uri, sa, ioe);
            }
        });
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socks.accept();
                    new Thread(() -> serve(client), "dash cam").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "dash cam");
        accept.setDaemon(true);
        accept.start();
    }

    /** The settings of data.json, as the camera left the factory. */
    private void restoreFactory() {
        settings.clear();
        for (Map.Entry<String, JsonElement> setting : data.getAsJsonObject("settings").entrySet()) {
            settings.put(setting.getKey(), setting.getValue().getAsString());
        }
    }

    /** The camera's settings as they stand. */
    public synchronized Map<String, String> settings() {
        return new TreeMap<String, String>(settings);
    }

    /** Puts data.json's data files back on the card, as a new day's driving records them. */
    public synchronized void recordData() {
        for (JsonElement file : data.getAsJsonArray("files")) {
            if (file.getAsString().startsWith(DATA_FOLDER + "/") && !files.contains(file.getAsString())) {
                files.add(file.getAsString());
            }
        }
    }

    public synchronized List<String> files() {
        return new ArrayList<String>(files);
    }

    /** "RTSP", or "RTMP <param>" while the camera pushes a live. */
    public synchronized String streamMode() {
        return streamMode;
    }

    /** The file names of the uploads the data server took. */
    public synchronized List<String> uploads() {
        return new ArrayList<String>(uploads);
    }

    /** The next upload's connection is closed with no answer. */
    public synchronized void failNextUpload() {
        failNextUpload = true;
    }

    /** Sends a notification to every open session. */
    public synchronized void notifySessions(JsonObject notification) {
        for (OutputStream out : sessions) {
            try {
                out.write((notification + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // that session is gone
            }
        }
    }

    /** SOCKS 5 without authentication: the greeting, then CONNECT to the camera or the data server. */
    private void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            in.readUnsignedByte();
            // The client's list of methods is skipped unread and method 0, no authentication, is
            // always chosen, unlike SOCKS 5, where the server picks one of the methods the client
            // offered or answers 0xFF when none of them suits it.
            in.skipBytes(in.readUnsignedByte());
            out.write(new byte[] {5, 0});
            byte[] head = new byte[4];
            // The command byte head[1] is never read, so BIND and UDP ASSOCIATE are handled like
            // CONNECT in this stub, unlike SOCKS 5, which treats each of those commands in its own
            // way.
            in.readFully(head);
            String host;
            if (head[3] == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, StandardCharsets.US_ASCII);
            } else {
                // Any address type other than 3 or 4 is read as four IPv4 bytes, whereas SOCKS 5
                // defines only type 1 for IPv4 and answers an unknown type with a failure reply.
                byte[] ip = new byte[head[3] == 4 ? 16 : 4];
                in.readFully(ip);
                host = InetAddress.getByAddress(ip).getHostAddress();
            }
            in.readUnsignedShort();
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            if (host.equals(address)) {
                session(in, out);
            } else if (host.equals(dataServer)) {
                upload(in, out);
            }
        } catch (IOException e) {
            // the client closed
        }
    }

    private void session(InputStream in, OutputStream out) throws IOException {
        synchronized (this) {
            sessions.add(out);
        }
        server.log("CAMERA session opened");
        try {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                JsonObject command = com.google.gson.JsonParser.parseString(line.toString("UTF-8")).getAsJsonObject();
                line.reset();
                JsonObject reply = answer(command);
                synchronized (this) {
                    out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } finally {
            synchronized (this) {
                sessions.remove(out);
            }
            server.log("CAMERA session closed");
        }
    }

    private synchronized JsonObject answer(JsonObject command) {
        int id = command.get("msg_id").getAsInt();
        String param = command.has("param") ? command.get("param").getAsString() : null;
        server.log("CAMERA " + command);
        JsonObject reply = new JsonObject();
        reply.addProperty("msg_id", id);
        reply.addProperty("rval", 0);
        switch (id) {
            case LIST_DATA:
                com.google.gson.JsonArray names = new com.google.gson.JsonArray();
                // the day's 0D files alone: the app fetches each day's 0H by the name it makes from them
                for (String file : files) {
                    if (file.startsWith(DATA_FOLDER + "/") && file.endsWith("0D")) {
                        JsonObject item = new JsonObject();
                        item.addProperty("filename", file.substring(DATA_FOLDER.length() + 1));
                        names.add(item);
                    }
                }
                reply.add("listing", names);
                break;
            case LIST_FOLDER:
                com.google.gson.JsonArray listing = new com.google.gson.JsonArray();
                for (String file : files) {
                    if (param != null && file.startsWith(param + "/")) {
                        JsonObject item = new JsonObject();
                        item.addProperty(file.substring(param.length() + 1), content(file).length + " bytes");
                        listing.add(item);
                    }
                }
                reply.add("listing", listing);
                break;
            case STREAM_MODE:
                String protocol = command.get("protocol").getAsString();
                streamMode = param == null ? protocol : protocol + " " + param;
                break;
            case GET_ALL_SETTINGS:
                JsonObject all = new JsonObject();
                for (Map.Entry<String, String> setting : settings.entrySet()) {
                    all.addProperty(setting.getKey(), setting.getValue());
                }
                reply.add("settings", all);
                break;
            case SET_SETTING:
                String type = command.get("type").getAsString();
                // The Wi-Fi's password is WPA2's: 8 to 63 characters.
                if (settings.containsKey(type) && param != null
                        && (!"wifi_password".equals(type) || param.length() >= 8 && param.length() <= 63)) {
                    settings.put(type, param);
                } else {
                    reply.addProperty("rval", -1);
                }
                break;
            case TAKE_PHOTO:
                String photo = data.get("photoFolder").getAsString() + "/"
                        + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
                files.add(photo);
                reply.addProperty("param", photo);
                JsonObject taken = new JsonObject();
                taken.addProperty("type", "photo_taken");
                taken.addProperty("param", photo);
                notifySessions(taken);
                break;
            case DEVICE_INFO:
                reply.addProperty("mac", data.get("mac").getAsString());
                reply.addProperty("fw_ver", data.get("fwVer").getAsString());
                break;
            case RESTORE_FACTORY:
                restoreFactory();
                break;
            case SD_CARD_INFO:
                long used = 0;
                for (String file : files) {
                    used += content(file).length;
                }
                long capacity = data.get("sdCapacity").getAsLong();
                reply.addProperty("total", capacity);
                reply.addProperty("free", capacity - used);
                break;
            case GET_SETTING_OPTIONS:
                String name = command.get("type").getAsString();
                JsonObject options = data.getAsJsonObject("options");
                if (options.has(name)) {
                    reply.add("options", options.get(name));
                    reply.addProperty("param", settings.get(name));
                } else {
                    reply.addProperty("rval", -1);
                }
                break;
            default:
                reply.addProperty("rval", -1);
        }
        return reply;
    }

    /**
     * A file's bytes: a photo is a small picture of one colour (a JPEG, the colour from its name); any other
     * file is its own path, which is enough for the app's download.
     */
    private byte[] content(String file) {
        if (!file.startsWith(data.get("photoFolder").getAsString() + "/")) {
            return file.getBytes(StandardCharsets.UTF_8);
        }
        BufferedImage picture = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(new Color(file.hashCode() & 0x7f7f7f | 0x404040));
        graphics.fillRect(0, 0, 160, 90);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The camera's files over HTTP: GET serves one, DELETE removes it. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean found;
        synchronized (this) {
            found = files.contains(path);
            if (found && "DELETE".equals(exchange.getRequestMethod())) {
                files.remove(path);
            }
        }
        if (!found) {
            StandInServer.reply(exchange, 404, "");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            byte[] bytes = content(path);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.getResponseBody().close();
        } else {
            StandInServer.reply(exchange, 200, "");
        }
    }

    /** One HTTP request to the data server: its multipart file is kept, and the answer is "200 Ok". */
    private void upload(DataInputStream in, OutputStream out) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            head.append((char) b);
        }
        String lower = head.toString().toLowerCase();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Content-Length is looked for first and wins when a request also says chunked, unlike
        // HTTP/1.1, where Transfer-Encoding overrides Content-Length.
        Matcher length = Pattern.compile("content-length: *(\\d+)").matcher(lower);
        if (length.find()) {
            byte[] bytes = new byte[Integer.parseInt(length.group(1))];
            in.readFully(bytes);
            body.write(bytes);
        } else if (lower.contains("transfer-encoding: chunked")) {
            int size;
            while ((size = Integer.parseInt(readLine(in).trim(), 16)) > 0) {
                byte[] chunk = new byte[size];
                in.readFully(chunk);
                body.write(chunk);
                readLine(in);
            }
            // Only one line after the last chunk is read, so trailer fields, which HTTP/1.1 allows
            // there, are not consumed.
            readLine(in);
        }
        Matcher host = Pattern.compile("\r\nhost: *([^\r:]+)").matcher(lower);
        String line = head.substring(0, head.indexOf(" /")) + " " + (host.find() ? host.group(1) : "")
                + head.substring(head.indexOf(" /") + 1, head.indexOf(" HTTP/"));
        Matcher name = FILE_NAME.matcher(body.toString("UTF-8"));
        String file = name.find() ? name.group(1) : "";
        synchronized (this) {
            server.log(line + " " + file + (failNextUpload ? " (closed with no answer)" : ""));
            if (failNextUpload) {
                failNextUpload = false;
                return;
            }
            uploads.add(file);
        }
        // One request is taken on each connection, which is then closed as the Connection: close
        // header says, whereas HTTP/1.1 keeps a connection open for further requests by default.
        out.write("HTTP/1.1 200 Ok\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            line.append((char) b);
        }
        return line.toString();
    }
}
