package local.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class FactoriaConexiones {

    //--- Conexion a la base de datos de estadisticas (propiedad sicas.esta.url)
    public static Connection getConnectionEsta(boolean autoCommit) throws SQLException {
        Connection conn = DriverManager.getConnection(System.getProperty("sicas.esta.url"));
        conn.setAutoCommit(autoCommit);
        return conn;
    }

}
