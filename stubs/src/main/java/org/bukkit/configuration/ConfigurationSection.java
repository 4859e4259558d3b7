// Stand-in for the Paper API: a tree of settings, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {

    protected final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    /** The keys directly under this section (deep listing is not needed here). */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    /**
     * Unlike Bukkit, a section comes back as its raw Map, and the empty path gives null instead of
     * this section.
     */
    public Object get(String path) {
        Object at = values;
        for (String key : path.split("\\.")) {
            if (!(at instanceof Map<?, ?> map)) return null;
            at = map.get(key);
        }
        return at;
    }

    /** Sets a value, making the sections on its path; null removes it. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> at = values;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(at.get(keys[i]) instanceof Map)) at.put(keys[i], new LinkedHashMap<String, Object>());
            at = (Map<String, Object>) at.get(keys[i]);
        }
        if (value == null) at.remove(keys[keys.length - 1]); else at.put(keys[keys.length - 1], value);
    }

    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        Map<String, Object> section = new LinkedHashMap<>();
        map.forEach((k, v) -> section.put(String.valueOf(k), v));
        set(path, section);
        return new ConfigurationSection(section);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : v.toString();
    }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Bukkit keeps only strings and primitive wrappers here; this stub keeps every non-null
        // element by its toString.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null) out.add(o.toString());
        return out;
    }
}
