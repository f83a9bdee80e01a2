/*
 * Computes, off the main thread, the payment reminders for the current user and hands them back
 * through a callback. doInBackground delegates to the static loadNotificaciones, which walks the
 * user's cobranzas and skips those without a payment plan or already paid in full. For each due
 * plan date that has no matching cobro, it emits a "cobrar hoy" or "cobrar vencido" Notificacion.
 * onPostExecute runs on the UI thread and passes the result to the NotificacionesTaskResponse, if
 * one was given. getInfoClientesVencidos reuses the same computation to list the clients behind
 * those notifications.
 */
package com.lordavan.cobranzadigital.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.InfoCliente;
import com.lordavan.cobranzadigital.data.Notificacion;
import com.lordavan.cobranzadigital.data.PagoDetalle;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class NotificacionesTask extends AsyncTask<String, String, ArrayList<Notificacion>>{

    private Context context;
    private DatabaseHandler databaseHandler;

    /**
     * Callback that receives the result on the main thread; it can receive null when
     * doInBackground's catch fires, so receivers should handle both null and an empty list.
     */
    public interface NotificacionesTaskResponse
    {
        void getNotificacionesTaskResponse(ArrayList<Notificacion> items);
    }

    private NotificacionesTaskResponse taskResponse;

    public NotificacionesTask(Context context, NotificacionesTaskResponse taskResponse)
    {
        this.context = context;
        this.taskResponse = taskResponse;
        // The handler is built once per task, from the same context, and used by doInBackground on
        // the worker thread.
        this.databaseHandler = new DatabaseHandler(context);
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(ArrayList<Notificacion> items) {
        // Without a callback the task still runs the queries, but the result is dropped.
        if (this.taskResponse!=null) {
            this.taskResponse.getNotificacionesTaskResponse(items);
        }
    }

    @Override
    protected ArrayList<Notificacion> doInBackground(String... args) {
        try {
            ArrayList<Notificacion> list = NotificacionesTask.loadNotificaciones(this.context, this.databaseHandler);
            return list;
        } catch (Exception ex) {
            // This null reaches the callback unchanged through onPostExecute.
            return null;
        }
    }


    /**
     * Builds notifications for the current user (Tools.ID_USER). Only cobranzas that have a
     * payment plan and are not yet fully paid are considered, and within those only plan entries
     * accepted by Tools.esFechaHoyOAnterior. Any exception yields an empty list, never a partial
     * one.
     */
    public static ArrayList<Notificacion> loadNotificaciones(Context context, DatabaseHandler dba) {


        ArrayList<Notificacion> list = new ArrayList<Notificacion>();

        // todayDate is compared by string equality with plan dates and cobro dates below, so all
        // three must be in the same textual form for a match to count.
        String todayDate = Tools.getDatePagoDetalleStyle();

        try {

            ArrayList<Cobro> cobros;

            Notificacion n;

            // Both texts are resolved once before the loop and shared by every notification built
            // from them.
            String layoutCobrarDia = context.getString(R.string.cobrar_dia_hoy);

            String layoutCobrarVencido = context.getString(R.string.cobro_vencido);

            ArrayList<Cobranza> cobranzas = dba.getCobranzasByUser(Tools.ID_USER);

            // A null query result is treated as a user with no cobranzas, giving an empty list.
            if (cobranzas == null)
            {
                cobranzas = new ArrayList<Cobranza>();
            }

            Cobranza cobranza;

            int countCobranzas = cobranzas.size();

            Client cl;

            ArrayList<PagoDetalle> pagos;

            for (int i = 0; i < countCobranzas; i++)
            {
                cobranza = cobranzas.get(i);

                if (Tools.cuentaConPlanDeCobros(context, cobranza)) {

                    pagos = Tools.pagoDetalleArrayListByCobranza(cobranza);

                    if (pagos == null) {
                        pagos = new ArrayList<PagoDetalle>();
                    }

                    // The client is looked up once per qualifying cobranza only to copy its name
                    // into each notification.
                    cl = dba.getCliente(Tools.ID_USER, cobranza.getIdCliente());

                    cobros = dba.getCobros(Tools.ID_USER, cobranza.getIdCliente(), cobranza.getIdCobranza());

                    if (cobros == null) {
                        cobros = new ArrayList<Cobro>();
                    }

                    boolean cobrado;
                    // Example: precio "150" with cobros summing 150.00 gives cobrado true, so no
                    // notification is made for this cobranza even if plan dates have passed; a sum
                    // of 149.50 keeps it in.
                    double precioCobranza = Tools.getDoubleTwoDecimals(Tools.getDoubleFromString(cobranza.getPrecio()));
                    double precioCobrado = Tools.getDoubleTwoDecimals(Tools.getTotalCobrosFromArray(cobros));
                    cobrado = precioCobrado >= precioCobranza;

                    if (!cobrado) {

                        String cobrarFecha;
                        int countCobro;
                        for (PagoDetalle pd : pagos) {

                            // Plan entries dated after today are skipped entirely.
                            if (Tools.esFechaHoyOAnterior(pd.getFecha())) {

                                // A Notificacion is created for every due entry but is only added
                                // to the list when no matching cobro is found.
                                n = new Notificacion();

                                // An entry dated today gives the "today" kind; any earlier date
                                // gives the overdue kind.
                                if (pd.getFecha().equals(todayDate)) {
                                    countCobro = 0;

                                    // Any cobro dated today counts, whatever its amount and
                                    // whichever plan entry it was meant for; with an entry of 50
                                    // due today and a cobro of 10 recorded today, no notification
                                    // is produced.
                                    for (Cobro c : cobros) {
                                        if (c.getFechaCobro().equals(todayDate)) {
                                            countCobro++;
                                        }
                                    }

                                    if (countCobro == 0) {
                                        n.setInfo(layoutCobrarDia);
                                        n.setTipo("tipo-cobrar-hoy");
                                        n.setTipoIntent("tipo-intent-cobranza");
                                        n.setIdUser(cobranza.getIdUser());
                                        n.setIdCliente(cobranza.getIdCliente());
                                        n.setIdCobranza(cobranza.getIdCobranza());
                                        n.setNombreCliente(cl.getNombre());
                                        n.setNombreCobranza(cobranza.getNombre());
                                        // The amount shown is the plan entry's own amount,
                                        // formatted for the locale, not the cobranza's remaining
                                        // balance.
                                        n.setMonto(Tools.getMontoLocale(context, pd.getCobro()));
                                        list.add(n);

                                    }

                                }else{

                                    // Overdue matching uses the exact date only: an entry due on
                                    // day D with its cobro recorded on day D+1 still counts as
                                    // overdue.
                                    countCobro = 0;
                                    for (Cobro c : cobros) {
                                        cobrarFecha = c.getFechaCobro();
                                        if (pd.getFecha().equals(cobrarFecha)){
                                            countCobro++;
                                        }
                                    }

                                    if (countCobro == 0) {
                                        n.setInfo(layoutCobrarVencido);
                                        n.setTipo("tipo-cobrar-vencido");
                                        n.setTipoIntent("tipo-intent-cobranza");
                                        n.setIdUser(cobranza.getIdUser());
                                        n.setIdCliente(cobranza.getIdCliente());
                                        n.setIdCobranza(cobranza.getIdCobranza());
                                        // Only the overdue kind records which plan date lapsed, so
                                        // a receiver can tell several overdue entries of one
                                        // cobranza apart.
                                        n.setFechaCobroVencido(pd.getFecha());
                                        n.setNombreCliente(cl.getNombre());
                                        n.setNombreCobranza(cobranza.getNombre());
                                        n.setMonto(Tools.getMontoLocale(context, pd.getCobro()));
                                        list.add(n);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception exx) {

            list = new ArrayList<Notificacion>();

        } finally {

            return list;

        }

    }


    /**
     * Yields one InfoCliente per notification, in the same order, so a client with three due
     * entries appears three times; only the user and client ids are copied.
     */
    public static ArrayList<InfoCliente> getInfoClientesVencidos(Context context, DatabaseHandler dba) {

        InfoCliente ic;
        ArrayList<InfoCliente> infoClientes = new ArrayList<InfoCliente>();
        ArrayList<String> idsClientes = new ArrayList<String>();
        try {
            ArrayList<Notificacion> notificaciones = NotificacionesTask.loadNotificaciones(context, dba);
            if (notificaciones == null)
            {
                notificaciones = new ArrayList<Notificacion>();
            }
            int count = notificaciones.size();

            Notificacion n;
            for (int i = 0; i < count; i++){

                n = notificaciones.get(i);

                ic = new InfoCliente();
                ic.setIdUser(n.getIdUser());
                ic.setIdCliente(n.getIdCliente());
                infoClientes.add(ic);

            }

        } catch (Exception ex) {
            infoClientes = new ArrayList<InfoCliente>();
        } finally {
            return infoClientes;
        }
    }

}
