/*
 * Parameters from a code; flagged and text stay writable so a RequestPreparer can fill them later.
 */
package app.data;

public final class DeviceParams extends BaseRecord {

    public boolean flagged = false;

    public String text;

    public DeviceParams(String code) {
        super("00008138", code);
    }
}
