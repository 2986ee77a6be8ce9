package app.barista.async

import com.fenletor.gobarista.webservice.model.EFTEchoRequest
import com.fenletor.gobarista.webservice.model.EFTRetrievalRequest
import com.fenletor.gobarista.webservice.model.EFTSaleRequest
import org.json.JSONObject

/**
 * All three calls share the same path, so only the request body type tells them apart.
 */
interface EftWebService {

    @h.b.l("/")
    suspend fun retrieveEft(@h.b.a_2 eftRetrievalRequest: EFTRetrievalRequest): JSONObject

    @h.b.l("/")
    suspend fun sendSale(@h.b.a_2 eftSaleRequest: EFTSaleRequest): JSONObject

    @h.b.l("/")
    suspend fun sendEcho(@h.b.a_2 eftEchoRequest: EFTEchoRequest): Any
}
