/*
 * Each test starts from emptied statistics, control and agenda tables with two definitions, two
 * axis values and two series. It drives SrvEstadisticas or SrvTareasEstadisticas with an
 * InfoProceso, then checks the returned data or error codes and the resulting rows through small
 * SQL helpers on one shared connection.
 */
package net.zalritra.est;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuario;
import local.util.FactoriaConexiones;

import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.agenda.FachadaAgenda;
import net.intermediacion.clases.fecha.Fecha;
import net.obj.InfoMensaje;
import net.obj.InfoProceso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

//--- Runs the jobs through the Srv classes against the database that bd/arranca.sh starts.
public class EstadisticasTest {

    /**
     * The entity id comes from the sicas.entidad.gestora property and reaches every service call
     * built here.
     */
    SesionUsuario isu = new SesionUsuario(System.getProperty("sicas.entidad.gestora"));
    Connection conn;

    @Before
    public void preparaDatos() throws Exception {
        // Autocommit makes fixture rows visible at once to the services, which open their own
        // connections.
        conn = FactoriaConexiones.getConnectionEsta(true);
        // Empties the six SI_ESTA_ tables so each test starts from the same rows.
        for( String t : "DEFI EJES_VALO SERI DATO RESU ORIG".split(" ") ) ejecuta("delete from SI_ESTA_" + t);
        ejecuta("delete from SI_MENS_CONT");
        ejecuta("delete from SI_AGEN_MENS");
        // hace gives dates relative to the run: ALTAS has a date 30 days back where BAJAS has one
        // for tomorrow, and both carry 'A' as third value.
        ejecuta("insert into SI_ESTA_DEFI values (?,?,?,?,?,?,?,?,?,?,?,?),(?,?,?,?,?,?,?,?,?,?,?,?)",
            1, "ALTAS", "A", "Altas", "Tipo", "Altas", "Altas por tipo", hace(30), hace(-30), "P", "T", 10,
            2, "BAJAS", "A", "Bajas", "Tipo", "Bajas", "Bajas por tipo", hace(-1), hace(-30), "P", "T", 10);
        ejecuta("insert into SI_ESTA_EJES_VALO values (?,?,?),(?,?,?)", 100, 10, "Tipo, uno", 101, 10, "Tipo dos");
        ejecuta("insert into SI_ESTA_SERI values (?,?),(?,?)", 1, "Hombres", 2, "Mujeres");
    }

    @After
    public void cierra() throws Exception {
        conn.close();
    }

    @Test
    public void consultaFiltraPorCadaCondicion() {
        // Each filter value is an SQL condition for its field; both definitions carry 'A', so
        // expecting only ALTAS relies on BAJAS being dated tomorrow.
        List r = (List)new SrvEstadisticas(proceso("CONS_EST", "CONSULTA",
            filtro("CAM_EST_GRP", "= 'A'", "CAM_EST_FEC_INI", "< now()")), isu).realizaAccion().getDatos(0);
        assertEquals(1, r.size());
        Map m = (Map)r.get(0);
        assertEquals("ALTAS", m.get("CAM_EST_COD"));
        assertTrue(m.containsKey("CAM_EST_RES_FEC"));
        r = (List)new SrvEstadisticas(proceso("CONS_EST", "CONSULTA", filtro()), isu).realizaAccion().getDatos(0);
        assertEquals(2, r.size());
    }

    @Test
    public void visualizaLosResultadosDeUnaEstadisticaOrdenados() throws Exception {
        // Three result rows belong to statistic 1 and one to statistic 2; the expected three-entry
        // list shows the id filter drops the latter.
        ejecuta("insert into SI_ESTA_RESU values (1,now(),100,2,7),(1,now(),100,1,5),(1,now(),101,1,3),(2,now(),100,1,9)");
        List r = (List)new SrvEstadisticas(proceso("CONS_EST", "VISUALIZAR", filtro("CAM_EST_ID", "= 1")), isu)
            .realizaAccion().getDatos(0);
        assertEquals("[Tipo dos 1 3, Tipo uno 1 5, Tipo uno 2 7]", resumen(r));
        assertEquals("Hombres", ((Map)r.get(0)).get("SER_DES"));
    }

    @Test
    public void generaCuentaLosDatosDelPeriodoPorValorYSerie() throws Exception {
        // Data rows are dated 1, 2, 3 and 40 days back; the expected counts of 2 for value 100
        // with series 1 and 1 for value 101 mean one of the three 100/1 rows is not counted.
        ejecuta("insert into SI_ESTA_DATO values (?,'E01','08',100,1,1),(?,'E01','08',100,1,0),(?,'E01','08',101,2,1),(?,'E01','08',100,1,1)",
            hace(1), hace(2), hace(3), hace(40));
        InterfaceInfoProceso iip = new SrvEstadisticas(proceso("CONS_EST", "GENERAR", "ALTAS"), isu).realizaAccion();
        assertEquals("[]", iip.getMapaMsgErrores().toString());
        // With an empty filter, the only results present are the ones this generation just wrote.
        List r = (List)new SrvEstadisticas(proceso("CONS_EST", "VISUALIZAR", filtro()), isu).realizaAccion().getDatos(0);
        assertEquals("[Tipo dos 2 1, Tipo uno 1 2]", resumen(r));
        r = (List)new SrvEstadisticas(proceso("CONS_EST", "CONSULTA", filtro("CAM_EST_ID", "= 1")), isu).realizaAccion().getDatos(0);
        assertNotNull(((Map)r.get(0)).get("CAM_EST_RES_FEC"));
    }

