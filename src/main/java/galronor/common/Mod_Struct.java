/*
 * Groups small public data classes as static nested types with no behaviour.
 */
package galronor.common;

/**
 * Plain data holders shared by several screens.
 */
public class Mod_Struct {

	/**
	 * Stock state of one dish from the server: quantity 0 sold out, -1 to -3 low-stock levels.
	 */
	public static class UNDERSTOCK {
		public String shopID;
		public String id;
		public int quantity;
	}
}
