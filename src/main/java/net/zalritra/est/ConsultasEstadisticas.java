/*
 * Builds and runs read-only statistics queries on a connection that the caller supplies. Each
 * public method takes a filter map and uses an empty one when it is null. It passes the map
 * through the inherited filtraCam2Col and filtraQuery to shape a fixed base query. It then fetches
 * rows with the inherited getResultadoQuery, using the caller's indice and numeroResultados. Two
 * static maps are filled once at class load and shared by all instances; they pair view column
 * names with CAM_ field names, and getCam and getView translate through them for the inherited
 * code.
 */
package net.zalritra.est;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.intermediacion.dao.ClaseConsultas;
import net.util.SicasException;

public class ConsultasEstadisticas extends ClaseConsultas {

    /**
     * Maps a column name to its CAM_ name, e.g. EST_TIT to CAM_EST_TITULO; cam2view holds the same
     * 13 pairs reversed, so the two must be edited together.
     */
    static Map view2cam = null;//--- view 2 cam
    static Map cam2view = null;//--- cam 2 view

    static final String QUERY_API_ESTA_DEFI_FECH_RESU_INT = "select * from API_ESTA_DEFI_FECH_RESU_INT ";

    /**
     * Commas are stripped from eje_des in the select, so axis descriptions come back without them.
     */
    static final String QUERY_SERI_EST = "select replace(eje_des,',','') eje_des,resv_val,ser_des,ser_id,est_id,res_fec from API_ESTA_EJES_DESC_RESU_INT";
    /**
     * Kept apart from QUERY_SERI_EST and appended only after filtraQuery has processed the base
     * query, so the filter works on the select without the ordering clause.
     */
    static final String QUERY_SERI_EST_ORDER = " order by EJE_DES, SER_ID";

    static final String QUERY_GET_EST_ID="select EST_ID from SI_ESTA_DEFI ";

    static {

        view2cam = new HashMap();
        cam2view = new HashMap();

        view2cam.put("EST_ID","CAM_EST_ID");
        view2cam.put("EST_COD","CAM_EST_COD");
        view2cam.put("EST_GRP","CAM_EST_GRP");
        view2cam.put("EST_DES","CAM_EST_DES");
        view2cam.put("EST_ETI_EJE_X","CAM_EST_ETI_X");
        view2cam.put("EST_ETI_EJE_Y","CAM_EST_ETI_Y");
        view2cam.put("EST_TIT","CAM_EST_TITULO");
        view2cam.put("RES_FEC","CAM_EST_RES_FEC");
        view2cam.put("EST_FEC_INI","CAM_EST_FEC_INI");
        view2cam.put("EST_FEC_FIN","CAM_EST_FEC_FIN");
        view2cam.put("EST_PRO","CAM_EST_PRO");
        view2cam.put("EST_TIP","CAM_EST_TIP");
        view2cam.put("EJE_ID_X","CAM_EST_EJE_ID_X");


        cam2view.put("CAM_EST_ID","EST_ID");
        cam2view.put("CAM_EST_COD","EST_COD");
        cam2view.put("CAM_EST_GRP","EST_GRP");
        cam2view.put("CAM_EST_DES","EST_DES");
        cam2view.put("CAM_EST_ETI_X","EST_ETI_EJE_X");
        cam2view.put("CAM_EST_ETI_Y","EST_ETI_EJE_Y");
        cam2view.put("CAM_EST_TITULO","EST_TIT");
        cam2view.put("CAM_EST_RES_FEC","RES_FEC");
        cam2view.put("CAM_EST_FEC_INI","EST_FEC_INI");
        cam2view.put("CAM_EST_FEC_FIN","EST_FEC_FIN");
        cam2view.put("CAM_EST_PRO","EST_PRO");
        cam2view.put("CAM_EST_TIP","EST_TIP");
        cam2view.put("CAM_EST_EJE_ID_X","EJE_ID_X");

    }