    @Test
    public void generaConFalloDeLaLlamadaDaError() throws Exception {
        // A renamed table outlasts the test, so the finally block must restore it for the other
        // tests.
        ejecuta("rename table SI_ESTA_RESU to SI_ESTA_RESU_FUERA");
        try {
            InterfaceInfoProceso iip = new SrvEstadisticas(proceso("CONS_EST", "GENERAR", "ALTAS"), isu).realizaAccion();
            assertEquals("[EREST0001]", iip.getMapaMsgErrores().toString());
        } finally {
            ejecuta("rename table SI_ESTA_RESU_FUERA to SI_ESTA_RESU");
        }
    }

    @Test
    public void errorDeConsultaDaErrorYCierraLaConexion() throws Exception {
        // Two filters naming a missing column and one unknown statistic code, each expected to
        // fail with EREST0001.
        Object[][] casos = {{"CONSULTA", filtro("CAM_EST_ID", "= nocolumna")},
            {"VISUALIZAR", filtro("CAM_EST_ID", "= nocolumna")}, {"GENERAR", "NOEXISTE"}};
        for( Object[] caso : casos ) {
            int abiertas = conexiones();
            InterfaceInfoProceso iip = new SrvEstadisticas(proceso("CONS_EST", (String)caso[0], caso[1]), isu).realizaAccion();
            assertEquals(caso[0] + "", "[EREST0001]", iip.getMapaMsgErrores().toString());
            // Equal server connection counts before and after show the service released its
            // connection on failure; the case name labels the assertion.
            assertEquals(caso[0] + "", abiertas, conexiones());
        }
    }

    @Test
    public void traspasoMensualCargaLosDatosDeLaEntidadDesdeElUltimoE1() throws Exception {
        // E1 control message for entity E01, ten days back.
        ejecuta("insert into SI_MENS_CONT values ('E1',?,'E01',null,null)", hace(10));
        // Origin rows are E01 five days back, E01 twenty days back, E02 five days back, and E01
        // tomorrow.
        ejecuta("insert into SI_ESTA_ORIG values (?,'E01',100,1),(?,'E01',100,1),(?,'E02',100,1),(?,'E01',100,1)",
            hace(5), hace(20), hace(5), hace(-1));
        InterfaceInfoProceso iip = tarea("TRASPASO_ESTADISTICO");
        assertEquals("[]", iip.getMapaMsgErrores().toString());
        // One loaded row means only the E01 row from five days back qualifies; the last value 1 is
        // DAT_FIN_MES, which the partial transfer leaves at 0.
        assertEquals("1 E01 08 1", valor("select concat_ws(' ',count(*),max(ETG_ID),max(COM_COD),max(DAT_FIN_MES)) from SI_ESTA_DATO"));
    }

    @Test
    public void traspasoSinMensajeE1DaErrorYNoCarga() throws Exception {
        ejecuta("insert into SI_ESTA_ORIG values (?,'E01',100,1)", hace(5));
        // Without any E1 message the monthly transfer reports an error and loads nothing.
        assertEquals("[EREST0001]", tarea("TRASPASO_ESTADISTICO").getMapaMsgErrores().toString());
        assertEquals("0", valor("select count(*) from SI_ESTA_DATO"));
        // With the control table gone, both transfer variants must report the error.
        ejecuta("rename table SI_MENS_CONT to SI_MENS_CONT_FUERA");
        try {
            for( String p : new String[] {"TRASPASO_ESTADISTICO", "TRASPASO_ESTADISTICO_CA"} )
                assertEquals(p, "[EREST0001]", tarea(p).getMapaMsgErrores().toString());
        } finally {
            ejecuta("rename table SI_MENS_CONT_FUERA to SI_MENS_CONT");
        }
    }

    @Test
    public void traspasoParcialNoDuplicaLosProvisionales() throws Exception {
        ejecuta("insert into SI_MENS_CONT values ('E1',?,'E01',null,null)", hace(10));
        ejecuta("insert into SI_ESTA_ORIG values (?,'E01',100,1)", hace(5));
        // The first run's result is ignored; the second must succeed without adding a duplicate
        // row.
        tarea("TRASPASO_ESTADISTICO_CA");
        assertEquals("[]", tarea("TRASPASO_ESTADISTICO_CA").getMapaMsgErrores().toString());
        assertEquals("1 0", valor("select concat_ws(' ',count(*),max(DAT_FIN_MES)) from SI_ESTA_DATO"));
    }

