package local.util;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

//--- Stand-in for the application server's record of running tasks:
//    keeps the running states in memory and logs each change.
public class SicasWeblogic {

    static Set estados = new HashSet();

    Logger myLog = Logger.getLogger(this.getClass());

    public void iniciarEstado(String estado) {
        estados.add(estado);
        myLog.info("Estado iniciado: " + estado + " en curso: " + estados);
    }

    public void finalizarEstado(String estado) {
        estados.remove(estado);
        myLog.info("Estado finalizado: " + estado + " en curso: " + estados);
    }

}
