/*
 * Holds one user's account and company contact details as plain String fields, read and written
 * through getters and setters with no checks or conversions.
 */
package com.lordavan.cobranzadigital.data;

public class Account {

    /**
     * Fields have package access, so other classes in this package can change them without going
     * through the setters.
     */
    String idUser;

    /**
     * Kept as Strings: no date format is enforced or parsed here, so whatever text is stored comes
     * back unchanged.
     */
    String fechaAlta;
    String fechaModif;

    String accountName;
    String accountCompany;
    String accountCompanyAddress;
    String accountCompanyJob;
    String accountCompanyPhone;
    String accountCompanyCellphone;
    String accountCompanyFax;
    String accountCompanyEmail;
    String accountCompanyUrl;
    /**
     * Also a String; the class stores the value as given and does not load or check it.
     */
    String accountCompanyLogo;

    /**
     * Leaves every field null.
     */
    public Account() {}

    /**
     * All thirteen parameters are Strings in a fixed order, so two swapped arguments still compile
     * and land in the wrong fields; no argument is validated.
     */
    public Account(String idUser, String fechaAlta, String fechaModif, String accountName, String accountCompany, String accountCompanyAddress, String accountCompanyJob, String accountCompanyPhone, String accountCompanyCellphone, String accountCompanyFax, String accountCompanyEmail, String accountCompanyUrl, String accountCompanyLogo) {
        this.idUser = idUser;
        this.fechaAlta = fechaAlta;
        this.fechaModif = fechaModif;
        this.accountName = accountName;
        this.accountCompany = accountCompany;
        this.accountCompanyAddress = accountCompanyAddress;
        this.accountCompanyJob = accountCompanyJob;
        this.accountCompanyPhone = accountCompanyPhone;
        this.accountCompanyCellphone = accountCompanyCellphone;
        this.accountCompanyFax = accountCompanyFax;
        this.accountCompanyEmail = accountCompanyEmail;
        this.accountCompanyUrl = accountCompanyUrl;
        this.accountCompanyLogo = accountCompanyLogo;
    }

    public String getIdUser() {
        return idUser;
    }

    /**
     * Setters accept null and any text, including an empty string.
     */
    public void setIdUser(String idUser) {
        this.idUser = idUser;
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

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountCompany() {
        return accountCompany;
    }

    public void setAccountCompany(String accountCompany) {
        this.accountCompany = accountCompany;
    }

    public String getAccountCompanyAddress() {
        return accountCompanyAddress;
    }

    public void setAccountCompanyAddress(String accountCompanyAddress) {
        this.accountCompanyAddress = accountCompanyAddress;
    }

    public String getAccountCompanyJob() {
        return accountCompanyJob;
    }

    public void setAccountCompanyJob(String accountCompanyJob) {
        this.accountCompanyJob = accountCompanyJob;
    }

    public String getAccountCompanyPhone() {
        return accountCompanyPhone;
    }

    public void setAccountCompanyPhone(String accountCompanyPhone) {
        this.accountCompanyPhone = accountCompanyPhone;
    }

    public String getAccountCompanyCellphone() {
        return accountCompanyCellphone;
    }

    public void setAccountCompanyCellphone(String accountCompanyCellphone) {
        this.accountCompanyCellphone = accountCompanyCellphone;
    }

    public String getAccountCompanyFax() {
        return accountCompanyFax;
    }

    public void setAccountCompanyFax(String accountCompanyFax) {
        this.accountCompanyFax = accountCompanyFax;
    }

    public String getAccountCompanyEmail() {
        return accountCompanyEmail;
    }

    public void setAccountCompanyEmail(String accountCompanyEmail) {
        this.accountCompanyEmail = accountCompanyEmail;
    }

    public String getAccountCompanyUrl() {
        return accountCompanyUrl;
    }

    public void setAccountCompanyUrl(String accountCompanyUrl) {
        this.accountCompanyUrl = accountCompanyUrl;
    }

    public String getAccountCompanyLogo() {
        return accountCompanyLogo;
    }

    public void setAccountCompanyLogo(String accountCompanyLogo) {
        this.accountCompanyLogo = accountCompanyLogo;
    }
}
