/* Stand-in for Vungle's SDK (not served). Called members only. */
package com.vungle.warren;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }
}
