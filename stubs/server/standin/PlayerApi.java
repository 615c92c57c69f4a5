/*
 * Routes are fixed when the object is built, with one route for each streamUrl in the store's
 * programs at that time.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;

/**
 * Stand-in for the servers the live SDK's player talks to, besides the CMD API's programDetail:
 * the HTTP-DNS lookup (hdns.lecloud.com/d?dn=NAME answers "ip;ip" from data.json's "hdns"), the
 * play-statistics and play-log endpoints (they record the query of each request in the log), and
 * the programs' video files: the HLS playlist at a "videoInfo" streamUrl of a program, made of
 * 10-second segments that add up to the program's duration.
 */
final class PlayerApi {

    private static final int SEGMENT_SECONDS = 10;

    private final StandInServer server;
    private final JsonObject store;

    PlayerApi(StandInServer server, JsonObject store) {
        this.server = server;
        this.store = store;
        server.route("hdns.lecloud.com", "/d", this::dns);
        server.route("stats.example", "/pl/", this::record);
        server.route("10.135.30.130", "/log.html", this::record);
        server.route("pingback.example", "/log.html", this::record);
        for (JsonElement program : store.getAsJsonArray("programs")) {
            JsonArray videos = program.getAsJsonObject().getAsJsonArray("videoInfo");
            for (int i = 0; videos != null && i < videos.size(); i++) {
                URI url = URI.create(videos.get(i).getAsJsonObject().get("streamUrl").getAsString());
                server.route(url.getHost(), url.getPath(), this::playlist);
            }
        }
    }

    private void dns(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        JsonArray addresses = store.getAsJsonObject("hdns").getAsJsonArray(query.replaceFirst("^.*dn=([^&]*).*$", "$1"));
        StringBuilder answer = new StringBuilder();
        for (int i = 0; addresses != null && i < addresses.size(); i++) {
            answer.append(i == 0 ? "" : ";").append(addresses.get(i).getAsString());
        }
        StandInServer.reply(exchange, addresses == null ? 404 : 200, answer.toString());
    }

    private void record(HttpExchange exchange) throws IOException {
        server.log("  recorded " + exchange.getRequestURI().getRawQuery());
        StandInServer.reply(exchange, 200, "ok");
    }

    private void playlist(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String url = "http://" + (uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host"))
                + uri.getPath();
        for (JsonElement element : store.getAsJsonArray("programs")) {
            JsonObject program = element.getAsJsonObject();
            JsonArray videos = program.getAsJsonArray("videoInfo");
            for (int i = 0; videos != null && i < videos.size(); i++) {
                if (videos.get(i).getAsJsonObject().get("streamUrl").getAsString().equals(url)) {
                    int seconds = program.getAsJsonObject("stats").get("duration").getAsInt();
                    // The playlist comes from the duration alone: 25 seconds gives 0.ts and 1.ts
                    // of 10 seconds each, then 2.ts of 5, and ends as a finished recording.
                    StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
                    for (int start = 0; start < seconds; start += SEGMENT_SECONDS) {
                        m3u8.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, seconds - start)).append(",\n")
                                .append(start / SEGMENT_SECONDS).append(".ts\n");
                    }
                    StandInServer.reply(exchange, 200, m3u8.append("#EXT-X-ENDLIST\n").toString());
                    return;
                }
            }
        }
        StandInServer.reply(exchange, 404, "");
    }
}
