package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the servers the app talks to, in this process on this machine. The JVM's HTTP proxy
 * properties point every host the app names here; requests are routed by host and path, and a
 * POST that no route takes is answered as the live SDK's CMD API ({@link CmdApi}) from
 * stubs/server/data.json. HTTPS comes through the proxy as CONNECT: the tunnel ends TLS with the
 * build's certificate (target/standin.p12) and hands the requests on to the same routes. A
 * websocket upgrade that comes to the proxy port goes on to the socket.io server ({@link ChatServer}).
 */
public final class StandInServer {

    private static StandInServer instance;

    private static final String KEY_STORE = "target/standin.p12";
    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();

    private final HttpServer server;
    private final ServerSocket tunnel;
    private final ServerSocket proxy;
    private final ChatServer chat;
    final CmdApi cmdApi;
    private final DashCam dashCam;
    private final List<Route> routes = new ArrayList<Route>();
    private final List<String> log = new ArrayList<String>();
    private int failStatus;
    private SSLContext tls;

    private static final class Route {
        final String host;
        final String pathPrefix;
        final HttpHandler handler;

        Route(String host, String pathPrefix, HttpHandler handler) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.handler = handler;
        }
    }

    private StandInServer() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)) {
            JsonObject store = JsonParser.parseReader(reader).getAsJsonObject();
            cmdApi = new CmdApi(this, store);
            route("sso.letv.com", "/", new SignInApi(this, store));
            route("img.example", "/", SignInApi::servePicture);
            AppServer appServer = new AppServer(store);
            route("app.example", "/api/", appServer);
            route("app.example", "/videos/", appServer);
            new PlayerApi(this, store);
            new PushStreamApi(this, store, cmdApi);
            dashCam = new DashCam(this, store);
            new UploadApi(this, store, cmdApi);
            new WatchApi(this, store, cmdApi);
            new LeCloudApi(this, store);
            new DoubleLiveApi(this, store, cmdApi);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        chat = new ChatServer(this);
    }

    /**
     * Made at the first tunnel, from the first security provider: Robolectric puts Conscrypt first
     * once a test starts, and the JDK's own TLS then fails.
     */
    private synchronized SSLContext tls() throws IOException {
        if (tls != null) {
            return tls;
        }
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            tls = context;
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Thread starter = new Thread(() -> {
                instance.server.start();
                new Thread(instance::acceptTunnels, "stand-in tunnel").start();
                new Thread(instance::acceptProxied, "stand-in proxy").start();
            });
            // The server's dispatcher and tunnel threads take this daemon flag, so they never keep the JVM alive.
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(instance.proxy.getLocalPort()));
            // One request a connection, so that the proxy port sees each request's head.
            System.setProperty("http.keepAlive", "false");
            System.setProperty("https.proxyHost", "localhost");
            System.setProperty("https.proxyPort", String.valueOf(instance.tunnel.getLocalPort()));
        }
        return instance;
    }

    public DashCam dashCam() {
        return dashCam;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The chat and push socket server. */
    public ChatServer chat() {
        return chat;
    }

    /** The lines "METHOD host/path [cmd...]" of the requests served since the last call. */
    public synchronized List<String> takeLog() {
        List<String> taken = new ArrayList<String>(log);
        log.clear();
        return taken;
    }

    /** Host "*" matches any host; of the routes that match, an exact host and then the longest prefix win. */
    public synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        routes.add(new Route(host, pathPrefix, handler));
    }

    /** The next request, whatever it is, gets this HTTP status and an empty body. */
    public synchronized void failNext(int httpStatus) {
        failStatus = httpStatus;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        String path = uri.getRawPath();
        String line = exchange.getRequestMethod() + " " + host + path;
        int status;
        Route route;
        synchronized (this) {
            status = failStatus;
            failStatus = 0;
            route = find(host, path);
        }
        try {
            if (status != 0) {
                log(line);
                reply(exchange, status, "");
            } else if (route != null) {
                log(line);
                route.handler.handle(exchange);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                cmdApi.serve(exchange, line);
            } else {
                log(line);
                reply(exchange, 404, "");
            }
        } finally {
            exchange.close();
        }
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> connect(client), "stand-in tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptProxied() {
        while (true) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> forward(client), "stand-in proxy").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads the first request's head: a websocket upgrade goes on to the socket.io server, its
     * absolute URI made a path; anything else to the HTTP server as it is. Then pipes both ways.
     */
    private void forward(Socket client) {
        try (Socket c = client) {
            String head = readHead(client.getInputStream());
            if (head == null) {
                return;
            }
            int port = port();
            if (head.toLowerCase(Locale.ROOT).contains("\nupgrade: websocket")) {
                port = chat.port();
                head = head.replaceFirst("^(\\S+) [a-zA-Z]+://[^/ ]+", "$1 ");
            } else {
                // The HTTP server refuses an absolute URI without a path ("POST http://203.0.113.69 HTTP/1.1").
                head = head.replaceFirst("^(\\S+ https?://[^/?\\s]+)(?=[?\\s])", "$1/");
            }
            try (Socket target = new Socket(InetAddress.getLoopbackAddress(), port)) {
                target.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
                Thread back = new Thread(() -> pipe(target, client), "stand-in proxy");
                back.start();
                pipe(client, target);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // The client or the server closed the connection.
        }
    }

    /** The bytes up to and with the blank line, or null when the stream ends first. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.append((char) b);
        }
        return head.toString();
    }

    /** Answers "CONNECT host:port", ends TLS and pipes the requests and replies both ways to the HTTP server. */
    private void connect(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), port())) {
            String head = readHead(client.getInputStream());
            if (head == null) {
                return;
            }
            OutputStream out = client.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client, "localhost", client.getPort(), true);
            secure.setUseClientMode(false);
            Thread back = new Thread(() -> pipe(target, secure), "stand-in tunnel");
            back.start();
            pipe(secure, target);
            back.join();
        } catch (IOException | InterruptedException e) {
            // The client or the server closed the tunnel.
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // Closed from the other side.
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    /** Called before the reply is sent, so that a client holding its reply finds its line. */
    synchronized void log(String line) {
        log.add(line);
    }

    private Route find(String host, String path) {
        Route best = null;
        int bestScore = -1;
        for (Route route : routes) {
            boolean exactHost = route.host.equalsIgnoreCase(host);
            if ((exactHost || "*".equals(route.host)) && path.startsWith(route.pathPrefix)) {
                int score = (exactHost ? 1 << 16 : 0) + route.pathPrefix.length();
                if (score > bestScore) {
                    best = route;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
