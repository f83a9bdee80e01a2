// Stand-in for Printooth's Printooth object (used from Java as Printooth.INSTANCE): keeps the
// chosen printer (name and address) in the SharedPreferences file "printooth". No printing.
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mazenrashed.printooth.data.PairedPrinter;

/**
 * init has to run first: it keeps the application context, and every other method reads or writes
 * the two preference keys through it, throwing IllegalStateException otherwise.
 */
public final class Printooth {
    public static final Printooth INSTANCE = new Printooth();

    private static final String PREFS = "printooth";
    private static final String KEY_NAME = "printer_name";
    private static final String KEY_ADDRESS = "printer_address";

    private Context context;

    private Printooth() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs() {
        if (context == null) {
            throw new IllegalStateException("Printooth.INSTANCE.init(context) was not called");
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setPrinter(String name, String address) {
        prefs().edit().putString(KEY_NAME, name).putString(KEY_ADDRESS, address).apply();
    }

    public boolean hasPairedPrinter() {
        return prefs().getString(KEY_ADDRESS, null) != null;
    }

    public PairedPrinter getPairedPrinter() {
        SharedPreferences prefs = prefs();
        String address = prefs.getString(KEY_ADDRESS, null);
        return address == null ? null : new PairedPrinter(prefs.getString(KEY_NAME, null), address);
    }

    public void removeCurrentPrinter() {
        prefs().edit().remove(KEY_NAME).remove(KEY_ADDRESS).apply();
    }
}
