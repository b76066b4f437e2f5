/*
 * Plain holder for one version's metadata as parsed from JSON by Gson; the timestamp is read as
 * epoch milliseconds and formatted as day.month.
 */
package eu.m724.realweather.updater.metadata;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionMetadata {

    public final int spec = 1;

    public int id;
    public long timestamp;
    public String label;
    public String fileUrl;
    public String sha256;

    public String getFormattedDate() {
        return new SimpleDateFormat("dd.MM").format(new Date(timestamp));
    }
    
}
