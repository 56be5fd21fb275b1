/*
 * Holds a list of ad entries read from a JSON object's "entries" array and writes them back in the
 * same shape. It also selects the entries that apply for a date and language, which default to now
 * and the device language.
 */
package net.zenrifen.widgets.ads;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfig {
    private List<AdsEntry> entries = new ArrayList<>();

    public AdsConfig(JSONObject jsonObject) throws JSONException {
        parseJSON(jsonObject);
    }

    public void addEntry(AdsEntry entry) {
        entries.add(entry);
    }

    public Set<AdsEntry> getActualEntries() {
        return getActualEntries(new Date());
    }

    public Set<AdsEntry> getActualEntries(Date date) {
        return getActualEntries(date, Locale.getDefault().getLanguage());
    }

    public Set<AdsEntry> getActualEntries(Date date, String lang) {
        Set<AdsEntry> actualEntries = new HashSet<>();
        for(AdsEntry adsEntry:entries) {
            Set<String> languages = adsEntry.getForLanguages();
            // Entries with no language list pass regardless of dates; the rest need the language
            // plus start ≤ date ≤ end. Entries equal by id collapse into one.
            if(languages == null || languages.size() == 0 || (languages.contains(lang) && adsEntry.getStart().getTime() <= date.getTime() && adsEntry.getEnd().getTime() >= date.getTime()))
                actualEntries.add(adsEntry);
        }
        return actualEntries;
    }

    public void parseJSON(JSONObject jsonObject) throws JSONException {
        // Clearing comes first, so a missing "entries" array or a bad element throws with the list
        // left empty or partly filled.
        entries.clear();

        JSONArray entriesArray = jsonObject.getJSONArray("entries");
        for(int i=0; i<entriesArray.length(); i++) {
            JSONObject entryJSON = entriesArray.getJSONObject(i);
            entries.add(new AdsEntry(entryJSON));
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray entriesArray = new JSONArray();
        for(AdsEntry adsEntry:entries)
            entriesArray.put(adsEntry.toJSON());
        jsonObject.put("entries", entriesArray);
        return jsonObject;
    }
}
