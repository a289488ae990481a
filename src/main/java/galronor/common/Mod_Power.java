/*
 * Keeps the last battery values passed to setLevel and setScale and turns them into a percentage.
 * Both start at 0, so getPercent reports unknown until a positive scale arrives.
 */
package galronor.common;

/**
 * Power status of the tablet, fed by FormMain's battery receiver; 255 = unknown (before the first
 * broadcast).
 */
public class Mod_Power {

	private static final int UNKNOWN = 255;

	// 1 charging, 0 on battery
	public static int ACLineStatus = UNKNOWN;

	private static int level = 0;
	private static int scale = 0;

	public static void setLevel(int value) {
		level = value;
	}

	public static void setScale(int value) {
		scale = value;
	}

	/**
	 * Battery charge in percent, 255 while the scale is not known yet.
	 */
	public static int getPercent() {
		if (scale <= 0) {
			return UNKNOWN;
		}
		// Integer division rounds down: level 57 of scale 60 gives 95.
		return level * 100 / scale;
	}

	/**
	 * Text for {$BatteryLifePercent}, e.g. "85%"; "" while unknown.
	 */
	public static String getBatteryLifePercent() {
		int percent = getPercent();
		if (percent == UNKNOWN) {
			return "";
		}
		return percent + "%";
	}
}
