/*
 * A mutable row of payment detail data: an int id, string date, collected amount and remaining
 * amount, plus a show flag.
 */
package com.lordavan.cobranzadigital.data;

public class PagoDetalle {

    int id;

    String fecha;
    String cobro;
    String resta;

    /**
     * Defaults to true, so both the no-argument and four-argument constructors leave it true; only
     * the five-argument constructor or setShow change it.
     */
    boolean show = true;

    public PagoDetalle() {
    }

    public PagoDetalle(int id, String fecha, String cobro, String resta) {
        this.id = id;
        this.fecha = fecha;
        this.cobro = cobro;
        this.resta = resta;
    }

    public PagoDetalle(int id, String fecha, String cobro, String resta, boolean show) {
        this.id = id;
        this.fecha = fecha;
        this.cobro = cobro;
        this.resta = resta;
        this.show = show;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCobro() {
        return cobro;
    }

    public void setCobro(String cobro) {
        this.cobro = cobro;
    }

    public String getResta() {
        return resta;
    }

    public void setResta(String resta) {
        this.resta = resta;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
