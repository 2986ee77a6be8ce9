/*
 * Adds fixed User-Agent, Content-Type and Connection headers to every request, plus an X-MD5
 * header when the request has a body. The X-MD5 value is `Md5Hash.hash` of the body read as UTF-8
 * and upper-cased. The modified request then continues down the chain with the same stream
 * allocation, stream and connection.
 */
package app.okhttp

import app.security.Md5Hash
import com.orhanobut.logger.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.http.RealInterceptorChain
import okio.Buffer

class Md5SigningInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    // Throws ClassCastException if the chain is not a RealInterceptorChain.
    val realInteceptorChain = chain as RealInterceptorChain

    val requestBuilder = realInteceptorChain
        .request()
        .newBuilder()
    // `addHeader` appends, so any existing headers with these names stay alongside the new ones.
    requestBuilder.addHeader("User-Agent","EFT_ECR_API")
    requestBuilder.addHeader("Content-Type","text/plain; charset=ISO-8859-1")
    requestBuilder.addHeader("Connection","Keep-Alive")

    // The hash is taken from the original request's body; the added headers do not affect it.
    val request = realInteceptorChain.request()

    // upper-cased request body, hashed into the X-MD5 header below
    var hash: String? = null

    try {
      val requestBody = request.newBuilder().build().body()

      if (requestBody != null) {
        val buffer = Buffer()
        requestBody.writeTo(buffer)

        hash = buffer.readUtf8().toUpperCase()

      }

    } catch (e: Exception) {
      // On failure the error is logged and the request is sent without X-MD5.
      Logger.t("baseInterceptor").e(e, "unexpected error")
    }

    // A request with no body, such as a GET, gets no X-MD5 header.
    if (hash != null){
      val hashedBody = Md5Hash.hash(hash)
      requestBuilder.addHeader("X-MD5", hashedBody)
    }

    return realInteceptorChain.proceed(requestBuilder.build(),
                                        realInteceptorChain.streamAllocation(),
                                        realInteceptorChain.httpStream(),
                                        realInteceptorChain.connection() as RealConnection?)
  }
}
