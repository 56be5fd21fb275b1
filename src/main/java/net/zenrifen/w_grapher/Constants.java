/*
 * Shared constants for app-rating states, reminder thresholds and an intent extra key.
 */
package net.zenrifen.w_grapher;

public class Constants {
    public static final int APP_PRE_RATE_UNKNOWN = 0;
    public static final int APP_PRE_RATE_GOOD = 1;
    public static final int APP_PRE_RATE_BAD = 2;

    public static final long REMIND_START_RECORD_COUNT = 3;
    /**
     * Two days in milliseconds: 1000*60*60*24*2 = 172,800,000.
     */
    public static final long REMIND_PERIOD = 1000 * 60 * 60 * 24 * 2L;
    public static final String RETURN_AFTER_DETAILS_EXTRA = "RETURN_AFTER_DETAILS_EXTRA";
}
