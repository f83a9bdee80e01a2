/*
 * Builds a printable HTML report of one client's collections (cobranzas) as a single string, for
 * display or export elsewhere in the app. getReport reads the show-account preference and the
 * user's Account from the database, and assembles the account header, title, date and client
 * contact lines. It then appends the per-cobranza tables from getCobranzaDetail, and closes with
 * an app and developer footer. getCobranzaDetail loads the payments (cobros) for each cobranza
 * through the same DatabaseHandler and computes paid and remaining amounts. escapeHtml encodes
 * stored text before it enters the markup.
 */
package com.lordavan.cobranzadigital.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Holds a Context and a DatabaseHandler built from it, and reuses them on every report call; the
 * showAccount and account fields are overwritten at the start of each getReport call, so they only
 * carry values between steps of a single call.
 */
public class ReportGenerator {

    /**
     * Whether the account header (logo and company details) is printed; reloaded from the
     * STORAGE_SHOW_ACCOUNT preference on each getReport call, with true as the default, and forced
     * to false when no Account row is found.
     */
    private boolean showAccount = true;
    /**
     * The user's Account looked up with Tools.ID_USER during getReport; null means no header
     * details are available.
     */
    private Account account = null;

    private Context context = null;
    /**
     * Shared by getReport (getAccount) and getCobranzaDetail (getCobros), so both read from the
     * same database handle created in the constructor.
     */
    private DatabaseHandler databaseHandler = null;

    /**
     * The Context is needed both for string resources and for preferences, and to create the
     * DatabaseHandler once per generator rather than once per report.
     */
    public ReportGenerator(Context context) {
        this.context = context;
        this.databaseHandler = new DatabaseHandler(this.context);
    }

