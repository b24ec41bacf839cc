/*
 * Scans the device's networks for a DNS server whose address starts with "10.192" and returns the
 * first one found, or null. Null covers older API levels, no match and any exception.
 */
package com.obmemex.HKTnowplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

public class Utils {

    public static  String getQaDns(Context context) {
        // On these older API levels it returns null without touching ConnectivityManager.
        if (Build.VERSION.SDK_INT < 20) {
            return null;
        }
        try {
            ConnectivityManager mgr =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = mgr.getAllNetworks();
            for (Network network : networks) {
                LinkProperties linkProperties = mgr.getLinkProperties(network);
                // Networks without link properties, without an interface name or with no DNS
                // servers are skipped.
                if (linkProperties != null && linkProperties.getInterfaceName() != null && !linkProperties.getDnsServers().isEmpty()) {
                    // Only the first DNS server of each network is checked, so a matching second
                    // server is never returned.
                    String ip = linkProperties.getDnsServers().get(0).getHostAddress();
                    if (ip != null && ip.startsWith("10.192")) {
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and falls through to the same null as "no match".
            ex.printStackTrace();
            android.util.Log.e("", "exception during get DNS info");
        }
        return null;
    }
}
