/*
 * Holds one product or service as plain text fields, each with a getter and a setter that check
 * nothing, so null, empty or malformed values pass through unchanged. The test seed builds one
 * from a JSON literal with Gson, which fills these package-private fields by name. The no-argument
 * constructor is what lets Gson create the object before it sets the fields.
 */
package com.lordavan.cobranzadigital.data;

/**
 * A product or service. Gson writes and reads these fields as the backup's keys (the same names as
 * the productos columns), so they must not be renamed.
 */
public class ProductoServicio {

    String idUser;
    String idProductoServicio;

    String fechaAlta;
    String fechaModif;

    String nombre;
    /**
     * Text, not a number, so nothing is rounded or parsed here. The test seed stores a decimal
     * written as 12.5.
     */
    String precio;
    String descripcion;
    /**
     * Kept as text like the other fields. An empty string is accepted, and the test seed stores
     * one.
     */
    String base64;

    public ProductoServicio() {}

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getIdProductoServicio() {
        return idProductoServicio;
    }

    public void setIdProductoServicio(String idProductoServicio) {
        this.idProductoServicio = idProductoServicio;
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

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
