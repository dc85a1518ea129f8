package net.zalritra.est;

import java.util.HashMap;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.seguridad.SesionUsuario;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoProceso;

//--- Lanzador <clase Srv de este paquete> <proceso> [<clave> [datos...]]
//    Sin clave se ejecuta realizaTarea(); con clave, realizaAccion().
//    Datos: un primer argumento sin '=' va como String; si no, cada CLAVE=CONDICION va a un Map.
public class Lanzador {

    public static void main(String[] args) throws Exception {
        InterfaceInfoProceso iip = new InfoProceso(args[1], args.length > 2 ? args[2] : null);
        if( args.length > 3 && args[3].indexOf('=') < 0 ) {
            iip.addDatos(args[3]);
        } else {
            Map filtro = new HashMap();
            for( int i = 3; i < args.length; i++ ) {
                int p = args[i].indexOf('=');
                filtro.put(args[i].substring(0,p),args[i].substring(p+1));
            }
            iip.addDatos(filtro);
        }
        InterfaceSesionUsuario isu = new SesionUsuario(System.getProperty("sicas.entidad.gestora"));
        Object srv = Class.forName("net.zalritra.est." + args[0])
            .getConstructor(InterfaceInfoProceso.class,InterfaceSesionUsuario.class).newInstance(iip,isu);
        InterfaceInfoProceso r = args.length > 2 ? ((InterfaceAcciones)srv).realizaAccion()
            : (InterfaceInfoProceso)srv.getClass().getMethod("realizaTarea").invoke(srv);
        System.out.println("datos: " + r.getDatos());
        System.out.println("errores: " + r.getMapaMsgErrores());
    }

}
