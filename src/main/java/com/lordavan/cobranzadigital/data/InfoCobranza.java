/*
 * Holds the data for one cobranza and its payment summary; InfoCobranzaAdapter reads the name,
 * price and payment totals from it to draw its rows. Every field is package-visible and has a
 * getter and setter, with no checks and no derived values.
 */
package com.lordavan.cobranzadigital.data;

public class InfoCobranza {
    String idUser;
    String idCliente;
    String idCobranza;
    String fechaAlta;
    String fechaModif;
    String nombre;
    String fechaCompra;
    /**
     * The price is kept as text. InfoCobranzaAdapter parses it with Double.valueOf and treats a
     * null or unparseable value as a total of 0.
     */
    String precio;
    String obs;
    String imagenBase64;
    /**
     * Count of payments. InfoCobranzaAdapter reads totalPagado and totalResta only when this is
     * above 0.
     */
    int totalPagos;
    double totalPagado;
    double totalResta;

    /**
     * Leaves every String field null and every number 0.
     */
    public InfoCobranza(){
    }

    /**
     * Takes all thirteen values by position. Several neighbouring parameters are Strings, so
     * swapping two arguments still compiles but stores the values in the wrong fields.
     */
    public InfoCobranza(String idUser, String idCliente, String idCobranza, String fechaAlta, String fechaModif, String nombre, String fechaCompra, String precio, String obs, String imagenBase64, int totalPagos, double totalPagado, double totalResta) {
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
        this.totalPagos = totalPagos;
        this.totalPagado = totalPagado;
        this.totalResta = totalResta;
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

    public int getTotalPagos() {
        return totalPagos;
    }

    public void setTotalPagos(int totalPagos) {
        this.totalPagos = totalPagos;
    }

    public double getTotalPagado() {
        return totalPagado;
    }

    public void setTotalPagado(double totalPagado) {
        this.totalPagado = totalPagado;
    }

    public double getTotalResta() {
        return totalResta;
    }

    public void setTotalResta(double totalResta) {
        this.totalResta = totalResta;
    }
}
