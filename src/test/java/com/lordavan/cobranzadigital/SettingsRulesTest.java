/*
 * Checks the rules behind the settings and Pro screens by calling them directly rather than
 * through clicks. It covers which SecurePreferencesManager flags add up to Pro, how the stored
 * country code becomes a Locale and a money format, and how InterstitialAdManager counts exits and
 * saves in the ads_prefs keys. The ad test puts a TestAd into the manager's static interstitialAd
 * field by reflection and clears that field again in a finally block. Because the counters live in
 * shared preferences, the test can read them after each step and rewrite times and dates to reach
 * each rule.
 */
package com.lordavan.cobranzadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.InterstitialAdManager;
import com.lordavan.cobranzadigital.utils.Tools;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

/** The rules under the settings and Pro screens: what makes Pro, the chosen money format, the ad counting. */
public class SettingsRulesTest extends AppTestBase {

    @Test
    public void proIsAnInAppPurchaseOrAnActiveSubscription() {
        // The auto-renewing flag alone does not make Pro; an active subscription does, and so does
        // an in-app purchase once the subscription flag is off again.
        SecurePreferencesManager store = new SecurePreferencesManager(app);
        store.setSuscripcionEsAutoRenewing(true);
        assertFalse(store.isCuentaConVersionPro());
        store.setCuentaConSuscripcionActiva(true);
        assertTrue(store.isCuentaConVersionPro());
        store.setCuentaConSuscripcionActiva(false);
        store.setCuentaConCompraInApp(true);
        assertTrue(store.isCuentaConVersionPro());
    }

    @Test
    public void moneyIsWrittenForTheChosenCountry() {
        // With no country chosen, getLocale falls back to the JVM's default locale.
        assertEquals(Locale.getDefault(), Tools.getLocale(app));
        choose("MX");
        assertEquals(new Locale("es", "MX"), Tools.getLocale(app));
        // The double and String overloads give the same text for 1234.5.
        assertEquals("$1,234.50", Tools.getMontoLocale(app, 1234.5));
        assertEquals("$1,234.50", Tools.getMontoLocale(app, "1234.5"));
        choose("BR");
        assertEquals(new Locale("pt", "BR"), Tools.getLocale(app));
        // Brazil uses a comma for decimals and a dot for grouping, with a no-break space (U+00A0)
        // after R$, so 1234.5 becomes "R$ 1.234,50".
        assertEquals("R$\u00a01.234,50", Tools.getMontoLocale(app, 1234.5));
        // A country the platform lists no language for is paired with Spanish.
        choose("AQ");
        assertEquals(new Locale("es", "AQ"), Tools.getLocale(app));
    }

    @Test
    public void anAdOnEverySecondExitAtLeast45sApartAtMost12ADay() {
        HomeActivity home = startHome(); // consent gathered
        SharedPreferences ads = app.getSharedPreferences("ads_prefs", 0);
        // A one-element array lets the lambda count closes. The callback runs once per exit
        // whether or not an ad shows, which is why nine exits up to the new-day check give
        // closed[0] == 9.
        int[] closed = {0};
        Runnable exit = () -> InterstitialAdManager.tryToShowAdMillionExit(home, "unit", "K", () -> closed[0]++);
        TestAd ad = new TestAd();
        try {
            // The fake ad is put back before each block that expects a show.
            ReflectionHelpers.setStaticField(InterstitialAdManager.class, "interstitialAd", ad);
            exit.run();
            // First exit: K is 1, odd, so no ad. Second exit: K is 2, so the ad shows once, K
            // resets to 0, the daily count becomes 1 and last_ad_time is stamped.
            assertEquals(1, ads.getInt("K", 0));
            exit.run();
            idle();
            assertEquals(1, ad.shown);
            assertEquals(0, ads.getInt("K", -1));
            assertEquals(1, ads.getInt("daily_ad_count", 0));
            long shownAt = ads.getLong("last_ad_time", 0);
            assertTrue(shownAt > 0);

            // Within 45 s: counted, no ad even on an even count.
            ReflectionHelpers.setStaticField(InterstitialAdManager.class, "interstitialAd", ad);
            exit.run();
            exit.run();
            idle();
            assertEquals(1, ad.shown);
            // Two more exits bring K from 0 to 2. No ad shows because the last one was under 45 s
            // ago, and K is not reset because nothing was shown.
            assertEquals(2, ads.getInt("K", 0));

            // 46 s later: the count goes on, the next even one shows.
            ads.edit().putLong("last_ad_time", shownAt - 46000).apply();
            exit.run();
            idle();
            assertEquals(1, ad.shown);
            exit.run();
            idle();
            assertEquals(2, ad.shown);
            assertEquals(2, ads.getInt("daily_ad_count", 0));

            // Twelve a day at most.
            ReflectionHelpers.setStaticField(InterstitialAdManager.class, "interstitialAd", ad);
            // The daily count is set to the cap of 12 and the time gap is cleared. Two exits still
            // raise K from 0 to 2, but no ad shows.
            ads.edit().putInt("daily_ad_count", 12).putLong("last_ad_time", 0).apply();
            exit.run();
            exit.run();
            idle();
            assertEquals(2, ad.shown);
            assertEquals(2, ads.getInt("K", 0));

            // A new day starts the counters again.
            ads.edit().putString("last_date", "20000101").apply();
            exit.run();
            assertEquals(0, ads.getInt("daily_ad_count", -1));
            assertEquals(1, ads.getInt("K", 0));
            assertEquals(9, closed[0]);

            // Saving a cobranza: an ad on every second save, then none for 45 s.
            ads.edit().clear().apply();
            TestAd onSave = new TestAd();
            Runnable save = () -> InterstitialAdManager.tryToShowAdMillion(home, "unit", "S");
            for (int round = 0; round < 2; round++) {
                ReflectionHelpers.setStaticField(InterstitialAdManager.class, "interstitialAd", onSave);
                save.run();
                save.run();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(1, onSave.shown);
            }
        } finally {
            // The static field is cleared even on failure, so a later test never finds this fake
            // ad in place.
            ReflectionHelpers.setStaticField(InterstitialAdManager.class, "interstitialAd", null);
        }
    }

    /**
     * Writes only the country-code preference, which the assertions show is enough for getLocale
     * to pick the locale.
     */
    private void choose(String countryCode) {
        Tools.setStringPreference(app, Tools.STORAGE_APP_SELECTED_CURRENCY_COUNTRY_CODE, countryCode);
    }

    /** An ad that is there, shown and closed at once. */
    private static class TestAd extends InterstitialAd {
        /**
         * Counts the calls to show, which the test compares after each step.
         */
        int shown;
        /**
         * Holds the callback the manager registers; show fires its dismissal at once, and only
         * when a callback was set.
         */
        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown++;
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        }
    }
}
