/*
 * Callback that registers encoders on a given EncoderRegistry.
 */
package app.encoding;

public interface EncoderConfigurator {
    void configure(EncoderRegistry<?> registry);
}
