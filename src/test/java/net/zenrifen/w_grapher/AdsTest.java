/*
 * Drives MainActivity under Robolectric against a local HTTP server that serves the ads config and
 * a banner image. After each pause and resume, the tests check which of the AdMob view and the
 * image banner shows, what impression history is stored and how often the config was fetched.
 * serve points the app at the server through the ads.config.url system property before each test,
 * and stop puts the old value back. Each test sets config before building the activity, because
 * the handler reads that field only when a request arrives.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import net.zenrifen.w_grapher.ads.AdsContainer;
import net.zenrifen.widgets.ads.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/** The banner area: AdMob or the image banner from the served config, rotated by the impressions kept. */
public class AdsTest extends AppTest {

    /**
     * Bytes served at /banner.png; bannerRotatesByWeight waits for the ImageView to get a drawable
     * from them.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private HttpServer server;
    private String base;
    private String config;
    /**
     * Atomic because the server's handler thread increments it while the test thread reads it.
     */
    private final AtomicInteger configRequests = new AtomicInteger();
    /**
     * The value setProperty returned, which is the property's previous value, kept for stop.
     */
    private String savedUrl;

    @Before
    public void serve() throws Exception {
        // Port 0 makes the system pick a free loopback port, which is read back on the next line
        // to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/ads.json", exchange -> {
            configRequests.incrementAndGet();
            // config is read per request; noAdsOnceRemoved and savedConfigAndImpressionsCarryOver
            // never set it and expect no request at all.
            send(exchange, config.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/banner.png", exchange -> send(exchange, PNG));
        server.start();
        // Set in @Before, so the property is in place before any test builds an activity.
        savedUrl = System.setProperty("ads.config.url", base + "/ads.json");
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The length is sent up front, and closing the body stream then ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        System.setProperty("ads.config.url", savedUrl);
    }

    private String banner(String id, String extra) {
        // Builds one weight-2 banner entry with an English mdpi image from this server; extra is
        // spliced in right after the weight, so it has to start with a comma, as in the languages
        // and end fields used below.
        return "{\"id\":\"" + id + "\",\"type\":\"banner\",\"weight\":2" + extra
                + ",\"images\":{\"en\":{\"mdpi\":\"" + base + "/banner.png\"}},\"url\":\"http://example.com/offer\"}";
    }

    private static AdView adView(MainActivity activity) {
        // The container holds the AdMob view as child 0 and the image banner as child 1.
        return (AdView) ((AdsContainer) activity.findViewById(R.id.adsContainer)).getChildAt(0);
    }

    private static ImageView image(MainActivity activity) {
        return (ImageView) ((AdsContainer) activity.findViewById(R.id.adsContainer)).getChildAt(1);
    }

    private String stored(String key) {
        // Reads the widget library's key-value store with an empty default, so a key that was
        // never set reads as empty.
        return net.zenrifen.widgets.storage.UserProperties.getValue(context, key, "");
    }

    private String history() {
        return stored(Constants.IMPRESSIONS_HISTORY_STORE_KEY);
    }

    @Test
    public void bannerRotatesByWeight() {
        config = "{\"entries\":[{\"id\":\"admob\",\"type\":\"admob\"}," + banner("banner", "") + "]}";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The config is still on its way: AdMob shows meanwhile.
        assertEquals(View.VISIBLE, adView(main).getVisibility());
        assertEquals(View.GONE, image(main).getVisibility());
        // Waits until the fetched config is saved; only the resume that follows picks an entry
        // from it.
        assertTrue(await(() -> !stored(Constants.CONFIG_STORE_KEY).isEmpty()));

        // Weights 2 (banner) to 1 (AdMob): banner, AdMob, banner.
        controller.pause().resume();
        assertEquals(View.VISIBLE, image(main).getVisibility());
        assertEquals(View.GONE, adView(main).getVisibility());
        // The image is loaded from the server in the background, so the drawable arrives only
        // after the view has turned visible.
        assertTrue(await(() -> image(main).getDrawable() != null));
        // The click starts an activity for the entry's url; Robolectric records that activity
        // instead of launching it.
        image(main).performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals("http://example.com/offer", offer.getDataString());

        controller.pause().resume();
        assertEquals(View.VISIBLE, adView(main).getVisibility());
        assertEquals(View.GONE, image(main).getVisibility());
        controller.pause().resume();
        assertEquals(View.VISIBLE, image(main).getVisibility());
        // Impressions are counted per entry id, in the form banner:2.
        assertTrue(history().contains("banner:2"));
        assertTrue(history().contains("admob:1"));
        // Only the fetch made at start; the resumes reuse the stored config.
        assertEquals(1, configRequests.get());
    }

    @Test
    public void noEntryForHereAndNowLeavesAdMob() {
        // One banner is for German only, the other one's time is over.
        config = "{\"entries\":[" + banner("de", ",\"languages\":[\"de\"]") + ","
                + banner("old", ",\"languages\":[\"en\"],\"end\":1000") + "]}";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> !stored(Constants.CONFIG_STORE_KEY).isEmpty()));
        controller.pause().resume();
        assertEquals(View.VISIBLE, adView(controller.get()).getVisibility());
        assertEquals(View.GONE, image(controller.get()).getVisibility());
        // With no entry for English and the current time, AdMob stays and nothing is counted.
        assertEquals("", history());
    }

    @Test
    public void noAdsOnceRemoved() {
        // Sets the app's own removal flag, which lives in a different store from the widget one
        // that stored reads.
        net.zenrifen.w_grapher.db.UserProperties.setAdsRemoved(context, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.adsContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adPlaceHolder).getVisibility());
        settle();
        // Zero requests shows that removing ads also stops the config fetch, not just hides the
        // views.
        assertEquals(0, configRequests.get());
    }

    @Test
    public void savedConfigAndImpressionsCarryOver() {
        // A config saved within the day and two banner impressions from an earlier run.
        String saved = "{\"entries\":[{\"id\":\"admob\",\"type\":\"admob\"}," + banner("banner", "") + "]}";
        net.zenrifen.widgets.storage.UserProperties.setValue(context, Constants.CONFIG_STORE_KEY, saved);
        // The best-before time is now, and the test expects that to count as fresh, because no
        // fetch may follow.
        net.zenrifen.widgets.storage.UserProperties.setValue(context, Constants.CONFIG_STORE_BEST_BEFORE, System.currentTimeMillis());
        net.zenrifen.widgets.storage.UserProperties.setValue(context, Constants.IMPRESSIONS_HISTORY_STORE_KEY, "banner:2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, adView(main).getVisibility());
        // The banner already holds its 2 of the 2 to 1 weights, so the first display goes to AdMob
        // and is counted.
        assertTrue(history().contains("admob:1"));
        settle();
        assertEquals(0, configRequests.get());
    }

    /** Gives a fetch that was wrongly started time to reach the server. */
    private static void settle() {
        // Each round sleeps 20 ms, so about half a second passes in all.
        for (int i = 0; i < 25; i++) {
            await(() -> true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; after that, each later sleep throws at once, so the
                // remaining rounds finish quickly.
                Thread.currentThread().interrupt();
            }
        }
    }
}
