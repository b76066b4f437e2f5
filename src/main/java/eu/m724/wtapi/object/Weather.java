/*
 * Plain weather reading for one place; the rain, thunder and snow flags only check that the
 * matching severity is set, and the severity level itself is ignored.
 */
package eu.m724.wtapi.object;

public class Weather {
    public Coordinates coordinates;
    public Severity rainSeverity, thunderstormSeverity, snowSeverity, sleetSeverity, drizzleSeverity;
    public boolean shower;
    
    public float temperature, temperatureApparent;
    public float windSpeed, windGust;
    public float humidity;
    public float cloudiness;
    public long sunrise, sunset;

    public String description;

    public boolean isRaining() {
        return this.rainSeverity != null;
    }

    public boolean isThundering() {
        return this.thunderstormSeverity != null;
    }

    public boolean isSnowing() {
        return this.snowSeverity != null;
    }
}
