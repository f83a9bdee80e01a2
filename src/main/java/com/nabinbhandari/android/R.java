package com.nabinbhandari.android;

public final class R {

    private R() {
    }

    public static final class style {

        private style() {
        }

        public static final int Permissions_TransparentTheme = 2132017477;
    }
}
