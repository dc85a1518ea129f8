/*
 * Process record holding a name, a key, an ordered data list that can be appended to, and its
 * error codes.
 */
package net.interfaces;

import java.util.List;

import net.obj.MapaMsgErrores;

public interface InterfaceInfoProceso {

    String getProceso();

    String getClave();

    List getDatos();

    Object getDatos(int indice);

    void addDatos(Object dato);

    MapaMsgErrores getMapaMsgErrores();

}
