/*
 * Holds the single href of a related link.
 */
package com.dorvivia.songflip.Model;

public class Related {
    public String href;
}
