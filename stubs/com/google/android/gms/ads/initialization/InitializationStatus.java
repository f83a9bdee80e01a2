// Stand-in for AdMob's InitializationStatus: passed to the init callback; holds nothing here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
