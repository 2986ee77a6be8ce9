/*
 * Builds one shared Moshi instance with custom type adapters and exposes ready-made JSON adapters
 * for the payloads exchanged over MQTT and the dashboard. Every adapter comes from the same Moshi,
 * so each one sees the custom registrations.
 */
package app.order.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.fenletor.gobarista.privetec.core.ProductDump
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel
import com.fenletor.gobarista.model.PaymentResult
import com.fenletor.gobarista.model.SuCommand
import com.fenletor.gobarista.model.adapter.DisplayPositionAdapter
import com.fenletor.gobarista.model.adapter.SuCommandTypeAdapter
import java.util.Date

object JsonAdapters {

    val moshi: Moshi = Moshi.Builder()
        .apply {
            // Moshi consults adapters added here before its built-in ones, so these take
            // precedence for their types.
            add(SuCommandTypeAdapter())
            add(DisplayPositionAdapter())

            // SuCommand subtypes are chosen by the "type" label
            add(
                PolymorphicJsonAdapterFactory.of<SuCommand>(
                    SuCommand::class.java,
                    "type"
                ).withSubtype(
                    SuCommand.DoProduct::class.java,
                    SuCommand.Type.DoProduct.value
                )
            )

            // nullSafe turns a JSON null into a null Date instead of failing; non-null dates are
            // read and written as RFC 3339 strings.
            add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())

        }.build()

    /**
     * Only DoProduct is registered as a subtype, so a message whose "type" holds any other label
     * fails to parse.
     */
    val suCommandAdapter: JsonAdapter<SuCommand> = moshi.adapter(SuCommand::class.java)

    val paymentResultAdapter: JsonAdapter<PaymentResult> = moshi.adapter(PaymentResult::class.java)

    val productDumpAdapter: JsonAdapter<ProductDump> = moshi.adapter(ProductDump::class.java)

    val machineViewModelAdapter: JsonAdapter<MachineViewModel> =
        moshi.adapter(MachineViewModel::class.java)

    val telegramViewModelAdapter: JsonAdapter<TelegramViewModel> =
        moshi.adapter(TelegramViewModel::class.java)

}
