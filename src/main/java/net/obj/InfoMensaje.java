/*
 * Mutable message description filled by the caller and read by FachadaAgenda: a template id fixed
 * at construction, the recipient type, the recipient list, and separate placeholder maps for
 * subject and body.
 */
package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//--- Mensaje de agenda: plantilla idMensaje, destinatarios y parametros
public class InfoMensaje {

    String idMensaje;
    String tipoDestinatarios;
    /**
     * Starts empty, and getDestinatarios hands out this same list, so changes callers make to it
     * are sent too.
     */
    List destinatarios = new ArrayList();
    Map parametrosAsunto = new HashMap();
    Map parametrosTexto = new HashMap();

    public InfoMensaje(String idMensaje) {
        this.idMensaje = idMensaje;
    }

    public String getIdMensaje() {
        return idMensaje;
    }

    /**
     * Null until set, in which case AGM_TIP_DES is inserted as null.
     */
    public String getTipoDestinatarios() {
        return tipoDestinatarios;
    }

    public void setTipoDestinatarios(String tipoDestinatarios) {
        this.tipoDestinatarios = tipoDestinatarios;
    }

    public List getDestinatarios() {
        return destinatarios;
    }

    public void addDestinatario(String destinatario) {
        destinatarios.add(destinatario);
    }

    public Map getParametrosAsunto() {
        return parametrosAsunto;
    }

    public void setParametrosAsunto(Map parametrosAsunto) {
        this.parametrosAsunto = parametrosAsunto;
    }

    public Map getParametrosTexto() {
        return parametrosTexto;
    }

    public void setParametrosTexto(Map parametrosTexto) {
        this.parametrosTexto = parametrosTexto;
    }

}
