// Stand-in for the Paper API: settings read from a YAML file by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** The file's settings; none when it is missing, empty or not valid YAML. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath())) {
                if (new Yaml().load(in) instanceof Map<?, ?> map) values.putAll((Map<String, Object>) map);
            } catch (IOException | RuntimeException e) {
                System.err.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return new YamlConfiguration(values);
    }
}
