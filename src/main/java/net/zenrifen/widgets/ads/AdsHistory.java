/*
 * Counts ad impressions per entry id and converts the counts to and from a compact text form of
 * comma-separated id:count pairs.
 */
package net.zenrifen.widgets.ads;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdsHistory {

    private static final String LOG_TAG = "EC_ADS_HISTORY";
    private HashMap<String, Long> impressions = new HashMap<>();

    public void parse(String history) {
        // Parsed pairs are added to existing counts, overriding the same ids, without clearing
        // others. Pairs without exactly one colon, or with a non-numeric count, are skipped:
        // "a:3,b,c:x" stores only a=3.
        String[] pairs = history.split(",");
        for(String pair:pairs) {
            if(pair == null || pair.isEmpty()) continue;
            String[] parts = pair.split(":");
            if(parts.length == 2) {
                try {
                    impressions.put(parts[0], new Long(parts[1]));
                } catch(NumberFormatException e) {
                    Log.i(LOG_TAG, "can not parse impressions history");
                }
            }
        }
    }

    @Override
    public String toString() {
        // Order follows HashMap iteration, so the output order is not fixed.
        StringBuilder result= new StringBuilder("");
        Iterator<Map.Entry<String, Long>> iterator = impressions.entrySet().iterator();
        Map.Entry<String, Long> pair;
        while(iterator.hasNext()) {
            pair = iterator.next();
            if(result.length() != 0) result.append(",");
            result.append(pair.getKey());
            result.append(":");
            result.append(pair.getValue());
        }
        return result.toString();
    }

    public void write(String entryId) {
        Long value = impressions.get(entryId);
        if(value == null) value = 0L;
        value++;
        impressions.put(entryId, value);
    }

    /**
     * Sums counts for the given entries only; unknown ids add nothing and a null set gives 0.
     */
    public long getTotal(Set<AdsEntry> entries) {
        long result = 0;
        Long value;
        if(entries != null) {
            for (AdsEntry entry : entries) {
                value = impressions.get(entry.getId());
                if (value != null)
                    result += value;
            }
        }
        return result;
    }

    public long getImpressionsById(String id) {
        Long value = impressions.get(id);
        return ((value == null) ? 0L : value);
    }

    /**
     * Returns the live map, so changes made by callers alter the stored counts.
     */
    public HashMap<String, Long> getImpressions() {
        return impressions;
    }
}
