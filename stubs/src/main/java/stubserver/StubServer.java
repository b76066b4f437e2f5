// Stand-in for a Minecraft server: it loads each plugin JAR in plugins/ through a class loader of
// its own, enables it, then reads lines from standard input, each a console command or one of:
//   join NAME X Z [op]    a player joins the world "world" at block X Z
//   as NAME COMMAND...    the player types a command
//   quit NAME             the player leaves
//   status                each world's time, weather and game rules, each player's state
//   stop                  disables the plugins and exits
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StubServer implements Server, PluginManager {
	private static final Logger LOGGER = Logger.getLogger("Server");

	private final List<World> worlds = List.of(new StubWorld("world", this), new StubWorld("world_nether", this));
	private final List<StubPlayer> players = new CopyOnWriteArrayList<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Object> permissionDefaults = new HashMap<>();
	private final List<Object[]> handlers = new CopyOnWriteArrayList<>(); // plugin, listener, method
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	private Thread mainThread;

	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}

		@Override
		public Spigot spigot() {
			return new Spigot() {
				@Override
				public void sendMessage(BaseComponent... components) {
					System.out.println(BaseComponent.toPlainText(components));
				}
			};
		}
	};

	public static void main(String[] args) throws Exception {
		StreamHandler handler = new StreamHandler(System.out, new Formatter() {
			@Override
			public String format(LogRecord record) {
				return "[%s] [%s] %s%n".formatted(record.getLevel(), record.getLoggerName(), formatMessage(record));
			}
		}) {
			@Override
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				flush();
			}
		};
		Logger root = Logger.getLogger("");
		Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
		root.addHandler(handler);
		new StubServer().run();
	}

	private void run() throws Exception {
		mainThread = Thread.currentThread();
		Bukkit.setServer(this);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			PluginClassLoader loader = new PluginClassLoader(jar, getClass().getClassLoader());
			permissionDefaults.putAll(loader.permissions);
			plugins.add((JavaPlugin) loader.loadClass(loader.description.getMain()).getConstructor().newInstance());
		}
		for (JavaPlugin plugin : plugins) {
			LOGGER.info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
			try {
				plugin.setEnabled(true);
			} catch (Throwable t) {
				LOGGER.severe("Error occurred while enabling " + plugin.getDescription().getName());
				t.printStackTrace(System.out);
				disablePlugin(plugin);
			}
		}
		LOGGER.info("Done");

		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) lines.add(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		}, "Console reader");
		reader.setDaemon(true);
		reader.start();

		while (true) {
			long next = System.currentTimeMillis() + Scheduler.TICK_MILLIS;
			for (String line; (line = lines.poll()) != null;) {
				if (line.isBlank()) continue;
				if (line.trim().equals("stop")) {
					// Plugins are disabled here in the order they were enabled, while a server
					// disables them in reverse order.
					plugins.forEach(this::disablePlugin);
					System.exit(0);
				}
				try {
					handleLine(line.trim());
				} catch (RuntimeException e) {
					e.printStackTrace(System.out);
				}
			}
			Scheduler.INSTANCE.tick();
			Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
		}
	}

	private void handleLine(String line) {
		String[] words = line.split(" +");
		switch (words[0]) {
			case "join" -> {
				StubPlayer player = new StubPlayer(words[1], words.length > 4 && words[4].equals("op"),
						new Location(worlds.get(0), Double.parseDouble(words[2]), StubWorld.SURFACE + 1, Double.parseDouble(words[3])), this);
				players.add(player);
				// A fixed line is printed before the event is called, whereas a server broadcasts
				// the join message left in the event after its handlers have run.
				System.out.println(words[1] + " joined the game");
				callEvent(new PlayerJoinEvent(player));
			}
			case "as" -> dispatch(player(words[1]), line.split(" +", 3)[2]);
			case "quit" -> {
				// No quit event is called in this stub, unlike on a server, so listeners never
				// hear that a player left.
				players.remove(player(words[1]));
				System.out.println(words[1] + " left the game");
			}
			case "status" -> {
				worlds.forEach(System.out::println);
				players.forEach(System.out::println);
			}
			default -> dispatch(console, line);
		}
	}

	private StubPlayer player(String name) {
		return players.stream().filter(player -> player.getName().equals(name)).findAny()
				.orElseThrow(() -> new IllegalArgumentException("No player " + name));
	}

	private void dispatch(CommandSender sender, String line) {
		String[] words = line.replaceFirst("^/", "").split(" +");
		String label = words[0];
		PluginCommand command = plugins.stream().map(plugin -> plugin.getCommand(label)).filter(c -> c != null).findAny().orElse(null);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (!command.getPlugin().isEnabled()) {
			sender.sendMessage("Cannot execute command '" + label + "' in plugin " + command.getPlugin().getDescription().getName() + " - plugin is disabled.");
		} else if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
			sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
		} else if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.getUsage().replace("<command>", label));
		}
	}

	/** The permission's default in plugin.yml: true, or "not op" (players here are not ops). */
	boolean grantedByDefault(String permission) {
		Object permissionDefault = permissionDefaults.get(permission) instanceof Map<?, ?> properties ? properties.get("default") : null;
		// Only a default of true or the exact string "not op" grants here; a server also reads
		// spellings such as "notop" or "!op" as not op.
		return Boolean.TRUE.equals(permissionDefault) || "not op".equals(permissionDefault);
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public List<World> getWorlds() {
		return worlds;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found, and priority and ignoreCancelled are ignored, so handlers
		// run in registration order; a server also registers the listener class's own non-public
		// handlers and sorts them by priority.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
				handlers.add(new Object[] { plugin, listener, method });
		}
	}

	@Override
	public void callEvent(Event event) {
		if (event.isAsynchronous() == (Thread.currentThread() == mainThread))
			throw new IllegalStateException(event.getClass().getSimpleName() + (event.isAsynchronous()
					? " may only be triggered asynchronously." : " may only be triggered synchronously."));
		for (Object[] handler : handlers) {
			Method method = (Method) handler[2];
			if (!method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				method.invoke(handler[1], event);
			} catch (IllegalAccessException | InvocationTargetException e) {
				LOGGER.severe("Could not pass event " + event.getClass().getSimpleName() + " to " + ((Plugin) handler[0]).getDescription().getName());
				e.printStackTrace(System.out);
			}
		}
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		LOGGER.info("Disabling " + plugin.getDescription().getName());
		((JavaPlugin) plugin).setEnabled(false);
		handlers.removeIf(handler -> handler[0] == plugin);
		Scheduler.INSTANCE.cancelTasks(plugin);
	}
}
