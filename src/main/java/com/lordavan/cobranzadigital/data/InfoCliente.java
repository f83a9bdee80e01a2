/*
 * Holds one client's contact data, aggregate figures about their products and payments, and the
 * list of Cobranza records belonging to that client. It is a mutable bean with no computation: the
 * totals are stored as given, and no code here ties totalResta to totalProductos and totalPagado.
 */
package com.lordavan.cobranzadigital.data;

import java.util.ArrayList;

public class InfoCliente {
    String idUser;
    String idCliente;
    String fechaAlta;
    String fechaModif;
    String nombre;
    String telefono;
    String celular;
    String dom;
    String obs;
    /**
     * productos is an int while the three totals below are doubles; all four change only through
     * the constructor or their setters.
     */
    int productos;
    double totalProductos;
    double totalPagado;
    double totalResta;

    /**
     * Starts as an empty list, so getCobranzas is non-null on a new instance. setCobranzas can
     * still replace it with null.
     */
    ArrayList<Cobranza>cobranzas = new ArrayList<>();

    public InfoCliente() {
    }

    /**
     * Copies the arguments as given, including nulls. The cobranzas list is not a parameter and
     * stays the empty list from its initializer.
     */
    public InfoCliente(String idUser, String idCliente, String fechaAlta, String fechaModif, String nombre, String telefono, String celular, String dom, String obs, int productos, double totalProductos, double totalPagado, double totalResta) {
        this.idUser = idUser;
        this.idCliente = idCliente;
        this.fechaAlta = fechaAlta;
        this.fechaModif = fechaModif;
        this.nombre = nombre;
        this.telefono = telefono;
        this.celular = celular;
        this.dom = dom;
        this.obs = obs;
        this.productos = productos;
        this.totalProductos = totalProductos;
        this.totalPagado = totalPagado;
        this.totalResta = totalResta;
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

    public int getProductos() {
        return productos;
    }

    public void setProductos(int productos) {
        this.productos = productos;
    }

    public double getTotalProductos() {
        return totalProductos;
    }

    public void setTotalProductos(double totalProductos) {
        this.totalProductos = totalProductos;
    }

    public double getTotalPagado() {
        return totalPagado;
    }

    public void setTotalPagado(double totalPagado) {
        this.totalPagado = totalPagado;
    }

    public double getTotalResta() {
        return totalResta;
    }

    public void setTotalResta(double totalResta) {
        this.totalResta = totalResta;
    }

    /**
     * Returns the list itself, so a caller that adds to it changes this object.
     */
    public ArrayList<Cobranza> getCobranzas() {
        return cobranzas;
    }

    /**
     * Stores the caller's list itself rather than a copy.
     */
    public void setCobranzas(ArrayList<Cobranza> cobranzas) {
        this.cobranzas = cobranzas;
    }
}
