package net.zenrifen.widgets.popups;

import android.app.Activity;

/**
 * показываемое всплывающее окно.
 */
public interface Popup {

    /**
     * идентификатор окна для хранения в настройках.
     */
    String getId();

    /**
     * Окно будет после запуска появляться не раньше чем через "указанное время"
     * @return null если без этих ограничений или время в милисекундах.
     */
    Long getFirstStart();

    /**
     * Окно будет повторяться не чаще чем раз в "указанное время"
     * @return null если никогда или время в милисекундах.
     */
    Long getRepeatPeriod();

    /**
     * @return true if was shown, false otherwise
     */
    boolean  show(Activity context);
}
