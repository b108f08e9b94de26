/*
 * Coordinate pair with its capture time in milliseconds, filled from a location fix.
 */
package callara.client.android.controller.location;

public class ClientLatLng {
    public double latitude;
    public double longitude;
    public long time;
}
