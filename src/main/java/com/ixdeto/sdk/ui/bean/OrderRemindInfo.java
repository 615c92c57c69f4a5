/*
 * Holds the programs a user asked to be reminded of, as a serializable list of items, each with a
 * live time and a title. Both classes offer getters only, and planList reads null until something
 * fills it.
 */
package com.ixdeto.sdk.ui.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Programs the user asked to be reminded of.
 */
public class OrderRemindInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable while the class shape stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private List<OrderRemindItem> planList;

    public List<OrderRemindItem> getPlanList() {
        return planList;
    }

    public static class OrderRemindItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private long liveTime;
        private String title;

        public long getLiveTime() {
            return liveTime;
        }

        public String getTitle() {
            return title;
        }
    }
}
