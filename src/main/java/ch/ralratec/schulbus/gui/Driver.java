package ch.ralratec.schulbus.gui;

/**
 * Plain holder for one bus driver with his main address; all fields are kept as strings, as read
 * from the database.
 */
public class Driver implements java.io.Serializable {
    private String driverId;
    private String fullName;
    /**
     * Empty or the text "null" means the driver logs in without a password.
     */
    private String password;
    private String phone;
    private String street;
    private String zip;
    private String city;
    /**
     * Kept as one unparsed "lat,lon" string for the geo: intent.
     */
    private String coordinates;

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }
}
