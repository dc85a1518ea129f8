/*
 * Dispatches a statistics request, held in an InterfaceInfoProceso, by its clave to one of three
 * actions: a query for definitions, a query for series data, or a calculation run. Each handler
 * opens its own statistics connection and takes its input from the first data item of iip. It puts
 * results back into iip's data list and records failures as error EREST0001 rather than throwing.
 * The same iip is returned to the caller.
 */
package net.zalritra.est;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoProceso;

import org.apache.log4j.Logger;

public class SrvEstadisticas implements InterfaceAcciones {

    // Creamos una instancia de nuestro gestor de logs
    Logger myLog = Logger.getLogger(this.getClass());

    /**
     * Request and response carrier; handlers read their input from it and overwrite its data in
     * place.
     */
    InterfaceInfoProceso iip;
    InterfaceSesionUsuario isu;

    static SrvEstadisticas instancia = null;
    public static final String strSQL_SI_ESTA_EJES_VALO =
     "select * from SI_ESTA_EJES_VALO";


    //-- Constructor
    public SrvEstadisticas(InterfaceInfoProceso ip,InterfaceSesionUsuario isu) {
        iip = ip;
        this.isu = isu;
    }

    /**
     * Any clave other than CONSULTA, VISUALIZAR or GENERAR returns iip untouched.
     */
    public InterfaceInfoProceso realizaAccion() {

        //-- ¿Que accion se debe realizar?
        String cl = iip.getClave();

        if( cl.equals("CONSULTA")) {
            return getEstadisticas();
        }
        if( cl.equals("VISUALIZAR")) {
            return visualizaEstadistica();
        }
        if( cl.equals("GENERAR")) {
            return calculoEstadistica();
        }


        return iip;


    }

    //------------------------------------------------
    //-- getEstadisticas
    //------------------------------------------------
    public InterfaceInfoProceso getEstadisticas(){
        Connection conn = null;
        try{
            conn = FactoriaConexiones.getConnectionEsta(true);

            // The first data item is the filter map; ConsultasEstadisticas replaces a null filter
            // with an empty map.
            Map filtro = (Map)iip.getDatos(0);

            ConsultasEstadisticas ce = new ConsultasEstadisticas();
            List resultado = ce.getEstadistica(conn,filtro,"EST","CONS_EST",0,0,isu);

            if( resultado==null ) resultado = new ArrayList();

            // Clearing before adding replaces the filter with the result. On failure this step is
            // skipped, so the data still holds the input filter.
            iip.getDatos().clear();
            iip.addDatos(resultado);

        }catch(Exception e){
            Debug.error(this,e );
            iip.getMapaMsgErrores().addError("EREST0001");
        }finally  {
            try {
                conn.close();
            }catch(Exception e){}
        }

        return iip;
    }

      public InterfaceInfoProceso visualizaEstadistica(){

         Connection conn = null;
         try{
            conn = FactoriaConexiones.getConnectionEsta(true);

            Map filtro = (Map)iip.getDatos(0);

            ConsultasEstadisticas ce = new ConsultasEstadisticas();
            List resultado = ce.visualizaEstadistica(conn,filtro,"EST","CONS_EST",0,0,isu);

            if( resultado==null ) resultado = new ArrayList();

            iip.getDatos().clear();
            iip.addDatos(resultado);

        }catch(Exception e){
            Debug.error(this,e );
            iip.getMapaMsgErrores().addError("EREST0001");
        }finally  {
            try {
                conn.close();
            }catch(Exception e){}
        }

        return iip;

    }
    /**
     * Generates one statistic named by its code. It finds the statistic's id through getEstId,
     * then asks DAOEstadisticas to run the calculation, and the DAO opens a connection of its own.
     */
    public InterfaceInfoProceso calculoEstadistica(){

        Connection conn = null;
        try{
            myLog.debug("Entro en CalculoEstaditica");
            conn = FactoriaConexiones.getConnectionEsta(true);

            //Obtenemos el estCod para saber que estadistica queremos calcular
            String estCod = (String)iip.getDatos(0);
            Map filtro = new HashMap();
            // The value holds both the operator and the literal. Single quotes in the code are
            // doubled so the code stays one SQL string literal, e.g. O'B becomes = 'O''B'. A null
            // code becomes the text null.
            filtro.put("EST_COD", " = '" + String.valueOf(estCod).replace("'", "''") + "'");

            //Obtenemos el id de la estadistica que queremos calcular
            ConsultasEstadisticas ce = new ConsultasEstadisticas();
            List r = ce.getEstId(conn,filtro,"EST","CONS_EST",0,0,isu);

            // When no definition matches, get(0) throws and the catch records EREST0001; when
            // several match, only the first is used.
            Map res = (Map)r.get(0);

            // The id is read under the CAM_ name that ConsultasEstadisticas maps to the EST_ID
            // column.
            String estId = (String)res.get("CAM_EST_ID");
            if (myLog.isInfoEnabled()) myLog.info("getEstId: " + estId);

            //Le pedimos a la base de datos que calcule las estadisticas
            DAOEstadisticas de = new DAOEstadisticas(isu);
            int result = de.calculoEstadistica(estId);

            // Any non-zero code, whether -1 or -2, maps to the same error.
            if (result != 0) {
                iip.getMapaMsgErrores().addError("EREST0001");
            }

        }catch(Exception e){
            myLog.fatal("Error en proceso de calculo estadistica");
            myLog.debug(e);
            iip.getMapaMsgErrores().addError("EREST0001");
        }finally  {
            try {
                conn.close();
            }catch(Exception e){}
        }

        return iip;

    }


}
