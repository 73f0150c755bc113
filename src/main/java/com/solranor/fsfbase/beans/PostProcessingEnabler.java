/*
 * A Gson TypeAdapterFactory that, once registered on a GsonBuilder, wraps the adapter Gson would
 * otherwise use for each type. Writing passes straight through. Reading lets that adapter build
 * the object, then calls postProcess on it if it implements PostProcessable.
 */
package com.solranor.fsfbase.beans;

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
        // Passing this factory asks Gson for the next adapter after it, so the wrapper does not
        // get itself back and recurse.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);

        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T result = (T) delegate.read(in);

                // A JSON null reads as null and fails instanceof, so it is returned unchanged. An
                // exception thrown by postProcess leaves read.
                if (result instanceof PostProcessable) {
                    PostProcessable processable = (PostProcessable)result;
                    processable.postProcess();
                }
                return result;
            }
        };
    }

    /**
     * Called once per deserialized object, after all its fields have been filled.
     */
    public interface PostProcessable {
        void postProcess();
    }
}
