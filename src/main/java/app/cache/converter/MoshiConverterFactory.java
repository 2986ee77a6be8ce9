package app.cache.converter;

import b.h.a.D;
import b.h.a.Q;
import b.h.a.z;

import e.M;
import e.P;

import h.K;
import h.j;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MoshiConverterFactory extends j.a_2 {

    /**
     * Create an instance using {@code moshi} for conversion.
     */
    public static MoshiConverterFactory create(Q moshi) {
        if (moshi == null) throw new NullPointerException("moshi == null");
        return new MoshiConverterFactory(moshi, false, false, false);
    }

    public final Q moshi;
    public final boolean lenient;
    public final boolean failOnUnknown;
    public final boolean nullSafe;

    public MoshiConverterFactory(Q moshi, boolean lenient, boolean failOnUnknown,
                                 boolean nullSafe) {
        this.moshi = moshi;
        this.lenient = lenient;
        this.failOnUnknown = failOnUnknown;
        this.nullSafe = nullSafe;
    }

    @Override
    public j<P, ?> a(Type type, Annotation[] annotations, K retrofit) {
        z<?> adapter = moshi.a(type, filterQualifiers(annotations), null);
        if (lenient) {
            adapter = adapter.c();
        }
        if (failOnUnknown) {
            adapter = adapter.a();
        }
        if (nullSafe) {
            adapter = adapter.e();
        }
        return new ResponseBodyConverter<>(adapter);
    }

    @Override
    public j<?, M> a(Type type,
                     Annotation[] parameterAnnotations, Annotation[] methodAnnotations, K retrofit) {
        z<?> adapter = moshi.a(type, filterQualifiers(parameterAnnotations), null);
        if (lenient) {
            adapter = adapter.c();
        }
        if (failOnUnknown) {
            adapter = adapter.a();
        }
        if (nullSafe) {
            adapter = adapter.e();
        }
        return new RequestBodyConverter<>(adapter);
    }

    public static Set<? extends Annotation> filterQualifiers(Annotation[] parameterAnnotations) {
        Set<Annotation> result = null;
        for (Annotation annotation : parameterAnnotations) {
            if (annotation.annotationType().isAnnotationPresent(D.class)) {
                if (result == null) result = new LinkedHashSet<>();
                result.add(annotation);
            }
        }
        return result != null ? Collections.unmodifiableSet(result) : Collections.<Annotation>emptySet();
    }
}
