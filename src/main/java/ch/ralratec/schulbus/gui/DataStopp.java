/*
 * Mutable record for one stop of a tour, linked to its tour through tourId. Times, address parts,
 * postcode, remarks and coordinates are kept as strings exactly as set, with no parsing or
 * validation. The served flag is the only primitive field, so a new instance reads as not served
 * while every string field starts as null.
 */
package ch.ralratec.schulbus.gui;

public class DataStopp{
    private String stoppId;
    /**
     * Holds the tourId of the tour this stop belongs to, the same kind of id that
     * DataNaechsteTouren carries.
     */
    private String tourId;
    private String stoppZeitAnkunft;
    private String stoppZeitAbfahrt;
    private String stoppName;
    private String stoppAdresse;
    private String stoppOrt;
    private String stoppRemarks;
    /**
     * Starts false and changes only through setStoppServed.
     */
    private boolean stoppServed;
    /**
     * One string for the position; no format is parsed or enforced here.
     */
    private String coordinates;
    private String stoppPlz;

    public String getStoppPlz() {
        return stoppPlz;
    }

    public void setStoppPlz(String stoppPlz) {
        this.stoppPlz = stoppPlz;
    }

    public boolean isStoppServed() {
        return stoppServed;
    }

    public void setStoppServed(boolean stoppServed) {
        this.stoppServed = stoppServed;
    }
    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getStoppId() {
        return stoppId;
    }

    public void setStoppId(String stoppId){ this.stoppId=stoppId;}

    public String getStoppZeitAnkunft() {
        return stoppZeitAnkunft;
    }

    public void setStoppZeitAnkunft(String stoppZeitAnkunft) {
        this.stoppZeitAnkunft = stoppZeitAnkunft;
    }

    public String getStoppZeitAbfahrt() {
        return stoppZeitAbfahrt;
    }

    public void setStoppZeitAbfahrt(String stoppZeitAbfahrt) {
        this.stoppZeitAbfahrt = stoppZeitAbfahrt;
    }

    public String getStoppName() {
        return stoppName;
    }

    public void setStoppName(String stoppName) {
        this.stoppName = stoppName;
    }

    public String getStoppAdresse() {
        return stoppAdresse;
    }

    public void setStoppAdresse(String stoppAdresse) {
        this.stoppAdresse = stoppAdresse;
    }

    public String getStoppOrt() {
        return stoppOrt;
    }

    public void setStoppOrt(String stoppOrt) {
        this.stoppOrt = stoppOrt;
    }

    public String getStoppRemarks() {
        return stoppRemarks;
    }

    public void setStoppRemarks(String stoppRemarks){
        this.stoppRemarks=stoppRemarks;
    }

    public String getCoordinates(){
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }
}
