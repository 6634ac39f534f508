/*
 * Pairs a next link with a related link, each holding one href.
 */
package com.dorvivia.songflip.Model;

public class Links {
    public Next next;
    public Related related;
}
