/*
 * Describes one ad: an id, a type, a weight, an active time window, target languages, and
 * per-language texts, AdMob keywords and density-specific image URLs. parseJSON fills it from
 * JSON, treating id and type as required and giving defaults to the rest, and toJSON writes the
 * same keys back. Lookups by language fall back to the "en" data, and image lookups further fall
 * back to the nearest available density. Equality and hashing use the id alone, so sets of entries
 * keep one entry per id.
 */
package net.zenrifen.widgets.ads;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.zenrifen.widgets.Density;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsEntry {

    private static final String DEFAULT_LANGUAGE = "en";
    private static final String LOG_TAG = "EC_ADS_ENTRY";
    private static final int DEFAULT_WEIGHT = 1;

    private String id;
    private int weight = DEFAULT_WEIGHT;
    private AdsType type = AdsType.ADMOB;
    private Date start, end;
    private Set<String> forLanguages; // null or empty if for all languages
    /**
     * Language code to keyword set; null when the JSON had no usable keyword object.
     */
    private Map<String, Set<String>> adMobKeywords;
    private Map<String, String> texts = new HashMap<>();
    /**
     * Language code to density to image URL.
     */
    private Map<String, Map<Density, String>> images = new HashMap<>();
    private String url;

    public AdsEntry(String id) {
        this.id = id;

        // Throws for a null id, which equals and hashCode would otherwise dereference.
        if(id == null) throw new IllegalArgumentException("id can not be NULL");
    }

    public AdsEntry(JSONObject jsonObject) throws JSONException {
        parseJSON(jsonObject);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public AdsType getType() {
        return type;
    }

    public void setType(AdsType type) {
        this.type = type;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Set<String> getForLanguages() {
        return forLanguages;
    }

    public void setForLanguages(Set<String> forLanguages) {
        this.forLanguages = forLanguages;
    }

    /**
     * Falls back from the requested language to "en", then substitutes the nearest density. Asking
     * for XXHDPI from a map with only HDPI and XHDPI returns the XHDPI URL (1.0 away versus 1.5).
     */
    public String getImage(Density density, String lang) {
        Map<Density, String> images = this.images.get(lang);
        if(images == null) images = this.images.get(DEFAULT_LANGUAGE); // hopefully it's there
        if(images == null) return null; // No images available
        // The map found must hold at least one density for substitution to pick from. Parsing can
        // leave a language with an empty map when none of its density names is known.
        density = Density.getSubstituteDensity(images.keySet(), density);
        return images.get(density);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addText(String lang, String text) {
        texts.put(lang, text);
    }

    public String getTextForLang(String lang) {
        String text = texts.get(lang);
        if(text == null) text = texts.get(DEFAULT_LANGUAGE); // hopefully it's there
        return text;
    }

    public Set<String> getAdMobKeywordsForLang(String lang) {
        // Null here means no keywords at all, unlike a missing language, which falls back to "en".
        if(adMobKeywords == null) return null;

        Set<String> keywords = adMobKeywords.get(lang);
        if(keywords == null) keywords = adMobKeywords.get(DEFAULT_LANGUAGE); // hopefully it's there

        return keywords;
    }

    public void setAdMobKeywords(Map<String, Set<String>> adMobKeywords) {
        this.adMobKeywords = adMobKeywords;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsEntry adsEntry = (AdsEntry) o;

        // Only the id is compared, so entries differing in every other field are still equal.
        return id.equals(adsEntry.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public void parseJSON(JSONObject jsonObject) throws JSONException {
        // The id and type keys are required. A missing one throws out of parseJSON, leaving the
        // fields read so far updated.
        this.setId(jsonObject.getString("id"));

        try {
            this.setStart(new Date(jsonObject.getLong("start")));
        } catch(JSONException e) {
            // The deprecated Date constructor counts years from 1900 and months from 0, so these
            // defaults give an open-ended window when start or end is absent.
            this.setStart(new Date(0, 0, 1)); //01/01/1900
        }
        try {
            this.setEnd(new Date(jsonObject.getLong("end")));
        } catch(JSONException e) {
            this.setEnd(new Date(300, 0, 1)); //01/01/2200
        }
        try {
            JSONArray languages = jsonObject.getJSONArray("languages");
            // An empty JSON array yields an empty set, which AdsConfig treats the same as no
            // language list.
            this.forLanguages = new HashSet<>();
            for(int i=0; i<languages.length(); i++)
                this.forLanguages.add(languages.getString(i));
        } catch (JSONException e) {
            // A missing or unreadable languages array leaves the entry for all languages.
            this.forLanguages = null;
        }
        try {
            this.setWeight(jsonObject.getInt("weight"));
        } catch (JSONException e) {
            this.setWeight(DEFAULT_WEIGHT);
        }

        String typeCode = jsonObject.getString("type");
        AdsType type = AdsType.getByCode(typeCode);
        this.setType(type);

        // Parse images
        images.clear();
        // Images, and later texts, are cleared before parsing so reparsing replaces earlier data
        // rather than merging with it.
        if(jsonObject.has("images")) {
            try {
                JSONObject imagesByLanguage = jsonObject.getJSONObject("images");
                Iterator<String> languageKeys = imagesByLanguage.keys();
                while (languageKeys.hasNext()) {
                    String lang = languageKeys.next();
                    HashMap<Density, String> imagesByDensity = new HashMap<>();
                    // The density map is registered before it is filled, so a language whose
                    // density names are all unknown stays as an empty map.
                    images.put(lang, imagesByDensity);
                    JSONObject imagesByDensityJson = imagesByLanguage.getJSONObject(lang);
                    Iterator<String> keys = imagesByDensityJson.keys();
                    while (keys.hasNext()) {
                        String imageDensity = keys.next();
                        String image = imagesByDensityJson.getString(imageDensity);
                        // Add dense images to the HashMap
                        Density density = Density.getByName(imageDensity);
                        if (density != null)
                            imagesByDensity.put(density, image);
                    }
                }
            } catch (JSONException ex) {
                // An error part way through keeps the languages and densities parsed before it.
                Log.i(LOG_TAG, "Can not parse images:" + ex.getMessage());
            }
        }

        // Parse url
        try {
            this.setUrl(jsonObject.getString("url"));
        } catch (JSONException e) {
            this.setUrl(null);
        }

        // Parse text
        texts.clear();
        try {
            JSONObject textsHash = jsonObject.getJSONObject("text");
            Iterator<String> keys = textsHash.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // Any failure, including a missing text object, is ignored and keeps the texts
                // read so far.
                texts.put(key, textsHash.getString(key));
            }
        } catch (JSONException ignored) {}

        // Parse adMobKeywords
        try {
            JSONObject adMobKeywordsHash = jsonObject.getJSONObject("adMobKeywords");
            adMobKeywords = new HashMap<>();
            Iterator<String> keys = adMobKeywordsHash.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                JSONArray keywordsArray = adMobKeywordsHash.getJSONArray(key);
                Set<String> keywords = new HashSet<>();
                for(int i=0; i<keywordsArray.length(); i++)
                    keywords.add(keywordsArray.getString(i));
                adMobKeywords.put(key, keywords);
            }
        } catch (JSONException e) {
            // Any error discards all keywords, even those already read.
            adMobKeywords = null;
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        // Null dates are written as 0, which parses back as the epoch rather than the open-ended
        // defaults.
        jsonObject.put("start", (start == null) ? 0L : start.getTime());
        jsonObject.put("end", (end == null) ? 0L : end.getTime());

        // A null language set is omitted, so reparsing restores null; an empty set is written as
        // an empty array.
        if(forLanguages != null) {
            JSONArray languages = new JSONArray();
            for (String lang : this.forLanguages)
                languages.put(lang);
            jsonObject.put("languages", languages);
        }

        if(adMobKeywords != null) {
            JSONObject adMobKeywordsHash = new JSONObject();
            for(String key:adMobKeywords.keySet()) {
                Set<String> keywords = adMobKeywords.get(key);
                JSONArray keywordsArray = new JSONArray();
                for(String keyword:keywords)
                    keywordsArray.put(keyword);
                adMobKeywordsHash.put(key, keywordsArray);
            }
            jsonObject.put("adMobKeywords", adMobKeywordsHash);
        }

        jsonObject.put("weight", weight);
        jsonObject.put("type", type.getCode());

        // Put images
        if(images != null) {
            // The images and texts maps are never null, so both objects are always written,
            // possibly empty.
            JSONObject imagesJson = new JSONObject();
            Set<String> imagesLangs = images.keySet();
            for(String lang:imagesLangs) {
                Map<Density, String> imagesByDensity = images.get(lang);
                if(!imagesByDensity.isEmpty()) {
                    JSONObject imagesByDensityJson = new JSONObject();
                    // Density names are lowercased to match the case-insensitive lookup used when
                    // parsing.
                    Set<Density> densities = imagesByDensity.keySet();
                    for(Density density:densities)
                        imagesByDensityJson.put(density.name().toLowerCase(), imagesByDensity.get(density));
                    imagesJson.put(lang, imagesByDensityJson);
                }
            }
            jsonObject.put("images", imagesJson);
        }

        // A null URL adds no key, since JSONObject.put removes the mapping for null, and parsing
        // then restores null.
        jsonObject.put("url", getUrl());

        if(texts != null) {
            JSONObject textsJSON = new JSONObject();
            Set<String> langs = texts.keySet();
            for(String lang:langs)
                textsJSON.put(lang, texts.get(lang));
            jsonObject.put("text", textsJSON);
        }

        return jsonObject;
    }
}
