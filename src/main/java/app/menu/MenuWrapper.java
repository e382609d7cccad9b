/*
 * An abstract base that maps support-library menu items and sub menus to MenuItem and SubMenu
 * objects, caching one result for each source object. Both caches are created lazily on the first
 * lookup and are keyed by the original object, so repeated calls for the same item return the same
 * instance. Subclasses supply the update, refresh and cache-clearing hooks.
 */
package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

public abstract class MenuWrapper {
    /**
     * Stays null until the first SupportMenuItem is looked up.
     */
    public SimpleArrayMap<SupportMenuItem, MenuItem> menuItemWrappers;
    public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuWrappers;
    public Context context;


    public MenuWrapper(
        final Context context) {
        this.context = context;
    }


    public abstract void onUpdate();

    public abstract void onRefresh();

    public abstract void clearCaches();



    public final MenuItem getMenuItemWrapper(
        final MenuItem item) {
        if (item instanceof SupportMenuItem) {
            final SupportMenuItem supportItem = (SupportMenuItem) item;
            if (this.menuItemWrappers == null) {
                this.menuItemWrappers = new SimpleArrayMap<>();
            }

            // Reuse the cached wrapper for this item, creating it on first use
            MenuItem menuItem = this.menuItemWrappers.getOrDefault(supportItem, null);
            if (menuItem == null) {
                // The wrapper is built with this.context, so it uses whatever context the
                // constructor was given.
                menuItem = new MenuItemWrapperICS(this.context, supportItem);

                this.menuItemWrappers.put(supportItem, menuItem);
            }

            return menuItem;
        }

        // Items that are not a SupportMenuItem pass through unwrapped and are never cached.
        return item;
    }


    public final SubMenu getSubMenuWrapper(
        final SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            final SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (this.subMenuWrappers == null) {
                this.subMenuWrappers = new SimpleArrayMap<>();
            }

            // Reuse the cached wrapper for this sub menu, creating it on first use
            SubMenu wrappedSubMenu = this.subMenuWrappers.getOrDefault(supportSubMenu, null);
            if (wrappedSubMenu == null) {
                // No wrapper class is applied here. The sub menu is stored as its own cache value,
                // so the map only records which sub menus have been seen.
                wrappedSubMenu = supportSubMenu;

                this.subMenuWrappers.put(supportSubMenu, wrappedSubMenu);
            }

            return wrappedSubMenu;
        }

        return subMenu;
    }
}
