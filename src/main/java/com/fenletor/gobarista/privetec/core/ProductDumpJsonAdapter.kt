/*
 * Converts ProductDump values to and from a flat JSON object of 37 named properties, using
 * delegate adapters that the Moshi instance supplies once, at construction. Reading matches each
 * incoming key to an index in the options table, stores the decoded value in a nullable local, and
 * builds the ProductDump only after the whole object is consumed, so every property is required
 * and none may be null. Writing emits the same 37 keys in the same order as the options table, so
 * output from toJson reads back through fromJson. The JSON key "display" maps to the
 * displayPosition property, and "display" and "outSide" share one Display.Position adapter. The
 * delegate adapters are the only state, and nothing changes them after construction, so one
 * instance can be reused for any number of reads and writes.
 */
package com.fenletor.gobarista.privetec.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.device.protocol.BeanHopper
import app.device.protocol.ProductState
import app.device.protocol.ProductType
import app.privetec.machine.Display

/**
 * ProductDump JSON serializokéj.
 */
class ProductDumpJsonAdapter(moshi: Moshi) : JsonAdapter<ProductDump>() {
    /**
     * The position of each name here is the index that selectName returns, and each branch of the
     * when in fromJson relies on that number. For example, "waterTemp" is at index 15 and branch
     * 15 assigns waterTemp. Inserting or reordering a name without renumbering the branches would
     * store values in the wrong variables.
     */
    private val options = JsonReader.Options.of(
        "day",
        "month",
        "year",
        "second",
        "minute",
        "hour",
        "cakePressBefore",
        "cakePressAfter",
        "cakePressFinal",
        "cakePressHub",
        "display",
        "powderQuantity",
        "powderQuantityCtrl",
        "extractTime",
        "waterQuantity",
        "waterTemp",
        "productType",
        "doubleProd",
        "key",
        "beanHopper",
        "outSide",
        "state",
        "grindAdjustLeft",
        "grindAdjustRight",
        "refExtractTime",
        "milkTemperature",
        "steamPress",
        "milkTime",
        "rpmFoam",
        "rpmMilk",
        "boilerTemperature",
        "mctTempFoam",
        "mctTempMilk",
        "mctTimeFoam",
        "mctTimeMilk",
        "milkInputTemperature",
        "airQuantity"
    )

