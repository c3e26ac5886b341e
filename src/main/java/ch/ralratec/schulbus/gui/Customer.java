/*
 * Holds one customer's data as private string fields behind plain getters and setters. Nothing is
 * parsed, converted or checked, so each field keeps exactly the text it was given, including null
 * or an empty string.
 */
package ch.ralratec.schulbus.gui;

/**
 * Plain holder for one customer (passenger) with his main address; all fields are display text,
 * the birthday already formatted.
 */
public class Customer {
    /**
     * The id is kept as text and never parsed here, so leading zeros or non-digit ids pass through
     * unchanged.
     */
    private String customerId;
    private String firstName;
    private String lastName;
    private String birthDay;
    private String schoolClass;
    private String teacher;
    /**
     * This is a string rather than a boolean, and this class gives its value no meaning.
     */
    private String active;
    private String phoneNumber;
    /**
     * Name of the bus stop the customer travels to.
     */
    private String finalDestination;
    /**
     * Street, postal code and city are separate fields. Nothing here keeps them consistent with
     * coordinates, which are stored on their own.
     */
    private String address;
    private String zip;
    private String city;
    /**
     * Kept as one unparsed "lat,lon" string for the geo: intent.
     */
    private String coordinates;
    private String remarks;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(String schoolClass) {
        this.schoolClass = schoolClass;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFinalDestination() {
        return finalDestination;
    }

    public void setFinalDestination(String finalDestination) {
        this.finalDestination = finalDestination;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    /**
     * The value is stored as given; nothing here checks that it is in lat,lon form.
     */
    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Remarks are free text; null and an empty string are both accepted.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
