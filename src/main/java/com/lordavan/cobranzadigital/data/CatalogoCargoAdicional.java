package com.lordavan.cobranzadigital.data;

/**
 * One kind of additional charge from the fixed catalogue (Catalogos).
 */
public class CatalogoCargoAdicional {

    int id;
    String desc;
    boolean activo;

    public CatalogoCargoAdicional(int id, String desc, boolean activo) {
        this.id = id;
        this.desc = desc;
        this.activo = activo;
    }

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isActivo() {
        return activo;
    }
}
