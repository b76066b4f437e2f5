/*
 * Handles the update subcommand, where args[1] selects the action. With no action it reports
 * whether a newer version exists, "download" fetches it, and "install" applies it. Results from
 * the updater's futures are sent to the sender when they complete. It returns false when
 * permission is missing or the action is unknown.
 */
package eu.m724.realweather.commands;

import eu.m724.realweather.updater.Updater;
import eu.m724.realweather.updater.metadata.VersionMetadata;

import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class UpdateCommand {
	private Updater updater;

	public UpdateCommand(Updater updater) {
		this.updater = updater;
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!sender.hasPermission("realweather.admin.update")) return false;

		sender.sendMessage("Please wait");

		CompletableFuture<VersionMetadata> latestFuture = updater.getLatestVersion();

		if (args.length < 2) {
			latestFuture.thenAccept(metadata -> {
				// A null result means no newer version was found.
				if (metadata != null) {
					sender.sendMessage("An update is available!");
					sender.sendMessage("RealWeather %s released %s".formatted(metadata.label, metadata.getFormattedDate()));
					sender.sendMessage("To download: /rwadmin update download");
				} else {
					sender.sendMessage("No new updates");
				}
			});
		} else {
			String action = args[1];
			if (action.equals("download")) {
				sender.sendMessage("Started download");
				updater.downloadUpdate()
						.handle((file, ex) -> {
							if (ex != null) {
								sender.sendMessage("Download failed. See console for details.");
								ex.printStackTrace();
								return null;
							}
							return file;
						})
						.thenAccept(file -> {
							if (file != null)
								sender.sendMessage("Download finished, install with /rwadmin update install");
						});
			} else if (action.equals("install")) {
				// Install runs synchronously and reports success or failure at once.
				if (updater.installUpdate()) sender.sendMessage("Update installed, restart server to apply.");
				else sender.sendMessage("Update not installed, see console.");
			} else {
				return false;
			}
		}

		return true;
	}
}
