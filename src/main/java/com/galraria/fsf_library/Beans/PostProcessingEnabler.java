/*
 * Gson TypeAdapterFactory that wraps the adapter Gson would otherwise use for each type. After
 * reading, it calls postProcess on any result that implements PostProcessable; writing passes
 * through unchanged. It has effect only in a Gson instance built with this factory registered.
 */
package com.galraria.fsf_library.Beans;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PostProcessingEnabler implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter returns the next matching adapter after this factory, so the wrapper
        // never finds itself again and recurses.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }
            @Override
            public T read(JsonReader in) throws IOException {
                // postProcess runs after the delegate has filled every field, so it can derive
                // values from them. A JSON null reads as null, fails instanceof, and is returned
                // as is. Nested fields are also read through this factory, so they are
                // post-processed before their parent.
                T obj = (T) delegate.read(in);
                if(obj instanceof PostProcessable) {
                    ((PostProcessable)obj).postProcess();
                }
                return obj;
            }
        };
    }

    public interface PostProcessable {
        void postProcess();
    }

}
