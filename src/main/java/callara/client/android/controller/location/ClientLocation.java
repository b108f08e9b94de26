/*
 * Serializable result of a resolved location: province and city names, ids and list positions,
 * plus district, address, street, coordinates and capture time.
 */
package callara.client.android.controller.location;

import java.io.Serializable;

public class ClientLocation implements Serializable {
    private static final long serialVersionUID = -7495905346454660859L;

    public int provinceId;
    public String provinceName;
    public int provincePosition;
    public int cityId;
    public String cityName;
    public int cityPosition;
    public String district;
    public double latitude;
    public double longitude;
    public String addr;
    public String street;
    public long time;

    public ClientLocation() {

    }

    @Override
    public String toString() {
        // A field that is null shows as "null" in this joined text.
        return "中国," + provinceName + "," + cityName + "," + district + "," + addr;
    }

    public long getLat() {
        // Degrees are scaled by one million and truncated toward zero: 39.9087654 gives 39908765.
        return (long) (latitude * 1000000);
    }

    public long getLng() {
        return (long) (longitude * 1000000);
    }
}
