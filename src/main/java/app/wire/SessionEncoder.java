/*
 * Static writers for slots 0 to 5, each passing the slot, the value and a zero default to the
 * writer; only writeField5 takes a long, which is cast to int, so bits above the low 32 are
 * dropped.
 */
package app.wire;

import lb.a_2;
import lb.c_2;

public final class SessionEncoder extends c_2 {
  public static void writeField5(a_2 writer, long value) {
    writer.f(5, (int) value, 0);
  }

  public static void writeField0(a_2 writer, int value) {
    writer.m(0, value, 0);
  }

  public static void writeField3(a_2 writer, int value) {
    writer.m(3, value, 0);
  }

  public static void writeField1(a_2 writer, int value) {
    writer.j(1, value, 0);
  }

  public static void writeField2(a_2 writer, int value) {
    writer.j(2, value, 0);
  }

  public static void writeField4(a_2 writer, int value) {
    writer.j(4, value, 0);
  }

  public static int readField(a_2 writer) {
    return writer.p();
  }

  public static void endGroup7(a_2 writer) {
    writer.I(7);
  }
}
