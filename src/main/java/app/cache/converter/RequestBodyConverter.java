/*
 * Serializes a value to JSON with a Moshi adapter into an in-memory buffer and returns those bytes
 * as a request body marked as UTF-8 JSON.
 */
package app.cache.converter;

import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.JsonAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    public final JsonAdapter<T> adapter;

    public RequestBodyConverter(JsonAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override public RequestBody convert(Object value) throws java.io.IOException {
        Buffer buffer = new Buffer();
        // Writing through a JsonWriter on the buffer keeps the whole output in memory, so the full
        // body exists before readByteString copies it out for RequestBody.create.
        JsonWriter writer = JsonWriter.of(buffer);
        // Retrofit hands the value over as Object, so it is cast to the adapter's type; a value of
        // the wrong type fails inside the adapter rather than here.
        @SuppressWarnings("unchecked")
        T actual = (T) value;
        adapter.toJson(writer, actual);
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
