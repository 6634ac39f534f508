/*
 * Returns a TypeAdapter for the given type token and Gson instance.
 */
package json;

import app.json.reflect.TypeToken;

public interface TypeAdapterFactory {
  <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
