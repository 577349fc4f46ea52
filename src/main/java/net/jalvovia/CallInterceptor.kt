package net.jalvovia

import net.jalvovia.core.Chain
import net.jalvovia.core.EventListener
import net.jalvovia.core.Exchange
import net.jalvovia.core.HttpClient
import net.jalvovia.core.HttpResponse
import net.jalvovia.core.Interceptor
import net.jalvovia.core.RouteException
import java.io.IOException

/** Opens a connection to the target server and proceeds to the next interceptor. */
object CallInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Chain): HttpResponse {
    val realChain = chain
    val call = realChain.call
    // The call must still accept exchanges and must not have one in progress.
    synchronized(call) {
      // A failed check throws IllegalStateException, not IOException, so retry code that handles
      // IOException does not catch it.
      check(call.acceptsExchanges) { "released" }
      check(!call.exchangeStarted)
      check(!call.exchangeReady)
    }
    val request = realChain.request
    val exchangeFinder = call.exchangeFinder!!
    val client: HttpClient = call.client
    val connectTimeout: Int = chain.connectTimeout
    val readTimeout: Int = chain.readTimeout
    val writeTimeout: Int = chain.writeTimeout
    // Every method other than GET asks the finder for extensive health checks.
    val doExtensiveHealthChecks = request.method != "GET"
    //コネクションを開く
    val exchangeCodec = try {
      exchangeFinder.find(connectTimeout, readTimeout, writeTimeout, client.retryOnFailure, doExtensiveHealthChecks).process(client, realChain)
    } catch (e: RouteException) {
      exchangeFinder.trackFailure(e.lastException)
      throw e
    } catch (e: IOException) {
      exchangeFinder.trackFailure(e)
      throw RouteException(e)
    }

    //エクスチェンジオブジェクトを生成する
    val exchange = Exchange().apply {
        this.call = call
        this.eventListener = EventListener.NONE
        this.finder = exchangeFinder
        this.codec = exchangeCodec
        this.connection = exchangeCodec.connection()
    }

    // Both fields point at the same exchange.
    call.interceptorExchange = exchange
    call.responseExchange = exchange

    // Set together under the call's lock, so running intercept again on this call fails the checks
    // above.
    synchronized(call) {
      call.exchangeReady = true
      call.exchangeStarted = true

    }

    //接続から応答を得て返す
    if (call.isCanceled) throw IOException("Canceled")
    // The copied chain carries the exchange to later interceptors; the request is passed on
    // unchanged.
    return realChain.copy(exchange = exchange).proceed(request)
  }
}
