/*
 * Holds one shared Moshi instance, built when the object is first accessed. All type adapters are
 * registered on the builder before build(), because the built instance cannot take more.
 * Requesting an adapter for a type Moshi cannot handle throws, so a problem with any of the three
 * view model types fails here during init. The virtual module and telegram adapters are kept for
 * callers to reuse.
 */
package app.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.fenletor.gobarista.privetec.moshi.DisplayStateAdapter
import com.fenletor.gobarista.privetec.moshi.MachineModelAdapter
import com.fenletor.gobarista.privetec.moshi.ModuleProcessAdapter
import com.fenletor.gobarista.privetec.moshi.ModuleStatusActionAdapter
import com.fenletor.gobarista.privetec.moshi.ModuleStatusStatusAdapter
import com.fenletor.gobarista.privetec.moshi.VirtualModuleTypeAdapter
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel
import java.util.Date

object ViewModelAdapters {

    val moshi: Moshi
    val virtualModuleViewModelAdapter: JsonAdapter<VirtualModuleViewModel>
    val telegramViewModelAdapter: JsonAdapter<TelegramViewModel>

    init {
        val builder = Moshi.Builder()

        // nullSafe() maps JSON null to a null Date instead of sending it to the RFC 3339 parser.
        builder.add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())

        builder.add(MachineModelAdapter())
        builder.add(VirtualModuleTypeAdapter())
        builder.add(ModuleStatusActionAdapter())
        builder.add(ModuleStatusStatusAdapter())
        builder.add(ModuleProcessAdapter())
        builder.add(DisplayStateAdapter())
        moshi = builder.build()

        // The adapter is created but not kept
        moshi.adapter(MachineViewModel::class.java)
        // Both fields must be assigned in init, because they are vals declared without an
        // initializer.
        virtualModuleViewModelAdapter = moshi.adapter(VirtualModuleViewModel::class.java)
        telegramViewModelAdapter = moshi.adapter(TelegramViewModel::class.java)
    }
}
