/*
 * Tracks whether the device has a usable internet connection, exposing it as a LiveData Boolean
 * alongside a three-level ConnectivityState. The state is computed once at construction and
 * refreshed when the LiveData gains an observer. A system network callback, registered in onActive
 * and removed in onInactive, keeps it current. Every update goes through publishState, which
 * overwrites currentState and networkConnected together and posts the Boolean, so the two never
 * disagree. Each transition is logged with its source and a snapshot of the network's transports
 * and capabilities.
 */
package com.brilaro.adssdk.utils.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

internal class ConnectivityStatus(context: Context) : LiveData<Boolean>() {
    private val appContext = context.applicationContext
    /**
     * This is null when the service cannot be cast; every use is null-safe, so every reading is
     * then UNAVAILABLE and no callback is ever registered with the system.
     */
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    /**
     * Guards onInactive so that unregistering is only attempted after the registration call
     * returned without throwing.
     */
    private var callbackRegistered = false
    /**
     * Holds the last network reported by onAvailable or onCapabilitiesChanged; onLost uses it to
     * tell whether the lost network was the one being followed.
     */
    private var lastObservedNetwork: Network? = null

    var currentState = currentConnectivityState()
        private set

    var networkConnected = currentState.isUsable
        private set

    init {
        // Setting value directly rather than posting it makes the first reading available at once,
        // but LiveData requires this to run on the main thread.
        value = networkConnected
        Logger.log(
            Level.DEBUG, Category.General,
            "ConnectivityStatus init state=$currentState connected=$networkConnected ${activeNetworkSnapshot()}"
        )
    }

