// Stand-in for the mukesh country picker's Country: ISO 3166 alpha-2 code, display name and
// ISO 4217 currency code.
package com.mukesh.countrypicker;

public class Country {
    private final String code;
    private final String name;
    private final String currency;

    public Country(String code, String name, String currency) {
        this.code = code;
        this.name = name;
        this.currency = currency;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }
}
