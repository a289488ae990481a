/*
 * Holds one attachment detail row as public string fields: shop, type, attach, group and detail
 * IDs, plus name, price and image name, all initialised to empty strings.
 */
package galronor.common;

public class cls_attach_detail {

    public String shop_id;
    public String type;
    public String attach_id;
    public String attach_grp_id;
    public String attach_detail_id;
    public String attach_detail_name;
    public String attach_detail_price;
    public String img_name;

    public cls_attach_detail()
    {
        shop_id = "";
        type = "";
        attach_id = "";
        attach_grp_id = "";
        attach_detail_id = "";
        attach_detail_name = "";
        attach_detail_price = "";
        img_name = "";
    }

}
