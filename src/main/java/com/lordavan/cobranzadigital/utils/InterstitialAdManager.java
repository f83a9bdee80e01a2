package com.lordavan.cobranzadigital.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide static state shared by every tryToShowAd variant: at most one loaded interstitial
 * and at most one load in flight. Counters and the last show time are kept in the "ads_prefs"
 * SharedPreferences file.
 */
public class InterstitialAdManager {
    private static InterstitialAd interstitialAd;
    private static boolean adIsLoading = false;
    /**
     * 45000 ms is 45 s. Only tryToShowAdMillion and tryToShowAdMillionExit compare this against
     * "last_ad_time".
     */
    private static final long MIN_TIME_BETWEEN_ADS = 45000;
    private static boolean admobInitialized = false;

    private static final String PREF_NAME = "ads_prefs";
    private static final int MAX_DAILY_ADS = 12;
    /**
     * With 2, a given keyCounter shows an ad on its 2nd, 4th, 6th access and so on, because the
     * counter is reset to 0 after each show.
     */
    private static final int ACCESS_INTERVAL = 2; // Mostrar cada N accesos
    private static final String TAG = "InterstitialAdManager";

    /**
     * True only when no ad is held and none is loading. In any other state prepareAd returns early
     * without loading.
     */
    public static boolean isReadyForNewLoad() {
        return !adIsLoading && interstitialAd == null;
    }
    /**
     * Does nothing for Pro accounts or when consent is missing. The first call only starts SDK
     * initialization. The load happens when the init callback calls this method again and gets
     * past the admobInitialized check.
     */
    public static void prepareAd(Context context, String interstitialIdAdUnit) {

        // ✅ Validar si la cuenta fue adquirida con versión Pro
        SecurePreferencesManager preferencesManager = new SecurePreferencesManager(context);
        if ( preferencesManager.isCuentaConVersionPro()) {
            return;
        }
        // ✅ Validar consentimiento
        if (!GoogleMobileAdsConsentManager.getInstance(context).canRequestAds()) {
            // ❌ No se puede mostrar el anuncio si no se ha concedido el consentimiento.
            Log.d(TAG, "Consent not granted, ad not loaded.");
            return;
        }

        // 1. Verifica si el SDK ya fue inicializado.
        if (!admobInitialized) {
            MobileAds.initialize(context.getApplicationContext(), initializationStatus -> {
                admobInitialized = true;
                Log.d("InterstitialAdManager", "AdMob SDK initialized.");
                // Vuelve a llamar prepareAd una vez que el SDK esté listo,
                // pasando el contexto de la aplicación.
                prepareAd(context.getApplicationContext(), interstitialIdAdUnit);
            });
            // No ad is requested on this call. A call made before the init callback fires also
            // reaches initialize, because the flag is still false.
            return; // Vuelve, ya que la inicialización es un proceso asíncrono.
        }

        // 2. Carga del anuncio
        if (interstitialAd != null) {
            Log.d("InterstitialAdManager", "Ad already loaded. Skipping prepareAd.");
            return;
        }
        if (adIsLoading) {
            Log.d("InterstitialAdManager", "Ad is already loading. Skipping prepareAd.");
            return;
        }

        // Set before the request so that calls arriving before a load callback are skipped. Both
        // callbacks clear it, so a failed load allows a retry on the next call.
        adIsLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, interstitialIdAdUnit, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        adIsLoading = false;
                        Log.d("InterstitialAdManager", "Ad loaded and ready.");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadError) {
                        interstitialAd = null;
                        adIsLoading = false;
                        Log.e("InterstitialAdManager", "Ad failed to load: " + loadError.getMessage());
                    }
                });
    }



    @SuppressLint("DefaultLocale")
    public static void tryToShowAdOld(Activity activity,
                                      String interstitialIdAdUnit,
                                      String keyCounter) {

        // ✅ Validar si la cuenta fue adquirida con versión Pro
        SecurePreferencesManager preferencesManager = new SecurePreferencesManager(activity);
        if ( preferencesManager.isCuentaConVersionPro()) {
            return;
        }

        // ✅ Validar consentimiento
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            // ❌ No se puede mostrar el anuncio si no se ha concedido el consentimiento.
            return;
        }


        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Local calendar day, for example "20240131". On first run "last_date" is absent, so the
        // empty default forces a reset.
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        // Verifica si es un nuevo día para reiniciar los datos
        String lastSavedDate = preferences.getString("last_date", "");
        // At apply time, clear() is performed before the puts regardless of call order. The new
        // last_date and the zero count therefore survive, while every keyCounter and
        // "last_ad_time" are wiped.
        if (!todayDate.equals(lastSavedDate)) {
            preferences.edit()
                    .putString("last_date", todayDate)
                    .putInt("daily_ad_count", 0) // Reinicia el contador diario
                    .clear()// Reinicia todos los accesos de las actividades
                    .apply();
        }
        // Obtén el contador diario y el contador de accesos según la clave
        int dailyCount = preferences.getInt("daily_ad_count", 0);

        // The access is counted and saved even when the daily limit returns below.
        int accessCount = preferences.getInt(keyCounter, 0) + 1;

        // Guarda el contador de accesos actualizado
        preferences.edit().putInt(keyCounter, accessCount).apply();
        // Verifica el límite de anuncios diarios
        if (dailyCount >= MAX_DAILY_ADS) {
            Log.d(TAG, "Daily limit reached.");
            return;
        }

        // Verifica el intervalo para mostrar el anuncio
        if (accessCount % ACCESS_INTERVAL == 0 && interstitialAd != null) {
            preferences.edit().putInt(keyCounter, 0).apply(); // Reinicia el contador para la actividad

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // dailyCount is the value read at call time, so the stored count is that
                    // snapshot plus one. It is written only when the ad is dismissed, not when it
                    // fails.
                    preferences.edit()
                            .putInt("daily_ad_count", dailyCount + 1)
                            .putLong("last_ad_time", System.currentTimeMillis()) // Última vez que se mostró
                            .apply();
                    interstitialAd = null;
                    prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "Failed to show interstitial (save path): " + adError.getMessage());

                    interstitialAd = null;
                    // Vuelve a intentar cargar el anuncio para la siguiente vez.
                    prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
                }
            });

            // interstitialAd is read when the runnable runs, one second later, not at scheduling
            // time.
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                interstitialAd.show(activity);
            }, 1000);
        }
        else {
            // Si no hay anuncio disponible, asegúrate de prepararlo para la próxima vez.
            prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
        }
    }

    @SuppressLint("DefaultLocale")
    public static void tryToShowAdMillion(Activity activity,
                                          String interstitialIdAdUnit,
                                          String keyCounter) {

        // ✅ Validar si la cuenta fue adquirida con versión Pro
        SecurePreferencesManager preferencesManager = new SecurePreferencesManager(activity);
        if ( preferencesManager.isCuentaConVersionPro()) {
            return;
        }
        // ✅ Validar consentimiento
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            // ❌ No se puede mostrar el anuncio si no se ha concedido el consentimiento.
            return;
        }

        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        String lastSavedDate = preferences.getString("last_date", "");
        if (!todayDate.equals(lastSavedDate)) {
            preferences.edit()
                    .putString("last_date", todayDate)
                    .putInt("daily_ad_count", 0)
                    .clear()
                    .apply();
        }

        int dailyCount = preferences.getInt("daily_ad_count", 0);
        int accessCount = preferences.getInt(keyCounter, 0) + 1;
        preferences.edit().putInt(keyCounter, accessCount).apply();

        // Verifica el límite de anuncios diarios
        if (dailyCount >= MAX_DAILY_ADS) {
            Log.d(TAG, "Daily limit reached.");
            return;
        }

        // ✅ Condición para evitar que el anuncio se muestre muy seguido.
        long lastAdTime = preferences.getLong("last_ad_time", 0);
        // With no stored time the default is 0, so elapsed equals the current epoch millis and the
        // cooldown passes.
        long timeElapsed = System.currentTimeMillis() - lastAdTime;
        if (timeElapsed < MIN_TIME_BETWEEN_ADS) {
            Log.d(TAG, "Ad cooldown in effect. Wait time remaining: " + (MIN_TIME_BETWEEN_ADS - timeElapsed) + " ms");
            return;
        }

        // Verifica el intervalo para mostrar el anuncio
        if (accessCount % ACCESS_INTERVAL == 0 && interstitialAd != null) {
            preferences.edit().putInt(keyCounter, 0).apply();

            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (interstitialAd == null) {
                    return;
                }
                interstitialAd.show(activity);
                // ✅ Al mostrar el anuncio, incrementa el contador diario.
                preferences.edit().putInt("daily_ad_count", dailyCount + 1)
                        .putLong("last_ad_time", System.currentTimeMillis()).apply();

                interstitialAd = null;
                prepareAd(activity.getApplicationContext(), interstitialIdAdUnit); // Recarga el anuncio en segundo plano
            }, 1000);
        }
        else {
            // Si no se muestra el anuncio, asegúrate de que siempre se recargue para el siguiente intento.
            prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
        }
    }

    /**
     * Every return path runs onAdClosed exactly once. It runs right away when the ad is skipped,
     * or from the dismiss or fail-to-show callback when an ad is shown. A null onAdClosed is
     * tolerated.
     */
    @SuppressLint("DefaultLocale")
    public static void tryToShowAdMillionExit(Activity activity,
                                              String interstitialIdAdUnit,
                                              String keyCounter,
                                              Runnable onAdClosed) {

        // ✅ Validar si la cuenta fue adquirida con versión Pro
        SecurePreferencesManager preferencesManager = new SecurePreferencesManager(activity);
        if ( preferencesManager.isCuentaConVersionPro()) {
            if (onAdClosed != null) {
                onAdClosed.run();
            }
            return;
        }

        // ✅ Validar consentimiento
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            // ❌ No se puede mostrar el anuncio si no se ha concedido el consentimiento.
            if (onAdClosed != null) {
                onAdClosed.run();
            }
            return;
        }

        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        String lastSavedDate = preferences.getString("last_date", "");
        if (!todayDate.equals(lastSavedDate)) {
            preferences.edit()
                    .putString("last_date", todayDate)
                    .putInt("daily_ad_count", 0)
                    .clear()
                    .apply();
        }
        int dailyCount = preferences.getInt("daily_ad_count", 0);
        int accessCount = preferences.getInt(keyCounter, 0) + 1;
        preferences.edit().putInt(keyCounter, accessCount).apply();

        Log.d(TAG, "dailyCount = " + dailyCount );

        if (dailyCount >= MAX_DAILY_ADS) {
            Log.d(TAG, "Daily limit reached (exit path).");
            if (onAdClosed != null) {
                onAdClosed.run();
            }
            return;
        }

        // ✅ Condición de tiempo mínimo entre anuncios
        long lastAdTime = preferences.getLong("last_ad_time", 0);
        long timeElapsed = System.currentTimeMillis() - lastAdTime;
        if (timeElapsed < MIN_TIME_BETWEEN_ADS) {
            Log.d(TAG, "Ad cooldown in effect (exit path). Remaining: " + (MIN_TIME_BETWEEN_ADS - timeElapsed) + " ms");
            if (onAdClosed != null) {
                onAdClosed.run();
            }
            return;
        }

        Log.d(TAG, "accessCount = " + accessCount);
        // Lógica de intervalo y carga de anuncio
        if (accessCount % ACCESS_INTERVAL == 0 && interstitialAd != null) {
            preferences.edit().putInt(keyCounter, 0).apply();

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    preferences.edit()
                            .putInt("daily_ad_count", dailyCount + 1)
                            .putLong("last_ad_time", System.currentTimeMillis())
                            .apply();
                    interstitialAd = null;
                    prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
                    if (onAdClosed != null) {
                        onAdClosed.run();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "Failed to show interstitial (exit path): " + adError.getMessage());
                    interstitialAd = null;
                    prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
                    if (onAdClosed != null) {
                        onAdClosed.run();
                    }
                }
            });

            // Muestra el anuncio sin retraso
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                interstitialAd.show(activity);
            });

        } else {
            // Pre-carga un nuevo anuncio para la próxima vez y ejecuta el callback
            prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
            if (onAdClosed != null) {
                onAdClosed.run();
            }
        }
    }



    /**
     * onAdClosed runs on every return path: right away when the ad is skipped, or from the
     * full-screen callback when an ad is shown. This variant applies no cooldown.
     */
    public static void tryToShowAd(Activity activity,
                                          String interstitialIdAdUnit,
                                          String keyCounter,
                                          Runnable onAdClosed) {

        // ✅ Validar si la cuenta fue adquirida con versión Pro
        SecurePreferencesManager preferencesManager = new SecurePreferencesManager(activity);
        if ( preferencesManager.isCuentaConVersionPro()) {
            if (onAdClosed != null) onAdClosed.run();
            return;
        }
        // ✅ Validar consentimiento
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            // ❌ No se puede mostrar el anuncio si no se ha concedido el consentimiento.
            if (onAdClosed != null) onAdClosed.run();
            return;
        }

        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        // Obtener la última fecha guardada y reiniciar si cambia el día
        String lastSavedDate = preferences.getString("last_date", "");
        if (!todayDate.equals(lastSavedDate)) {
            preferences.edit()
                    .putString("last_date", todayDate)
                    .putInt("daily_ad_count", 0)
                    .clear()
                    .apply();
        }

