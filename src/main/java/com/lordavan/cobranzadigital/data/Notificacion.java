/*
 * A mutable record for one notification, with a no-argument constructor and plain getters and
 * setters, and no validation or derived values. Every field is a String, including dates and the
 * amount. NotificacionAdapter reads tipo to choose the row's icon and title layout. It then joins
 * info with monto, and for the overdue type with fechaCobroVencido as well. The adapter also shows
 * nombreCliente and nombreCobranza as they are.
 */
package com.lordavan.cobranzadigital.data;

public class Notificacion {

    public static final String TIPO_INTENT_CLIENTE = "tipo-intent-cliente";
    public static final String TIPO_INTENT_COBRANZA = "tipo-intent-cobranza";
    public static final String TIPO_INTENT_COBRO = "tipo-intent-cobro";

    /**
     * The adapter matches tipo against these two constants with equals, so a stored tipo must be
     * exactly one of these strings. Note that the overdue value's text is "tipo-cobrar-vencido".
     */
    public static final String TIPO_COBRAR_HOY = "tipo-cobrar-hoy";
    public static final String TIPO_COBRO_VENCIDO = "tipo-cobrar-vencido";

    /**
     * The ids are kept as strings and are not used by the adapter's display code.
     */
    String idUser;
    String idCliente;
    String idCobranza;
    String idCobro;

    String fechaNotificacion;

    String info;
    String tipo;
    String tipoIntent;
    String nombreCliente;
    String nombreCobranza;

    /**
     * Both values go into the row text unformatted, so they should already be in display form when
     * set.
     */
    String fechaCobroVencido;
    String monto;

    public Notificacion() {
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

    public String getFechaNotificacion() {
        return fechaNotificacion;
    }

    public void setFechaNotificacion(String fechaNotificacion) {
        this.fechaNotificacion = fechaNotificacion;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTipoIntent() {
        return tipoIntent;
    }

    public void setTipoIntent(String tipoIntent) {
        this.tipoIntent = tipoIntent;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public String getNombreCobranza() {
        return nombreCobranza;
    }

    public void setNombreCobranza(String nombreCobranza) {
        this.nombreCobranza = nombreCobranza;
    }

    public String getFechaCobroVencido() {
        return fechaCobroVencido;
    }

    public void setFechaCobroVencido(String fechaCobroVencido) {
        this.fechaCobroVencido = fechaCobroVencido;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }
}
