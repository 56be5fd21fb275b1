package net.zenrifen.widgets.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.zenrifen.widgets.Density;
import net.zenrifen.widgets.storage.UserProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager of rotating ads
 */
public class AdsManager {
    private static AdsManager INSTANCE;
    private static long instanceInitialization;

    private static final String LOG_TAG = "EC_ADS_MANAGER";

    private final String configUrl; //path to config
    private IAdsContainer adsContainer;

    private final String currentLang;
    private Density currentDensity;

    private AdsConfig config;
    private AdsHistory impressionsHistory;
    private Set<AdsEntry> currentEntries;
    private int currentEtriesWeight;

    private String testDevice = null;


    private AdsManager(Context context, String configUrl, IAdsContainer adsContainer) {
        this.configUrl = configUrl;
        this.adsContainer = adsContainer;

        currentLang = Locale.getDefault().getLanguage();
        currentDensity = Density.getCurrentDensity(context);
    }

    /**
     * Return an instance of AdsManager
     *
     * @param context      current context
     * @param configUrl    URL to JSON config
     * @param adsContainer object which implements IAdsContainer
     * @return instance of AdsManager
     */
    public static AdsManager getInstance(Context context, String configUrl, IAdsContainer adsContainer) {
        return getInstance(context, configUrl, adsContainer, false);
    }

    /**
     * Return an instance of AdsManager
     *
     * @param context             current context
     * @param configUrl           URL to JSON config
     * @param adsContainer        object which implements IAdsContainer
     * @param reinitializeManager if it was true, then previous AdsManager will be destroyed and new one will be created
     * @return instance of AdsManager
     */
    public static AdsManager getInstance(Context context, String configUrl, IAdsContainer adsContainer, boolean reinitializeManager) {
        // A new manager is made when none exists or reinitialization is asked for. Its creation
        // time is recorded first, so the age check below measures from this moment.
        if (INSTANCE == null || reinitializeManager) {
            instanceInitialization = new Date().getTime();
            INSTANCE = new AdsManager(context, configUrl, adsContainer);
            INSTANCE.init(context);
        }

        AdsManager result;
        long currentTime = new Date().getTime();
        // Once 24 hours have passed since creation, the instance is dropped and rebuilt through
        // the two-argument overload. This reloads stored config and history. The new timestamp
        // means the recursion runs at most once.
        if (currentTime - instanceInitialization > 86400000L) { //recreate the manager after 24 hours
            INSTANCE = null;
            result = getInstance(context, configUrl, adsContainer);
        } else {
            // The singleton may outlive the activity that made it, so the caller's container
            // always replaces the stored one.
            INSTANCE.setAdsContainer(adsContainer);
            result = INSTANCE;
        }

        return result;
    }

    /**
     * Initialize an AdsManager object.
     * Load configs from server or from UserProperties (if they have not expired)
     *
     * @param context current context
     */
    public void init(final Context context) {
        // The stored config is applied at once, even if expired, so ads can rotate before any
        // network fetch finishes.
        final boolean existGoodConfig = fetchConfigFormUserProperties(context);
        processConfig();

        if (!existGoodConfig) { //try to fetch config from Internet
            // The callback runs after init has returned. If the fetch or parse fails, the stored
            // or null config stays in place and is not saved.
            FetchConfigTask task = new FetchConfigTask(new FetchConfigTask.Callback() {
                @Override
                public void onDone(String fetchedString) {
                    try {
                        JSONObject fetchedJson = new JSONObject(fetchedString);
                        config = new AdsConfig(fetchedJson);
                        saveConfigToUserProperties(context);
                        processConfig();
                        Log.i(LOG_TAG, ">>> Config fetched from internet");
                    } catch (Exception e) {
                        Log.i(LOG_TAG, "Can not fetch a config by http.");
                    }
                }
            });
            task.execute(configUrl);
        }

        // An empty stored string is parsed into an empty history.
        String impressionsHistoryStr = UserProperties.getValue(context, Constants.IMPRESSIONS_HISTORY_STORE_KEY, "");
        impressionsHistory = new AdsHistory();
        impressionsHistory.parse(impressionsHistoryStr);
    }

    /**
     * Set test device
     *
     * @param testDevice test device identifier or null (to clear the old
     *                   testing device)
     */
    public void setTestDevice(String testDevice) {
        this.testDevice = testDevice;
    }

