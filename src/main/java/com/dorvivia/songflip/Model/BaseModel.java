/*
 * Gives model subclasses JSON round trips through Gson: create parses a string into the given
 * class, and serialize turns an instance back into JSON.
 */
package com.dorvivia.songflip.Model;

import com.google.gson.Gson;

public class BaseModel {
    public static <T extends BaseModel> T create(String model, Class<T> classOfT) {
        return (T) new Gson().fromJson(model, classOfT);
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
}
