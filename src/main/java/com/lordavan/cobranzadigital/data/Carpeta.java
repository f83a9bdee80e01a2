/*
 * Holds one Carpeta record tied to a user through idUser, stored as plain String fields with
 * getters and setters and no validation or conversion.
 */
package com.lordavan.cobranzadigital.data;

public class Carpeta {

    /**
     * Package-access fields, so classes in this package can set them without the setters.
     */
    String idUser;
    String idCarpeta;

    /**
     * Dates are plain Strings; no format is parsed or enforced.
     */
    String fechaAlta;
    String fechaModif;

    String title;
    String description;
    /**
     * color and image are kept as given text; nothing here interprets them.
     */
    String color;
    String image;

    /**
     * A single String rather than a collection; this class does not split or parse it.
     */
    String listIdClientes;

    /**
     * Leaves every field null.
     */
    public Carpeta() {}

    /**
     * Nine String parameters in a fixed order, so swapped arguments compile and land in the wrong
     * fields.
     */
    public Carpeta(String idUser, String idCarpeta, String fechaAlta, String fechaModif, String title, String description, String color, String image, String listIdClientes) {
        this.idUser = idUser;
        this.idCarpeta = idCarpeta;
        this.fechaAlta = fechaAlta;
        this.fechaModif = fechaModif;
        this.title = title;
        this.description = description;
        this.color = color;
        this.image = image;
        this.listIdClientes = listIdClientes;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getIdCarpeta() {
        return idCarpeta;
    }

    public void setIdCarpeta(String idCarpeta) {
        this.idCarpeta = idCarpeta;
    }

    public String getFechaAlta() {
        return fechaAlta;
    }

    public void setFechaAlta(String fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public String getFechaModif() {
        return fechaModif;
    }

    public void setFechaModif(String fechaModif) {
        this.fechaModif = fechaModif;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getListIdClientes() {
        return listIdClientes;
    }

    public void setListIdClientes(String listIdClientes) {
        this.listIdClientes = listIdClientes;
    }
}
