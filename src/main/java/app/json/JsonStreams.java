package app.json;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

import json.JsonElement;
import json.JsonIOException;
import json.JsonNull;
import json.JsonParseException;
import json.JsonSyntaxException;

import bind.TypeAdapters;

import stream.JsonReader;
import stream.JsonWriter;
import stream.MalformedJsonException;

public final class JsonStreams  {

	public static JsonElement read(JsonReader in) throws JsonParseException {
		boolean isEmpty = true;
		try {
			// peek() reads the first token. If it throws EOFException, isEmpty is still true, so
			// the catch below can tell an empty document apart from one that ends early.
			in.peek();
			isEmpty = false;
			return TypeAdapters.JSON_ELEMENT.read(in);
		} catch (EOFException e) {
			/*
         * An empty document reads as a JsonNull; a document that ends early
         * is a syntax error.
         */
			if (!isEmpty) {
				throw new JsonSyntaxException(e);
			}
			return JsonNull.INSTANCE;
		} catch (MalformedJsonException e) {
			throw new JsonSyntaxException(e);
		} catch (IOException e) {
			throw new JsonIOException(e);
		} catch (NumberFormatException e) {
			// A number literal that cannot be converted is reported as a syntax error, not as an
			// I/O error.
			throw new JsonSyntaxException(e);
		}
	}

	public static void write(JsonElement json, JsonWriter out) throws IOException {
		TypeAdapters.JSON_ELEMENT.write(out, json);
	}

	/**
	 * Returns the appendable itself if it is a writer, else a writer adapter around it.
	 */
	public static Writer asWriter(Appendable appendable) {
		return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
	}

	/**
	 * Adapts an {@link Appendable} to a {@link Writer}. Though the underlying
	 * object may be appended to (such as a {@link StringBuilder}) the writer is
	 * not flushed.
	 */
	private static final class AppendableWriter extends Writer {
		private final CharSequenceBuffer buffer = new CharSequenceBuffer();
		private final Appendable appendable;

		AppendableWriter(Appendable appendable) {
			this.appendable = appendable;
		}

		/**
		 * A mutable char sequence pointing at a single char[].
		 */
		static class CharSequenceBuffer implements CharSequence {
			/**
			 * Replaced on every write call and not copied, so its contents are valid only during
			 * that call.
			 */
			char[] chars;

			public char charAt(int i) {
				return chars[i];
			}

			public int length() {
				return chars.length;
			}

			public CharSequence subSequence(int start, int end) {
				return new String(chars, start, end - start);
			}
		}


		public void write(char[] chars, int offset, int length) throws IOException {
			buffer.chars = chars;
			// append takes an end index, not a length. For example, offset 2 and length 3 append
			// chars 2 to 4.
			appendable.append(buffer, offset, offset + length);
		}

		/**
		 * Neither flush nor close reaches the wrapped appendable.
		 */
		public void flush() {
		}

		public void close() {
		}


		@Override
		public void write(int byteVal) throws IOException {
			// Only the low 16 bits of the int are kept by the char cast.
			appendable.append((char) byteVal);
		}
	}
}
