/*
 * Tracks which proxies to try for an address. The list is built at construction from the address's
 * explicit proxy, else from its proxy selector, else a direct connection. hasNext reports whether
 * a proxy remains or postponed routes are queued, and nextProxyIndex walks the list from zero.
 */
package net.jalvovia

import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Address
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.HttpUrl
import okhttp3.internal.connection.RouteDatabase

class RouteSelector(
  private val address: Address,
  private val routeDatabase: RouteDatabase,
  private val call: Call,
  private val eventListener: EventListener
) {
  /**
   * Index of the next proxy to try; with two proxies, hasNext is true at 0 and 1 and false at 2
   * unless routes are postponed.
   */
  private var nextProxyIndex = 0
  private var proxies: List<Proxy> = emptyList()
  private var inetSocketAddresses: List<InetSocketAddress> = emptyList()
  /**
   * Any entry here keeps hasNext true after every proxy has been used.
   */
  private val postponedRoutes = mutableListOf<Any>()

  init {
    resetNextProxy(address.url)
  }

  private fun resetNextProxy(url: HttpUrl) {
    val uri = url.toUri()
    proxies = when {
      // An explicit proxy of the address is the only one used.
      address.proxy != null -> listOf(address.proxy!!)
      // A URI without a host can only be reached directly.
      uri.host == null -> listOf(Proxy.NO_PROXY)
      else -> {
        val proxiesOrNull = address.proxySelector.select(uri)
        // A null or empty selector result falls back to a direct connection, so every branch
        // yields a non-empty list and hasNext is true right after init.
        if (proxiesOrNull.isNullOrEmpty()) {
          listOf(Proxy.NO_PROXY)
        } else {
          proxiesOrNull.toList()
        }
      }
    }
    // Resetting the index means the new list is tried from its first proxy.
    nextProxyIndex = 0
  }

  operator fun hasNext(): Boolean = nextProxyIndex < proxies.size || postponedRoutes.isNotEmpty()
}
