/*
 * Plain holder pairing a card number with a checked flag.
 */
package galronor.master;

public class t_card {
	public boolean bChecked;
	public String card_no;
}
