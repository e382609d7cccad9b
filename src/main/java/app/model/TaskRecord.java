package app.model;

/**
 * Label starts empty, not null; name stays null until set.
 */
public final class TaskRecord implements java.io.Serializable {
    public            String label     = "";
    public            long   startTime = 0L;
    public            int    priority  = 0;
    public            int    retries   = 0;
    public            String name             = null;
}
