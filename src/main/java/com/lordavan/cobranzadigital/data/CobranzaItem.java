/*
 * Holds one collection record as plain fields, each with a getter and setter. There is no
 * validation, default or derived value, so every field starts null or zero until it is set. Most
 * amounts, percentages and dates are kept as strings that are already formatted, and
 * CobranzaItemAdapter joins them straight into row labels. The int percentage and count fields are
 * numeric copies that a caller must keep in step by hand. The fields are package-private, so code
 * in this package can also read and write them without the accessors.
 */
package com.lordavan.cobranzadigital.data;

public class CobranzaItem {

    /**
     * CobranzaItemAdapter shows nombre as the row title, and filter upper-cases it and matches
     * against it, so filtering needs nombre to be non-null. A null in any of the other fields
     * prints as the text "null" when it is joined into a label.
     */
    String idCobranza, idCliente, cliente, nombre, precio, pagado, resta, porcentajePagado, porcentajeResta, cobrosRealizados;
    /**
     * These are numeric twins of the percentage and count strings. Nothing here derives one from
     * the other, so setting porcentajePagado does not update porcentajePagadoInt.
     */
    int porcentajePagadoInt, porcentajeRestaInt, cobrosRealizadosInt;
    /**
     * These dates, plan settings and ids are kept as raw strings. The adapter in this package
     * shows none of them in its row.
     */
    String fechaUltimoCobro, fechaUltimoCobroDate, fechaProximoPago, diasDeVencimiento, idUser, fechaProximoPagoDate, cantidadPagosPlan, fechaInicioCobroPlan, idModalidadPagoPlan, titlePlanPagos, precioRaw;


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

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * precio is shown after the price label. precioRaw is a separate field, and setting one does
     * not change the other.
     */
    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getPagado() {
        return pagado;
    }

    public void setPagado(String pagado) {
        this.pagado = pagado;
    }

    public String getResta() {
        return resta;
    }

    public void setResta(String resta) {
        this.resta = resta;
    }

    public String getPorcentajePagado() {
        return porcentajePagado;
    }

    public void setPorcentajePagado(String porcentajePagado) {
        this.porcentajePagado = porcentajePagado;
    }

    public String getPorcentajeResta() {
        return porcentajeResta;
    }

    public void setPorcentajeResta(String porcentajeResta) {
        this.porcentajeResta = porcentajeResta;
    }

    public String getCobrosRealizados() {
        return cobrosRealizados;
    }

    public void setCobrosRealizados(String cobrosRealizados) {
        this.cobrosRealizados = cobrosRealizados;
    }

    public String getTitlePlanPagos() {
        return titlePlanPagos;
    }

    public void setTitlePlanPagos(String titlePlanPagos) {
        this.titlePlanPagos = titlePlanPagos;
    }

    public String getFechaUltimoCobro() {
        return fechaUltimoCobro;
    }

    public void setFechaUltimoCobro(String fechaUltimoCobro) {
        this.fechaUltimoCobro = fechaUltimoCobro;
    }

    public String getFechaProximoPago() {
        return fechaProximoPago;
    }

    public void setFechaProximoPago(String fechaProximoPago) {
        this.fechaProximoPago = fechaProximoPago;
    }


    public String getDiasDeVencimiento() {
        return diasDeVencimiento;
    }

    public void setDiasDeVencimiento(String diasDeVencimiento) {
        this.diasDeVencimiento = diasDeVencimiento;
    }

    /**
     * The value goes unchanged to the row's ProgressBar.setProgress, which clamps anything outside
     * the bar's range, so a value above the bar's maximum shows as a full bar.
     */
    public int getPorcentajePagadoInt() {
        return porcentajePagadoInt;
    }

    public void setPorcentajePagadoInt(int porcentajePagadoInt) {
        this.porcentajePagadoInt = porcentajePagadoInt;
    }

    public int getPorcentajeRestaInt() {
        return porcentajeRestaInt;
    }

    public void setPorcentajeRestaInt(int porcentajeRestaInt) {
        this.porcentajeRestaInt = porcentajeRestaInt;
    }

    public int getCobrosRealizadosInt() {
        return cobrosRealizadosInt;
    }

    public void setCobrosRealizadosInt(int cobrosRealizadosInt) {
        this.cobrosRealizadosInt = cobrosRealizadosInt;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getFechaProximoPagoDate() {
        return fechaProximoPagoDate;
    }

    public void setFechaProximoPagoDate(String fechaProximoPagoDate) {
        this.fechaProximoPagoDate = fechaProximoPagoDate;
    }


    public String getCantidadPagosPlan() {
        return cantidadPagosPlan;
    }

    public void setCantidadPagosPlan(String cantidadPagosPlan) {
        this.cantidadPagosPlan = cantidadPagosPlan;
    }

    public String getFechaInicioCobroPlan() {
        return fechaInicioCobroPlan;
    }

    public void setFechaInicioCobroPlan(String fechaInicioCobroPlan) {
        this.fechaInicioCobroPlan = fechaInicioCobroPlan;
    }

    public String getIdModalidadPagoPlan() {
        return idModalidadPagoPlan;
    }

    public void setIdModalidadPagoPlan(String idModalidadPagoPlan) {
        this.idModalidadPagoPlan = idModalidadPagoPlan;
    }

    public String getPrecioRaw() {
        return precioRaw;
    }

    public void setPrecioRaw(String precioRaw) {
        this.precioRaw = precioRaw;
    }

    public String getFechaUltimoCobroDate() {
        return fechaUltimoCobroDate;
    }

    public void setFechaUltimoCobroDate(String fechaUltimoCobroDate) {
        this.fechaUltimoCobroDate = fechaUltimoCobroDate;
    }
}
