package app.cache.converter;

import b.h.a.B;
import b.h.a.E;
import b.h.a.z;

import e.P;

import f.h_2;
import f.i;

import h.j;

public final class ResponseBodyConverter<T> implements j {
    public static final i EMPTY_PREFIX = i.a("");

    public final z<T> adapter;

    public ResponseBodyConverter(z<T> adapter) {
        this.adapter = adapter;
    }

    @Override public Object a(Object value) {
        P response = (P) value;
        h_2 source = response.c();
        try {
            // Skip the prefix when the body starts with it.
            if (source.a(0, EMPTY_PREFIX)) {
                source.skip(EMPTY_PREFIX.f());
            }
            E jsonReader = E.a(source);
            @SuppressWarnings("unchecked")
                    T converted = (T) adapter.a(jsonReader);
            if (jsonReader.peek() != E.b_2.END_DOCUMENT) {
                throw new B("JSON document was not fully consumed.");
            }
            return converted;
        } finally {
            response.close();
        }
    }
}
