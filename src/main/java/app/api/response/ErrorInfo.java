/*
 * Serializable pair of an error code and a label, starting as -1 and null.
 */
package app.api.response;

import java.io.Serializable;

public final class ErrorInfo implements Serializable
{
    public int code;
    public String label;

    public ErrorInfo()
    {
        code = -1;
        label = null;
    }
}
