/* Stand-in for Paper's Book (io.paperdb, not served): one file a key, written by Kryo. */
package io.paperdb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Book {
    private final File dir;
    private final Kryo kryo = new Kryo();

    Book(File dir) {
        this.dir = dir;
        kryo.setRegistrationRequired(false);
        kryo.setReferences(true);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    }

    public synchronized <T> Book write(String key, T value) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new PaperDbException("Can't create " + dir);
        }
        File tmp = new File(dir, key + ".pt.tmp");
        try (Output out = new Output(new FileOutputStream(tmp))) {
            kryo.writeClassAndObject(out, value);
        } catch (IOException e) {
            throw new PaperDbException("Can't write " + key, e);
        }
        if (!tmp.renameTo(new File(dir, key + ".pt"))) {
            throw new PaperDbException("Can't write " + key);
        }
        return this;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T read(String key, T defaultValue) {
        File file = new File(dir, key + ".pt");
        if (!file.exists()) {
            return defaultValue;
        }
        try (Input in = new Input(new FileInputStream(file))) {
            return (T) kryo.readClassAndObject(in);
        } catch (IOException e) {
            throw new PaperDbException("Can't read " + key, e);
        }
    }

    public static class PaperDbException extends RuntimeException {
        PaperDbException(String message) {
            super(message);
        }

        PaperDbException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
