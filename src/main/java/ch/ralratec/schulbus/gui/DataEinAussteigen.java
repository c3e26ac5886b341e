/*
 * Carries one passenger's data for a stop as string fields, filled one at a time through setters.
 * Values are stored without parsing or validation, so each field keeps the text it was given,
 * including null.
 */
package ch.ralratec.schulbus.gui;

/**
 * Plain holder for one passenger boarding or alighting at a stop; all fields are strings as read
 * from the database.
 */
public class DataEinAussteigen {
    /**
     * The id stays a string, so comparing ids means comparing text.
     */
    private String passengerId;
    private String name;
    private String vorname;
    private String adresse;
    private String plz;
    private String ort;
    private String coordinates;
    private String telefonnummer;
    private String remarks;
    /**
     * Absence reason: "", "Entered", "NoShow" or "Canceled"; null until the passenger was
     * validated.
     */
    private String validated;

    public String getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVorname() {
        return vorname;
    }

    public void setVorname(String vorname) {
        this.vorname = vorname;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public void setCoordiantes(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getTelefonnummer() {
        return telefonnummer;
    }

    public void setTelefonnummer(String telefonnummer) {
        this.telefonnummer = telefonnummer;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Callers must tell null (not yet validated) apart from the empty string, which is one of the
     * recorded reasons.
     */
    public String getValidated() {
        return validated;
    }

    /**
     * Any text is accepted here, not only the four listed reasons. Passing null returns the
     * passenger to the not-validated state.
     */
    public void setValidated(String validated) {
        this.validated = validated;
    }
}
