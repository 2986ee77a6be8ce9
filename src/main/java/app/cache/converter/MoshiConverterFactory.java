/*
 * Plugs Moshi into Retrofit: for each request or response body type it asks the shared Moshi
 * instance for an adapter keyed by that type plus any JSON-qualifier annotations, applies the
 * configured adapter options, and wraps the adapter in a RequestBodyConverter or a
 * ResponseBodyConverter. The static create method sets every option flag to false, while the
 * public constructor lets callers choose each flag.
 */
package app.cache.converter;

import com.squareup.moshi.JsonQualifier;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.JsonAdapter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.Converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MoshiConverterFactory extends Converter.Factory {

    /**
     * Create an instance using {@code moshi} for conversion.
     */
    public static MoshiConverterFactory create(Moshi moshi) {
        // Rejects null here so the failure points at the caller rather than at a later adapter
        // lookup.
        if (moshi == null) throw new NullPointerException("moshi == null");
        return new MoshiConverterFactory(moshi, false, false, false);
    }

    public final Moshi moshi;
    public final boolean lenient;
    public final boolean failOnUnknown;
    public final boolean nullSafe;

    public MoshiConverterFactory(Moshi moshi, boolean lenient, boolean failOnUnknown,
                                 boolean nullSafe) {
        this.moshi = moshi;
        this.lenient = lenient;
        this.failOnUnknown = failOnUnknown;
        this.nullSafe = nullSafe;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only annotations whose own type carries @JsonQualifier take part in the lookup, so
        // ordinary Retrofit annotations don't stop Moshi from finding the plain adapter for the
        // type.
        JsonAdapter<?> adapter = moshi.adapter(type, filterQualifiers(annotations));
        if (lenient) {
            adapter = adapter.lenient();
        }
        if (failOnUnknown) {
            adapter = adapter.failOnUnknown();
        }
        if (nullSafe) {
            adapter = adapter.serializeNulls();
        }
        return new ResponseBodyConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                     Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only the parameter annotations are used for the qualifier lookup; methodAnnotations play
        // no part in choosing the adapter.
        JsonAdapter<?> adapter = moshi.adapter(type, filterQualifiers(parameterAnnotations));
        if (lenient) {
            adapter = adapter.lenient();
        }
        if (failOnUnknown) {
            adapter = adapter.failOnUnknown();
        }
        if (nullSafe) {
            adapter = adapter.serializeNulls();
        }
        return new RequestBodyConverter<>(adapter);
    }

    public static Set<? extends Annotation> filterQualifiers(Annotation[] parameterAnnotations) {
        Set<Annotation> result = null;
        for (Annotation annotation : parameterAnnotations) {
            if (annotation.annotationType().isAnnotationPresent(JsonQualifier.class)) {
                if (result == null) result = new LinkedHashSet<>();
                result.add(annotation);
            }
        }
        return result != null ? Collections.unmodifiableSet(result) : Collections.<Annotation>emptySet();
    }
}
