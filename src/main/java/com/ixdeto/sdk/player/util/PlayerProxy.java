/*
 * Holds the map keys playUrl and pushUrl for play and push addresses.
 */
package com.ixdeto.sdk.player.util;

public class PlayerProxy {
    public static final String PLAY_URL_KEY = "playUrl";
    public static final String PUSH_URL_KEY = "pushUrl";
}