    /**
     * Save current {@code config} object to userProperties
     *
     * @param context current context
     */
    private void saveConfigToUserProperties(Context context) {
        if (config != null) {
            try {
                UserProperties.setValue(context, Constants.CONFIG_STORE_KEY, config.toJSON().toString());
                UserProperties.setValue(context, Constants.CONFIG_STORE_BEST_BEFORE, new Date().getTime());
            } catch (JSONException e) {
                Log.i(LOG_TAG, "Can not save config to User Properties. " + e.getMessage());
            }
        }
    }

    /**
     * Try to fetch the AdsConfig object from UserProperties.
     * An expired but readable config is kept as the current config.
     *
     * @param context current context
     * @return true if configuration object has successfully fetched and has not expired
     */
    private boolean fetchConfigFormUserProperties(Context context) {
        boolean result = false;

        String strVal = UserProperties.getValue(context, Constants.CONFIG_STORE_KEY, "");
        Long savedTime = UserProperties.getValue(context, Constants.CONFIG_STORE_BEST_BEFORE, 0L);

        if (!strVal.isEmpty()) {
            try {
                config = new AdsConfig(new JSONObject(strVal));
                Log.i(LOG_TAG, "Config has fetched from user preferences");
                // A readable config counts as fresh only if saved under 24 hours ago. With no
                // saved time the default 0 makes any config stale, so a refetch follows.
                result = new Date().getTime() - savedTime < 86400000L;
                return result;
            } catch (JSONException e) {
                Log.i(LOG_TAG, "Can not parser config from User Properties. " + e.getMessage());
            }
        }

        // Reached only when nothing is stored or it fails to parse. The config is cleared so go
        // falls back to AdMob alone.
        config = null;
        return result;
    }

    public String getImpressionHistory() {
        return impressionsHistory.toString();
    }

    /**
     * Fill actualEntries set and calculate it's weight
     */
    private void processConfig() {
        if (config != null) {
            currentEntries = config.getActualEntries();
            int maxWeight = 0;
            currentEtriesWeight = 0;
            for (AdsEntry entry : currentEntries) {
                int weight = entry.getWeight();
                if (weight > maxWeight) {
                    maxWeight = weight;
                }
                currentEtriesWeight += weight;
            }
        }
    }

    /**
     * Picks and shows the next entry and records one impression for it. It returns null only when
     * no config is loaded or no entry could be chosen.
     */
    public AdsEntry go(Context context) {
        AdsEntry adsEntry = null;

        if (config == null) { //when config is null - show only AdMob
            showAdMob(null);
        } else {
            adsEntry = getNextEntry();
            // A null entry, or an AdMob entry, both lead to an AdMob request. Only an AdMob entry
            // carries keywords for the current language.
            if (adsEntry == null || adsEntry.getType() == AdsType.ADMOB) { //if entry is null or admob - then show admob
                Set<String> keywords = adsEntry != null ? adsEntry.getAdMobKeywordsForLang(currentLang) : null;
                showAdMob(keywords);
            } else if (adsEntry.getType() == AdsType.EC_BANNER) {
                showImageBanner(context, adsEntry);
            } else if (adsEntry.getType() == AdsType.EC_DIALOG) {
                showAdDialog(adsEntry);
            }

            // Each impression is written to storage right away, so the rotation balance survives a
            // restart.
            if (adsEntry != null) {
                impressionsHistory.write(adsEntry.getId());
                saveImpressionsHistory(context);
            }
        }

        return adsEntry;
    }

    /**
     * Call this method inside onPause() method, in the activity which has an AdsContainer.
     */
    public void pause() {
        if (adsContainer != null) {
            adsContainer.pauseAdMob();
        }
    }

    /**
     * Call this method inside onResume() method, in the activity which has an AdsContainer.
     */
    public void resume() {
        if (adsContainer != null) {
            adsContainer.resumeAdMob();
        }
    }

    private void saveImpressionsHistory(Context context) {
        UserProperties.setValue(context, Constants.IMPRESSIONS_HISTORY_STORE_KEY, impressionsHistory.toString());
    }

    /**
     * Call this method inside onDestroy() method, in the activity which has an AdsContainer.
     */
    public void stop() {
    }

    private void showAdDialog(AdsEntry entry) {
        if (adsContainer != null) {
            Log.i(LOG_TAG, "Show: ad dialog");
        }
    }

