package com.lordavan.cobranzadigital.data;

/**
 * One cobranza and the amount collected on it, for the dashboard's share list.
 */
public class CobranzaSimplePercentDetail {

    String id;
    String title;
    double total;

    public CobranzaSimplePercentDetail(String id, String title, double total) {
        this.id = id;
        this.title = title;
        this.total = total;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getTotal() {
        return total;
    }
}
