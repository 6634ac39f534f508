/*
 * Single-method callback that receives a response of type T, as invoked by CallbackWithCommand.
 */
package com.dorvivia.songflip.Model;

public interface Command<T> {
    public void execute(T response);
}
