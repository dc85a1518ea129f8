/*
 * Gives access to the managing entity id of a user session.
 */
package local.seguridad;

public interface InterfaceSesionUsuario {

    String getIdEntidadGestora();

}
