/*
 * Bukkit entry point that, when enabled, checks the JAR signature, creates config files from
 * bundled defaults on first run, then loads five YAML files and starts the mapper, weather,
 * thunder, time and updater modules in that order. Shared objects and configs are published
 * through static fields on GlobalConstants so that modules and commands can reach them. Commands
 * are registered last, after that shared state is set. Every failure logs a reason, disables the
 * plugin and returns early, so nothing after a failed step runs.
 */
package eu.m724.realweather;

import com.google.common.base.Charsets;

import eu.m724.realweather.commands.AdminCommand;
import eu.m724.realweather.commands.GeoCommand;
import eu.m724.realweather.commands.LocalTimeCommand;
import eu.m724.realweather.exception.UserError;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.mapper.MapperConfig;
import eu.m724.realweather.thunder.ThunderConfig;
import eu.m724.realweather.thunder.ThunderMaster;
import eu.m724.realweather.time.TimeConfig;
import eu.m724.realweather.time.TimeMaster;
import eu.m724.realweather.updater.SignatureValidator;
import eu.m724.realweather.updater.Updater;
import eu.m724.realweather.updater.UpdaterConfig;
import eu.m724.realweather.weather.PlayerWeatherDirectory;
import eu.m724.realweather.weather.WeatherConfig;
import eu.m724.realweather.weather.WeatherMaster;
import eu.m724.wtapi.provider.exception.NoSuchProviderException;
import eu.m724.wtapi.provider.exception.ProviderException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class RealWeatherPlugin extends JavaPlugin {
	private WeatherMaster weatherMaster;
	private ThunderMaster thunderMaster;
	private TimeMaster timeMaster;
	private Updater updater;
	private Logger logger;
	@Override
	public void onEnable() {
		logger = getLogger();

		// The signature is checked before any file is touched, so an invalid JAR never creates or
		// reads config.
		SignatureValidator signatureValidator = new SignatureValidator(this);
		logger.info("Signature of this JAR: " + signatureValidator.getCertificate().getSubjectX500Principal().getName());
		if (!signatureValidator.isValid()) {
			logger.severe("Key is not valid");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		File dataFolder = getDataFolder();
		File modulesFolder = new File(dataFolder, "modules");
		// The module configs live under modules/, so this folder is made before any of them is
		// written.
		modulesFolder.mkdirs();
		
		DebugLogger.info("loading configurations", 1);
		
		// A missing config.yml marks the first run: all five defaults are written, then the plugin
		// stops so the admin can enter API keys before any provider is contacted.
		if (!new File(dataFolder, "config.yml").exists()) {
			logger.info("This is the first run of this plugin.");
			logger.info("Please shutdown the server and input your API keys and settings");
			try {
				// Writes the bundled defaults for the admin to edit
				for (String path : new String[] {"config.yml", "map.yml", "modules/weather.yml", "modules/thunder.yml", "modules/time.yml"})
					getConfig(path);
			} catch (IOException e) {
				logger.severe("Failed to write default config!");
				e.printStackTrace();
			}
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		YamlConfiguration configuration, mapConfiguration, weatherConfiguration, thunderConfiguration, timeConfiguration;
		try {
			configuration = getConfig("config.yml");
			mapConfiguration = getConfig("map.yml");
			weatherConfiguration = getConfig("modules/weather.yml");
			thunderConfiguration = getConfig("modules/thunder.yml");
			timeConfiguration = getConfig("modules/time.yml");
		} catch (IOException e) {
			logger.severe("Failed to load config!");
			e.printStackTrace();
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		// Debug output is routed to the plugin logger, with its verbosity taken from the "debug"
		// key in config.yml.
		DebugLogger.baseLogger = logger;
		DebugLogger.debugLevel = configuration.getInt("debug");
		
		// An admin can keep the plugin installed but inactive by setting "enabled" to false.
		if (!configuration.getBoolean("enabled")) {
			logger.info("plugin disabled by admin");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		GlobalConstants.plugin = this;
		GlobalConstants.playerWeatherDirectory = new PlayerWeatherDirectory();

		DebugLogger.info("loading mapper", 1);

		// The mapper registers its event listeners before the weather, thunder and time modules
		// start.
		GlobalConstants.mapperConfig = MapperConfig.fromConfiguration(mapConfiguration);
		GlobalConstants.mapper = new Mapper();
		GlobalConstants.mapper.registerEvents(this);
		
		// Modules start in a fixed order, and the first exception stops the rest.
		try {
			DebugLogger.info("loading weather", 1);

			GlobalConstants.weatherConfig = WeatherConfig.fromConfiguration(weatherConfiguration);
			weatherMaster = new WeatherMaster(GlobalConstants.weatherConfig);
			weatherMaster.init();

			DebugLogger.info("loading thunder", 1);

			GlobalConstants.thunderConfig = ThunderConfig.fromConfiguration(thunderConfiguration);
			thunderMaster = new ThunderMaster(GlobalConstants.thunderConfig);
			thunderMaster.init();

			DebugLogger.info("loading time", 1);

			GlobalConstants.timeConfig = TimeConfig.fromConfiguration(timeConfiguration);
			timeMaster = new TimeMaster(GlobalConstants.timeConfig);
			timeMaster.init();
			
			GlobalConstants.updaterConfig = UpdaterConfig.fromConfiguration(configuration.getConfigurationSection("updater"));
			updater = new Updater(GlobalConstants.updaterConfig);
			updater.init();
		} catch (UserError | NoSuchProviderException e) {
			logger.severe("There are errors in your config:");
			logger.severe(e.getMessage());
			getServer().getPluginManager().disablePlugin(this);
			return;
		} catch (ProviderException e) {
			logger.severe("Couldn't initialize provider!");
			logger.severe("Possible causes:");
			logger.severe("1. Your API key is invalid, or was added too recently");
			logger.severe("2. The provider or your internet is down");
			e.printStackTrace();
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		// Thunder is published only after every module has started without error.
		GlobalConstants.thunderMaster = this.thunderMaster;

		// set up commands
		getCommand("rwadmin").setExecutor(new AdminCommand(updater));
		getCommand("geo").setExecutor(new GeoCommand());
		// /localtime is wired only when the time module is enabled in its config.
		if (GlobalConstants.timeConfig.enabled) getCommand("localtime").setExecutor(new LocalTimeCommand());
		
		DebugLogger.info("ended loading", 1);
	}
	
	/**
	 * Reads a config from the data folder. If the file is missing, it copies the bundled resource
	 * at the same path to disk and returns that copy. It returns null if no bundled resource
	 * exists, and throws if saving fails.
	 */
	public YamlConfiguration getConfig(String configFilePath) throws IOException {
		File configFile = new File(getDataFolder(), configFilePath);
		YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		if (!configFile.exists()) {
			InputStream defConfigStream = getResource(configFilePath);
			if (defConfigStream == null) return null;
			config = YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream, Charsets.UTF_8));
			config.save(configFile);
		}
		return config;
	}
}
