/*
 * Collects error codes in insertion order with duplicates kept; toString prints them as a list,
 * for example "[EREST0001]".
 */
package net.obj;

import java.util.ArrayList;
import java.util.List;

public class MapaMsgErrores {

    List codigos = new ArrayList();

    public void addError(String codigo) {
        codigos.add(codigo);
    }

    public String toString() {
        return codigos.toString();
    }

}
