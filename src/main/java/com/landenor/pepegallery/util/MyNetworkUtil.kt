/*
 * Reports whether the active network runs over a transport that the app counts as internet access.
 */
package com.landenor.pepegallery.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object MyNetworkUtil {
    fun isInternetAvailable(context: Context): Boolean {
        val connService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        // A missing connectivity service, or one of an unexpected type, is treated as offline.
        val manager = connService as? ConnectivityManager ?: return false

        // From API 23 the active network's capabilities decide. Cellular, Wi-Fi or Ethernet
        // counts, and null capabilities, as with no active network, give false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = manager.activeNetwork
            val networkCapabilities = manager.getNetworkCapabilities(network)
            return (
                    (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false)
                            || (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false)
                            || (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ?: false)
                    )
        } else {
            // Older versions use NetworkInfo, where only the Wi-Fi and mobile types count and a
            // null active network gives false.
            val activeNetwork = manager.activeNetworkInfo
            return (activeNetwork?.type == ConnectivityManager.TYPE_WIFI || activeNetwork?.type == ConnectivityManager.TYPE_MOBILE)
        }
    }
}
