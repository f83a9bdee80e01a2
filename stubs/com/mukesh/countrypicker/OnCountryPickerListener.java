// Stand-in for the mukesh country picker's OnCountryPickerListener: the picked country.
package com.mukesh.countrypicker;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
