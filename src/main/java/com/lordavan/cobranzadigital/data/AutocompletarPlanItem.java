/*
 * Holds the text and flags for one row of AutocompletarPlanAdapter, with plain getters and
 * setters.
 */
package com.lordavan.cobranzadigital.data;

public class AutocompletarPlanItem {
    String title;
    String info;
    /**
     * Stored as text; no format is checked here.
     */
    String fecha;
    String cobro;
    /**
     * Chooses which of the two status icons the adapter shows for a non-select row.
     */
    boolean cobrado;
    /**
     * Defaults to false and the five-argument constructor leaves it so; when true the adapter
     * shows only the title.
     */
    boolean isSelect;

    public AutocompletarPlanItem() {}

    public AutocompletarPlanItem(String title, String info, String fecha, String cobro, boolean cobrado) {
        this.title = title;
        this.info = info;
        this.fecha = fecha;
        this.cobro = cobro;
        this.cobrado = cobrado;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public boolean isCobrado() {
        return cobrado;
    }

    public void setCobrado(boolean cobrado) {
        this.cobrado = cobrado;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
