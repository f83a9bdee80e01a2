/*
 * Holds purchase record fields as package-private strings, with no declared methods or
 * constructors.
 */
package com.lordavan.cobranzadigital.data;

public class PurchaseItem {

    String idUser;
    String autoRenewing;
    String orderId;
    String purchaseTime;
    String purchaseState;
    String productId;
    String fechaAlta;
    String fechaModif;

}
