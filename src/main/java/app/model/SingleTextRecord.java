/*
 * Serializable wrapper for a single text value, null until assigned.
 */
package app.model;

import java.io.Serializable;

public final class SingleTextRecord implements Serializable {
    public String value = null;
}
