/*
 * The first broadcast only records the state. A later broadcast that finds a connection after a
 * recorded disconnect calls onConnectivityRestored and then loadAdIfNeeded on the registered
 * listener. Repeated connected broadcasts call nothing.
 */
package util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION, keeps whether the device is connected, and tells
 * its listener when the connection comes back.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    interface Listener {
        fun onConnectivityRestored()

        /** Reloads an ad whose last load failed; screens without one keep this default. */
        fun loadAdIfNeeded() {}
    }

    private var listener: Listener? = null

    /** Null until the first broadcast arrives. */
    var isConnected: Boolean? = null
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as not connected.
        val connected = manager.activeNetworkInfo?.isConnected == true
        // Requires the stored state to be exactly false, so the first broadcast after
        // registration, while the state is still null, never triggers a reload.
        val restored = connected && isConnected == false
        isConnected = connected
        if (restored) {
            listener?.onConnectivityRestored()
            listener?.loadAdIfNeeded()
        }
    }
}
