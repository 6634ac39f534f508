package json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import app.json.bind.JsonTreeReader;
import app.json.bind.JsonTreeWriter;
import app.json.stream.JsonReader;
import app.json.stream.JsonToken;
import app.json.stream.JsonWriter;

/**
 * Subclasses supply write and read. The final methods below route strings, readers, writers and
 * trees through those two.
 */
public abstract class TypeAdapter<T> {

  /**
   * Converts {@code value} to a JSON document and writes it to {@code out}.
   *
   * @param value the Java object to write. May be null.
   */
  public abstract void write(JsonWriter out, T value) throws IOException;

  /**
   * Converts {@code value} to a JSON document and writes it to {@code out}.
   *
   * @param value the Java object to convert. May be null.
   */
  public final void toJson(Writer out, T value) throws IOException {
    // A new JsonWriter wraps out on each call. This method does not close out.
    write(new JsonWriter(out), value);
  }

  /**
   * Converts {@code value} to a JSON tree.
   *
   * @param value the Java object to convert. May be null.
   * @return the converted JSON tree.
   */
  public final JsonElement toJsonTree(T value) {
    // IOException from tree writing is rethrown unchecked as JsonIOException, so callers need no
    // throws clause.
    try {
      JsonTreeWriter jsonWriter = new JsonTreeWriter();
      write(jsonWriter, value);
      return jsonWriter.get();
    } catch (IOException e) {
      throw new JsonIOException(e);
    }
  }

  /**
   * Converts {@code value} to a JSON string.
   */
  public final String toJson(T value) {
    StringWriter stringWriter = new StringWriter();
    try {
      toJson(stringWriter, value);
    } catch (IOException e) {
      throw new AssertionError(e); // No I/O writing to a StringWriter.
    }
    return stringWriter.toString();
  }

  /**
   * Reads one JSON value from {@code in} and converts it to a Java object.
   *
   * @return the converted Java object. May be null.
   */
  public abstract T read(JsonReader in) throws IOException;

  /**
   * Converts the JSON document in {@code in} to a Java object.
   *
   * @return the converted Java object. May be null.
   */
  public final T fromJson(Reader in) throws IOException {
    // Reads one value through read. This method does not close in.
    return read(new JsonReader(in));
  }


  /**
   * Converts the JSON document in {@code json} to a Java object.
   *
   * @return the converted Java object. May be null.
   */
  public final T fromJson(String json) throws IOException {
    return fromJson(new StringReader(json));
  }

  public final T fromJsonTree(JsonElement jsonTree) {
    // As with toJsonTree, IOException is rethrown unchecked as JsonIOException.
    try {
      JsonTreeReader jsonReader = new JsonTreeReader(jsonTree);
      return read(jsonReader);
    } catch (IOException e) {
      throw new JsonIOException(e);
    }
  }

  /**
   * Returns a type adapter that reads and writes JSON null for null values
   * and delegates everything else to this adapter.
   */
  public final TypeAdapter<T> nullSafe() {
    // The wrapper handles null on both sides, so the wrapped adapter's write and read never see a
    // null value or a JSON null.
    return new TypeAdapter<T>() {
      @Override
      public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
          out.nullValue();
        } else {
          TypeAdapter.this.write(out, value);
        }
      }

      
      @Override
      public T read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
          // The null token must be consumed before returning, or the reader would stay positioned
          // on it.
          reader.nextNull();
          return null;
        }
        return TypeAdapter.this.read(reader);
      }
    };
  }

}
