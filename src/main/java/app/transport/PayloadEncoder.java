/*
 * Encodes values to bytes through one static ProtoEncoder, configured once with AppHelper.CONFIG
 * when the class loads.
 */
package app.transport;

public abstract class PayloadEncoder {

  private static final encoding.ProtoEncoder encoder = encoding.ProtoEncoder.builder()
      .configureWith(AppHelper.CONFIG)
      .build();

  public static byte[] encode(Object value) {
    return encoder.encode(value);
  }
}
