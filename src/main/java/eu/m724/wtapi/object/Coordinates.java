package eu.m724.wtapi.object;

public class Coordinates {
    public double latitude;
    public double longitude;
    public String country, city;

    public Coordinates(double latitude, double longitude) {
        // do some magic so you can feed like +180 and it will find right coordinates
        this.latitude = ((latitude + 90) % 180 + 180) % 180 - 90;
        this.longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
    }

    public Coordinates setAddress(String country, String city) {
        this.country = country;
        this.city = city;
        return this;
    }

    public String getAddress() {
        return city + ", " + country;
    }
}
