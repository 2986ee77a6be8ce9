/*
 * Tracks one module's action, status and process, each starting as Undef, plus a lock flag. lockup
 * returns true only for the caller that switches the flag from false to true. unlock clears the
 * flag unconditionally.
 */
package app.privetec.machine

import app.device.protocol.MachineModel
import app.device.protocol.ModuleAction
import app.device.protocol.ModuleProcess
import app.device.protocol.ModuleStatus
import java.util.concurrent.atomic.AtomicBoolean

class VirtualModule(val type: Type) {

    enum class Type { Coffee, Steam, HotWater }

    @Volatile
    internal var action = ModuleAction.Undef

    @Volatile
    internal var status = ModuleStatus.Undef

    @Volatile
    internal var process = ModuleProcess.Undef

    private val lock = AtomicBoolean()

    fun lockup() = lock.compareAndSet(false, true)
    fun unlock() = lock.set(false)

    companion object {
        // Returns two coffee, two steam and one hot-water module, in that order.
        fun createModules(model: MachineModel) = arrayOf(
            VirtualModule(Type.Coffee),
            VirtualModule(Type.Coffee),
            VirtualModule(Type.Steam),
            VirtualModule(Type.Steam),
            VirtualModule(Type.HotWater)
        )
    }
}
