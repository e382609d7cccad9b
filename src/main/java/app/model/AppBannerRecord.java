/*
 * Serializable banner with title, subtitle and note text, each null until assigned.
 */
package app.model;

import java.io.Serializable;

public final class AppBannerRecord implements Serializable {
    public String title = null;
    public String subtitle = null;
    public String note = null;
}
