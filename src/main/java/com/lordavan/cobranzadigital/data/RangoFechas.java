/*
 * Holds a labelled date range as three strings. The three-argument constructor sets all of them at
 * once. The no-argument one leaves each field null until its setter is called. Nothing here checks
 * the date format, or that the start comes before the end.
 */
package com.lordavan.cobranzadigital.data;

/**
 * A date range: its label and its bounds as "yyyy/MM/dd" (or "N/A").
 */
public class RangoFechas {

    String infoFecha;
    String fechaInicio;
    String fechaFin;

    public RangoFechas() {}

    public RangoFechas(String infoFecha, String fechaInicio, String fechaFin) {
        this.infoFecha = infoFecha;
        this.fechaInicio = fechaInicio;
        this.fechaFin = fechaFin;
    }

    public String getInfoFecha() {
        return infoFecha;
    }

    public void setInfoFecha(String infoFecha) {
        this.infoFecha = infoFecha;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }
}