    @Test
    public void finMensualRegistraE1YAvisaALaEntidad() throws Exception {
        // Runs the FIN action of the monthly transfer for entity E07.
        new SrvTareasEstadisticas(proceso("TRASPASO_ESTADISTICO", "FIN", filtro("ETG_ID", "E07")), isu).realizaAccion();
        assertEquals("1", valor("select count(*) from SI_MENS_CONT where MCO_TIP='E1' and date(MCO_FEC)=curdate()"));
        // Template 1101 must reach E07 with text containing today's date as Fecha.toString formats
        // it.
        assertTrue(valor("select AGM_TEX from SI_AGEN_MENS where MEN_ID='1101' and AGM_DES='E07'").contains(new Fecha().toString()));
        // This origin row predates the E1 message just written, so the next monthly transfer is
        // expected to load nothing.
        ejecuta("insert into SI_ESTA_ORIG values (?,'E01',100,1)", hace(1));
        tarea("TRASPASO_ESTADISTICO");
        assertEquals("0", valor("select count(*) from SI_ESTA_DATO"));
    }

    @Test
    public void finParcialAvisaSinMensajeDeControl() throws Exception {
        new SrvTareasEstadisticas(proceso("TRASPASO_ESTADISTICO_CA", "FIN", filtro("ETG_ID", "E07")), isu).realizaAccion();
        // The partial variant writes no control message and notifies E07 with template 1102.
        assertEquals("0", valor("select count(*) from SI_MENS_CONT"));
        assertTrue(valor("select AGM_TEX from SI_AGEN_MENS where MEN_ID='1102' and AGM_DES='E07'").contains(new Fecha().toString()));
    }

    @Test
    public void errorAvisaConElProcesoYElTexto() throws Exception {
        for( String p : new String[] {"TRASPASO_ESTADISTICO", "TRASPASO_ESTADISTICO_CA"} ) {
            // The ERROR key carries the error text, which must appear in template 711 whose
            // subject ends with the process name.
            new SrvTareasEstadisticas(proceso(p, "ERROR", filtro("ETG_ID", "E07", "ERROR", "sin datos")), isu).realizaAccion();
            assertEquals("El proceso " + p + " ha finalizado con un error: sin datos",
                valor("select AGM_TEX from SI_AGEN_MENS where MEN_ID='711' and AGM_ASU like ?", "%" + p));
        }
    }

    @Test(expected = Exception.class)
    public void mensajeSinPlantillaFalla() throws Exception {
        // Id 999 is expected to make sending throw.
        new FachadaAgenda(isu, new InfoMensaje("999")).enviarMensaje();
    }

    //--- Ayudas

    static InfoProceso proceso(String proceso, String clave, Object dato) {
        InfoProceso ip = new InfoProceso(proceso, clave);
        ip.addDatos(dato);
        return ip;
    }

    InterfaceInfoProceso tarea(String proceso) {
        // Tasks run with a null key and an empty filter through realizaTarea instead of
        // realizaAccion.
        return new SrvTareasEstadisticas(proceso(proceso, null, filtro()), isu).realizaTarea();
    }

    static Map filtro(String... pares) {
        Map m = new HashMap();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for( int i = 0; i < pares.length; i += 2 ) m.put(pares[i], pares[i + 1]);
        return m;
    }

    static String resumen(List filas) {
        StringBuilder sb = new StringBuilder();
        for( Object o : filas ) {
            Map m = (Map)o;
            // Each row prints as EJE_DES SER_ID RESV_VAL, and the separator is skipped before the
            // first, so the result reads like List.toString.
            sb.append(sb.length() == 0 ? "" : ", ").append(m.get("EJE_DES") + " " + m.get("SER_ID") + " " + m.get("RESV_VAL"));
        }
        return "[" + sb + "]";
    }

    static Timestamp hace(int dias) {
        // The long literal keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
        // above Integer.MAX_VALUE; negative days give future times.
        return new Timestamp(System.currentTimeMillis() - dias * 86400000L);
    }

    //--- Conexiones abiertas en el servidor, tras dar tiempo a cerrarse a las que se cierran
    int conexiones() throws Exception {
        Thread.sleep(100);
        // The count includes this test's own connection, open both before and after, so it cancels
        // out.
        return Integer.parseInt(valor("select count(*) from information_schema.PROCESSLIST"));
    }

    PreparedStatement prepara(String sql, Object... valores) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        for( int i = 0; i < valores.length; i++ ) ps.setObject(i + 1, valores[i]);
        return ps;
    }

    void ejecuta(String sql, Object... valores) throws Exception {
        // Only the statement is closed; the shared connection stays open until cierra.
        try( PreparedStatement ps = prepara(sql, valores) ) {
            ps.execute();
        }
    }

    String valor(String sql, Object... valores) throws Exception {
        try( PreparedStatement ps = prepara(sql, valores) ) {
            ResultSet rs = ps.executeQuery();
            // Reads the first column of the first row as text; SQL NULL becomes null.
            rs.next();
            return rs.getString(1);
        }
    }

}
