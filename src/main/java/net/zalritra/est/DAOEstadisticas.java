/*
 * Starts two stored-procedure jobs on a statistics connection from FactoriaConexiones: loading
 * data for a date range, and calculating one statistic by its id. Each method opens its own
 * connection and callable statement and closes both in finally, ignoring any close error. Each
 * reports its outcome as an int code instead of throwing, so callers must check for 0.
 */
package net.zalritra.est;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.intermediacion.clases.fecha.Fecha;

import org.apache.log4j.Logger;

public class DAOEstadisticas {

	// Creamos una instancia de nuestro gestor de logs
    Logger myLog = Logger.getLogger(this.getClass());
    /**
     * Session that supplies the managing entity id sent with each data load.
     */
    InterfaceSesionUsuario isu = null;

    public DAOEstadisticas(InterfaceSesionUsuario isu){
        this.isu=isu;
    }

    /**
     * Calls PKG_ESTA.EJECUTA_CARGA with the range timestamps, 1 or 0 for fin_mes, the session's
     * entity id and the sicas.codigo.comunidad system property (null if that property is not set).
     * Returns 0 once the call completes and -1 on any exception, which is only logged. The
     * function result is read as a string for debug output only.
     */
    public int migrarDatosEstadisticas(Fecha f_ini, Fecha f_fin, boolean fin_mes){
        Connection conn=null;
        CallableStatement cs = null;
        int result = -1;

        try{
            conn = FactoriaConexiones.getConnectionEsta(true);

            cs = conn.prepareCall("{? = call PKG_ESTA.EJECUTA_CARGA(?,?,?,?,?)}");
            cs.registerOutParameter(1,Types.NUMERIC);
            cs.setTimestamp(2,f_ini.fecha2Timestamp());
            cs.setTimestamp(3,f_fin.fecha2Timestamp());

            int ind_fin_mes = 0;
            if (fin_mes) ind_fin_mes=1;
            cs.setInt(4,ind_fin_mes);
            cs.setString(5,isu.getIdEntidadGestora());
            cs.setString(6,System.getProperty("sicas.codigo.comunidad"));
            cs.executeUpdate();

            String retval = cs.getString(1);
            if (Debug.isMensajeEnabled()) Debug.mensaje(this,"Migracion:"+retval);

            result = 0;

        }catch(Exception e){
                Debug.error(this,e);

        }finally  {
            try {
                cs.close();
            }catch(Exception e){}
            try {
                conn.close();
            }catch(Exception e){}
        }
        return result;
    }

    //--- Ejecuta el calculo de la estadistica indicada por su id
    public int calculoEstadistica(String estId) {
        int result = -1;
        Connection conn = null;
        CallableStatement cs = null;

        try {
            conn = FactoriaConexiones.getConnectionEsta(true);
            if (Debug.isMensajeEnabled()) Debug.mensaje(this,"Entrando en calculo estadistica con conn: "+conn);
            cs = conn.prepareCall("{call pkg_exec_esta.EJECUTA_ESTADISTICA(?)}");
            cs.setBigDecimal(1,new BigDecimal(estId));
            cs.executeUpdate();
            result = 0;
        } catch (SQLException e) {
            Debug.error(this,"Error SQL: " + e + " ErrorCode: " + e.getErrorCode());
            result = -1;
        } catch (Exception e) {
            Debug.error(this,e);
            result = -2;
        } finally  {
            try {
                cs.close();
            }catch(Exception e){}
            try {
                conn.close();
            }catch(Exception e){}
        }
        return result;
    }

}
