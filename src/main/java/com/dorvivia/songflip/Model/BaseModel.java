package com.dorvivia.songflip.Model;

import json.f_2;

/**
 * Base for models that are built from a string with create() and turned back into one with
 * serialize().
 */
public class BaseModel {
    public static <T extends BaseModel> T create(String model, Class<T> classOfT) {
        return (T) new f_2().h(model, classOfT);
    }

    public String serialize() {
        return new f_2().s(this);
    }
}
