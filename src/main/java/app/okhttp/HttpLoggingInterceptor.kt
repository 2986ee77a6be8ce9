/*
 * Builds one log entry per HTTP exchange and writes it through Logger under the tag
 * "http-request", either after the response arrives or when the call fails. `intercept` first
 * builds the request text: the request line, then headers chosen by the `debug` flag, then the
 * body when it is not encoded and looks like text. It then passes the request on down the chain
 * and times that call. Finally it appends the status, the elapsed time, the response headers (in
 * debug mode only) and the response body, using the same text check and encoding check as for the
 * request.
 */
package app.okhttp

import com.orhanobut.logger.Logger
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.http.HttpHeaders
import okhttp3.internal.http.RealInterceptorChain
import okio.Buffer
import okio.GzipSource
import java.io.EOFException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An OkHttp interceptor which logs request and response information.
 */
class HttpLoggingInterceptor : Interceptor {
  /**
   * Defaults to true. When false, only the X-MD5 request header is kept, and the body-derived
   * request headers and all response headers are dropped, but bodies are still logged. The flag is
   * read again at each check.
   */
  val debug = AtomicBoolean(true)
  private val isDebug: Boolean get() = debug.get()
  @Volatile private var headersToRedact = emptySet<String>()

  override fun intercept(chain: Interceptor.Chain): Response {
    // Throws ClassCastException for any other chain type; the cast is needed for the four-argument
    // `proceed` below.
    val realChain = chain as RealInterceptorChain

    val request = chain.request()

    val requestBody = request.body()

    // With no connection, the safe call yields null and the template prints "null" as the
    // protocol.
    var requestStartMessage =
        ("--> ${request.method()} ${request.url()} ${realChain.connection()?.protocol()}$LINE_SEPARATOR")
    val headers = request.headers()
    var i = 0
    val count = headers.size()
    while (i < count) {
      val headerName = headers.name(i)
      val headerValue = headers.value(i)
      // These two are skipped here because in debug mode they are printed from the body itself
      // below.
      if (!("Content-Type" == headerName ||
              "Content-Length" == headerName)) {
        if (isDebug) {
          requestStartMessage += headerName + ": " + headerValue +
              LINE_SEPARATOR
        } else {
          // outside debug mode only the X-MD5 header is logged
          if ("X-MD5" == headerName) {
            requestStartMessage += (when (headerName) {
              in headersToRedact -> "\u2588\u2588"
              else -> headerName
            }) + ": " + headerValue +
                LINE_SEPARATOR
          }
        }
      }
      i++
    }
    if (isDebug && requestBody != null) {
      // request body headers
      var contentType = requestBody.contentType()
      if (contentType != null) {
        requestStartMessage += "Content-Type: $contentType$LINE_SEPARATOR"
      }
      var contentLength = requestBody.contentLength()
      // A length of -1 means unknown, so no Content-Length line is added.
      if (contentLength != -1L) {
        requestStartMessage += "Content-Length: $contentLength$LINE_SEPARATOR"
      }
    }
    requestStartMessage += when {
      requestBody == null -> ("--> END ${request.method()}")
      isEncodedBody(request.headers()) -> {
        "--> END ${request.method()} (encoded body omitted)"
      }
      else -> {
        val buffer = Buffer()
        // The body is written into a separate buffer, so the bytes read for the log are not the
        // ones sent.
        requestBody.writeTo(buffer)
        // The text is printed only for a positive length. For example, a 12-byte JSON body yields
        // its text and then "--> END POST (12-byte body)", while length -1 yields "(unknown body)"
        // with no text.
        if(buffer.isPlaintext(requestBody.contentLength())) {

          ("" + (if (requestBody.contentLength() > 0) buffer.readString(
              requestBody.contentType()?.charset(UTF8) ?: UTF8) + LINE_SEPARATOR else "") +
              "--> END ${request.method()} ${
              if (requestBody.contentLength() > 0) ("(${requestBody.contentLength()}" + "-byte body)") else if (requestBody.contentLength()== 0L) "(empty body)" else "(unknown body)"
              }")
        } else {
          ("--> END ${request.method()} (" + "binary ${requestBody.contentLength()}-byte body omitted)")
        }
      }
    }

    requestStartMessage += LINE_SEPARATOR

    var response: Response
    val startNs = System.nanoTime()

    try {
      response = realChain.proceed(request,
                                   realChain.streamAllocation(),
                                   realChain.httpStream(),
                                   realChain.connection() as RealConnection?)
    } catch (e: Exception) {
      // The request text is logged together with the exception, and the exception is rethrown
      // unchanged to the caller.
      requestStartMessage += "<-- HTTP FAILED: $e"
      Logger.t("http-request").d(requestStartMessage)
      throw e
    }

    // Measured before the body is buffered below, so this excludes reading the body.
    val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
    val responseBody = response.body() ?: throw IllegalArgumentException("Required value was null.")
    var responseFinalMessage = (requestStartMessage + "<-- ${response.code()}${
    if (response.message().isEmpty()) "" else ' ' + response.message()} ${response.request().url()} " +
        "($tookMs" + "ms)" + LINE_SEPARATOR)
    if (isDebug) {
      val headers = response.headers()
      var i = 0
      val count = headers.size()
      while (i < count) {
        responseFinalMessage += "${headers.name(i)}: ${headers.value(i)}$LINE_SEPARATOR"

        i++
      }
    }


