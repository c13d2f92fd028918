package findu.mk.findu.models;

/**
 * GPS position of a shop or of the device. Either coordinate may be missing.
 */
public class Location {
    private Double gpsLat;
    private Double gpsLong;

    public Double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(Double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public Double getGpsLong() {
        return gpsLong;
    }

    public void setGpsLong(Double gpsLong) {
        this.gpsLong = gpsLong;
    }
}
