/*
 * Holds one additional charge attached to a payment record as a plain mutable bean. Every field is
 * a String, set either all at once through the full constructor or one by one through setters,
 * with no validation or conversion.
 */
package com.lordavan.cobranzadigital.data;

public class CobroCargoAdicional {
    String idUser;
    String idCliente;
    String idCobranza;
    String idCobro;
    String fechaAlta;
    String fechaModif;
    String idCobroCargoAdicional;
    /**
     * CobroCargoAdicionalAdapter reads this through Integer.valueOf, so the row shows only when it
     * holds a decimal integer. A null or non-numeric value leaves both row labels empty.
     */
    String idTipoCargo;
    /**
     * The adapter shows this only when the type equals Tools.ID_CATALOGO_CARGO_ADICIONAL_OTRO. For
     * any other type it takes the description from the charge catalog and ignores this field.
     */
    String tipoCargoDesc;
    /**
     * Kept as text and passed unchanged to Tools.getMontoLocale by the adapter to build the row
     * title.
     */
    String monto;
    String addDeuda;

    public CobroCargoAdicional() {
    }

    /**
     * Arguments are assigned in order with no checks, so nulls and empty strings are stored as
     * given. Because all eleven parameters are Strings, swapping two of them still compiles.
     */
    public CobroCargoAdicional(String idUser, String idCliente, String idCobranza, String idCobro, String fechaAlta, String fechaModif, String idCobroCargoAdicional, String idTipoCargo, String tipoCargoDesc, String monto, String addDeuda) {
        this.idUser = idUser;
        this.idCliente = idCliente;
        this.idCobranza = idCobranza;
        this.idCobro = idCobro;
        this.fechaAlta = fechaAlta;
        this.fechaModif = fechaModif;
        this.idCobroCargoAdicional = idCobroCargoAdicional;
        this.idTipoCargo = idTipoCargo;
        this.tipoCargoDesc = tipoCargoDesc;
        this.monto = monto;
        this.addDeuda = addDeuda;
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

    public String getIdCobroCargoAdicional() {
        return idCobroCargoAdicional;
    }

    public void setIdCobroCargoAdicional(String idCobroCargoAdicional) {
        this.idCobroCargoAdicional = idCobroCargoAdicional;
    }

    public String getIdTipoCargo() {
        return idTipoCargo;
    }

    public void setIdTipoCargo(String idTipoCargo) {
        this.idTipoCargo = idTipoCargo;
    }

    public String getTipoCargoDesc() {
        return tipoCargoDesc;
    }

    public void setTipoCargoDesc(String tipoCargoDesc) {
        this.tipoCargoDesc = tipoCargoDesc;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getAddDeuda() {
        return addDeuda;
    }

    public void setAddDeuda(String addDeuda) {
        this.addDeuda = addDeuda;
    }
}
