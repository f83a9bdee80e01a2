/*
 * Plain holder for one client: the two keys, creation and change dates, and the name, phone,
 * mobile, address and notes text fields, all as strings.
 */
package com.lordavan.cobranzadigital.data;

/**
 * A client row. Gson writes these fields as the backup's keys, so the names must stay as they are
 * and no other field may be added.
 */
public class Client {

    /**
     * idUser and idCliente together identify the client.
     */
    String idUser;
    String idCliente;

    /**
     * Both dates are kept as strings, in whatever format the caller writes.
     */
    String fechaAlta;
    String fechaModif;

    String nombre;
    String telefono;
    String celular;
    String dom;
    String obs;

    /**
     * The empty constructor leaves every field null until the setters fill them.
     */
    public Client() {}

    /**
     * Arguments are assigned in declaration order, so callers must pass them in exactly this
     * sequence, because every parameter is a String and a swap would not be caught by the
     * compiler.
     */
    public Client(String idUser, String idCliente, String fechaAlta, String fechaModif, String nombre, String telefono, String celular, String dom, String obs) {
        this.idUser = idUser;
        this.idCliente = idCliente;
        this.fechaAlta = fechaAlta;
        this.fechaModif = fechaModif;
        this.nombre = nombre;
        this.telefono = telefono;
        this.celular = celular;
        this.dom = dom;
        this.obs = obs;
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

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getDom() {
        return dom;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }
}
