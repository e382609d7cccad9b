/*
 * Parameters that carry only what the no-argument base constructor sets.
 */
package app.data;

public final class FavoriteUpdateInfoParams extends BaseRecord {

    public FavoriteUpdateInfoParams() {
        super();
    }
}
