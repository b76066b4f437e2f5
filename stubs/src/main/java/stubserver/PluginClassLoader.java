// Part of the stand-in Minecraft server: the class loader of one plugin JAR, which JavaPlugin reads
// its description from, as on a server.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;

import org.bukkit.plugin.PluginDescriptionFile;

public class PluginClassLoader extends URLClassLoader {
	public final PluginDescriptionFile description;

	PluginClassLoader(File jar, ClassLoader parent) throws IOException {
		super(new URL[] { jar.toURI().toURL() }, parent);
		try (JarFile jarFile = new JarFile(jar);
				Reader reader = new InputStreamReader(jarFile.getInputStream(jarFile.getEntry("plugin.yml")), StandardCharsets.UTF_8)) {
			description = new PluginDescriptionFile(reader);
		}
	}
}
