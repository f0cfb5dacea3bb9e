/*
 * Stores Java-serialized values, one file per key, under zenratra_cache in the app's files
 * directory. get builds a new instance on each call, and all of them point at the same directory;
 * every put and get opens its file afresh.
 */
package com.zenratra.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Key/value cache kept as one file per key in the app's private files, so values survive a
 * restart.
 */
public class CacheUtils {
    private final File dir;

    private CacheUtils(File dir) {
        this.dir = dir;
        // Runs on every get; on an existing directory mkdirs returns false and changes nothing.
        dir.mkdirs();
    }

    public static CacheUtils get(Context context) {
        return new CacheUtils(new File(context.getFilesDir(), "zenratra_cache"));
    }

    public void putObject(String key, Serializable value) throws Exception {
        // The key is used as the file name, so a second put with the same key overwrites the
        // earlier value.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        }
    }

    public Object getObject(String key) throws Exception {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }

    public void putBoolean(String key, boolean value) throws Exception {
        putObject(key, value);
    }

    public boolean getBoolean(String key) throws Exception {
        // A missing key, or a stored value that is not a Boolean, reads as false.
        return Boolean.TRUE.equals(getObject(key));
    }

    public void remove(String key) {
        new File(dir, key).delete();
    }
}
