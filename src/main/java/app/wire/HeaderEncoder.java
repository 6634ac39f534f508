/*
 * Writes the session id as a full long, then the message type cut to its low 32 bits, in fixed
 * order.
 */
package app.wire;

import lb.a_2;
import lb.b_2;

public final class HeaderEncoder extends b_2 {
  public static int encodeHeader(a_2 writer, long messageType, long sessionId) {
    writer.z(8, 16);
    writer.D(sessionId);
    writer.y(4);
    writer.C((int) messageType);

    return writer.x();
  }
}
