/*
 * Static helpers that log through log4j under the class of origen, which must be non-null.
 */
package local.util;

import org.apache.log4j.Logger;

//--- Trazas a traves del logger log4j de la clase que llama
public class Debug {

    public static void mensaje(Object origen, String mensaje) {
        Logger.getLogger(origen.getClass()).debug(mensaje);
    }

    public static void error(Object origen, Throwable t) {
        Logger.getLogger(origen.getClass()).error(t.getMessage(), t);
    }

    public static void error(Object origen, String mensaje) {
        Logger.getLogger(origen.getClass()).error(mensaje);
    }

    /**
     * Checks the root logger, not any caller's class logger.
     */
    public static boolean isMensajeEnabled() {
        return Logger.getRootLogger().isDebugEnabled();
    }

}
