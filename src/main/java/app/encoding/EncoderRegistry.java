/*
 * Registry of encoders keyed by class; each registration returns the registry's own type, T.
 */
package app.encoding;

import app.encoders.Encoder;

public interface EncoderRegistry<T extends EncoderRegistry<T>> {
    <U> T registerEncoder(Class<U> clazz, Encoder<? super U> encoder);
}
