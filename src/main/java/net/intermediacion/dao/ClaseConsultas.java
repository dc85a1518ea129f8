package net.intermediacion.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ClaseConsultas {

    //--- Nombre cam de una columna de la vista
    protected abstract String getCam(String column);

    //--- Columna de la vista de un nombre cam
    protected abstract String getView(String cam_id);

    //--- Objeto que recibe cada fila
    protected abstract Map objetoSoporteMap();

    //--- El mismo filtro con cada clave pasada a columna
    public Map filtraCam2Col(Map filtro) {
        Map resultado = new HashMap();
        for( Iterator it = filtro.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            resultado.put(getView((String)e.getKey()),e.getValue());
        }
        return resultado;
    }

    //--- Cada valor del filtro es una condicion SQL sobre su columna
    public String filtraQuery(String query, Map filtro) {
        String where = " where ";
        for( Iterator it = filtro.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            query += where + e.getKey() + " " + e.getValue();
            where = " and ";
        }
        return query;
    }

    //--- Una fila por mapa; salta indice filas y devuelve como mucho numeroResultados (0: todas)
    public List getResultadoQuery(Connection conn, String query, int indice, int numeroResultados) throws SQLException {
        List resultado = new ArrayList();
        Statement st = conn.createStatement();
        try {
            ResultSet rs = st.executeQuery(query);
            ResultSetMetaData md = rs.getMetaData();
            for( int fila = 0; rs.next() && (numeroResultados==0 || resultado.size()<numeroResultados); fila++ ) {
                if( fila<indice ) continue;
                Map m = objetoSoporteMap();
                for( int i = 1; i <= md.getColumnCount(); i++ ) {
                    m.put(getCam(md.getColumnLabel(i).toUpperCase()),rs.getString(i));
                }
                resultado.add(m);
            }
        } finally {
            st.close();
        }
        return resultado;
    }

}