    /**
     * On API 24 and later this is the default-network callback, so its events describe the network
     * the system uses for default traffic.
     */
    private val networkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                lastObservedNetwork = network
                Logger.log(
                    Level.DEBUG, Category.General,
                    "ConnectivityStatus callback=onAvailable network=$network ${activeNetworkSnapshot(network)}"
                )
                // onAvailable brings no capabilities, so the capabilities of the active network
                // are read again here.
                publishCurrentNetworkState("onAvailable")
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                lastObservedNetwork = network
                Logger.log(
                    Level.DEBUG, Category.General,
                    "ConnectivityStatus callback=onCapabilitiesChanged " +
                            "network=$network ${networkCapabilitiesSummary(networkCapabilities)}"
                )
                // Uses the capabilities delivered with the event, so a change from LIMITED to
                // VALIDATED is published as soon as the system validates the network.
                publishState(
                    currentState = currentConnectivityState(network, networkCapabilities),
                    source = "onCapabilitiesChanged",
                    network = network
                )
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                val activeNetwork = connectivityManager?.activeNetwork
                // Example: if network A is lost while B is active and B was last observed, none of
                // the checks match and the state is recomputed from B; if A was last observed,
                // UNAVAILABLE is published even though B is active.
                val shouldMarkUnavailable = activeNetwork == null ||
                        activeNetwork == network ||
                        lastObservedNetwork == network
                Logger.log(
                    Level.DEBUG, Category.General,
                    "ConnectivityStatus callback=onLost network=$network active_network=$activeNetwork last_observed=$lastObservedNetwork"
                )
                if (shouldMarkUnavailable) {
                    publishState(
                        currentState = ConnectivityState.UNAVAILABLE,
                        source = "onLost",
                        network = activeNetwork
                    )
                } else {
                    publishCurrentNetworkState("onLost_fallback")
                }
                // Follows whatever network is active now, or null when none is.
                lastObservedNetwork = activeNetwork
            }
        }

    override fun onActive() {
        super.onActive()
        Logger.log(Level.DEBUG, Category.General, "ConnectivityStatus onActive")
        // Publishes a fresh reading first, so a new observer gets a current value before any
        // callback fires.
        publishCurrentNetworkState("onActive")
        try {
            // registerDefaultNetworkCallback exists only from API 24. Older versions listen to
            // every network matching a default request, so events there can come from a network
            // other than the active one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager?.registerDefaultNetworkCallback(networkCallback)
                Logger.log(Level.DEBUG, Category.General, "ConnectivityStatus register callback=default")
            } else {
                connectivityManager?.registerNetworkCallback(
                    NetworkRequest.Builder().build(),
                    networkCallback
                )
                Logger.log(Level.DEBUG, Category.General, "ConnectivityStatus register callback=network_request")
            }
            // Set whenever no exception was thrown, including when the manager is null;
            // unregistering is then a null-safe no-op.
            callbackRegistered = true
        } catch (e: Exception) {
            callbackRegistered = false
            Logger.log(Level.ERROR, Category.General, "ConnectivityStatus register_failed ${e.message}", e)
        }
    }

    override fun onInactive() {
        super.onInactive()
        Logger.log(Level.DEBUG, Category.General, "ConnectivityStatus onInactive")
        // Skips unregistering when registration failed, since the platform rejects unregistering a
        // callback it does not know.
        if (!callbackRegistered) return
        try {
            connectivityManager?.unregisterNetworkCallback(networkCallback)
            Logger.log(Level.DEBUG, Category.General, "ConnectivityStatus unregister success")
        } catch (e: IllegalArgumentException) {
            Logger.log(Level.WARN, Category.General, "ConnectivityStatus unregister skipped not registered")
        } catch (e: Exception) {
            Logger.log(Level.ERROR, Category.General, "ConnectivityStatus unregister_failed ${e.message}", e)
        } finally {
            // Cleared in every case, so the next onActive and onInactive pair is tracked afresh.
            callbackRegistered = false
        }
    }

    private fun publishCurrentNetworkState(source: String) {
        val activeNetwork = connectivityManager?.activeNetwork
        publishState(
            currentState = currentConnectivityState(activeNetwork),
            source = source,
            network = activeNetwork
        )
    }

    /**
     * The only writer of currentState and networkConnected. postValue is used because network
     * callbacks run off the main thread. It posts on every call even when nothing changed, and if
     * several posts land before delivery, observers get only the last. The network argument
     * affects only the log line.
     */
    private fun publishState(
        currentState: ConnectivityState,
        source: String,
        network: Network? = connectivityManager?.activeNetwork
    ) {
        val previousState = this.currentState
        val previous = networkConnected
        this.currentState = currentState
        this.networkConnected = currentState.isUsable
        postValue(networkConnected)
        Logger.log(
            Level.DEBUG,
            Category.General,
            "ConnectivityStatus state_changed source=$source previous_state=$previousState current_state=$currentState previous=$previous current=$networkConnected ${activeNetworkSnapshot(network)}"
        )
    }

    /**
     * Requires both a network and its capabilities. Without INTERNET the result is UNAVAILABLE,
     * and with INTERNET but no VALIDATED it is LIMITED. For example, a captive-portal Wi-Fi
     * usually reports INTERNET without VALIDATED, which gives LIMITED and networkConnected false.
     */
    private fun currentConnectivityState(
        network: Network? = connectivityManager?.activeNetwork,
        capabilities: NetworkCapabilities? = network?.let {
            connectivityManager?.getNetworkCapabilities(it)
        }
    ): ConnectivityState {
        if (network == null || capabilities == null) return ConnectivityState.UNAVAILABLE
        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (!hasInternet) return ConnectivityState.UNAVAILABLE
        val validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        return if (validated) ConnectivityState.VALIDATED else ConnectivityState.LIMITED
    }

    /**
     * Builds a description used only for logging; it never changes state.
     */
    private fun activeNetworkSnapshot(
        network: Network? = connectivityManager?.activeNetwork
    ): String {
        val manager = connectivityManager ?: return "active_network=none capabilities=none"
        if (network == null) return "active_network=none capabilities=none"
        val capabilities = manager.getNetworkCapabilities(network)
            ?: return "active_network=$network capabilities=none"
        return "active_network=$network ${networkCapabilitiesSummary(capabilities)}"
    }

    private fun networkCapabilitiesSummary(capabilities: NetworkCapabilities): String {
        // Only four transports are checked, so a network with none of them, such as Bluetooth,
        // shows NONE.
        val transports = buildList {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) add("WIFI")
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) add("CELLULAR")
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) add("ETHERNET")
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) add("VPN")
        }.ifEmpty { listOf("NONE") }.joinToString(",")

        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        return "transports=$transports internet=$hasInternet validated=$validated"
    }
}
