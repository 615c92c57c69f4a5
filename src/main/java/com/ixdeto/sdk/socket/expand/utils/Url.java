/*
 * Delegates URL parsing to the socket utils Url and returns its result unchanged.
 */
package com.ixdeto.sdk.socket.expand.utils;

import java.net.URL;

public class Url {
    public static URL parse(String uri){
        return com.ixdeto.sdk.socket.utils.Url.parse(uri);
    }
}