    /**
     * Returns the complete HTML document, or an empty string if any step throws, for example when
     * a client field used with length() is null. The client must be non-null; the cobranza list
     * may be null or empty, which simply leaves out the collection section.
     */
    public String getReport(Client client, ArrayList<Cobranza> cobranzaList) {
        String reportContent = "";

        try {
            // Read here rather than in the constructor, so a preference change takes effect on the
            // next report from the same generator.
            this.showAccount = Tools.getBooleanPreference(this.context, Tools.STORAGE_SHOW_ACCOUNT, true);

            Date now = new Date();
            // Stamps the report with the current time, using the pattern's year/month/day and
            // 24-hour clock fields in the device's default time zone.
            String strFecha = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now);

            String title = context.getString(R.string.title_report);
            String date = this.context.getString(R.string.date_report) + ": " + strFecha;
            // Each '<' + "br" + '>' piece concatenates to the text <br>, because the middle
            // operand is a String; two char literals alone would be added as numbers instead.
            String authors = this.context.getString(R.string.info_contact_name) + '<' + "br" + '>' + this.context.getString(R.string.info_contact_url);
            String appName = this.context.getString(R.string.app_name);
            String client_detail = "";
            String account_detail = "";
            String logo = "";

            // Contact lines are added only when non-empty. Only the phone line has no leading
            // <br>, so with an empty phone and a cellphone present the detail starts with a line
            // break.
            if ( client.getTelefono().length() > 0 ) {
                client_detail = this.context.getString(R.string.phone) + ": " + escapeHtml(client.getTelefono());
            }

            if ( client.getCelular().length() > 0 ) {
                client_detail = client_detail + '<' + "br" + '>' + this.context.getString(R.string.cellphone) + ": " + escapeHtml(client.getCelular());
            }

            if ( client.getDom().length() > 0 ) {
                client_detail = client_detail + '<' + "br" + '>' + this.context.getString(R.string.address) + ": " + escapeHtml(client.getDom());
            }

            this.context.getString(R.string.account_company_name);
            // Resource labels for the account lines, paired below with the matching escaped
            // Account values.
            String account_address = this.context.getString(R.string.account_company_address);

            String account_name = this.context.getString(R.string.account_full_name);
            String account_job = this.context.getString(R.string.account_company_job);
            String account_phone = this.context.getString(R.string.account_company_phone);
            String account_cellphone = this.context.getString(R.string.account_company_cellphone);
            String account_fax = this.context.getString(R.string.account_company_fax);
            String account_email = this.context.getString(R.string.account_company_email);
            String account_url = this.context.getString(R.string.account_company_url);

            // May return null, in which case every user_ and company_ value below stays empty and
            // the header is switched off.
            this.account = this.databaseHandler.getAccount(Tools.ID_USER);

            String company_name = "";
            String company_address = "";
            String user_name = "";
            String user_job = "";
            String user_phone = "";
            String user_cellphone = "";
            String user_fax = "";
            String user_email = "";
            String user_web = "";
            String user_foto = "";

            // Each stored text field is passed through Tools.getValue and then escaped. The logo
            // is not escaped because it is inserted as base64 data into the img src.
            if ( this.account != null ) {
                company_name = escapeHtml(Tools.getValue(this.account.getAccountCompany()));
                company_address = escapeHtml(Tools.getValue(this.account.getAccountCompanyAddress()));
                user_name = escapeHtml(Tools.getValue(this.account.getAccountName()));
                user_job = escapeHtml(Tools.getValue(this.account.getAccountCompanyJob()));
                user_phone = escapeHtml(Tools.getValue(this.account.getAccountCompanyPhone()));
                user_cellphone = escapeHtml(Tools.getValue(this.account.getAccountCompanyCellphone()));
                user_fax = escapeHtml(Tools.getValue(this.account.getAccountCompanyFax()));
                user_email = escapeHtml(Tools.getValue(this.account.getAccountCompanyEmail()));
                user_web = escapeHtml(Tools.getValue(this.account.getAccountCompanyUrl()));
                user_foto = Tools.getValue(this.account.getAccountCompanyLogo());
            } else {
                this.showAccount = false;
            }

            // The company name opens the block without a label or leading break. Every other
            // present field adds a <br> and a label. With only a phone stored, the block is
            // therefore "<br>" plus phone label, ": " and the number.
            if ( company_name.length() > 0 ) {
                account_detail = account_detail + company_name;
            }

            if ( company_address.length() > 0 ) {
                account_detail = account_detail + '<' + "br" + '>' + account_address + ": " + company_address;
            }

            if ( user_name.length() > 0 ) {
                account_detail = account_detail + '<' + "br" + '>' + account_name + ": " + user_name;
            }

            if ( user_job.length() > 0 ) {
                account_detail = account_detail + '<' + "br" + '>' + account_job + ": " + user_job;
            }

            if ( user_phone.length() > 0 ) {
                account_detail = account_detail + '<' + "br" + '>' + account_phone + ": " + user_phone;
            }

            if ( user_cellphone.length() > 0 ) {
                account_detail = account_detail + '<' + "br" + '>' + account_cellphone + ": " + user_cellphone;
            }

            if ( user_fax.length() > 0 ) {
                account_detail = account_detail + '<' + "br" + '>' + account_fax + ": " + user_fax;
            }

            if ( user_email.length() > 0 ) {
                account_detail = account_detail + '<' + "br" + '>' + account_email + ": " + user_email;
            }

            if ( user_web.length() > 0 ) {
                account_detail = account_detail + '<' + "br" + '>' + account_url + ": " + user_web;
            }

            // "hide" maps to the .hide CSS rule (display: none), so the logo div takes up no space
            // unless a logo value exists.
            String class_style_visibility = "hide";

            if ( user_foto.length() > 0 ) {
                class_style_visibility = "";
                // The stored logo text is placed unchanged after a base64 PNG data-URI prefix and
                // becomes the img src.
                logo = "data:image/png;base64," + user_foto;
            }

            // Applied after the logo and details are prepared, so a disabled preference, or a
            // missing account, clears them even if data was found.
            if ( !this.showAccount ) {
                class_style_visibility = "hide";
                logo = "";
                account_detail = "";
            }

            // The document is assembled in order: inline CSS, the account block, title, date, the
            // escaped client name and contact lines, then the cobranza section. The closing footer
            // and tags are appended in a second step. CSS class names used later (list,
            // label-title-green, label-title-red, line) must match the rules defined here.
            reportContent = "<html>" + '\n' +
                "\t" + "<head>" + '\n' +
                    "\t\t" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" + '\n' +
                    "\t\t" + "<title>Cobranza Digital</title>" + '\n' +
                    "\t\t" + "<style>" + '\n' +

                        "\t\t\t" + "html, body {" + '\n' +
                            "\t\t\t\t" + "margin: 0;" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "background-color: #fff;" + '\n' +
                            "\t\t\t\t" + "text-align: justify;" + '\n' +
                            "\t\t\t\t" + "font-size: 100%;" + '\n' +
                            "\t\t\t\t" + "font-family: Arial" + ", " + "'sans-serif'" + " !important;" + '\n' +
                            "\t\t\t\t" + "color: #000;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + '\n' +
                        "\t\t\t" + ".document {" + '\n' +
                            "\t\t\t\t" + "width: 100%;" + '\n' +
                            "\t\t\t\t" + "max-width: 960" + "px;" + '\n' +
                            "\t\t\t\t" + "margin: 0" + "px auto;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        '\n' +
                        "\t\t\t" + ".page {" + '\n' +
                            "\t\t\t\t" + "width: 80%;" + '\n' +
                            "\t\t\t\t" + "min-width: 800" + "px;" + '\n' +
                            "\t\t\t\t" + "position: relative;" + '\n' +
                            "\t\t\t\t" + "margin: 40" + "px auto;" + '\n' +
                            "\t\t\t\t" + "padding-left: 20" + "px;" + '\n' +
                            "\t\t\t\t" + "padding-right: 20" + "px;" + '\n' +
                            "\t\t\t\t" + "border: 0" + "px solid black;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + '\n' +
                        "\t\t\t" + ".account {" + '\n' +
                            "\t\t\t" + '\n' +
                        "\t\t\t" + "}" + '\n' +

                        "\t\t\t" + ".account-logo {" + '\n' +
                            "\t\t\t\t" + "width: 100%;" + '\n' +
                            "\t\t\t\t" + "height: 70" + "px;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        '\n' +
                        "\t\t\t" + ".account-logo img {" + '\n' +
                            "\t\t\t\t" + "width: auto;" + '\n' +
                            "\t\t\t\t" + "max-height: 100%;" + '\n' +
                            "\t\t\t\t" + "display: block;" + '\n' +
                            "\t\t\t\t" + "border: 0" + "px solid black;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        '\n' +
                        "\t\t\t" + ".hide {" + '\n' +
                            "\t\t\t\t" + "display: none;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        '\n' +
                        "\t\t\t" + "p.account-detail {" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-size: 110" + "%;" + '\n' +
                            "\t\t\t\t" + "text-align: left;" + '\n' +
                            "\t\t\t\t" + "color: #000;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + '\n' +
                        "\t\t\t" + '\n' +
                        "\t\t\t" + "p.title {" + '\n' +
                            "\t\t\t\t" + "margin: 0;" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-size: 160" + "%;" + '\n' +
                            "\t\t\t\t" + "text-align: center;" + '\n' +
                            "\t\t\t\t" + "font-weight: bold;" + '\n' +
                            "\t\t\t\t" + "color: #607D8B;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + '\n' +
                        "\t\t\t" + "p.client {" + '\n' +
                            "\t\t\t\t" + "margin-top: 40" + "px;" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-size: 110" + "%;" + '\n' +
                            "\t\t\t\t" + "text-align: left;" + '\n' +
                            "\t\t\t\t" + "font-weight: bold;" + '\n' +
                            "\t\t\t\t" + "color: #000;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + "p.client-detail {" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-size: 100" + "%;" + '\n' +
                            "\t\t\t\t" + "text-align: left;" + '\n' +
                            "\t\t\t\t" + "color: #000;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + "p.developer {" + '\n' +
                            "\t\t\t\t" + "margin-top: 40" + "px;" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-size: 110" + "%;" + '\n' +
                            "\t\t\t\t" + "text-align: left;" + '\n' +
                            "\t\t\t\t" + "font-weight: bold;" + '\n' +
                            "\t\t\t\t" + "color: #607D8B;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + "p.developer-detail {" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-size: 100" + "%;" + '\n' +
                            "\t\t\t\t" + "text-align: left;" + '\n' +
                            "\t\t\t\t" + "color: #000;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + "p.date {" + '\n' +
                            "\t\t\t\t" + "margin: 0;" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-size: 90" + "%;" + '\n' +
                            "\t\t\t\t" + "text-align: center;" + '\n' +
                            "\t\t\t\t" + "color: #000;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + "p.label-title {" + '\n' +
                            "\t\t\t\t" + "margin: 0;" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-weight: bold;" + '\n' +
                            "\t\t\t\t" + "color: #000;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + "p.label-title-green {" + '\n' +
                            "\t\t\t\t" + "margin: 0;" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-weight: bold;" + '\n' +
                            "\t\t\t\t" + "color: #2E7D32;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + "p.label-title-red {" + '\n' +
                            "\t\t\t\t" + "margin: 0;" + '\n' +
                            "\t\t\t\t" + "padding: 0;" + '\n' +
                            "\t\t\t\t" + "font-weight: bold;" + '\n' +
                            "\t\t\t\t" + "color: #C62828;" + '\n' +
                        "\t\t\t" + "}" + '\n' +

                        "\t\t\t" + "table {" + '\n' +
                            "\t\t\t\t" + "width: 100%;" + '\n' +
                            "\t\t\t\t" + "border-collapse: collapse;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        '\n' +
                        "\t\t\t" + "table, th, td {" + '\n' +
                            "\t\t\t\t" + "border: 1" + "px solid black;" + '\n' +
                            "\t\t\t\t" + "padding: 5" + "px;" + '\n' +
                            "\t\t\t\t" + "text-align: left;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        "\t\t\t" + '\n' +
                        "\t\t\t" + "table.list {" + '\n' +
                            "\t\t\t\t" + "font-size: 90" + "%;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        
                        "\t\t\t" + "th.list {" + '\n' +
                            "\t\t\t\t" + "background-color: #CFD8DC;" + '\n' +
                            "\t\t\t\t" + "text-align: center;" + '\n' +
                        "\t\t\t" + "}" + '\n' +

                        "\t\t\t" + "td.list {" + '\n' +
                            "\t\t\t\t" + "text-align: center;" + '\n' +
                        "\t\t\t" + "}" + '\n' +
                        
                        "\t\t\t" + '\n' +
                        "\t\t\t" + ".line {" + '\n' +
                            "\t\t\t\t" + "width: 100" + "%;" + '\n' +
                            "\t\t\t\t" + "height: " + "10" + "px;" + '\n' +
                            "\t\t\t\t" + "border-bottom: 2" + "px solid #607D8B;" + '\n' +
                        "\t\t\t" + "}" + '\n' +

                    "\t\t" + "</style>" + '\n' +
                "\t" + "</head>" + '\n' +
                "\t" + "<body>" + '\n' +
                "\t\t" + "<div class=" + "\"document\"" + ">" + '\n' +
                    "\t\t\t" + "<div class=" + "\"page\"" + ">" + '\n' +
                        "\t\t\t\t" + "<div id=" + "\"account\"" + ">" + '\n' +
                            "\t\t\t\t\t" + "<div class=" + "\"" + "account-logo " + class_style_visibility + " " + "\"" + ">" + '\n' +
                                "\t\t\t\t\t\t" + "<img src=" + '\'' + logo + '\'' + " />" + '\n' +
                            "\t\t\t\t\t" + "</div>" + '\n' +
                            "\t\t\t\t\t" + "<p class=" + "\"" + "account-detail" + "\"" + ">" + account_detail + "</p>" + '\n' +
                        "\t\t\t\t" + "</div>" + '\n' +
                        "\t\t\t" + '\n' +
                    "\t\t\t\t" + "<br>" + "<br>" + "<p class=" + "\"" + "title" + "\"" + ">" + title + "</p>" + '\n' +
                    "\t\t\t\t" + "<p class=" + "\"" + "date" + "\"" + ">" + date + "</p>" + '\n' +
                    "\t\t\t\t" + "<p class=" + "\"" + "client" + "\"" + ">" + escapeHtml(client.getNombre()) + "</p>" + '\n' +
                    "\t\t\t\t" + "<p class=" + "\"" + "client-detail" + "\"" + ">" + client_detail + "</p>" + '\n' +
                    "\t\t\t\t" + '\n' +
                    getCobranzaDetail(context, client, cobranzaList);

            // aqui viene la lista de bloques (cobranza)

            reportContent = reportContent +
                    "\t\t\t\t" + '\n' +
                    "\t\t\t\t" + '<' + "br" + '>' + '\n' +
                    "\t\t\t\t" + "<p class=" + "\"" + "developer" + "\"" + ">" + appName + "</p>" + '\n' +
                    "\t\t\t\t" + "<p class=" + "\"" + "developer-detail" + "\"" + ">" + authors + "</p>" + '\n' +
                    "\t\t\t" + "</div>" + '\n' +
                "\t\t" + "</div>" + '\n' +
                "\t" + "</body>" + '\n' +
            "</html>";

        } catch (Exception e) {
            // Any exception anywhere above discards the partial markup, so callers receive either
            // a full document or an empty string.
            reportContent = "";
        }

        return reportContent;
    }

    /**
     * Produces the HTML for each cobranza in list order: a six-row summary table and a payment
     * list table, each followed by a separator line. It returns an empty string when the list is
     * null or empty, or when an exception occurs. The client supplies the client id for the
     * payment lookup.
     */
    private String getCobranzaDetail(Context context, Client client, ArrayList<Cobranza> cobranzaList) {
        String rows_cobranza = "";

        // A null or empty list yields no markup at all, not even an empty table, so the report
        // goes straight from client details to the footer.
        if ( cobranzaList == null ) {
            return rows_cobranza;
        }

        try {
            int cobranzaListCount = cobranzaList.size();

            if ( cobranzaListCount == 0 ) {
                return rows_cobranza;
            }

            // Summary labels get a trailing colon. The obs and remainder labels are also reused as
            // column headers in the list table, so those headers show the colon too.
            String cobranza_label_name =       context.getString(R.string.cobranza_name) + ":";
            String cobranza_label_date =       context.getString(R.string.cobranza_date) + ":";
            String cobranza_label_cost =       context.getString(R.string.cobranza_cost) + ":";
            String cobranza_label_paid =       context.getString(R.string.paid_put) + ":";
            String cobranza_label_remainder =   context.getString(R.string.remainder) + ":";
            String cobranza_label_obs =        context.getString(R.string.obs) + ":";

            String list_label_datecob = context.getString(R.string.cobro_date);
            String list_label_cob =     context.getString(R.string.cobro);

            for (int i = 0; i < cobranzaListCount; i++) {
                Cobranza cobranza = cobranzaList.get(i);

                String paidLabel = "";
                String remainderLabel = "";

                String accountId = Tools.ID_USER;
                String clientId  = client.getIdCliente();
                String cobranzaId = cobranza.getIdCobranza();
                // The price is parsed with Float.valueOf. A value that fails to parse throws into
                // the catch below, which empties the whole detail section, not just this cobranza.
                float initCost = Float.valueOf(cobranza.getPrecio());
                // One database query per cobranza, keyed by the user id, client id and cobranza
                // id; the same list feeds both the total here and the per-payment rows further
                // down.
                ArrayList<Cobro> cobros = this.databaseHandler.getCobros(accountId, clientId, cobranzaId);

                // Sums every payment amount. For a price of 100 with payments of 30 and 20, paid
                // is 50 and the remainder becomes 50.
                float paid = 0;

                if ( cobros != null ) {
                    int cobrosCount = cobros.size();
                    if (cobrosCount > 0) {
                        for (int c=0; c < cobrosCount;c++) {
                            float monto = Float.valueOf(cobros.get(c).getMonto());
                            paid = paid + monto;
                        }
                    }
                }

                // Only a positive total is subtracted, so with no payments the remainder label
                // shows the full price.
                if ( paid > 0 ) {
                    initCost = initCost - paid;
                }

                // Both totals are formatted with the locale-aware money helper before insertion;
                // these float values need no escaping.
                paidLabel = Tools.getMontoLocale(context, paid);
                remainderLabel = Tools.getMontoLocale(context, initCost);

                // The summary table is complete here, but the list table is only opened, with its
                // header row. Payment rows are appended below, and the table is closed after them,
                // so this opening and the closing step must stay paired.
                rows_cobranza = rows_cobranza + "\t\t\t\t" + "<table>" + '\n' +
                        "\t\t\t\t\t" + "<tr>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"30%\">" + "<p class=" + "\"" + "label-title" + "\"" + ">" + cobranza_label_name + "</p>" + "</td>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"70%\">" + escapeHtml(cobranza.getNombre()) + "</td>" + '\n' +
                        "\t\t\t\t\t" + "</tr>" + '\n' +

                        "\t\t\t\t\t" + "<tr>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"30%\">" + "<p class=" + "\"" + "label-title" + "\"" + ">" + cobranza_label_date + "</p>" + "</td>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"70%\">" + cobranza.getFechaCompra() + "</td>"  + '\n' +
                        "\t\t\t\t\t" + "</tr>" + '\n' +

                        "\t\t\t\t\t" + "<tr>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"30%\">" + "<p class=" + "\"" + "label-title" + "\"" + ">" + cobranza_label_cost + "</p>" + "</td>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"70%\">" + Tools.getMontoLocale(context, cobranza.getPrecio()) + "</td>"  + '\n' +
                        "\t\t\t\t\t" + "</tr>" + '\n' +

                        "\t\t\t\t\t" + "<tr>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"30%\">" + "<p class=" + "\"" + "label-title-green" + "\"" + ">" + cobranza_label_paid + "</p>" + "</td>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"70%\">" + paidLabel + "</td>"  + '\n' +
                        "\t\t\t\t\t" + "</tr>" + '\n' +

                        "\t\t\t\t\t" + "<tr>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"30%\">" + "<p class=" + "\"" + "label-title-red" + "\"" + ">" + cobranza_label_remainder + "</p>" + "</td>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"70%\">" + remainderLabel + "</td>"  + '\n' +
                        "\t\t\t\t\t" + "</tr>" + '\n' +

                        "\t\t\t\t\t" + "<tr>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"30%\">" + "<p class=" + "\"" + "label-title" + "\"" + ">" + cobranza_label_obs + "</p>" + "</td>" + '\n' +
                            "\t\t\t\t\t\t" + "<td width=\"70%\">" + escapeHtml(cobranza.getObs()) + "</td>"  + '\n' +
                        "\t\t\t\t\t" + "</tr>" + '\n' +

                        "\t\t\t\t" + "</table>" + '\n' +
                        "\t\t\t\t" + '\n' +
                        "\t\t\t\t" + "<table class=" + "\"list\"" + ">" + '\n' +
                            "\t\t\t\t\t" + "<tr>" + '\n' +
                                "\t\t\t\t\t\t" + "<th class=" + "\"list\"" + " width=\"" + "10%" + "\">" + "</th>"  + '\n' +
                                "\t\t\t\t\t\t" + "<th class=" + "\"list\"" + " width=\"" + "20%" + "\">" + list_label_datecob + "</th>"  + '\n' +
                                "\t\t\t\t\t\t" + "<th class=" + "\"list\"" + " width=\"" + "40%" + "\">" + cobranza_label_obs + "</th>"  + '\n' +
                                "\t\t\t\t\t\t" + "<th class=" + "\"list\"" + " width=\"" + "15%" + "\">" + list_label_cob + "</th>"  + '\n' +
                                "\t\t\t\t\t\t" + "<th class=" + "\"list\"" + " width=\"" + "15%" + "\">" + cobranza_label_remainder + "</th>"  + '\n' +
                            "\t\t\t\t\t" + "</tr>" + '\n';

                // Writes one row per payment, numbered from 1, with a running remainder. With a
                // price of 100 and sorted payments 30 then 20, the rows show remainders 70 and
                // then 50, ending at the same value as the summary.
                if ( cobros != null ) {
                    int cobrosCount = cobros.size();
                    if (cobrosCount > 0) {
                        String id = "";
                        String dateCob = "";
                        String costCob = "";
                        String obsCob = "";

                        // Sorts in place, in the natural order Cobro defines. This runs after the
                        // total was summed, so only the row order and the running remainder depend
                        // on it.
                        Collections.sort(cobros);

                        // Parsed again from the price because initCost above already had the paid
                        // total subtracted; reusing it would subtract payments twice.
                        float costInit = Float.valueOf(cobranza.getPrecio());
                        float paidTotal = 0;
                        int contador = 0;

                        for ( int c = 0; c < cobrosCount; c++) {
                            // paidTotal accumulates in row order, so each row's remainder reflects
                            // only the payments listed up to and including that row.
                            paidTotal = paidTotal +  Float.valueOf(cobros.get(c).getMonto());
                            contador++;
                            id =        String.valueOf(contador);
                            dateCob =   cobros.get(c).getFechaCobro();
                            obsCob =    escapeHtml(cobros.get(c).getObs());
                            costCob =   Tools.getMontoLocale(context, cobros.get(c).getMonto());
                            // The running remainder is converted back to text and formatted
                            // through the String overload of the money helper, the same overload
                            // used for each payment amount.
                            remainderLabel = Tools.getMontoLocale(context, String.valueOf(costInit - paidTotal));

                            rows_cobranza = rows_cobranza + " \t\t\t\t\t<tr>\n" +
                                    "\t\t\t\t\t\t" + "<td class=" + "\"list\"" + " width=\"" + "10%" + "\">" + id + "</td>"  + '\n' +
                                    "\t\t\t\t\t\t" + "<td class=" + "\"list\"" + " width=\"" + "20%" + "\">" + dateCob + "</td>"  + '\n' +
                                    "\t\t\t\t\t\t" + "<td class=" + "\"list\"" + " width=\"" + "40%" + "\">" + obsCob + "</td>"  + '\n' +
                                    "\t\t\t\t\t\t" + "<td class=" + "\"list\"" + " width=\"" + "15%" + "\">" + costCob + "</td>"  + '\n' +
                                    "\t\t\t\t\t\t" + "<td class=" + "\"list\"" + " width=\"" + "15%" + "\">" + remainderLabel + "</td>"  + '\n' +
                                    "\t\t\t\t\t" + "</tr>" + '\n';
                        }
                    }
                }

                // Closes the list table for this cobranza, whether or not any payment rows were
                // written, then adds spacing and the .line separator before the next cobranza.
                rows_cobranza = rows_cobranza + "\t\t\t\t" + "</table>" + '\n' +
                        "\t\t\t\t" + "<br><br>" +
                        "<div class=" + "\"line\"" + "></div>" + '\n' +
                        "<br><br>";
            }

        } catch (Exception e) {
            // On failure the partial markup for every cobranza is dropped, and getReport still
            // completes the rest of the document.
            rows_cobranza = "";
        }

        return rows_cobranza;
    }

    /**
     * Encodes markup characters of stored text for insertion into the HTML. Null stays null.
     */
    private static String escapeHtml(String text) {
        // A null result concatenated by the callers appears in the HTML as the text "null";
        // non-null text has its markup characters replaced by entities, so stored names and notes
        // display literally.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
