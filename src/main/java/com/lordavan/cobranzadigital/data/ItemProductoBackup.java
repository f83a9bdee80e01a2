package com.lordavan.cobranzadigital.data;

/**
 * A product in the backup preview: its Base64 image and its info text.
 */
public class ItemProductoBackup {

    String base64;
    String info;

    public ItemProductoBackup() {}

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
