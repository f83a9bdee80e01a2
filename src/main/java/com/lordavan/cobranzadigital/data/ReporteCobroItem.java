/*
 * A mutable row for the payment report that joins data from a payment, its charge and its client.
 * The string fields hold ids, amount, time, date, charge name and price, and client name. Three
 * double fields hold the collected amount, the additional charges and the total.
 * ReporteCobroItemAdapter displays totalCobro and checks cargosAdicionales.
 */
package com.lordavan.cobranzadigital.data;

public class ReporteCobroItem {

    /**
     * The ids stay as strings. The "cobro" prefix marks fields taken from the payment record, as
     * opposed to those from the charge or the client.
     */
    String cobroIdUser;
    String cobroIdCliente;
    String cobroIdCobranza;
    String cobroIdCobro;
    String cobroMonto;
    String cobroHora;
    String cobroFecha;
    String cobranzaNombre;
    String cobranzaPrecio;
    String clienteNombre;

    /**
     * These are stored independently of each other and of the string cobroMonto; nothing here
     * computes totalCobro from montoCobro and cargosAdicionales, so the caller must keep them
     * consistent.
     */
    double montoCobro;
    double cargosAdicionales;
    double totalCobro;

    public ReporteCobroItem() {
    }

    /**
     * Ten string parameters come first in field order, followed by the three doubles. A swapped
     * string argument compiles without error, so the order must be checked by hand.
     */
    public ReporteCobroItem(String cobroIdUser, String cobroIdCliente, String cobroIdCobranza, String cobroIdCobro, String cobroMonto, String cobroHora, String cobroFecha, String cobranzaNombre, String cobranzaPrecio, String clienteNombre, double montoCobro, double cargosAdicionales, double totalCobro) {
        this.cobroIdUser = cobroIdUser;
        this.cobroIdCliente = cobroIdCliente;
        this.cobroIdCobranza = cobroIdCobranza;
        this.cobroIdCobro = cobroIdCobro;
        this.cobroMonto = cobroMonto;
        this.cobroHora = cobroHora;
        this.cobroFecha = cobroFecha;
        this.cobranzaNombre = cobranzaNombre;
        this.cobranzaPrecio = cobranzaPrecio;
        this.clienteNombre = clienteNombre;
        this.montoCobro = montoCobro;
        this.cargosAdicionales = cargosAdicionales;
        this.totalCobro = totalCobro;
    }

    public String getCobroIdUser() {
        return cobroIdUser;
    }

    public void setCobroIdUser(String cobroIdUser) {
        this.cobroIdUser = cobroIdUser;
    }

    public String getCobroIdCliente() {
        return cobroIdCliente;
    }

    public void setCobroIdCliente(String cobroIdCliente) {
        this.cobroIdCliente = cobroIdCliente;
    }

    public String getCobroIdCobranza() {
        return cobroIdCobranza;
    }

    public void setCobroIdCobranza(String cobroIdCobranza) {
        this.cobroIdCobranza = cobroIdCobranza;
    }

    public String getCobroIdCobro() {
        return cobroIdCobro;
    }

    public void setCobroIdCobro(String cobroIdCobro) {
        this.cobroIdCobro = cobroIdCobro;
    }

    public String getCobroMonto() {
        return cobroMonto;
    }

    public void setCobroMonto(String cobroMonto) {
        this.cobroMonto = cobroMonto;
    }

    public String getCobroHora() {
        return cobroHora;
    }

    public void setCobroHora(String cobroHora) {
        this.cobroHora = cobroHora;
    }

    public String getCobroFecha() {
        return cobroFecha;
    }

    public void setCobroFecha(String cobroFecha) {
        this.cobroFecha = cobroFecha;
    }

    public String getCobranzaNombre() {
        return cobranzaNombre;
    }

    public void setCobranzaNombre(String cobranzaNombre) {
        this.cobranzaNombre = cobranzaNombre;
    }

    public String getCobranzaPrecio() {
        return cobranzaPrecio;
    }

    public void setCobranzaPrecio(String cobranzaPrecio) {
        this.cobranzaPrecio = cobranzaPrecio;
    }

    public String getClienteNombre() {
        return clienteNombre;
    }

    public void setClienteNombre(String clienteNombre) {
        this.clienteNombre = clienteNombre;
    }

    public double getMontoCobro() {
        return montoCobro;
    }

    public void setMontoCobro(double montoCobro) {
        this.montoCobro = montoCobro;
    }

    public double getCargosAdicionales() {
        return cargosAdicionales;
    }

    public void setCargosAdicionales(double cargosAdicionales) {
        this.cargosAdicionales = cargosAdicionales;
    }

    public double getTotalCobro() {
        return totalCobro;
    }

    public void setTotalCobro(double totalCobro) {
        this.totalCobro = totalCobro;
    }
}
