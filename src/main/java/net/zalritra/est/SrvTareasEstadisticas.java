/*
 * Runs and reports the two statistics transfer processes: the monthly TRASPASO_ESTADISTICO and the
 * partial TRASPASO_ESTADISTICO_CA. realizaTarea marks the process state as started and calls
 * DAOEstadisticas.migrarDatosEstadisticas from the date of the last E1 control message.
 * realizaAccion, called with clave FIN or ERROR, ends that state on FIN and sends an agenda
 * message to the managing entity named in the request data. Only the monthly FIN records a new E1
 * message, so partial runs keep starting from the last completed monthly transfer.
 */
package net.zalritra.est;

import java.util.HashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.SicasWeblogic;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.agenda.FachadaAgenda;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.dao.DAOMensControl;
import net.obj.InfoMensaje;

import org.apache.log4j.Logger;

public class SrvTareasEstadisticas implements InterfaceAcciones{

	// Creamos una instancia de nuestro gestor de logs
    Logger myLog = Logger.getLogger(this.getClass());

    InterfaceInfoProceso iip;
    InterfaceSesionUsuario isu;

    //-- Constructor
    public SrvTareasEstadisticas(InterfaceInfoProceso ip,InterfaceSesionUsuario isu) {
        iip = ip;
        this.isu = isu;
    }

    public InterfaceInfoProceso realizaAccion(){

        Debug.mensaje(this,"Accion de estadisticas!!");
        String proceso = iip.getProceso();
        String clave = iip.getClave();

        // Shared subject and text parameters for every message sent from this call.
        Map param = new HashMap();
        param.put("MODULO","EST");

        if( proceso.equals("TRASPASO_ESTADISTICO") ){

            // The data must hold a map with ETG_ID, the recipient, and ERROR for the error case.
            // Any other clave sends nothing.
            Map datos = (Map)iip.getDatos().get(0);
            param.put("PROCESO","TRASPASO_ESTADISTICO");

            if (clave.equals("FIN")){

                DAOMensControl dms = new DAOMensControl();
                // Recording E1 here moves the start date used by the next realizaTarea run of
                // either process.
                dms.nuevoMensajeControl("E1",null,null,isu);
                SicasWeblogic sw = new SicasWeblogic();
                // Closes the state that realizaTarea opened under the same name, T1_STADI.
                sw.finalizarEstado("T1_STADI");
                // The result date goes into the message parameters under the CAM_ key that
                // ConsultasEstadisticas uses for RES_FEC.
                param.put("CAM_EST_RES_FEC",new Fecha().toString());
                enviarMensaje("1101",param,(String)datos.get("ETG_ID"));

            }else if( clave.equals("ERROR") ){

                param.put("ERROR",datos.get("ERROR"));
                // Both processes report errors with message 711 and are told apart by the PROCESO
                // parameter.
                enviarMensaje("711",param,(String)datos.get("ETG_ID"));

            }

        }else if( proceso.equals("TRASPASO_ESTADISTICO_CA") ){

            Map datos = (Map)iip.getDatos().get(0);
            param.put("PROCESO","TRASPASO_ESTADISTICO_CA");

            if (clave.equals("FIN")){

                SicasWeblogic sw = new SicasWeblogic();
                // No E1 control message is recorded here, so the partial transfer does not advance
                // the start date.
                sw.finalizarEstado("CA_STADI");
                param.put("CAM_EST_RES_FEC",new Fecha().toString());
                enviarMensaje("1102",param,(String)datos.get("ETG_ID"));

            }else if( clave.equals("ERROR") ){

                param.put("ERROR",datos.get("ERROR"));
                enviarMensaje("711",param,(String)datos.get("ETG_ID"));

            }

        }
        return iip;

    }

    public InterfaceInfoProceso realizaTarea(){

        Debug.mensaje(this,"Tarea de estadisticas!!");
        String proceso = iip.getProceso();

        if( proceso.equals("TRASPASO_ESTADISTICO") ){

            try {

                myLog.info("Inicio proceso de traspaso mensual de datos");
                SicasWeblogic sw = new SicasWeblogic();
                sw.iniciarEstado("T1_STADI");

                //--- Inicializamos las variables
                DAOEstadisticas de = new DAOEstadisticas(isu);
                DAOMensControl dms = new DAOMensControl();

                Fecha ulti_peri_esta = dms.fechaUltimoMensaje("E1");
                // true sets the month-end flag, sent as 1. A non-zero code from the DAO only adds
                // EREST0001; it does not throw.
                int result = de.migrarDatosEstadisticas(ulti_peri_esta, new Fecha(), true);

                if (result != 0){
                    iip.getMapaMsgErrores().addError("EREST0001");
                }

            } catch (Exception e){

                myLog.fatal("Error en proceso de traspaso mensual");
                myLog.debug(e);
                iip.getMapaMsgErrores().addError("EREST0001");

            }

        }else if( proceso.equals("TRASPASO_ESTADISTICO_CA") ){

            try {

                myLog.info("Inicio proceso de traspaso de datos para estadisticas parciales");
                SicasWeblogic sw = new SicasWeblogic();
                sw.iniciarEstado("CA_STADI");

                //--- Inicializamos las variables
                DAOEstadisticas de = new DAOEstadisticas(isu);
                DAOMensControl dms = new DAOMensControl();

                Fecha ulti_peri_esta = dms.fechaUltimoMensaje("E1");
                // Uses the same range start as the monthly run, but with the month-end flag false,
                // sent as 0.
                int result = de.migrarDatosEstadisticas(ulti_peri_esta, new Fecha(), false);

                if (result != 0){
                    iip.getMapaMsgErrores().addError("EREST0001");
                }

            } catch(Exception e){

                myLog.error("Error en proceso de traspaso comunidad");
                myLog.debug(e);
                iip.getMapaMsgErrores().addError("EREST0001");

            }

        }

        return iip;

    }

    public InterfaceInfoProceso realizaConsulta(){

        // Queries are not supported; this always returns null.
        return null;

        }


    /**
     * Sends message id_mensaje to the single recipient etg_id with recipient type 05, using param
     * for both subject and text. Failures are only logged, so callers never learn whether the
     * message went out.
     */
    private void enviarMensaje(String id_mensaje,Map param,String etg_id) {

        try {

            InfoMensaje im = new InfoMensaje(id_mensaje);
            im.setTipoDestinatarios("05");
            im.addDestinatario(etg_id);
            im.setParametrosAsunto(param);
            im.setParametrosTexto(param);
            FachadaAgenda fa = new FachadaAgenda(isu,im);
            fa.enviarMensaje();

        } catch( Exception e ) {

            Debug.error(this,e);

        }

        }

}
