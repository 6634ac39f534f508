/*
 * Declares two constants, DEFAULT and STRING, both with empty bodies.
 */
package json;

public enum LongSerializationPolicy {
  DEFAULT() {

  },


  STRING() {

  };

}
