/*
 * Stores one text in four language slots, l1 to l4, plus an id, and reads or writes the slot
 * picked by a language code. setName and the no-argument getName take that code from
 * Mod_Init.Language. Any code other than "l2", "l3" or "l4" falls back to l1. setAllName copies
 * the four slots, while SetItem also copies the id.
 */
package galronor.model;

import galronor.common.Mod_Init;

public class LanItem {
	private String l1 = "";
	private String l2 = "";
	private String l3 = "";
	private String l4 = "";
	private String id = "";
	
	public LanItem(){
		
	}
	
	public String getL1() {
		return l1;
	}
	public String getL2() {
		return l2;
	}
	public String getL3() {
		return l3;
	}
	public String getL4() {
		return l4;
	}
	public void setL1(String l1) {
		this.l1 = l1;
	}
	public void setL2(String l2) {
		this.l2 = l2;
	}
	public void setL3(String l3) {
		this.l3 = l3;
	}
	public void setL4(String l4) {
		// Only l4 turns null into ""; the other setters store null as given.
		if(l4 == null){
			this.l4 = "";
		}
		else{
			this.l4 = l4;
		}
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String val){
		String lantype = Mod_Init.Language; 
		if(lantype.equals("l1"))
		{
			this.setL1(val);
		}
		else if(lantype.equals("l2"))
		{
			this.setL2(val);
		}
		else if(lantype.equals("l3"))
		{
			this.setL3(val);
		}
		else if(lantype.equals("l4"))
		{
			this.setL4(val);
		}
		else
		{
			this.setL1(val);
		}
	}
	
	public void setAllName(LanItem lanItem){
		this.setL1( lanItem.getL1());
		this.setL2( lanItem.getL2());
		this.setL3( lanItem.getL3());
		this.setL4( lanItem.getL4());
	}
	
	public String getName()
	{
		return getName(Mod_Init.Language);
	}
	public String getName(String lantype)
	{
		String name = "";
		if(lantype.equals("l1"))
		{
			name = l1;
		}
		else if(lantype.equals("l2"))
		{
			name = l2;
		}
		else if(lantype.equals("l3"))
		{
			name = l3;
		}
		else if(lantype.equals("l4"))
		{
			name = l4;
		}
		else
		{
			name = l1;
		}

		// The stored text may hold a literal backslash-r backslash-n pair, which is turned into a
		// real CR LF line break before the text is returned.
		return name.replace("\\r\\n", "\r\n");
	}
	public void SetItem(LanItem litem)
	{
		l1 = litem.getL1();
		l2 = litem.getL2();
		l3 = litem.getL3();
		l4 = litem.getL4();
		id = litem.getId();
	}
}
