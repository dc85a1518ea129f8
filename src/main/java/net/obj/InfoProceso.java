/*
 * Holder of a process name and key fixed at construction, a growing data list and an error map,
 * returned as the live objects.
 */
package net.obj;

import java.util.ArrayList;
import java.util.List;

import net.interfaces.InterfaceInfoProceso;

public class InfoProceso implements InterfaceInfoProceso {

    String proceso;
    String clave;
    List datos = new ArrayList();
    MapaMsgErrores mapaMsgErrores = new MapaMsgErrores();

    public InfoProceso(String proceso, String clave) {
        this.proceso = proceso;
        this.clave = clave;
    }

    public String getProceso() {
        return proceso;
    }

    public String getClave() {
        return clave;
    }

    public List getDatos() {
        return datos;
    }

    /**
     * Positions follow addDatos order, so the first item added is index 0; an out-of-range index
     * throws IndexOutOfBoundsException.
     */
    public Object getDatos(int indice) {
        return datos.get(indice);
    }

    public void addDatos(Object dato) {
        datos.add(dato);
    }

    public MapaMsgErrores getMapaMsgErrores() {
        return mapaMsgErrores;
    }

}
