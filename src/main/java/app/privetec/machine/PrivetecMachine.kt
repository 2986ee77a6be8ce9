/*
 * Runs a blocking request and reply protocol with a drinks machine over a serial port, and keeps a
 * local picture of its status, displays, processing modules and product dumps. The constructor
 * opens the port, starts an input thread and an output thread, and posts initialize to the input
 * thread. Every request runs on the input thread: send hands it over, and Request.execute frames
 * the telegram, writes it and waits on a latch stored under its packet number. Received bytes go
 * to a TelegramParser on the output thread, and releaseLock counts those latches down. After
 * initialize, synchronizeStatus polls screen state and machine status once a second, and execute
 * turns each stored response into state changes and listener callbacks.
 */
package app.privetec.machine

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import app.device.io.SerialPort
import app.device.protocol.ApiCommand
import app.device.protocol.BlockedScreenState
import app.device.protocol.Crc
import app.device.protocol.DataElement
import app.device.protocol.HideMode
import app.device.protocol.MachineModel
import app.device.protocol.ModuleAction
import app.device.protocol.ModuleProcess
import app.device.protocol.ModuleStatus
import app.device.protocol.PacketType
import app.device.protocol.Product
import app.device.protocol.Request
import app.device.protocol.Telegram
import app.device.protocol.toFieldHex
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.privetec.core.ProductDump
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigInteger
import java.util.Collections
import java.util.EnumMap
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Opens the serial port at 115200 baud when constructed, and throws IllegalArgumentException if it
 * cannot be opened, after quitting both handler threads.
 */
