package com.selviria.leautocamera.utils;

import com.selviria.leautocamera.domain.ListingInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts the camera's file names in order, oldest first (the names begin with their date).
 */
public class SequenceUtils {

    public void sequencePureDatas(List<ListingInfo.Item> items) {
        Collections.sort(items, new Comparator<ListingInfo.Item>() {
            @Override
            public int compare(ListingInfo.Item a, ListingInfo.Item b) {
                return a.getFilename().compareTo(b.getFilename());
            }
        });
    }

    public void sequencePureDatasToStringList(List<String> names) {
        Collections.sort(names);
    }
}
