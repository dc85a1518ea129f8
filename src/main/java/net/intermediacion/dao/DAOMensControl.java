/*
 * Each method opens its own autocommit connection from FactoriaConexiones, closed by
 * try-with-resources. nuevoMensajeControl inserts a row stamped with the current time and the
 * session's entity, and fechaUltimoMensaje reads the newest time for a type.
 */
package net.intermediacion.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.intermediacion.clases.fecha.Fecha;

//--- Mensajes de control (tabla SI_MENS_CONT)
public class DAOMensControl {

    public void nuevoMensajeControl(String tipo, String valor1, String valor2, InterfaceSesionUsuario isu) {
        try (Connection conn = FactoriaConexiones.getConnectionEsta(true);
             PreparedStatement ps = conn.prepareStatement(
                 "insert into SI_MENS_CONT (MCO_TIP, MCO_FEC, ETG_ID, MCO_VAL1, MCO_VAL2) values (?,?,?,?,?)")) {
            ps.setString(1,tipo);
            ps.setTimestamp(2,new Fecha().fecha2Timestamp());
            ps.setString(3,isu.getIdEntidadGestora());
            ps.setString(4,valor1);
            ps.setString(5,valor2);
            ps.executeUpdate();
        } catch (SQLException e) {
            // Insert failures are only logged, so callers get no sign of them; exceptions other
            // than SQLException still propagate.
            Debug.error(this,e);
        }
    }

    //--- Fecha del ultimo mensaje de ese tipo; null si no hay ninguno
    public Fecha fechaUltimoMensaje(String tipo) throws SQLException {
        try (Connection conn = FactoriaConexiones.getConnectionEsta(true);
             PreparedStatement ps = conn.prepareStatement("select max(MCO_FEC) from SI_MENS_CONT where MCO_TIP = ?")) {
            ps.setString(1,tipo);
            ResultSet rs = ps.executeQuery();
            // max() always yields one row, so next() needs no check; with no row of that type the
            // value is SQL NULL and getTimestamp returns null.
            rs.next();
            Timestamp ts = rs.getTimestamp(1);
            return ts == null ? null : new Fecha(ts);
        }
    }

}
