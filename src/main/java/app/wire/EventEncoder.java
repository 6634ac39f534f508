/*
 * Static writers for slots 0, 2 to 6, 8, 9, 11 and 12, each passing the slot, the value and a zero
 * or false default; slots 1, 7 and 10 have no writer here. Slots 3, 4 and 12 cast their long to
 * int, keeping the low 32 bits, slot 5 keeps 16, and slots 2 and 6 pass the full long.
 */
package app.wire;

import lb.a_2;
import lb.c_2;

public final class EventEncoder extends c_2 {
  public static void writeField12(a_2 writer, long value) {
    writer.f(12, (int) value, 0);
  }

  public static void writeField0(a_2 writer, int value) {
    writer.j(0, value, 0);
  }

  public static void writeField3(a_2 writer, long value) {
    writer.f(3, (int) value, 0);
  }

  public static void writeField2(a_2 writer, long value) {
    writer.g(2, value, 0L);
  }

  public static void writeField4(a_2 writer, long value) {
    writer.f(4, (int) value, 0);
  }

  public static void writeField11(a_2 writer, boolean value) {
    writer.b(11, value, false);
  }

  public static void writeField8(a_2 writer, boolean value) {
    writer.b(8, value, false);
  }

  public static void writeField9(a_2 writer, boolean value) {
    writer.b(9, value, false);
  }

  public static void writeField5(a_2 writer, int value) {
    writer.k(5, (short) value, 0);
  }

  public static void writeField6(a_2 writer, long value) {
    writer.g(6, value, 0L);
  }

  public static int readField(a_2 writer) {
    return writer.p();
  }

  public static void endGroup13(a_2 writer) {
    writer.I(13);
  }
}
