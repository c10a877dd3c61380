/*
 * Callback that receives the advertising ID info object once it is available.
 */
package com.velvatro.adultonixclassic;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface AdvertisingInfoListener {
    void onInfoReceived(AdvertisingIdClient.Info adInfo);
}
