package com.lordavan.cobranzadigital;

import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.lordavan.cobranzadigital.utils.Tools;
import com.mazenrashed.printooth.Printooth;

import java.util.Arrays;
import java.util.List;

/**
 * Clase App
 *
 */

public class App extends MultiDexApplication {

    private Context context;
    private boolean showPersonalizedAds = false;
    // Indica si se tiene el consentimiento del usuario
    private boolean userConsentHasBeenGranted = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept so the consent accessors below can read and write preferences; they depend on
        // onCreate having run first.
        context = this;

        // Printooth
        Printooth.INSTANCE.init(context);
    }

    // Configurar los dispositivos de prueba del SDK de anuncios
    private void initializeMobileAdsSdk() {
        List<String> testDeviceIds = Arrays.asList(
                "5C1CD3EC12B42394ABC073566CBB2B6E"
        );

        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because MultiDex needs the attached context, and
        // before onCreate so classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    /**
     * Establecer personalización de anuncios
     *
     * @return boolean
     */
    public boolean isShowPersonalizedAds() {
        return showPersonalizedAds;
    }

    /**
     * Establecer personalización de anuncios
     *
     * @param showPersonalizedAds: boleano
     */
    public void setShowPersonalizedAds(boolean showPersonalizedAds) {
        this.showPersonalizedAds = showPersonalizedAds;
    }

    /**
     * Obtenga un paquete para que los anuncios solicitados sean anuncios no personalizados
     *
     * @return Bundle: paquete
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks the ads SDK for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Indica si se tiene el consentimiento del usuario
     *
     * @param userConsentHasBeenGranted: boleano
     */
    public void setUserConsentHasBeenGranted(boolean userConsentHasBeenGranted) {
        // Consent is kept in preferences rather than in a field, so it survives restarts.
        Tools.setBooleanPreference(context, Tools.STORAGE_USER_CONSENT_HAS_BEEN_GRANTED, userConsentHasBeenGranted);
    }

    /**
     * Indica si se tiene el consentimiento del usuario
     *
     * @return boleano
     */
    public boolean isUserConsentHasBeenGranted() {
        // Returns false until a value has been stored.
        return Tools.getBooleanPreference(context, Tools.STORAGE_USER_CONSENT_HAS_BEEN_GRANTED, false);
    }

}
