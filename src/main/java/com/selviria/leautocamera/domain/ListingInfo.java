/*
 * Holds the camera's listing as a list of items, each with one file name. toString prints the list
 * through each item's name, for example [f1, f2], or "null" when the reply had no listing.
 */
package com.selviria.leautocamera.domain;

import java.util.List;

/**
 * The camera's listing of its data files: {"listing":[{"filename":...}]}.
 */
public class ListingInfo {

    private List<Item> listing;

    public List<Item> getListing() {
        return listing;
    }

    @Override
    public String toString() {
        return String.valueOf(listing);
    }

    public static class Item {
        private String filename;

        public String getFilename() {
            return filename;
        }

        @Override
        public String toString() {
            return filename;
        }
    }
}
