// Stand-in for the Bukkit API's WeatherType.
package org.bukkit;

public enum WeatherType {
	DOWNFALL,
	CLEAR
}
