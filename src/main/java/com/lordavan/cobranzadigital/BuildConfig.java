package com.lordavan.cobranzadigital;

/**
 * Clase BuildConfig
 *
 */

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.lordavan.cobranzadigital";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 73;
    public static final String VERSION_NAME = "7.1";

}
