/*
 * Turns a T into a JsonElement, given its type and context.
 */
package json;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {

  JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);

}
