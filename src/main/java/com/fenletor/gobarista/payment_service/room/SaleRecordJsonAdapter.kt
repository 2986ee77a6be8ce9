/*
 * Converts a SaleRecord to and from a JSON object with eight keys, using per-type adapters taken
 * from the given Moshi. Reading fills a nullable local for each key in any order and builds the
 * record after the object closes. id, orderNo, request, status and createdAt must be present and
 * non-null, while response, exception and outputtedOn may be null or absent. Writing always emits
 * all eight names in a fixed order. Dates pass through the adapter Moshi has registered for the
 * DateTimeString qualifier.
 */
package com.fenletor.gobarista.payment_service.room

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.threeten.bp.LocalDateTime

class SaleRecordJsonAdapter(moshi: Moshi) : JsonAdapter<SaleRecord>() {

  /**
   * The order of these keys fixes the indices 0 to 7 matched in fromJson, so inserting a key
   * shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "orderNo", "request",
      "response", "exception", "status", "createdAt", "outputtedOn")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "orderNo")

  /**
   * This comes from the same String lookup as stringAdapter. Only the null checks in fromJson
   * decide which strings are required and which are optional.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "response")

  private val statusAdapter: JsonAdapter<SaleRecord.Status> = moshi.adapter(SaleRecord.Status::class.java,
      emptySet(), "status")

  /**
   * The qualifier lookup finds this property by its name, so renaming it breaks the lookup; the
   * Moshi given needs a [DateTimeStringAdapter].
   */
  @field:DateTimeString
  private val localDateTimeAtDateTimeStringAdapter: JsonAdapter<LocalDateTime> =
      moshi.adapter(LocalDateTime::class.java,
          com.squareup.moshi.Types.getFieldJsonQualifierAnnotations(SaleRecordJsonAdapter::class.java,
              "localDateTimeAtDateTimeStringAdapter"), "createdAt")

  /**
   * This field's name must match the string passed to getFieldJsonQualifierAnnotations below, just
   * as for the field above.
   */
  @field:DateTimeString
  private val nullableLocalDateTimeAtDateTimeStringAdapter: JsonAdapter<LocalDateTime?> =
      moshi.adapter(LocalDateTime::class.java,
          com.squareup.moshi.Types.getFieldJsonQualifierAnnotations(SaleRecordJsonAdapter::class.java,
              "nullableLocalDateTimeAtDateTimeStringAdapter"), "outputtedOn")

  /**
   * For example, an object with id, orderNo, request, status and createdAt but no other keys gives
   * a record whose response, exception and outputtedOn are null. Dropping id instead throws the
   * missing-property error.
   */
  override fun fromJson(reader: JsonReader): SaleRecord {
    var id: Long? = null
    var orderNo: String? = null
    var request: String? = null
    var response: String? = null
    var exception: String? = null
    var status: SaleRecord.Status? = null
    var createdAt: LocalDateTime? = null
    var outputtedOn: LocalDateTime? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")

        1 -> orderNo = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'orderNo' was null at ${reader.path}")

        2 -> request = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'request' was null at ${reader.path}")

        // A JSON null and an absent key both leave these values null, so they have no error path.
        3 -> response = nullableStringAdapter.fromJson(reader)
        4 -> exception = nullableStringAdapter.fromJson(reader)
        5 -> status = statusAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at ${reader.path}")

        // A JSON null here fails at once, and the message reports the reader's path at that value.
        6 -> createdAt = localDateTimeAtDateTimeStringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'createdAt' was null at ${reader.path}")
        7 -> outputtedOn = nullableLocalDateTimeAtDateTimeStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required values are checked only here, so a missing key is reported after the whole object
    // has been consumed.
    return SaleRecord(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        orderNo = orderNo ?: throw JsonDataException("Required property 'orderNo' missing at ${reader.path}"),
        request = request ?: throw JsonDataException("Required property 'request' missing at ${reader.path}"),
        response = response,
        exception = exception,
        status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
        createdAt = createdAt ?: throw JsonDataException(
            "Required property 'createdAt' missing at ${reader.path}"),
        outputtedOn = outputtedOn
    )
  }

  override fun toJson(writer: JsonWriter, value: SaleRecord?) {
    if (value == null) {
      // Null is rejected instead of being written as JSON null. Callers holding a nullable value
      // need the nullSafe wrapper the message names.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("orderNo")
    stringAdapter.toJson(writer, value.orderNo)
    writer.name("request")
    stringAdapter.toJson(writer, value.request)
    writer.name("response")
    nullableStringAdapter.toJson(writer, value.response)
    writer.name("exception")
    nullableStringAdapter.toJson(writer, value.exception)
    writer.name("status")
    statusAdapter.toJson(writer, value.status)
    writer.name("createdAt")
    localDateTimeAtDateTimeStringAdapter.toJson(writer, value.createdAt)
    writer.name("outputtedOn")
    // Optional values are passed even when null. The writer's serializeNulls setting decides
    // whether such a name appears in the output.
    nullableLocalDateTimeAtDateTimeStringAdapter.toJson(writer, value.outputtedOn)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SaleRecord)"
}
