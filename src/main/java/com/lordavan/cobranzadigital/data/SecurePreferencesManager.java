/*
 * Keeps purchase and subscription state in encrypted shared preferences named secure_dc, protected
 * by an AES-256-GCM master key. The constructor builds the store through initEncryptedPrefs; if
 * that fails, the backing file is deleted and creation is tried once more, and if the second try
 * also fails the error is swallowed and the preferences field stays null. Each setter writes one
 * key with apply, and each getter reads it back with an empty-string or false default.
 * isCuentaConVersionPro combines the two ownership flags.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.File;

public class SecurePreferencesManager {
    /**
     * Null when both initialization attempts failed; every accessor reads through it.
     */
    private SharedPreferences sharedPreferences;

    public SecurePreferencesManager(Context context){
        try {
            // false marks this as the first attempt, so a failure may trigger one
            // delete-and-retry.
            sharedPreferences = initEncryptedPrefs(context, false);
        } catch (Exception e) {
            // No reventar inicialización si falla Keystore/EncryptedSharedPreferences
        }
    }

    /**
     * isRetryAfterDelete limits recovery to a single retry, so the recursion is at most two calls
     * deep.
     */
    private SharedPreferences initEncryptedPrefs(Context context, boolean isRetryAfterDelete) {
        try {
             // 1. Crear el Master Key
            MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        // 2. Crear EncryptedSharedPreferences
            return EncryptedSharedPreferences.create(
                    context,
                    "secure_dc",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            if (!isRetryAfterDelete) {
                // The parent of getFilesDir is the app data directory, so this is the XML file
                // behind the "secure_dc" store created above. Deleting it discards all saved order
                // ids and flags, after which the getters return their defaults.
                File prefFile = new File(context.getFilesDir().getParent(), "shared_prefs/secure_dc.xml");
                if (prefFile.exists()) {
                    prefFile.delete();
                }
                return initEncryptedPrefs(context, true);
            } else {
                // Reached only on the second failure; the constructor catches it and leaves the
                // field null.
                throw new RuntimeException("No se pudo inicializar preferencias seguras tras limpiar", e);
            }
        }
    }

    // --- Métodos para OrderId de In App ---
    public void setOrderIdInApp(String orderIdInApp) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("orderIdInApp", orderIdInApp);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public String getOrderIdInApp() {
        return sharedPreferences.getString("orderIdInApp", "");
    }

    // --- Métodos para OrderId de Suscripción ---
    public void setOrderIdSuscripcion(String orderIdSuscripcion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("orderIdSuscripcion", orderIdSuscripcion);
        editor.apply();
    }

    public String getOrderIdSuscripcion() {
        return sharedPreferences.getString("orderIdSuscripcion", "");
    }

    // --- Métodos para estado de compra In App ---
    public void setCuentaConCompraInApp(boolean tieneCompra) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("cuentaConCompraInApp", tieneCompra);
        editor.apply();
    }

    public boolean isCuentaConCompraInApp() {
        return sharedPreferences.getBoolean("cuentaConCompraInApp", false);
    }

    // --- Métodos para estado de suscripción ---
    public void setCuentaConSuscripcionActiva(boolean tieneSuscripcion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("cuentaConSuscripcionActiva", tieneSuscripcion);
        editor.apply();
    }

    public boolean isCuentaConSuscripcionActiva() {
        return sharedPreferences.getBoolean("cuentaConSuscripcionActiva", false);
    }

    // --- Métodos para estado de autoRenewing ---
    public void setSuscripcionEsAutoRenewing(boolean esAutoRenewing) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("suscripcionEsAutoRenewing", esAutoRenewing);
        editor.apply();
    }

    public boolean isSuscripcionEsAutoRenewing() {
        return sharedPreferences.getBoolean("suscripcionEsAutoRenewing", false);
    }

    // --- Método helper para verificar si tiene versión pro ---
    public boolean isCuentaConVersionPro() {
        // Pro access means either the one-time purchase flag or the active subscription flag is
        // set; the auto-renew flag is not considered.
        try {
            return isCuentaConCompraInApp() || isCuentaConSuscripcionActiva();
        } catch (Throwable t) {
            // Any throwable, including the one raised when the preferences field is null, counts
            // as no pro access.
            return false;
        }
    }
}
