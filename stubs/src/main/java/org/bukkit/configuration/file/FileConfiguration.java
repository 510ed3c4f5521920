// Stand-in for the Bukkit server API: settings under dotted paths over nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected final Map<String, Object> root = new LinkedHashMap<>();

    /** The value at a path such as a.b.c; a path that ends in a dot names its section. */
    private Object get(String path) {
        Object value = root;
        for (String name : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof Map) ? value.toString() : def;
    }

    /** Empty when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Nulls and nested sections become strings here; Bukkit keeps only strings and
            // primitive wrappers.
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    /** Sets the value, creating the sections on its path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] names = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < names.length - 1; i++) {
            if (!(section.get(names[i]) instanceof Map)) {
                section.put(names[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(names[i]);
        }
        // A null value is stored as a key holding null, which saveToString writes out; Bukkit
        // removes the key instead.
        section.put(names[names.length - 1], value);
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
