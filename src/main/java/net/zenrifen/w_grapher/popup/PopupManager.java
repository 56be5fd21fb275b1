/*
 * Registers HelpTooltipPopup, FirstBackup and RateAppPopup in a static list, in that order. A
 * shared PopupsManager is built from that list when the class is loaded, and INSTANCE exposes it.
 */
package net.zenrifen.w_grapher.popup;

import java.util.ArrayList;
import java.util.List;

import net.zenrifen.widgets.popups.Popup;
import net.zenrifen.widgets.popups.PopupsManager;

public class PopupManager extends PopupsManager {
    private static List<Popup> popups = new ArrayList<>();

    public static final PopupsManager INSTANCE;

    static {
        popups.add(new HelpTooltipPopup());
        popups.add(new FirstBackup());
        popups.add(new RateAppPopup());

        // INSTANCE is a plain PopupsManager holding these popups, not an instance of this
        // subclass.
        INSTANCE = new PopupsManager(popups);
    }
}
