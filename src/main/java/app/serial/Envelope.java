/*
 * Holds one Metadata value, which is set through EnvelopeBuilder and read through getMetadata.
 * toByteArray hands the whole envelope to zze.zza.
 */
package app.serial;

import com.google.android.gms.internal.firebase_messaging.zze;
import com.google.android.gms.internal.firebase_messaging.zzz;

public final class Envelope {
  private final Metadata metadata;
  Envelope(Metadata metadata) {
    this.metadata = metadata;
  }

  @zzz(zza = 1)
  public Metadata getMetadata() { return metadata; }

  static {
    // Builds one envelope with null metadata when the class loads, and discards it.
    new EnvelopeBuilder().build();
  }

  public static EnvelopeBuilder newBuilder() {
    return new EnvelopeBuilder();
  }

  public byte[] toByteArray() {
    return zze.zza(this);
  }

  public static final class EnvelopeBuilder {
    /**
     * Stays null unless setMetadata is called, so build() can give an envelope with no metadata.
     */
    private Metadata metadata = null;
    EnvelopeBuilder() { }

    public EnvelopeBuilder setMetadata(Metadata metadata) {
      this.metadata = metadata;
      return this;
    }

    public Envelope build() {
      return new Envelope(metadata);
    }
  }

}
