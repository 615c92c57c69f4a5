/*
 * Parses a socket URI with the socket.io client's Url.parse; on a URISyntaxException it prints the
 * trace and returns null.
 */
package com.ixdeto.sdk.socket.utils;

import java.net.URISyntaxException;
import java.net.URL;

public class Url {
    public static URL parse(String uri){
        URL url = null;
        try {
            url = com.github.nkzawa.socketio.client.Url.parse(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return url;
    }
}
