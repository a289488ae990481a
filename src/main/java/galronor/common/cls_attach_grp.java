/*
 * Holds one attachment group row as public string fields: shop, type, attach and group IDs, name,
 * two flags and order, all initialised to empty strings.
 */
package galronor.common;

public class cls_attach_grp {
    public String shop_id;
    public String type;
    public String attach_id;
    public String attach_grp_id;
    public String attach_grp_name;
    public String attach_grp_flg1;
    public String attach_grp_flg2;
    public String attach_grp_ord;

    public cls_attach_grp()
    {
        shop_id = "";
        type = "";
        attach_id = "";
        attach_grp_id = "";
        attach_grp_name = "";
        attach_grp_flg1 = "";
        attach_grp_flg2 = "";
        attach_grp_ord = "";
    }
}
