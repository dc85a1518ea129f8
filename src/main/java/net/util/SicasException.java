/*
 * Checked exception carrying only a message, thrown for example for a missing template.
 */
package net.util;

public class SicasException extends Exception {

    public SicasException(String mensaje) {
        super(mensaje);
    }

}
