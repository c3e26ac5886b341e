/*
 * Plain mutable holder for one tour row; id, name, date, start, duration, driver and status are
 * kept as display strings. The last modification is a Date so that the adapters can compare it
 * with the start of today. The adapters match the status against "Ongoing", "Done" and "Canceled",
 * and only other values lead to the modification-date check.
 */
package ch.ralratec.schulbus.gui;

import java.util.Date;

public class DataNaechsteTouren {

    private String tourId;
    private String tourName;
    private String tourDatum;
    private String tourBeginn;
    private String tourDauer;
    private String driver;
    /**
     * Stored by reference as given, so later changes to the passed Date object show through here.
     */
    private Date lastModification;
    /**
     * Expected by the adapters to be one of "Ongoing", "Done" or "Canceled", or another value that
     * triggers the modification-date check.
     */
    private String tourStatus;

    public String getTourStatus(){
        return tourStatus;
    }
    public void setTourStatus(String tourStatus){
        this.tourStatus=tourStatus;
    }
    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getTourName() {
        return tourName;
    }

    public void setTourName(String tourName) {
        this.tourName = tourName;
    }

    public String getTourDatum() {
        return tourDatum;
    }

    public void setTourDatum(String tourDatum) {
        this.tourDatum = tourDatum;
    }

    public String getTourBeginn() {
        return tourBeginn;
    }

    public void setTourBeginn(String tourBeginn) {
        this.tourBeginn = tourBeginn;
    }

    public String getTourDauer() {
        return tourDauer;
    }

    public void setTourDauer(String tourDauer) {
        this.tourDauer = tourDauer;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public Date getLastModification() {
        return lastModification;
    }
    public void setLastModification(Date modification) {
        this.lastModification = modification;

    }
}