    /**
     * Show image banner in current ads container
     *
     * @param context current context
     * @param entry   ads entry which constains resource id for ads banner
     */
    private void showImageBanner(Context context, AdsEntry entry) {
        if (adsContainer != null) {
            String source = entry.getImage(currentDensity, currentLang);
            String label = entry.getTextForLang(currentLang);
            String url = entry.getUrl();

            // An image takes priority over a text label. A text-only entry is only logged, and
            // entries with neither show nothing.
            if (source != null) {
                adsContainer.showImageBanner(context, source, url);
                Log.i(LOG_TAG, "Show: image banner");
            } else if (label != null) {
                Log.i(LOG_TAG, "Show: text banner");
            }
        }
    }

    /**
     * Show AdMob on current Ads container.
     *
     * @param keywords keywords for AdMob ads
     */
    private void showAdMob(Set<String> keywords) {
        if (adsContainer != null) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // Keywords are optional. With null or an empty set, a plain request is sent.
            if (keywords != null && !keywords.isEmpty()) {
                for (String keyword : keywords) {
                    adRequestBuilder.addKeyword(keyword);
                }
            }

            if (testDevice != null) {
                adRequestBuilder.addTestDevice(testDevice);
            }

            Log.i(LOG_TAG, "Show: adMob");
            AdRequest adRequest = adRequestBuilder.build();
            adsContainer.showAdMob(adRequest);
        }
    }

    /**
     * Get current entry from entries queue
     *
     * @return current entry
     */
    private AdsEntry getNextEntry() {
        TreeMap<AdsEntry, Double> queue = getEntriesQueue();
        // The TreeMap is sorted by the deltas in ascending order, so lastKey is the entry most
        // behind its share of impressions. With no entry for now and here there is none.
        return queue == null || queue.isEmpty() ? null : queue.lastKey();
    }

    /**
     * Get current queue of ads entries.
     * The last entry is next entry to display
     *
     * @return queue of ads entries
     */
    private TreeMap<AdsEntry, Double> getEntriesQueue() {
        TreeMap<AdsEntry, Double> result;
        if (currentEntries == null) {
            result = null;
        } else {
            // d is the number of impressions owed per unit of weight. Example: with 30 impressions
            // over total weight 3, d is 10. An entry of weight 2 shown 15 times then has delta
            // 2*10-15=5.
            long totalImpressions = impressionsHistory.getTotal(currentEntries);
            // If the total weight is 0, this gives Infinity or NaN instead of throwing.
            Double d = (double) totalImpressions / currentEtriesWeight;

            final HashMap<AdsEntry, Double> deltas = new HashMap<AdsEntry, Double>();

            for (AdsEntry entry : currentEntries) {
                long impressions = impressionsHistory.getImpressionsById(entry.getId());
                double delta = entry.getWeight() * d - impressions;
                deltas.put(entry, delta);
            }

            // Ties break by weight, then by end time, then by id. Two distinct entries never
            // compare equal, so no TreeMap key overwrites another.
            Comparator<AdsEntry> comparator = new Comparator<AdsEntry>() {
                @Override
                public int compare(AdsEntry lhs, AdsEntry rhs) {
                    Double d1 = deltas.get(lhs);
                    Double d2 = deltas.get(rhs);

                    int result;
                    if (d1.equals(d2)) {
                        Integer w1 = lhs.getWeight();
                        Integer w2 = rhs.getWeight();
                        if (w1.equals(w2)) {
                            Long t1 = lhs.getEnd().getTime();
                            Long t2 = rhs.getEnd().getTime();
                            if (t1.equals(t2)) {
                                result = lhs.getId().compareTo(rhs.getId());
                            } else {
                                result = t1.compareTo(t2);
                            }
                        } else {
                            result = w1.compareTo(w2);
                        }
                    } else {
                        result = Double.compare(d1, d2);
                    }

                    return result;
                }
            };

            result = new TreeMap<AdsEntry, Double>(comparator);
            for (Map.Entry<AdsEntry, Double> item : deltas.entrySet()) {
                result.put(item.getKey(), item.getValue());
            }
        }

        return result;
    }

    /**
     * Replace current ads config with new one.
     *
     * @param config new config object for this manager.
     */
    public void setConfig(AdsConfig config) {
        // A null config is allowed. processConfig then leaves the previous entries in place.
        this.config = config;
        processConfig();
    }

    /**
     * Set current ad container for this manager.
     *
     * @param adsContainer new ads container for this ads manager
     */
    public void setAdsContainer(IAdsContainer adsContainer) {
        this.adsContainer = adsContainer;
    }
}
