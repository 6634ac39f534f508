/*
 * Holds a fixed internal list of two strings, "asid" and "lat".
 */
package com.ironsource.environment.d

class a_2 {
    internal val a : List<String> = listOf("asid", "lat")
}
