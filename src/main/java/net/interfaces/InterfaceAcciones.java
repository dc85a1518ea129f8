/*
 * A service that runs its action and returns the resulting process data.
 */
package net.interfaces;

public interface InterfaceAcciones {

    InterfaceInfoProceso realizaAccion();

}
