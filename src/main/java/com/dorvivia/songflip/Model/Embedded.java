/*
 * Groups a nested user and stats object, which Track reads through its _embedded field.
 */
package com.dorvivia.songflip.Model;

public class Embedded {
    public User user;
    public Stats stats;
}