// Obtener conteos
        int dailyCount = preferences.getInt("daily_ad_count", 0);
        int accessCount = preferences.getInt(keyCounter, 0) + 1;
        preferences.edit().putInt(keyCounter, accessCount).apply();

// Verificación de límite diario
        if (dailyCount >= MAX_DAILY_ADS) {
            Log.d(TAG, "Daily limit reached.");
            if (onAdClosed != null) onAdClosed.run();
            return;
        }

// Validación de intervalo
        if (accessCount % ACCESS_INTERVAL == 0 && interstitialAd != null) {
            preferences.edit().putInt(keyCounter, 0).apply();

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (onAdClosed != null) onAdClosed.run();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    if (onAdClosed != null) onAdClosed.run();
                }
            });

// Mostrar anuncio con retardo mínimo
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (interstitialAd == null) {
                    return;
                }
                interstitialAd.show(activity);
                // The count is written right after show() is called. The field is cleared at once,
                // but the ad being shown keeps the callback set above.
                preferences.edit().putInt("daily_ad_count", dailyCount + 1).apply();
                interstitialAd = null;
                prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
            }, 1000);

        } else {
            prepareAd(activity.getApplicationContext(), interstitialIdAdUnit);
            if (onAdClosed != null) onAdClosed.run();
        }

    }
}
