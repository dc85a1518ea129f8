/*
 * Session that only holds the managing entity id passed to its constructor and returns it
 * unchanged.
 */
package local.seguridad;

public class SesionUsuario implements InterfaceSesionUsuario {

    String idEntidadGestora;

    public SesionUsuario(String idEntidadGestora) {
        this.idEntidadGestora = idEntidadGestora;
    }

    public String getIdEntidadGestora() {
        return idEntidadGestora;
    }

}
