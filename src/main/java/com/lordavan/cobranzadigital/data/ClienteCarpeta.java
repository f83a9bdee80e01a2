/*
 * Holds a client's keys and name plus a flag that the folder editor binds to a checkbox.
 */
package com.lordavan.cobranzadigital.data;

/**
 * A client row in the folder editor; activo is the state of its checkbox.
 */
public class ClienteCarpeta {

    String idUser;
    String idCliente;
    String nombre;
    /**
     * Starts false when built with the empty constructor.
     */
    boolean activo;

    public ClienteCarpeta() {}

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }
}
