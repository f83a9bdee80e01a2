/*
 * Holds one recorded payment as strings: its ids, amount, date, time, note, GPS values, and
 * creation and modification stamps. Values come in through the full constructor or the setters.
 * The natural ordering compares payment dates parsed as year/month/day, so Collections.sort orders
 * a list of Cobro by date. Apart from that comparison, no field is parsed or validated.
 */
package com.lordavan.cobranzadigital.data;

import java.text.SimpleDateFormat;

public class Cobro implements Comparable<Cobro> {

    /**
     * CobroAdapter calls length() on obs and horaCobro, so both must be non-null, empty when
     * absent, for a row to bind.
     */
    String idCobro, fechaCobro, obs, monto, idUser, idCliente, idCobranza, fechaAlta, fechaModif;
    String horaCobro, latitudCobro, longitudCobro, accuracyGpsCobro, registrarGpsCobro;

    public Cobro() {
    }

    /**
     * The arguments come in a different order from the field declarations, so callers must follow
     * the parameter list. The ids come first, then the stamps, monto, fechaCobro, obs, the time
     * and the four GPS values.
     */
    public Cobro(String idUser, String idCliente, String idCobranza, String idCobro, String fechaAlta, String fechaModif, String monto, String fechaCobro, String obs, String horaCobro, String latitudCobro, String longitudCobro, String accuracyGpsCobro, String registrarGpsCobro) {
        this.idUser = idUser;
        this.idCliente = idCliente;
        this.idCobranza = idCobranza;
        this.idCobro = idCobro;
        this.fechaAlta = fechaAlta;
        this.fechaModif = fechaModif;
        this.monto = monto;
        this.fechaCobro = fechaCobro;
        this.obs = obs;
        this.horaCobro = horaCobro;

        this.latitudCobro = latitudCobro;
        this.longitudCobro = longitudCobro;
        this.accuracyGpsCobro = accuracyGpsCobro;
        this.registrarGpsCobro = registrarGpsCobro;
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

    public String getIdCobro() {
        return idCobro;
    }

    public void setIdCobro(String idCobro) {
        this.idCobro = idCobro;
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

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getFechaCobro() {
        return fechaCobro;
    }

    public void setFechaCobro(String fechaCobro) {
        this.fechaCobro = fechaCobro;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }


    @Override
    public int compareTo(Cobro another) {
        try {
            if (another != null) {
                // A new formatter is created on each call, so no SimpleDateFormat state is shared;
                // SimpleDateFormat is not thread-safe.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

                // Dates must begin in yyyy/MM/dd form, and parse ignores any trailing text.
                // Comparing the parsed Dates orders them by time, so an earlier fechaCobro gives a
                // negative result.
                return dateFormat.parse(this.getFechaCobro()).compareTo(dateFormat.parse(another.getFechaCobro()));
            }
        } catch (Exception e) {
        }

        // The two payments compare as equal when the argument is null, or when either date is null
        // or fails to parse.
        return 0;
    }

    public String getHoraCobro() {
        return horaCobro;
    }

    public void setHoraCobro(String horaCobro) {
        this.horaCobro = horaCobro;
    }

    public String getLatitudCobro() {
        return latitudCobro;
    }

    public void setLatitudCobro(String latitudCobro) {
        this.latitudCobro = latitudCobro;
    }

    public String getLongitudCobro() {
        return longitudCobro;
    }

    public void setLongitudCobro(String longitudCobro) {
        this.longitudCobro = longitudCobro;
    }

    public String getAccuracyGpsCobro() {
        return accuracyGpsCobro;
    }

    public void setAccuracyGpsCobro(String accuracyGpsCobro) {
        this.accuracyGpsCobro = accuracyGpsCobro;
    }

    public String getRegistrarGpsCobro() {
        return registrarGpsCobro;
    }

    public void setRegistrarGpsCobro(String registrarGpsCobro) {
        this.registrarGpsCobro = registrarGpsCobro;
    }
}
