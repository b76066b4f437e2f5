// Stand-in for the Bukkit API's YamlConfiguration, on SnakeYAML: values by dotted path, loaded from
// a file or a reader and saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration implements ConfigurationSection {
	private Map<String, Object> map;

	public YamlConfiguration() {
		this(new LinkedHashMap<>());
	}

	private YamlConfiguration(Map<String, Object> map) {
		this.map = map;
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
				config.load(reader);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		config.load(reader);
		return config;
	}

	private void load(Reader reader) {
		Map<String, Object> loaded = new Yaml().load(reader);
		if (loaded != null) map = loaded;
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(map, writer);
		}
	}

	@Override
	public Object get(String path) {
		Object value = map;
		// Keys are matched as loaded, so a YAML key like 1 is an Integer and not found here, where
		// Bukkit turns every key into a string.
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map<?, ?> section)) return null;
			value = section.get(key);
		}
		return value;
	}

	@Override
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@Override
	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	@Override
	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	@Override
	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean bool && bool;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<String> getStringList(String path) {
		// Every element becomes text, maps and lists too, where Bukkit keeps only strings and
		// primitive wrappers.
		return get(path) instanceof List<?> list ? ((List<Object>) list).stream().map(String::valueOf).toList() : List.of();
	}

	@Override
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map<?, ?> section ? new YamlConfiguration((Map<String, Object>) section) : null;
	}
}
