/*
 * Holds a fixed internal list containing the single string "asid".
 */
package com.ironsource.environment.b

class a_2 {
    internal val a : List<String> = listOf("asid")
}
