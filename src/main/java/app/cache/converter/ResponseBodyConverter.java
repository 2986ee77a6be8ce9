/*
 * Reads a Retrofit response body as exactly one JSON document through a Moshi adapter, skipping a
 * leading UTF-8 byte order mark and rejecting any trailing content; the body is closed on every
 * path, including failures.
 */
package app.cache.converter;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonAdapter;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.ByteString;

import retrofit2.Converter;

public final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    /**
     * The three-byte UTF-8 byte order mark, compared against the first bytes of the body.
     */
    public static final ByteString UTF8_BOM = ByteString.decodeHex("EFBBBF");

    public final JsonAdapter<T> adapter;

    public ResponseBodyConverter(JsonAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override public T convert(ResponseBody value) throws java.io.IOException {
        ResponseBody response = value;
        BufferedSource source = response.source();
        try {
            // Skip the UTF-8 byte order mark when the body starts with it.
            if (source.rangeEquals(0, UTF8_BOM)) {
                source.skip(UTF8_BOM.size());
            }
            JsonReader jsonReader = JsonReader.of(source);
            @SuppressWarnings("unchecked")
                    T converted = (T) adapter.fromJson(jsonReader);
            // Once the adapter returns, any token other than END_DOCUMENT means more data followed
            // the first value; for example "{}{}" parses the first object and then fails here with
            // JsonDataException.
            if (jsonReader.peek() != JsonReader.Token.END_DOCUMENT) {
                throw new JsonDataException("JSON document was not fully consumed.");
            }
            return converted;
        } finally {
            response.close();
        }
    }
}
