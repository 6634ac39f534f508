/*
 * Adapts a Retrofit callback so that the body of a response is handed to a Command.
 */
package com.dorvivia.songflip.Model;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallbackWithCommand<T> implements Callback<T> {
    Command<T> command;
    public CallbackWithCommand(Command<T> command) {
        this.command = command;
    }
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The command runs only when it is set and the response has a body. Error responses carry
        // their content in errorBody instead, so they never reach the command, and onFailure
        // passes nothing on either.
        if (this.command != null && response != null && response.body() != null) {
            this.command.execute(response.body());
        } else {
            if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                String responseMessage = response.errorBody().toString();
                Boolean isSuccessful = response.isSuccessful();
            }
        }
    }
    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
