/*
 * Stand-in for the utdid library's file-backed preferences store (the served utdid build names
 * its classes differently). Only the members that com.ta.utdid2.b.a.c calls: the values live in
 * one file of the store's folder (see d), typed, and an editor writes them back on commit.
 */
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class b {

    private final File file;
    private final Map<String, Object> values = new HashMap<String, Object>();

    b(File file) {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        Properties stored = new Properties();
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                stored.load(in);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            return;
        }
        for (String key : stored.stringPropertyNames()) {
            String raw = stored.getProperty(key);
            String value = raw.substring(2);
            switch (raw.charAt(0)) {
                case 'I': values.put(key, Integer.valueOf(value)); break;
                case 'L': values.put(key, Long.valueOf(value)); break;
                case 'F': values.put(key, Float.valueOf(value)); break;
                case 'B': values.put(key, Boolean.valueOf(value)); break;
                default: values.put(key, value);
            }
        }
    }

    /** whether the store's file is still there */
    public boolean fileExists() {
        return file.exists();
    }

    public Map<String, ?> getAll() {
        return new HashMap<String, Object>(values);
    }

    public long getLong(String key, long defValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    public String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public a a() {
        return new a();
    }

    /** editor: changes are kept apart until commit writes the file */
    public class a {
        private final Map<String, Object> changes = new HashMap<String, Object>();
        private boolean clear = false;

        public a a(String key, String value) { changes.put(key, value); return this; }
        public a a(String key, int value) { changes.put(key, value); return this; }
        public a a(String key, long value) { changes.put(key, value); return this; }
        public a a(String key, float value) { changes.put(key, value); return this; }
        public a a(String key, boolean value) { changes.put(key, value); return this; }

        /** remove */
        public a a(String key) { changes.put(key, null); return this; }

        /** clear */
        public a b() { clear = true; return this; }

        public boolean commit() {
            synchronized (b.this) {
                if (clear) {
                    values.clear();
                    clear = false;
                }
                for (Map.Entry<String, Object> change : changes.entrySet()) {
                    if (change.getValue() == null) {
                        values.remove(change.getKey());
                    } else {
                        values.put(change.getKey(), change.getValue());
                    }
                }
                changes.clear();
                Properties stored = new Properties();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    Object value = entry.getValue();
                    char type = value instanceof Integer ? 'I' : value instanceof Long ? 'L'
                            : value instanceof Float ? 'F' : value instanceof Boolean ? 'B' : 'S';
                    stored.setProperty(entry.getKey(), type + ":" + value);
                }
                try {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        stored.store(out, null);
                    } finally {
                        out.close();
                    }
                    return true;
                } catch (Exception ex) {
                    return false;
                }
            }
        }
    }
}
