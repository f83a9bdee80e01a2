/*
 * Plain data holder for one collection record. Every field, including price, dates and payment
 * count, is a String with a getter and setter, and nothing is validated or converted here.
 * CobranzaAdapter reads nombre and precio for display and formats precio through
 * Tools.getMontoLocale.
 */
package com.lordavan.cobranzadigital.data;

public class Cobranza {
    String idUser;
    String idCliente;
    String idCobranza;
    /**
     * Dates are kept as text in whatever format the caller supplies; this class never parses them.
     */
    String fechaAlta;
    String fechaModif;
    String nombre;
    String fechaCompra;
    /**
     * Kept as text. CobranzaAdapter hands it to Tools.getMontoLocale to format it for display.
     */
    String precio;
    String obs;
    String imagenBase64;
    /**
     * A count stored as text, so any arithmetic on it needs parsing first.
     */
    String cantidadPagos;
    String fechaInicioCobro;
    String idModalidadPago;

    /**
     * Leaves every field null until a setter assigns it.
     */
    public Cobranza() {
    }

    /**
     * Arguments follow the field order. All thirteen are Strings, so swapping two still compiles,
     * and callers must keep the order exactly.
     */
    public Cobranza(String idUser, String idCliente, String idCobranza, String fechaAlta, String fechaModif, String nombre, String fechaCompra, String precio, String obs, String imagenBase64, String cantidadPagos, String fechaInicioCobro, String idModalidadPago) {
        this.idUser = idUser;
        this.idCliente = idCliente;
        this.idCobranza = idCobranza;
        this.fechaAlta = fechaAlta;
        this.fechaModif = fechaModif;
        this.nombre = nombre;
        this.fechaCompra = fechaCompra;
        this.precio = precio;
        this.obs = obs;
        this.imagenBase64 = imagenBase64;
        this.cantidadPagos = cantidadPagos;
        this.fechaInicioCobro = fechaInicioCobro;
        this.idModalidadPago = idModalidadPago;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    public String getIdCobranza() {
        return idCobranza;
    }

    public void setIdCobranza(String idCobranza) {
        this.idCobranza = idCobranza;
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

    public String getFechaCompra() {
        return fechaCompra;
    }

    public void setFechaCompra(String fechaCompra) {
        this.fechaCompra = fechaCompra;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String getImagenBase64() {
        return imagenBase64;
    }

    public void setImagenBase64(String imagenBase64) {
        this.imagenBase64 = imagenBase64;
    }

    public String getCantidadPagos() {
        return cantidadPagos;
    }

    public void setCantidadPagos(String cantidadPagos) {
        this.cantidadPagos = cantidadPagos;
    }

    public String getFechaInicioCobro() {
        return fechaInicioCobro;
    }

    public void setFechaInicioCobro(String fechaInicioCobro) {
        this.fechaInicioCobro = fechaInicioCobro;
    }

    public String getIdModalidadPago() {
        return idModalidadPago;
    }

    public void setIdModalidadPago(String idModalidadPago) {
        this.idModalidadPago = idModalidadPago;
    }
}