    responseFinalMessage += (when {
      // For example, a HEAD request or a 204 or 304 response has no body.
      !HttpHeaders.hasBody(response) -> "<-- END HTTP"
      isEncodedBody(response.headers()) -> {
        "<-- END HTTP (encoded body omitted)"
      }
      else -> {
        // Loading the whole body into the source's buffer lets the log read copies without
        // consuming bytes the caller will read.
        val source = responseBody.source().apply {
          // Buffer the entire body.
          request(Long.MAX_VALUE)
        }
        var buffer = source.buffer

        var gzippedLength: Long? = null
        if ("gzip".equals(response.headers()["Content-Encoding"], ignoreCase = true)) {
          gzippedLength = responseBody.contentLength()
          // A clone is decompressed, so the compressed bytes stay intact in the source buffer for
          // the caller.
          GzipSource(buffer.clone()).use { gzippedResponseBody ->
            buffer = Buffer()
            buffer.writeAll(gzippedResponseBody)
          }
        }

        // As with the request, a chunked body (length -1) passes the text check but its text is
        // not printed.
        if (buffer.isPlaintext(responseBody.contentLength())) {
          ("" + (if (responseBody.contentLength() > 0) buffer.clone().readString(
              responseBody.contentType()?.charset(UTF8) ?: UTF8) + LINE_SEPARATOR  else "") +
              "<-- END HTTP (" + (if (responseBody.contentLength() > 0) "${responseBody.contentLength()}-byte" else if (responseBody.contentLength() == 0L) "empty" else "unknown") +
                  (if (gzippedLength != null) ", $gzippedLength -gzipped-byte body)" else " body)"))
        } else {
          "<-- END HTTP (binary ${responseBody.contentLength()}-byte body omitted)"
        }
      }
    })

    Logger.t("http-request").d(responseFinalMessage)
    return response
  }

  companion object {
    private val UTF8: Charset  = Charset.forName("UTF-8")
    private val LINE_SEPARATOR: String = System.getProperty("line.separator") ?: "\n"

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private fun Buffer.isPlaintext(byteCount: Long): Boolean {
      try {
        // A negative (unknown) length is treated as text without sampling.
        return if (byteCount < 0)  true else {
          val prefix = Buffer()
          val buffer = prefix
          // A gzip body's length is its compressed length: at most the decompressed size is read.
          val byteCount1 =  minOf(if (byteCount >= 64) 64L else byteCount, size)
          this.copyTo(buffer, 0, byteCount1)
          // At most 16 code points are checked, and fewer if the sample runs out.
          for (i in 0..15) {
            if (prefix.exhausted()) {
              break
            }
            val codePoint = prefix.readUtf8CodePoint()
            // Tab, newline and carriage return are control characters but also whitespace, so they
            // still count as text.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
              return false
            }
          }
          true
        }
      } catch (e: EOFException) {
        return false // Truncated UTF-8 sequence.
      }

    }

    private fun isEncodedBody( headers: Headers): Boolean {
      // A missing header means the body is not encoded.
      val contentEncoding =  headers["Content-Encoding"] ?: return false
      // Only identity and gzip count as not encoded; gzip responses are decompressed above before
      // logging.
      return !(contentEncoding.equals("identity", ignoreCase = true)
          || contentEncoding.equals("gzip", ignoreCase = true))
    }
  }
}
