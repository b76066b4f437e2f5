/*
 * Checked exception that keeps the status code both in its message, for example "status code 404",
 * and through getStatusCode.
 */
package eu.m724.realweather.updater.metadata;

/**
 * The metadata server answered with a status other than 200.
 */
public class MetadataServerException extends Exception {
    private static final long serialVersionUID = -1830496282514315466L;

    private final int statusCode;

    public MetadataServerException(int statusCode) {
        super("status code " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
