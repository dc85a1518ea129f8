/*
 * Loads mensajes.properties from the classpath and reads the subject and body under "<id>.asunto"
 * and "<id>.texto". It fills their {KEY} placeholders from the InfoMensaje maps, then inserts one
 * SI_AGEN_MENS row per recipient with the session's entity and the current time. Template errors
 * surface before any connection opens.
 */
package net.intermediacion.agenda;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import local.seguridad.InterfaceSesionUsuario;
import local.util.FactoriaConexiones;

import net.intermediacion.clases.fecha.Fecha;
import net.obj.InfoMensaje;
import net.util.SicasException;

//--- Envia un mensaje de agenda (tabla SI_AGEN_MENS) con la plantilla de mensajes.properties
public class FachadaAgenda {

    InterfaceSesionUsuario isu;
    InfoMensaje im;

    public FachadaAgenda(InterfaceSesionUsuario isu, InfoMensaje im) {
        this.isu = isu;
        this.im = im;
    }

    public void enviarMensaje() throws Exception {
        Properties plantillas = new Properties();
        // A missing resource gives a null stream, and load then throws NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("/mensajes.properties")) {
            plantillas.load(in);
        }
        String asunto = plantillas.getProperty(im.getIdMensaje() + ".asunto");
        String texto = plantillas.getProperty(im.getIdMensaje() + ".texto");
        if( asunto==null || texto==null ) throw new SicasException("Mensaje sin plantilla: " + im.getIdMensaje());
        asunto = sustituye(asunto,im.getParametrosAsunto());
        texto = sustituye(texto,im.getParametrosTexto());

        // Autocommit is on, so each insert commits alone, and a failure midway keeps the rows
        // already written for earlier recipients.
        try (Connection conn = FactoriaConexiones.getConnectionEsta(true);
             PreparedStatement ps = conn.prepareStatement("insert into SI_AGEN_MENS"
                 + " (MEN_ID, AGM_TIP_DES, AGM_DES, ETG_ID, AGM_FEC, AGM_ASU, AGM_TEX) values (?,?,?,?,?,?,?)")) {
            // One statement is reused for all recipients; with an empty list nothing is inserted.
            for( Iterator it = im.getDestinatarios().iterator(); it.hasNext(); ) {
                ps.setString(1,im.getIdMensaje());
                ps.setString(2,im.getTipoDestinatarios());
                ps.setString(3,(String)it.next());
                ps.setString(4,isu.getIdEntidadGestora());
                ps.setTimestamp(5,new Fecha().fecha2Timestamp());
                ps.setString(6,asunto);
                ps.setString(7,texto);
                ps.executeUpdate();
            }
        }
    }

    //--- Pone el valor de cada parametro en lugar de {CLAVE}
    static String sustituye(String plantilla, Map parametros) {
        // Each entry replaces every {KEY} occurrence, so "Hola {NOMBRE}" with NOMBRE=Ana becomes
        // "Hola Ana"; a null value becomes "null", and placeholders without an entry stay as
        // written.
        for( Iterator it = parametros.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            plantilla = plantilla.replace("{" + e.getKey() + "}",String.valueOf(e.getValue()));
        }
        return plantilla;
    }

}
