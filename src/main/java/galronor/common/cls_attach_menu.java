/*
 * Pairs an article code and sell price with a shop, type and attach ID, all initialised to empty
 * strings.
 */
package galronor.common;

public class cls_attach_menu {

    public String shop_id;
    public String type;
    public String attach_id;
    public String art_cd;
    public String art_sell_price;

    public cls_attach_menu()
    {
        shop_id = "";
        type = "";
        attach_id = "";
        art_cd = "";
        art_sell_price = "";
    }
}
