/*
 * Holds the single href of a next link.
 */
package com.dorvivia.songflip.Model;

public class Next {
    public String href;
}
