// Stand-in for the mukesh country picker's CountryPicker: the countries of
// java.util.Locale.getISOCountries that have a currency (java.util.Currency), named in the
// default locale and sorted by name, in a list dialog; a pick calls the listener.
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class CountryPicker {
    private final Context context;
    private final OnCountryPickerListener listener;

    private CountryPicker(Context context, OnCountryPickerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(context, listener);
        }
    }

    static List<Country> countries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            Currency currency;
            try {
                currency = Currency.getInstance(locale);
            } catch (IllegalArgumentException e) {
                currency = null;
            }
            if (currency != null) {
                countries.add(new Country(code, locale.getDisplayCountry(), currency.getCurrencyCode()));
            }
        }
        Collator collator = Collator.getInstance();
        countries.sort((a, b) -> collator.compare(a.getName(), b.getName()));
        return countries;
    }

    /**
     * The fragment manager is ignored, and a plain AlertDialog is shown without search or flags.
     * The library shows its own searchable picker with flag images.
     */
    public void showDialog(FragmentManager fragmentManager) {
        List<Country> countries = countries();
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            Country country = countries.get(i);
            names[i] = country.getName() + " (" + country.getCurrency() + ")";
        }
        new AlertDialog.Builder(context)
                .setTitle("Seleccione un país")
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelectCountry(countries.get(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
