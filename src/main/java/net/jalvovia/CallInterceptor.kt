package net.jalvovia

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.connection.ConnectInterceptor
import java.io.IOException

/** Opens a connection to the target server and proceeds to the next interceptor. */
object CallInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    // The call's exchange state is private to okhttp's RealCall, so okhttp's own
    // ConnectInterceptor opens the connection, creates the exchange and proceeds.
    return ConnectInterceptor.intercept(chain)
  }
}
