// Part of the stand-in Minecraft server: the class loader of one plugin JAR, which JavaPlugin reads
// its description from, as on a server.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public class PluginClassLoader extends URLClassLoader {
	public final PluginDescriptionFile description;
	/** The permissions section of plugin.yml */
	final Map<String, Object> permissions;

	@SuppressWarnings("unchecked")
	PluginClassLoader(File jar, ClassLoader parent) throws IOException {
		super(new URL[] { jar.toURI().toURL() }, parent);
		try (JarFile jarFile = new JarFile(jar)) {
			String pluginYml = new String(jarFile.getInputStream(jarFile.getEntry("plugin.yml")).readAllBytes(), StandardCharsets.UTF_8);
			description = new PluginDescriptionFile(new StringReader(pluginYml));
			// Permissions are kept as raw YAML maps in this stub, not turned into Permission
			// objects as on a server.
			permissions = (Map<String, Object>) new Yaml().<Map<String, Object>>load(pluginYml).getOrDefault("permissions", Map.of());
		}
	}
}
