/*
 * Keeps a money field in canonical form. After each edit, the watcher strips the text down to its
 * digits, reads them as minor units and rewrites the field in the locale's currency format, with
 * the caret at the end. The constructor runs buildFormat before adding the watcher, because
 * reformat does nothing while format is null. setLocale and showSymbol each rebuild the format and
 * then reformat. getCurrencyDouble works the other way: it parses the shown text back, keeping
 * only digits and the monetary decimal separator.
 */
package com.lordavan.cobranzadigital.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * EditText for money. Typed digits fill the amount from the right ("12345" shows 123.45 for a
 * two-decimal currency) and the text is formatted in the locale as the user types. A zero amount
 * leaves the field empty.
 */
public class EspecialCurrencyEditText extends AppCompatEditText {

    private Locale locale;
    private boolean symbol = true;
    private DecimalFormat format;
    /**
     * True only while reformat's own setText runs. afterTextChanged then skips that nested change
     * instead of reformatting inside itself.
     */
    private boolean formatting = false;

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!formatting)
                reformat();
        }
    };

    public EspecialCurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        locale = Tools.getLocale(context);
        buildFormat();
        addTextChangedListener(watcher);
    }

    public void setLocale(Locale locale) {
        // A null locale falls back to the JVM default, so buildFormat always gets a locale.
        this.locale = locale != null ? locale : Locale.getDefault();
        buildFormat();
        reformat();
    }

    public void showSymbol(boolean show) {
        this.symbol = show;
        buildFormat();
        reformat();
    }

    /**
     * The amount shown, read in the locale's format: "$1,234.50" gives 1234.5. Empty gives 0.
     */
    public double getCurrencyDouble() {
        try {
            DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
            String text = getText() == null ? "" : getText().toString();
            String currency = NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(locale);
            // Removing the symbol first keeps any digit or separator inside it out of the parsed
            // number.
            text = text.replace(currency, "");
            char decimal = dfs.getMonetaryDecimalSeparator();
            StringBuilder sb = new StringBuilder();
            // Grouping separators and all other characters are dropped, and the locale's decimal
            // separator becomes '.'. With ',' as the decimal separator, "1.234,50" becomes
            // "1234.50".
            for (char c : text.toCharArray()) {
                if (Character.isDigit(c))
                    sb.append(Character.digit(c, 10));
                else if (c == decimal)
                    sb.append('.');
            }
            if (sb.length() == 0)
                return 0;
            // Text holding the decimal separator more than once fails to parse, and the catch
            // returns 0.
            return Double.parseDouble(sb.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    private void buildFormat() {
        format = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
        if (!symbol) {
            DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
            dfs.setCurrencySymbol("");
            format.setDecimalFormatSymbols(dfs);
        }
    }

    private void reformat() {
        if (format == null)
            return;
        String text = getText() == null ? "" : getText().toString();
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c))
                digits.append(Character.digit(c, 10));
        }
        String formatted = "";
        if (digits.length() > 0) {
            // The digits are shifted by the currency's fraction digits. For a two-digit currency,
            // "12345" becomes 123.45, and leading zeros do no harm: "007" gives 0.07.
            BigDecimal value = new BigDecimal(digits.toString()).movePointLeft(format.getMaximumFractionDigits());
            // A zero value, such as from the digits "000", leaves formatted empty, which clears
            // the field. Otherwise, leading and trailing whitespace, including no-break and narrow
            // no-break spaces, is trimmed, so a blank symbol leaves no gap.
            if (value.signum() != 0)
                formatted = format.format(value).replaceAll("^[\\s\\u00A0\\u202F]+|[\\s\\u00A0\\u202F]+$", "");
        }
        // The text is rewritten only when it differs. Once the field is canonical, this ends the
        // cycle.
        if (!formatted.equals(text)) {
            formatting = true;
            try {
                setText(formatted);
                // The caret moves to the end, so the next digit typed goes in on the right.
                setSelection(getText() == null ? 0 : getText().length());
            } finally {
                formatting = false;
            }
        }
    }
}
