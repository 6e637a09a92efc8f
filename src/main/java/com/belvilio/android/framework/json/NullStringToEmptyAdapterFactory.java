/*
 * A Gson TypeAdapterFactory that, once registered, supplies a String adapter that reads JSON null
 * as "".
 */
package com.belvilio.android.framework.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a JSON null in a String field as an empty string; every other type keeps Gson's own
 * adapter.
 */
public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <A> TypeAdapter<A> create(Gson gson, TypeToken<A> type) {
        // Returning null tells Gson this factory has no adapter for the type, so Gson asks the
        // next factory.
        if (type.getRawType() != String.class) {
            return null;
        }
        return (TypeAdapter<A>) new TypeAdapter<String>() {
            @Override
            public String read(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return "";
                }
                // nextString also accepts a number and returns it as text, so 42 becomes "42"; an
                // object or an array throws.
                return reader.nextString();
            }

            @Override
            public void write(JsonWriter writer, String value) throws IOException {
                // Writing keeps null as null, but a field that was read from null already holds
                // "", so it is written back as "".
                if (value == null) {
                    writer.nullValue();
                } else {
                    writer.value(value);
                }
            }
        };
    }
}
