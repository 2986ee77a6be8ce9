/*
 * Declares three Retrofit suspend calls, each POSTing its request object as the body to the root
 * path of the base URL the Retrofit instance is built with.
 */
package app.barista.async

import com.fenletor.gobarista.webservice.model.EFTEchoRequest
import com.fenletor.gobarista.webservice.model.EFTRetrievalRequest
import com.fenletor.gobarista.webservice.model.EFTSaleRequest
import org.json.JSONObject

interface EftWebService {

    @retrofit2.http.POST("/")
    suspend fun retrieveEft(@retrofit2.http.Body eftRetrievalRequest: EFTRetrievalRequest): JSONObject

    @retrofit2.http.POST("/")
    suspend fun sendSale(@retrofit2.http.Body eftSaleRequest: EFTSaleRequest): JSONObject

    /**
     * Unlike the other two calls, the echo reply is typed as Any, so callers must cast it
     * themselves.
     */
    @retrofit2.http.POST("/")
    suspend fun sendEcho(@retrofit2.http.Body eftEchoRequest: EFTEchoRequest): Any
}
