/*
 * Carries only a username string.
 */
package com.dorvivia.songflip.Model;

public class User{
    public String username;
}