class PrivetecMachine(
    port: File,
    val model: MachineModel,
    listener: Listener,
) : SerialPort.Listener {
    // api version string
    val apiVersion = AtomicReference("v0.0.0")

    // whether the last telegram was answered by the machine
    private val synchronizing = AtomicBoolean()

    // thread for input data
    val inputThread = HandlerThread("privetec-${model.name.lowercase(Locale.getDefault())}-input", Process.THREAD_PRIORITY_FOREGROUND)
    /**
     * Received bytes are parsed on this thread, not the input thread, so a reply can still be
     * handled while the input thread is blocked waiting for it.
     */
    val outputThread = HandlerThread("privetec-${model.name.lowercase(Locale.getDefault())}-output", Process.THREAD_PRIORITY_FOREGROUND)

    // device communication engine
    val serialPort = SerialPort(port, 115200, 1024, this)

    // product keys reported by the machine status
    private val productKeyList: MutableList<String> = Collections.synchronizedList(ArrayList())

    internal val lastInput = AtomicReference("")

    // time of last telegram sent
    private val lastSent = AtomicLong()

    // last response of each api command
    private val lastResponses: MutableMap<ApiCommand, Telegram> =
        Collections.synchronizedMap(EnumMap<ApiCommand, Telegram>(ApiCommand::class.java))

    // responses of each request by packet number (hex string)
    internal val responses: MutableMap<String, Telegram> = Collections.synchronizedMap(HashMap())

    // products by packet number of the product parameters request
    private val products: MutableMap<String, Product> = Collections.synchronizedMap(HashMap())

    // information of product dump on each display
    private val productDumps = CopyOnWriteArrayList<ProductDump>()

    // latches waiting for the replies of each packet number
    private val locks: MutableMap<String, CountDownLatch> = Collections.synchronizedMap(HashMap())

    /**
     * Every callback goes through get(), so it is skipped once the listener has been collected,
     * and the machine does not keep its listener alive.
     */
    internal val weakListener: WeakReference<Listener?> = WeakReference(listener)

    // machine status flags and info messages
    val status = MachineFlags()

    // display of left and right side
    val displays: Array<Display> = Display.createDisplays(model)

    // product processing modules
    val virtualModules = VirtualModule.createModules(model)

    /**
     * Assigned in init once inputThread has started, because the Handler needs the thread's
     * looper.
     */
    val inputHandler: Handler
    val outputHandler: Handler
    private val autoSyncRunnable: Runnable

    /**
     * The threads start before their handlers are created, and initialize is posted rather than
     * called, so it runs on the input thread once the constructor has returned.
     */
    init {
        val weakMachine = WeakReference(this)

        inputThread.start()
        inputHandler = Handler(inputThread.looper)

        outputThread.start()
        outputHandler = Handler(outputThread.looper)

        // Captures only a weak reference, so the runnable that is posted again and again does not
        // keep a discarded machine alive.
        autoSyncRunnable = Runnable { weakMachine.get()?.synchronizeStatus() }

        val opened = serialPort.open()
        if (!opened) {
            inputThread.quit()
            outputThread.quit()
        }
        require(opened) { "invalid serial port" }

        inputHandler.post { weakMachine.get()?.initialize() }
    }

    /**
     * Returns a copy taken under the same monitor as setProductKeys, so a reader never sees the
     * list between its clear and its refill.
     */
    val productKeys: Array<String>
        @Synchronized get() = productKeyList.toTypedArray()

    /**
     * Indicate whether the last telegram was answered by the machine
     */
    val synchronize get() = synchronizing.get()

    /**
     * Sends the key with the display position as mp, then reads the Product that execute stored
     * under this telegram's packet number. Modules are filtered by the type matching the product
     * process. A single match is returned as is. Otherwise the display's index in displays picks
     * the module: with two coffee modules, the display at index 1 gets the second. No stored
     * product throws IllegalArgumentException, and no matching module throws an index exception.
     */
    fun getProductParameters(display: Display, productKey: String): VirtualModule {
        val request = Request().apply {
            execute(ApiCommand.GetProductParameters)

            mp = String.format("%04X", display.position.value)

            data = productKey
        }

        val telegram = send(request)

        // execute stores products under the response's packet number, which equals the packet
        // number of the telegram it returns.
        val product = requireNotNull(products[telegram.getPn()])

        val modules = virtualModules.filterNotNull()
            .filter {
                it.type == when (product.process) {
                    Product.Process.Coffee -> VirtualModule.Type.Coffee
                    Product.Process.Steam -> VirtualModule.Type.Steam
                    Product.Process.Water -> VirtualModule.Type.HotWater
                    else -> throw IllegalArgumentException("not yet support this product process")
                }
            }.toTypedArray()

        return when (modules.size) {
            1 -> modules.single()

            else -> modules[displays.indexOf(display)]
        }
    }

    /**
     * Throws NoSuchElementException when no display has this position.
     */
    fun getProductParameters(position: Display.Position, productKey: String): VirtualModule =
        getProductParameters(displays.first { it.position == position }, productKey)

    /**
     * Blocks until the request has been answered and returns the telegram that was sent. On the
     * input thread it runs inline, because posting and then waiting there would block the looper
     * that has to run the post.
     */
    fun send(request: Request): Telegram {
        if (Thread.currentThread().name == inputThread.name) {
            return request.execute()
        }

        var telegram: Telegram? = null
        var failure: Throwable? = null

        val latch = CountDownLatch(1)

        inputHandler.post {
            try {
                telegram = request.execute()
            } catch (e: Throwable) {
                // thrown to the caller below, as on the input thread, and the input looper lives on
                failure = e
            } finally {
                latch.countDown()
            }
        }

        // This has no timeout, and execute returns only after an answer, so the caller blocks
        // until the machine responds or the telegram fails.
        latch.await()

        // Exceptions from execute reach the caller the same way on either thread.
        failure?.let { throw it }
        return requireNotNull(telegram)
    }

    /**
     * Request custom screen state from machine
     */
    fun getCustomScreenState() {
        val request = Request().apply {
            execute(ApiCommand.CustomScreenState)
        }

        send(request)
    }

    /**
     * Request blocked screen state from machine
     */
    fun getBlockedScreenStateRequest() {
        val request = Request().apply {
            execute(ApiCommand.GetBlockedScreenState)
        }

        send(request)
    }

    /**
     * mp 0000 turns the blocked screen mode off and sends no data.
     */
    fun disableBlockedScreenMode() {
        val request = Request().apply {
            execute(ApiCommand.BlockedScreenMode)

            mp = "0000"
        }

        send(request)
    }

    /**
     * mp 0001 turns the blocked screen mode on and carries one element: the listener's blocked
     * message, or an empty button when there is none.
     */
    fun enableBlockedScreen() {
        val request = Request().apply {
            execute(ApiCommand.BlockedScreenMode)

            mp = "0001"

            val listener = weakListener.get()
            val blockedMessage = listener?.blockedMessage ?: DataElement.Button("")

            execute(arrayOf<DataElement>(blockedMessage))
        }

        send(request)

        // Every display is marked Blocked locally once send has returned, without waiting for a
        // blocked screen state reply.
        displays.forEach {
            it.state.set(Display.State.Blocked)
        }
    }

    /**
     * Dismiss custom screen on machine, on all displays when [display] is null
     */
    fun dismissCustomScreen(display: Display?) {
        // Sends the hide mode, then polls the custom screen state until the target display, or
        // every display when null, no longer reports a custom screen. Each poll is a full send, so
        // polls are at least 500ms apart, and there is no limit on how many are made.
        val request = Request().apply {
            execute(ApiCommand.CustomScreen)

            val hideMode = when (display?.position) {
                null -> HideMode.HideAll
                Display.Position.Left -> HideMode.HideOnLeft
                Display.Position.Right -> HideMode.HideOnRight
            }

            mp = String.format("%04X", hideMode.value)
        }

        send(request)

        do {
            getCustomScreenState()

            val dismissed = when (display) {
                null -> displays.none { it.isShowingCustomScreen.get() }

                else -> !display.isShowingCustomScreen.get()
            }
        } while (!dismissed)
    }

    /**
     * Dismiss custom screen on machine
     */
    fun dismissCustomScreen(position: Display.Position) {
        dismissCustomScreen(displays.first { it.position == position })
    }

    /**
     * Show custom screen on machine with dataset
     *
     * @param display display of machine
     * @param elements dataset
     */
    fun showCustomScreen(display: Display, elements: Array<DataElement>) {
        // Captured before sending, because a display that already shows a screen gives no state
        // change to wait for, so polling is skipped for it.
        val showed = display.isShowingCustomScreen.get()

        val request = Request().apply {
            execute(ApiCommand.CustomScreen)

            val showMode = when (display.position) {
                Display.Position.Left -> HideMode.ShowOnLeft
                Display.Position.Right -> HideMode.ShowOnRight
            }

            mp = String.format("%04X", showMode.value)

            execute(elements)
        }

        send(request)

        when {
            showed -> Unit

            else -> do {
                // Polls until the CustomScreenState reply marks this display as showing.
                getCustomScreenState()
            } while (!display.isShowingCustomScreen.get())
        }
    }

    /**
     * Show custom screen on the display at [position] with dataset
     */
    fun showCustomScreen(position: Display.Position, elements: Array<DataElement>) {
        showCustomScreen(displays.first { it.position == position }, elements)
    }

    /**
     * Locks on the machine, like the productKeys getter.
     */
    @Synchronized
    fun setProductKeys(keys: Array<String>) {
        productKeyList.clear()
        productKeyList.addAll(keys)
    }

    /**
     * Called when receive data
     *
     * @param input data received
     */
    override fun onDataReceived(input: ByteArray) {
        // Parsed on the output thread: the input thread may be waiting for this very answer.
        outputHandler.post(TelegramParser(WeakReference(this), input))
    }

    override fun onSuccessOpened(device: File) {
        // opening result is taken from open()
    }

    override fun onFailOpen(device: File, status: SerialPort.Listener.Status) {
        // opening result is taken from open()
    }

    /**
     * Runs on the input thread, in order: stop every module, read the API version, send an order
     * with parameter 694, read the blocked screen state, send the listener's order elements if
     * any, show the listener's initial screen on each display for about five seconds, dismiss each
     * display's custom screen, and then start the status polling. An interrupt at any step ends
     * the sequence silently, and polling is then never started.
     */
    fun initialize() {
        try {
            stopRunningProcesses(null)

            send(Request().apply { execute(ApiCommand.GetApiVersion) })

            val orderRequest = Request().apply {
                execute(ApiCommand.SendOrder)

                // Encodes the string as UTF-8 and writes each byte as two hex digits, so "1"
                // becomes "31".
                val value = "1".toByteArray(Charsets.UTF_8).joinToString("") {
                    String.format("%02X", it)
                }

                execute(arrayOf<DataElement>(DataElement.Parameter(694, String.format("%02X", 0), value)))
            }

            send(orderRequest)

            send(Request().apply { execute(ApiCommand.GetBlockedScreenState) })

            weakListener.get()?.orderElements?.let { elements ->
                val request = Request().apply {
                    execute(ApiCommand.SendOrder)

                    execute(elements)
                }

                send(request)
            }

            val initialScreen = weakListener.get()?.initialScreen

            if (initialScreen != null) {
                displays.forEach {
                    showCustomScreen(it, initialScreen)
                }

                // The latch is never counted down, so this is an interruptible five-second wait.
                CountDownLatch(1).await(5L, TimeUnit.SECONDS)
            }

            displays.forEach {
                dismissCustomScreen(it)
            }

            synchronizeStatus()
        } catch (e: InterruptedException) {
            // interrupted while initializing, nothing left to do
        }
    }

    /**
     * Request screen and machine status, then schedule the next request
     */
    fun synchronizeStatus() {
        // On the input thread both sends run inline, and the next call is posted one second after
        // this one finishes. Each call posts one more run, so every extra call from outside starts
        // another polling chain.
        getCustomScreenState()

        send(Request().apply { execute(ApiCommand.GetStatus) })

        inputHandler.postDelayed(autoSyncRunnable, 1000L)
    }

    fun notifyStatusChange() {
        weakListener.get()?.onStatusChanged()
    }

    /**
     * Sends a telegram built from raw hex fields. execute fills in the protocol prefix, packet
     * number, addresses, length and CRC, and the log shows the telegram that was finally accepted.
     */
    fun input(pie: String, mi: String, mp: String, data: String) {
        val request = Request()
        request.pie = pie
        request.mi = mi
        request.mp = mp
        request.data = data

        Logger.i("user has input telegram@${send(request)}")
    }

    /**
     * Counts down the latch of a waiting request. It returns null when none is registered, for
     * example for a reply that arrives after its one-second wait has ended.
     */
    fun releaseLock(pn: String): Unit? = locks[pn]?.countDown()

    /**
     * Blocks until the machine delivers a product dump for this key and display, and never returns
     * without one.
     */
    fun doProduct(position: Display.Position, productKey: String): ProductDump {
        val module = getProductParameters(position, productKey)

        // wait until the processing module is ready
        var moduleStatus: ModuleStatus?
        do {
            moduleStatus = module.status
        } while (moduleStatus == ModuleStatus.NotReady || moduleStatus == ModuleStatus.Undef || !module.lockup())

        // Drops dumps already stored for the same key and position, so an old one cannot be
        // returned for this order.
        productDumps.filter { it.key == productKey && it.displayPosition == position }
            .forEach { productDumps.remove(it) }

        val request = Request().apply {
            execute(ApiCommand.DoProductOfDisplay)

            mp = String.format("%04X", position.value)

            data = productKey
        }

        send(request)

        var stopped = false

        // Spins until GetProductDump handling adds a matching dump. remove returns true only for
        // the caller that takes it, and only that caller unlocks the module.
        while (true) {
            try {
                val dump = productDumps.first { it.key == productKey && it.displayPosition == position }

                if (productDumps.remove(dump)) {
                    module.unlock()

                    return dump
                }
            } catch (e: NoSuchElementException) {
                // product dump not yet received
            }

            // The first time W-018 (left) or W-024 (right) shows in the warnings, this module is
            // stopped once. The loop then keeps waiting for the dump.
            if (!stopped) {
                val warnings = status.warnings

                if (warnings.isNotEmpty()) {
                    val blocked = when (position) {
                        Display.Position.Left -> warnings.contains("W-018")
                        Display.Position.Right -> warnings.contains("W-024")
                    }

                    if (blocked) {
                        stopRunningProcesses(module)

                        stopped = true
                    }
                }
            }
        }
    }

    /**
     * Stop the given module, or all modules when [virtualModule] is null
     */
    fun stopRunningProcesses(virtualModule: VirtualModule? = null) {
        // Modules are numbered from one by their place in virtualModules, and 0 addresses all of
        // them. The third module gives mp "0003". A module not in the list gives indexOf -1, so it
        // also becomes 0.
        val moduleNumber = if (virtualModule != null) virtualModules.indexOf(virtualModule) + 1 else 0

        val request = Request().apply {
            execute(ApiCommand.Stop)

            mp = String.format("%04X", moduleNumber)
        }

        send(request)
    }

    /**
     * Repeats until every expected reply to one attempt has arrived, building a new packet number
     * each time. It is therefore unbounded, and nested sends from response handling run inline
     * inside it.
     */
    fun Request.execute(): Telegram {
        while (true) {
            if (pip == null) {
                Telegram.Component.PIP.defValue?.let { pip = it }
            }

            // The counter modulo 255 gives values 0 to 254, zero-padded to twice the PN byte
            // count: with a one-byte PN, counter 256 becomes "01".
            pn = String.format("%0${Telegram.Component.PN.bytes * 2}X", Request.counter.getAndIncrement() % 255)

            if (sa == null) {
                Telegram.Component.SA.defValue?.let { sa = it }
            }

            if (da == null) {
                Telegram.Component.DA.defValue?.let { da = it }
            }

            // The length counts bytes, not hex digits: data "0A0B" gives dl "0002".
            dl = String.format("%04X", data.hexToBytes().size)

            val crcParameters = Crc.Algorithm.Default

            // The CRC covers the concatenated header fields and the data, but not the CRC itself.
            val content = StringBuilder()
                .append(pip.orUninitialized("_pip"))
                .append(pie.orUninitialized("_pie"))
                .append(pn.orUninitialized("_pn"))
                .append(sa.orUninitialized("_sa"))
                .append(da.orUninitialized("_da"))
                .append(mi.orUninitialized("_mi"))
                .append(mp.orUninitialized("_mp").toFieldHex(2))
                .append(dl.orUninitialized("_dl").toFieldHex(2))
                .append(data)
                .toString()

            crc = String.format("%04X", Crc.checksum(crcParameters, content.hexToBytes()))

            val telegram = Telegram(
                pip.orUninitialized("_pip"),
                pie.orUninitialized("_pie"),
                pn.orUninitialized("_pn"),
                sa.orUninitialized("_sa"),
                da.orUninitialized("_da"),
                mi.orUninitialized("_mi"),
                mp.orUninitialized("_mp").toFieldHex(2),
                dl.orUninitialized("_dl").toFieldHex(2),
                data,
                crc.orUninitialized("_crc").toFieldHex(2),
            )

            // a command is only acknowledged, a request is acknowledged and answered
            var expectedReplies = when (telegram.getPie()) {
                PacketType.Command.hex -> 1

                PacketType.Request.hex -> 2

                else -> TODO("not yet support this packet type@${telegram.getPie()}")
            }

            // Allows one first send and up to three resends of the same packet number, each
            // waiting one second.
            var retries = 3
            var latch: CountDownLatch

            // Called once for each packet number tried, not once per resend.
            weakListener.get()?.onMessage(telegram.getDebug())

            while (true) {
                // Packet numbers repeat after 255 telegrams, so a stale reply stored under this
                // number is removed before each attempt.
                responses.remove(telegram.getPn())

                latch = CountDownLatch(expectedReplies)
                locks[telegram.getPn()] = latch

                // keep at least 500ms between two telegrams
                val elapsed = SystemClock.elapsedRealtime() - lastSent.get()
                if (elapsed < 500L) {
                    Thread.sleep(500L - elapsed)
                }

                serialPort.send(telegram.getStuffedAndShifted().hexToBytes())

                lastSent.set(SystemClock.elapsedRealtime())

                // The wait ends early once releaseLock has been called as many times as replies
                // are expected.
                latch.await(1L, TimeUnit.SECONDS)

                locks.remove(telegram.getPn())

                if (latch.count == 0L || retries == 0) {
                    break
                }

                retries--
            }

            val wasSynchronized = synchronize

            // True only if every expected reply arrived on the last attempt. A request answered
            // only with an acknowledgement still counts as unsynchronized.
            synchronizing.set(latch.count == 0L)

            // A stored response is handled even when the attempt failed, but a failed attempt
            // still sends again with a new packet number.
            val response = responses[telegram.getPn()]

            if (response != null) {
                when (PacketType.fromHex(response.getPie())) {
                    PacketType.Command -> {
                        val command = ApiCommand.fromHex(response.getMi())

                        when (command) {
                            ApiCommand.GetApiVersion -> {
                                // Each byte is read as an unsigned value and the values are joined
                                // with dots: bytes 01 0A FF give "v1.10.255".
                                val version = response.getData().hexToBytes().map {
                                    String.format("%02X", it).toInt(16)
                                }

                                apiVersion.set("v" + version.joinToString("."))
                            }

                            ApiCommand.GetStatus -> {
                                // Compared with the previous GetStatus response, which is replaced
                                // only after this handling.
                                val changed = lastResponses[command]?.getData() != response.getData()

                                if (changed) {
                                    // Layout read here: byte 0 flags, bytes 1 to 5 module states,
                                    // bytes 6 to 10 module actions, bytes 13 to 18 six product
                                    // keys. Bytes 11 and 12 are not read. Data shorter than 19
                                    // bytes makes copyOfRange throw, which ends execute.
                                    val bytes = response.getData().hexToBytes()

                                    val flags = bytes.copyOfRange(0, 1).first()
                                    val moduleStates = bytes.copyOfRange(1, 6)
                                    val moduleActions = bytes.copyOfRange(6, 11)
                                    val keyBytes = bytes.copyOfRange(13, 19)

                                    // This turns the flags byte into an 8-character binary string,
                                    // most significant bit first, so bits[7] is bit 0. For
                                    // example, 0x05 gives "00000101": justReset and
                                    // infoMessagesAvailable are true and productDumpAvailable is
                                    // false.
                                    val binary = BigInteger(String.format("%02X", flags), 16).toString(2).toInt()
                                    val bits = String.format("%08d", binary)
                                        .split("")
                                        .filter { it.isNotEmpty() }
                                        .toTypedArray()

                                    status.justReset = bits[7].toInt() == 1
                                    status.productDumpAvailable = bits[6].toInt() == 1
                                    status.infoMessagesAvailable = bits[5].toInt() == 1
                                    // bits[3] is bit 4 and bits[1] is bit 6. Bits 3, 5 and 7 are
                                    // not read.
                                    status.haveRequestSet = bits[3].toInt() == 1
                                    status.steamBoilerWaterAboveSensor = bits[1].toInt() == 1

                                    // Handles at most five modules, one state byte and one action
                                    // byte each. A module index of five or more would read past
                                    // the arrays.
                                    virtualModules.forEachIndexed { index, module ->
                                        if (module != null) {
                                            // The high hex digit of the state byte is the process
                                            // and the low digit is the status: 0x21 gives process
                                            // "2" and status "1".
                                            val digits = String.format("%02X", moduleStates[index])
                                                .toCharArray()
                                                .map { it.toString() }
                                                .toTypedArray()

                                            module.process = ModuleProcess.fromHex(digits[0])
                                            module.status = ModuleStatus.fromHex(digits[1])
                                            module.action = ModuleAction.fromHex(String.format("%02X", moduleActions[index]))
                                        }
                                    }

                                    val keys = keyBytes.map {
                                        String.format("%02X", it)
                                    }.toTypedArray()

                                    setProductKeys(keys)

                                    // Keys alternate between the sides: display 0 takes keys 0, 2
                                    // and 4, display 1 takes keys 1, 3 and 5, and later displays
                                    // are left alone.
                                    displays.forEachIndexed { index, display ->
                                        when (index) {
                                            0 -> {
                                                display.coffee = keys[0]
                                                display.steam = keys[2]
                                                display.hotWater = keys[4]
                                            }

                                            1 -> {
                                                display.coffee = keys[1]
                                                display.steam = keys[3]
                                                display.hotWater = keys[5]
                                            }
                                        }
                                    }
                                }

                                // Uses the stored flags even when the status data is unchanged, so
                                // a dump is requested on every poll while the flag stays set.
                                if (status.productDumpAvailable) {
                                    send(Request().apply { execute(ApiCommand.GetProductDump) })
                                }

                                // The nested GetInfoMessages send stores its response in
                                // lastResponses before it returns, so comparing its data before
                                // and after shows whether the messages changed.
                                val messagesChanged = if (status.infoMessagesAvailable) {
                                    val previous = lastResponses[ApiCommand.GetInfoMessages]

                                    send(Request().apply { execute(ApiCommand.GetInfoMessages) })

                                    previous?.getData() != lastResponses[ApiCommand.GetInfoMessages]?.getData()
                                } else {
                                    false
                                }

                                // The loop can stop at the first display that needs action.
                                loop@ for (display in displays) {
                                    when (val state = display.state.get()) {
                                        Display.State.WaitingForOrder,
                                        Display.State.OrderedProduct,
                                        -> {
                                            // enableBlockedScreen blocks every display, so the
                                            // other displays need no checking.
                                            if (status.infoMessagesAvailable) {
                                                enableBlockedScreen()

                                                break@loop
                                            }

                                            // The compare-and-set fires onProductOrdered only on
                                            // the change from WaitingForOrder, and only if no one
                                            // else changed the state first, so one order is
                                            // reported once.
                                            if (display.isOrderedProduct && state == Display.State.WaitingForOrder) {
                                                try {
                                                    val productKey = requireNotNull(display.orderedProduct)

                                                    val moduleStatus = getProductParameters(display, productKey).status

                                                    if (moduleStatus != ModuleStatus.NotReady &&
                                                        moduleStatus != ModuleStatus.Undef &&
                                                        display.state.compareAndSet(
                                                            Display.State.WaitingForOrder,
                                                            Display.State.OrderedProduct,
                                                        )
                                                    ) {
                                                        weakListener.get()?.onProductOrdered(productKey, display.position)
                                                    }
                                                } catch (e: Exception) {
                                                    Logger.e(e, "unexpected exception")
                                                }
                                            }
                                        }

                                        Display.State.Blocked -> {
                                            if (display.isOrderedProduct) {
                                                // The nested reply sets every display to
                                                // WaitingForOrder when the machine reports Idle, and
                                                // then all modules are stopped.
                                                getBlockedScreenStateRequest()

                                                if (display.state.get() == Display.State.WaitingForOrder) {
                                                    stopRunningProcesses()

                                                    break@loop
                                                }
                                            }
                                        }

                                        else -> Unit
                                    }
                                }

                                // The listener hears of status changes only when the status data
                                // or the info messages differ from the previous ones.
                                if (changed || messagesChanged) {
                                    notifyStatusChange()
                                }
                            }

                            // Reads groups of a count byte followed by that many codes: warnings,
                            // then service messages, then errors. Bytes 02 05 12 00 01 07 give
                            // W-005 and W-018, no service messages, and E-007. Groups after the
                            // third are skipped, lists missing from the data become empty, and a
                            // count running past the end throws.
                            ApiCommand.GetInfoMessages -> {
                                val bytes = response.getData().hexToBytes()

                                var warnings = arrayOf<String>()
                                var serviceMessages = arrayOf<String>()
                                var errors = arrayOf<String>()

                                // groups of [count, code...] for warnings, service messages and errors
                                var group = 0
                                var index = 0

                                while (index < bytes.size) {
                                    var count = String.format("%02X", bytes[index]).toInt(16)

                                    if (count > 0) {
                                        val codes = Array(count) { i ->
                                            String.format("%02X", bytes[index + i + 1]).toInt(16)
                                        }

                                        when (group) {
                                            0 -> warnings = codes.map { String.format("W-%03d", it) }.toTypedArray()

                                            1 -> serviceMessages = codes.map { String.format("S-%03d", it) }.toTypedArray()

                                            2 -> errors = codes.map { String.format("E-%03d", it) }.toTypedArray()
                                        }

                                        // Advances past the codes and also past their count byte.
                                        count++
                                    } else {
                                        count = 1
                                    }

                                    index += count
                                    group++
                                }

                                status.warnings = warnings
                                status.serviceMessages = serviceMessages
                                status.errors = errors
                            }

                            ApiCommand.GetProductParameters -> {
                                val bytes = response.getData().hexToBytes()

                                // Byte 1 of the parameter data is the product process.
                                val process = Product.Process.fromHex(String.format("%02X", bytes[1]))

                                products[response.getPn()] = Product(process)
                            }

                            ApiCommand.GetProductDump -> {
                                try {
                                    productDumps.add(ProductDump.fromBytes(response.getData().hexToBytes()))
                                } catch (e: Exception) {
                                    Logger.w("invalid product dump@${response.getData()}")
                                }
                            }

                            ApiCommand.GetBlockedScreenState -> {
                                // The data is read as one hex number. Idle makes every display
                                // WaitingForOrder, and any other state makes every display
                                // Blocked.
                                val blockedScreenState = BlockedScreenState.fromCode(response.getData().toInt(16))

                                displays.forEach {
                                    it.state.set(
                                        when (blockedScreenState) {
                                            BlockedScreenState.Idle -> Display.State.WaitingForOrder

                                            else -> Display.State.Blocked
                                        },
                                    )
                                }
                            }

                            ApiCommand.CustomScreenState -> {
                                val values = response.getData().hexToBytes().map {
                                    String.format("%02X", it).toInt(16)
                                }.toTypedArray()

                                // showing state of left and right, then pressed button of left and right
                                values.forEachIndexed { index, value ->
                                    when (index) {
                                        0 -> displays.find { it.position == Display.Position.Left }
                                            ?.isShowingCustomScreen?.set(value == 1)

                                        1 -> displays.find { it.position == Display.Position.Right }
                                            ?.isShowingCustomScreen?.set(value == 1)

                                        2 -> displays.find { it.position == Display.Position.Left }
                                            ?.let { display -> updatePressedButton(display, value) }

                                        3 -> displays.find { it.position == Display.Position.Right }
                                            ?.let { display -> updatePressedButton(display, value) }
                                    }
                                }
                            }

                            else -> Logger.i("TODO: not yet support this api command@${response.getMi()}\ntelegram@$response")
                        }

                        // Unknown command codes are handled by the else branch and are not stored.
                        if (command != null) {
                            lastResponses[command] = response
                        }
                    }

                    else -> Logger.i("TODO: not yet support this packet type@${response.getPie()}\ntelegram@$response")
                }
            }

            // The listener hears when the link changes between answered and unanswered, even if no
            // response was stored.
            if (wasSynchronized != synchronize) {
                notifyStatusChange()
            }

            if (synchronize) {
                return telegram
            }
        }
    }

    /**
     * Reports a press only when the value changes to something other than 0, so holding the same
     * value is reported once and 0 is never reported.
     */
    private fun updatePressedButton(display: Display, value: Int) {
        val previous = display.pressedButton.get()

        display.pressedButton.set(value)

        if (value != previous && value != 0) {
            weakListener.get()?.onButtonPressed(value, display.position)
        }
    }

    /**
     * Fails with the field's name when a required telegram field is still null.
     */
    private fun String?.orUninitialized(name: String): String =
        this ?: throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")

    /**
     * Reads two hex characters per byte: "0a1F" gives 0x0A and 0x1F. An odd last character is
     * ignored.
     */
    private fun String.hexToBytes(): ByteArray {
        val chars = uppercase().toCharArray()

        return ByteArray(length / 2) { i ->
            val pair = ("" + chars[i * 2] + chars[i * 2 + 1]).uppercase().toCharArray()

            ("0123456789ABCDEF".indexOf(pair[0]) shl 4 or
                "0123456789ABCDEF".indexOf(pair[1])).toByte()
        }
    }

    /**
     * Callbacks made from execute run on the input thread, inside a request. The properties are
     * read while initializing and when the screen is blocked.
     */
    interface Listener {
        fun onButtonPressed(button: Int, position: Display.Position)

        fun onTelegramReceived(telegram: String)

        fun onProductOrdered(productKey: String, position: Display.Position)

        fun onMessage(message: String)

        val orderElements: Array<DataElement>?

        val blockedMessage: DataElement.Button?

        val initialScreen: Array<DataElement>?

        fun onStatusChanged()
    }
}