    /**
     * Returns the rows of the definition, date and result view that match the filters, in a fresh
     * list that is empty rather than null when the query yields nothing. modulo, proceso and isu
     * are not read. Any failure is logged and rethrown as a SicasException that carries only the
     * original message.
     */
    public List getEstadistica(Connection conn,
                                       Map listaFiltros,
                                       String modulo,
                                       String proceso,
                                       int indice,
                                       int numeroResultados,
                                       InterfaceSesionUsuario isu
                                       ) throws SicasException {

        List retorno = new ArrayList();
        List lest = null;

        try {

            if( listaFiltros==null ) listaFiltros = new HashMap();

            String query = filtraQuery(QUERY_API_ESTA_DEFI_FECH_RESU_INT,filtraCam2Col(listaFiltros));


            Debug.mensaje(this,"\n***getEstadistica query:"+query+"\n");

            lest = getResultadoQuery(conn,query,indice,numeroResultados);



            if( lest==null ) lest = new ArrayList();

            Debug.mensaje(this,"\n***getEstadistica lest:"+lest+"\n");


            retorno.addAll(lest);

            return retorno;

        } catch( Exception e ) {

            Debug.error(this,e);

            throw new SicasException(e.getMessage());

        }

    }

    /**
     * Returns series rows (axis description, value, series description, series and statistic ids,
     * result date), sorted by axis description and then by series id. Null handling and error
     * wrapping are the same as in getEstadistica.
     */
    public List visualizaEstadistica(Connection conn,
                                       Map listaFiltros,
                                       String modulo,
                                       String proceso,
                                       int indice,
                                       int numeroResultados,
                                       InterfaceSesionUsuario isu
                                       ) throws SicasException {

        List retorno = new ArrayList();
        List lest = null;

        try {

            if( listaFiltros==null ) listaFiltros = new HashMap();

            String query = filtraQuery(QUERY_SERI_EST,filtraCam2Col(listaFiltros));
            query += QUERY_SERI_EST_ORDER;

            Debug.mensaje(this,"\n***visualizaEstadistica query:"+query+"\n");

            lest = getResultadoQuery(conn,query,indice,numeroResultados);



            if( lest==null ) lest = new ArrayList();

            retorno.addAll(lest);

            return retorno;

        } catch( Exception e ) {

            Debug.error(this,e);

            throw new SicasException(e.getMessage());

        }

    }

    /**
     * Looks up the EST_ID of the definitions that match the filter; SrvEstadisticas reads the
     * first row under the key CAM_EST_ID. Unlike the other two methods, it logs the original
     * exception and rethrows it unchanged.
     */
    public List getEstId(Connection conn,
                                             Map listaFiltros,
                                             String modulo,
                                             String proceso,
                                             int indice,
                                             int numeroResultados,
                                             InterfaceSesionUsuario isu
                                             ) throws Exception {

        List retorno = new ArrayList();
        List lest = null;

        try {

            if( listaFiltros==null ) listaFiltros = new HashMap();

            String query = filtraQuery(QUERY_GET_EST_ID,filtraCam2Col(listaFiltros));

            Debug.mensaje(this,"\n***visualizaEstadistica query:"+query+"\n");

            lest = getResultadoQuery(conn,query,indice,numeroResultados);



            if( lest==null ) lest = new ArrayList();

            Debug.mensaje(this,"\n***visualizaEstadistica lest:"+lest+"\n");


            retorno.addAll(lest);

            return retorno;

        } catch( Exception e ) {

            Debug.error(this,e);

            throw e;

        }

    }





    //--- Heredados

    //--- getCam
    //    Nos devuelve el nombre cam de una viste
    protected String getCam(String column) {

        // Names without a mapping pass through unchanged: getCam("EST_TIT") gives
        // "CAM_EST_TITULO", and getCam("OTRA") gives "OTRA".
        if( view2cam==null ) return column;

        String resultado = (String)view2cam.get(column);

        if( resultado==null ) resultado = column;

        return resultado;

    }

    //--- getView
    protected String getView(String cam_id) {

        if( view2cam==null ) return cam_id;

        // Reverse lookup through cam2view, e.g. "CAM_EST_EJE_ID_X" gives "EJE_ID_X"; unknown ids
        // are returned as given.
        String resultado = (String)cam2view.get(cam_id);

        if( resultado==null ) resultado = cam_id;

        return resultado;

    }
    //--- objetoSoporteMap
    protected Map objetoSoporteMap() {
        // Returns a new empty HashMap on each call.
        return new HashMap();
    }

}
