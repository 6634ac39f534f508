package json;

import app.json.LazilyParsedNumber;
import app.json.Preconditions;
import java.math.BigInteger;

/**
 * Holds exactly one Boolean, Number or String, since those are the only constructor argument
 * types. The type checks below rely on this.
 */
public final class JsonPrimitive extends JsonElement {
  private final Object value;

  public JsonPrimitive(Boolean bool) {
    value = Preconditions.checkNotNull(bool);
  }

  /**
   * True only for boxed whole-number types. equals and hashCode use it so that Integer 7 and Long
   * 7 compare and hash by the same long value.
   */
  private static boolean isIntegral(JsonPrimitive primitive) {
    if (primitive.value instanceof Number) {
      Number number = (Number) primitive.value;
      return number instanceof BigInteger
          || number instanceof Long
          || number instanceof Integer
          || number instanceof Short
          || number instanceof Byte;
    }
    return false;
  }

  @Override
  public boolean getAsBoolean() {
    // Non-boolean values are read through their string form. So the string "TRUE" gives true and
    // any other text gives false.
    if (isBoolean()) {
      return (Boolean) value;
    }
    // Check to see if the value as a String is "true" in any case.
    return Boolean.parseBoolean(getAsString());
  }

  @Override
  public double getAsDouble() {
    // Non-numeric values are parsed from their string form. A boolean's text "true" does not parse
    // and throws NumberFormatException.
    return isNumber() ? getAsNumber().doubleValue() : Double.parseDouble(getAsString());
  }

  @Override
  public float getAsFloat() {
    return isNumber() ? getAsNumber().floatValue() : Float.parseFloat(getAsString());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    JsonPrimitive other = (JsonPrimitive) obj;
    if (value == null) {
      return other.value == null;
    }
    // Whole numbers compare by long value, so width does not matter: Byte 5 equals Long 5.
    if (isIntegral(this) && isIntegral(other)) {
      return getAsNumber().longValue() == other.getAsNumber().longValue();
    }
    // Other numbers compare as doubles. NaN is made equal to NaN so that equals stays reflexive,
    // which a plain == would break.
    if (value instanceof Number && other.value instanceof Number) {
      double a = getAsNumber().doubleValue();
      
      double b = other.getAsNumber().doubleValue();
      return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }
    return value.equals(other.value);
  }

  @Override
  public int getAsInt() {
    return isNumber() ? getAsNumber().intValue() : Integer.parseInt(getAsString());
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 31;
    }
    // Whole numbers hash from their long value, matching the long comparison in equals.
    if (isIntegral(this)) {
      long value = getAsNumber().longValue();
      return (int) (value ^ (value >>> 32));
    }
    // Non-integral numbers hash from their double bits, matching the double comparison in equals.
    if (value instanceof Number) {
      long value = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    return value.hashCode();
  }

  @Override
  public long getAsLong() {
    return isNumber() ? getAsNumber().longValue() : Long.parseLong(getAsString());
  }

  /**
   * Convenience method to get this element as a string value.
   *
   * @return get this element as a string value.
   */
  @Override
  public String getAsString() {
    if (isNumber()) {
      return getAsNumber().toString();
    } else if (isBoolean()) {
      return ((Boolean) value).toString();
    } else {
      // Only String values reach this branch, given the three types the constructors accept.
      return (String) value;
    }
  }

  /**
   * Returns this element as a number value.
   *
   * @return get this element as a number value.
   */
  public Number getAsNumber() {
    // String values are wrapped here rather than parsed.
    return value instanceof String ? new LazilyParsedNumber((String) value) : (Number) value;
  }

  /**
   * Check against the internal type of the object.
   *
   * @return True if this is a boolean value.
   */
  public boolean isBoolean() {
    return value instanceof Boolean;
  }

  /**
   * Check against the internal type of the object.
   *
   * @return True if this is a number value.
   */
  public boolean isNumber() {
    return value instanceof Number;
  }

  public boolean isString() {
    return value instanceof String;
  }

  /**
   * Creates a primitive instance from a number with the provided value.
   *
   * @param value the value of this primitive
   */
  public JsonPrimitive(Number value) {
    this.value = Preconditions.checkNotNull(value);
  }


  /**
   * Creates a primitive instance from a String value.
   *
   * @param value the value of this primitive
   */
  public JsonPrimitive(String value) {
    this.value = Preconditions.checkNotNull(value);
  }

}
