/*
 * Holds the storage keys under which ad config, its save time and impression history are kept,
 * plus an entry id.
 */
package net.zenrifen.widgets.ads;

public class Constants {
    public final static String CONFIG_STORE_KEY = "CONFIG_STORE_KEY";
    public final static String CONFIG_STORE_BEST_BEFORE = "CONFIG_STORE_BEST_BEFORE";
    public final static String IMPRESSIONS_HISTORY_STORE_KEY = "IMPRESSIONS_HISTORY_STORE_KEY";
    public final static String ADMOB_ENTRY_ID = "ADMOB";
}
