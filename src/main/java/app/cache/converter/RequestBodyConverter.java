package app.cache.converter;

import b.h.a.I;
import b.h.a.z;

import e.C;
import e.K;

import f.f_2;
import f.g_2;

import h.j;

public final class RequestBodyConverter<T> implements j {
    public static final C MEDIA_TYPE = C.a("application/json; charset=UTF-8");

    public final z<T> adapter;

    public RequestBodyConverter(z<T> adapter) {
        this.adapter = adapter;
    }

    @Override public Object a(Object value) {
        f_2 buffer = new f_2();
        I writer = I.a((g_2) buffer);
        @SuppressWarnings("unchecked")
        T actual = (T) value;
        adapter.a(writer, actual);
        return new K(MEDIA_TYPE, buffer.c());
    }
}
