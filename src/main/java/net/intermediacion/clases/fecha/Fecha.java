/*
 * Wraps a date, now by default, for conversion to an SQL Timestamp or to day/month/year text.
 */
package net.intermediacion.clases.fecha;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Fecha {

    Date fecha;

    public Fecha() {
        this(new Date());
    }

    public Fecha(Date fecha) {
        this.fecha = fecha;
    }

    public Timestamp fecha2Timestamp() {
        return new Timestamp(fecha.getTime());
    }

    public String toString() {
        // Gives a two-digit day and month and a four-digit year, separated by slashes.
        return new SimpleDateFormat("dd/MM/yyyy").format(fecha);
    }

}
