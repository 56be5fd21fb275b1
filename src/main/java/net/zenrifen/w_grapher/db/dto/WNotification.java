/*
 * Holds a notification's hour and minute, an on flag, and seven per-day flags.
 */
package net.zenrifen.w_grapher.db.dto;

public class WNotification {
	public Integer hours;
	public Integer minutes;
	
	public boolean isOn;
	
	/**
	 * By default the first and last days are off and the five days between them are on.
	 */
	public boolean weekDays[] = new boolean[]{false, true, true, true, true, true, false};
}