    /**
     * This adapter serves every Int property, not just day. With emptySet() no qualifier
     * annotation is applied, and the "day" string is only the field name that Moshi reports if the
     * lookup fails.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "day")
    /**
     * Used for both the "display" and "outSide" keys when reading and writing.
     */
    private val positionAdapter = moshi.adapter<Display.Position>(Display.Position::class.java, emptySet(), "display")
    private val productTypeAdapter = moshi.adapter<ProductType>(ProductType::class.java, emptySet(), "productType")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "doubleProd")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "key")
    /**
     * These two adapters each handle a single property, and their JSON form is whatever the Moshi
     * instance's adapter for BeanHopper or ProductState produces.
     */
    private val beanHopperAdapter = moshi.adapter<BeanHopper>(BeanHopper::class.java, emptySet(), "beanHopper")
    private val productStateAdapter = moshi.adapter<ProductState>(ProductState::class.java, emptySet(), "state")

    /**
     * Keys may arrive in any order, and keys not in options are skipped. If a key repeats, the
     * later value overwrites the earlier one. An explicit null or a missing property ends the read
     * with a JsonDataException, and no partial ProductDump is returned.
     */
    override fun fromJson(reader: JsonReader): ProductDump {
        // The reader must be positioned at the start of an object, or Moshi throws before any
        // property is read.
        reader.beginObject()

        // Null in these locals means "not seen yet", which the final constructor call uses to
        // detect missing properties. Explicit JSON nulls are rejected before they can reach these
        // variables.
        var day: Int? = null
        var month: Int? = null
        var year: Int? = null
        var second: Int? = null
        var minute: Int? = null
        var hour: Int? = null
        var cakePressBefore: Int? = null
        var cakePressAfter: Int? = null
        var cakePressFinal: Int? = null
        var cakePressHub: Int? = null
        var display: Display.Position? = null
        var powderQuantity: Int? = null
        var powderQuantityCtrl: Int? = null
        var extractTime: Int? = null
        var waterQuantity: Int? = null
        var waterTemp: Int? = null
        var productType: ProductType? = null
        var doubleProd: Boolean? = null
        var key: String? = null
        var beanHopper: BeanHopper? = null
        var outSide: Display.Position? = null
        var state: ProductState? = null
        var grindAdjustLeft: Int? = null
        var grindAdjustRight: Int? = null
        var refExtractTime: Int? = null
        var milkTemperature: Int? = null
        var steamPress: Int? = null
        var milkTime: Int? = null
        var rpmFoam: Int? = null
        var rpmMilk: Int? = null
        var boilerTemperature: Int? = null
        var mctTempFoam: Int? = null
        var mctTempMilk: Int? = null
        var mctTimeFoam: Int? = null
        var mctTimeMilk: Int? = null
        var milkInputTemperature: Int? = null
        var airQuantity: Int? = null

        // This runs until the reader reaches the closing brace of the current object, one name and
        // its value per pass.
        while (reader.hasNext()) {
            // A match consumes the name and leaves the reader on the value, so each branch must
            // read exactly one value.
            when (reader.selectName(options)) {
                // A null value throws immediately instead of being treated as absent. For example,
                // {"day":null} fails here with a message naming 'day' and the reader's current
                // path, before any later key is read.
                0 -> day = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'day' was null at ${reader.path}")
                1 -> month = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'month' was null at ${reader.path}")
                2 -> year = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'year' was null at ${reader.path}")
                3 -> second = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'second' was null at ${reader.path}")
                4 -> minute = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'minute' was null at ${reader.path}")
                5 -> hour = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'hour' was null at ${reader.path}")
                6 -> cakePressBefore = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'cakePressBefore' was null at ${reader.path}")
                7 -> cakePressAfter = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'cakePressAfter' was null at ${reader.path}")
                8 -> cakePressFinal = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'cakePressFinal' was null at ${reader.path}")
                9 -> cakePressHub = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'cakePressHub' was null at ${reader.path}")
                // The local is named after the JSON key "display", but it ends up in the
                // displayPosition constructor argument.
                10 -> display = positionAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'display' was null at ${reader.path}")
                11 -> powderQuantity = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'powderQuantity' was null at ${reader.path}")
                12 -> powderQuantityCtrl = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'powderQuantityCtrl' was null at ${reader.path}")
                13 -> extractTime = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'extractTime' was null at ${reader.path}")
                14 -> waterQuantity = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'waterQuantity' was null at ${reader.path}")
                15 -> waterTemp = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'waterTemp' was null at ${reader.path}")
                // productType, doubleProd, key, beanHopper and state are the only non-Int
                // properties apart from the two positions, and each uses its own typed adapter.
                16 -> productType = productTypeAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'productType' was null at ${reader.path}")
                17 -> doubleProd = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'doubleProd' was null at ${reader.path}")
                18 -> key = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'key' was null at ${reader.path}")
                19 -> beanHopper = beanHopperAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'beanHopper' was null at ${reader.path}")
                // This is the second property decoded by positionAdapter, and it keeps its own
                // local so it cannot overwrite display.
                20 -> outSide = positionAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'outSide' was null at ${reader.path}")
                21 -> state = productStateAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'state' was null at ${reader.path}")
                22 -> grindAdjustLeft = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'grindAdjustLeft' was null at ${reader.path}")
                23 -> grindAdjustRight = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'grindAdjustRight' was null at ${reader.path}")
                24 -> refExtractTime = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'refExtractTime' was null at ${reader.path}")
                25 -> milkTemperature = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'milkTemperature' was null at ${reader.path}")
                26 -> steamPress = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'steamPress' was null at ${reader.path}")
                27 -> milkTime = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'milkTime' was null at ${reader.path}")
                28 -> rpmFoam = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'rpmFoam' was null at ${reader.path}")
                29 -> rpmMilk = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'rpmMilk' was null at ${reader.path}")
                30 -> boilerTemperature = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'boilerTemperature' was null at ${reader.path}")
                31 -> mctTempFoam = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'mctTempFoam' was null at ${reader.path}")
                32 -> mctTempMilk = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'mctTempMilk' was null at ${reader.path}")
                33 -> mctTimeFoam = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'mctTimeFoam' was null at ${reader.path}")
                34 -> mctTimeMilk = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'mctTimeMilk' was null at ${reader.path}")
                35 -> milkInputTemperature = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'milkInputTemperature' was null at ${reader.path}")
                36 -> airQuantity = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'airQuantity' was null at ${reader.path}")
                -1 -> {
                    // On -1 selectName has not consumed the name, so skipName must come first.
                    // skipValue then discards the whole value, including any nested object or
                    // array, leaving the reader on the next name or the closing brace.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This consumes the closing brace. It must follow the loop and precede the constructor
        // call, so that an object missing properties is still fully consumed when the error is
        // thrown.
        reader.endObject()

        // Each argument throws if its key never appeared. Arguments are checked in order, so an
        // object lacking both month and key reports month. Because this runs after endObject, the
        // path in the message refers to the enclosing object rather than a missing key.
        return ProductDump(
            day = day ?: throw JsonDataException("Required property 'day' missing at ${reader.path}"),
            month = month ?: throw JsonDataException("Required property 'month' missing at ${reader.path}"),
            year = year ?: throw JsonDataException("Required property 'year' missing at ${reader.path}"),
            second = second ?: throw JsonDataException("Required property 'second' missing at ${reader.path}"),
            minute = minute ?: throw JsonDataException("Required property 'minute' missing at ${reader.path}"),
            hour = hour ?: throw JsonDataException("Required property 'hour' missing at ${reader.path}"),
            cakePressBefore = cakePressBefore
                ?: throw JsonDataException("Required property 'cakePressBefore' missing at ${reader.path}"),
            cakePressAfter = cakePressAfter
                ?: throw JsonDataException("Required property 'cakePressAfter' missing at ${reader.path}"),
            cakePressFinal = cakePressFinal
                ?: throw JsonDataException("Required property 'cakePressFinal' missing at ${reader.path}"),
            cakePressHub = cakePressHub
                ?: throw JsonDataException("Required property 'cakePressHub' missing at ${reader.path}"),
            displayPosition = display
                ?: throw JsonDataException("Required property 'display' missing at ${reader.path}"),
            powderQuantity = powderQuantity
                ?: throw JsonDataException("Required property 'powderQuantity' missing at ${reader.path}"),
            powderQuantityCtrl = powderQuantityCtrl
                ?: throw JsonDataException("Required property 'powderQuantityCtrl' missing at ${reader.path}"),
            extractTime = extractTime
                ?: throw JsonDataException("Required property 'extractTime' missing at ${reader.path}"),
            waterQuantity = waterQuantity
                ?: throw JsonDataException("Required property 'waterQuantity' missing at ${reader.path}"),
            waterTemp = waterTemp
                ?: throw JsonDataException("Required property 'waterTemp' missing at ${reader.path}"),
            productType = productType
                ?: throw JsonDataException("Required property 'productType' missing at ${reader.path}"),
            doubleProd = doubleProd
                ?: throw JsonDataException("Required property 'doubleProd' missing at ${reader.path}"),
            key = key ?: throw JsonDataException("Required property 'key' missing at ${reader.path}"),
            beanHopper = beanHopper
                ?: throw JsonDataException("Required property 'beanHopper' missing at ${reader.path}"),
            outSide = outSide
                ?: throw JsonDataException("Required property 'outSide' missing at ${reader.path}"),
            state = state ?: throw JsonDataException("Required property 'state' missing at ${reader.path}"),
            grindAdjustLeft = grindAdjustLeft
                ?: throw JsonDataException("Required property 'grindAdjustLeft' missing at ${reader.path}"),
            grindAdjustRight = grindAdjustRight
                ?: throw JsonDataException("Required property 'grindAdjustRight' missing at ${reader.path}"),
            refExtractTime = refExtractTime
                ?: throw JsonDataException("Required property 'refExtractTime' missing at ${reader.path}"),
            milkTemperature = milkTemperature
                ?: throw JsonDataException("Required property 'milkTemperature' missing at ${reader.path}"),
            steamPress = steamPress
                ?: throw JsonDataException("Required property 'steamPress' missing at ${reader.path}"),
            milkTime = milkTime
                ?: throw JsonDataException("Required property 'milkTime' missing at ${reader.path}"),
            rpmFoam = rpmFoam
                ?: throw JsonDataException("Required property 'rpmFoam' missing at ${reader.path}"),
            rpmMilk = rpmMilk
                ?: throw JsonDataException("Required property 'rpmMilk' missing at ${reader.path}"),
            boilerTemperature = boilerTemperature
                ?: throw JsonDataException("Required property 'boilerTemperature' missing at ${reader.path}"),
            mctTempFoam = mctTempFoam
                ?: throw JsonDataException("Required property 'mctTempFoam' missing at ${reader.path}"),
            mctTempMilk = mctTempMilk
                ?: throw JsonDataException("Required property 'mctTempMilk' missing at ${reader.path}"),
            mctTimeFoam = mctTimeFoam
                ?: throw JsonDataException("Required property 'mctTimeFoam' missing at ${reader.path}"),
            mctTimeMilk = mctTimeMilk
                ?: throw JsonDataException("Required property 'mctTimeMilk' missing at ${reader.path}"),
            milkInputTemperature = milkInputTemperature
                ?: throw JsonDataException("Required property 'milkInputTemperature' missing at ${reader.path}"),
            airQuantity = airQuantity
                ?: throw JsonDataException("Required property 'airQuantity' missing at ${reader.path}")
        )
    }

    /**
     * Every property is always written, with no omission for defaults, in the same order as the
     * options table. The written key names must match the options strings exactly, or the output
     * will not read back.
     */
    override fun toJson(writer: JsonWriter, value: ProductDump?) {
        if (value == null) {
            // A null ProductDump is rejected. Moshi's nullSafe() wrapper is the way to write null
            // as a JSON null instead.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The object is opened once here and closed at the end. Every name call below must be
        // followed by exactly one value write to keep the writer's structure valid.
        writer.beginObject()
        writer.name("day")
        intAdapter.toJson(writer, value.day)
        writer.name("month")
        intAdapter.toJson(writer, value.month)
        writer.name("year")
        intAdapter.toJson(writer, value.year)
        writer.name("second")
        intAdapter.toJson(writer, value.second)
        writer.name("minute")
        intAdapter.toJson(writer, value.minute)
        writer.name("hour")
        intAdapter.toJson(writer, value.hour)
        writer.name("cakePressBefore")
        intAdapter.toJson(writer, value.cakePressBefore)
        writer.name("cakePressAfter")
        intAdapter.toJson(writer, value.cakePressAfter)
        writer.name("cakePressFinal")
        intAdapter.toJson(writer, value.cakePressFinal)
        writer.name("cakePressHub")
        intAdapter.toJson(writer, value.cakePressHub)
        // The key is written as "display" even though the property is displayPosition, which
        // mirrors the mapping in fromJson.
        writer.name("display")
        positionAdapter.toJson(writer, value.displayPosition)
        writer.name("powderQuantity")
        intAdapter.toJson(writer, value.powderQuantity)
        writer.name("powderQuantityCtrl")
        intAdapter.toJson(writer, value.powderQuantityCtrl)
        writer.name("extractTime")
        intAdapter.toJson(writer, value.extractTime)
        writer.name("waterQuantity")
        intAdapter.toJson(writer, value.waterQuantity)
        writer.name("waterTemp")
        intAdapter.toJson(writer, value.waterTemp)
        writer.name("productType")
        productTypeAdapter.toJson(writer, value.productType)
        writer.name("doubleProd")
        booleanAdapter.toJson(writer, value.doubleProd)
        // This is the only String property, written through stringAdapter.
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("beanHopper")
        beanHopperAdapter.toJson(writer, value.beanHopper)
        // outSide reuses positionAdapter, so both position keys share one encoding.
        writer.name("outSide")
        positionAdapter.toJson(writer, value.outSide)
        // How state is encoded is decided by the ProductState adapter from Moshi, not by this
        // class.
        writer.name("state")
        productStateAdapter.toJson(writer, value.state)
        writer.name("grindAdjustLeft")
        intAdapter.toJson(writer, value.grindAdjustLeft)
        writer.name("grindAdjustRight")
        intAdapter.toJson(writer, value.grindAdjustRight)
        writer.name("refExtractTime")
        intAdapter.toJson(writer, value.refExtractTime)
        writer.name("milkTemperature")
        intAdapter.toJson(writer, value.milkTemperature)
        writer.name("steamPress")
        intAdapter.toJson(writer, value.steamPress)
        writer.name("milkTime")
        intAdapter.toJson(writer, value.milkTime)
        writer.name("rpmFoam")
        intAdapter.toJson(writer, value.rpmFoam)
        writer.name("rpmMilk")
        intAdapter.toJson(writer, value.rpmMilk)
        // The remaining Int properties follow the options order from boilerTemperature to
        // airQuantity, which fromJson does not depend on but which keeps the output layout stable.
        writer.name("boilerTemperature")
        intAdapter.toJson(writer, value.boilerTemperature)
        writer.name("mctTempFoam")
        intAdapter.toJson(writer, value.mctTempFoam)
        writer.name("mctTempMilk")
        intAdapter.toJson(writer, value.mctTempMilk)
        writer.name("mctTimeFoam")
        intAdapter.toJson(writer, value.mctTimeFoam)
        writer.name("mctTimeMilk")
        intAdapter.toJson(writer, value.mctTimeMilk)
        writer.name("milkInputTemperature")
        intAdapter.toJson(writer, value.milkInputTemperature)
        writer.name("airQuantity")
        intAdapter.toJson(writer, value.airQuantity)
        // This closes the object opened at the start of toJson, after all 37 name and value pairs
        // have been written.
        writer.endObject()
    }

    /**
     * This returns a fixed label naming ProductDump, which shows up when the adapter is printed,
     * for example in Moshi error messages or logs.
     */
    override fun toString(): String = "GeneratedJsonAdapter(ProductDump)"
}
