/*
 * Builds and runs a touch-driven menu screen from a frame XML file. The constructor parses the
 * file, creates one Frame per recognised frame_* child, and loads the left-side frames. It then
 * loads top.xml, opens the first main page derived from the first lefttop button, and picks a
 * bottom bar through LoadData. Every frame's buttons live in the one shared controls list; setPage
 * removes only entries whose ParentType matches its own frame type, so frames reload
 * independently. On finger-up, onTouchEvent hit-tests a button and dispatches on its name,
 * bookmark, tag or type, which either reloads frames through LoadBookmark or adds dishes to Order
 * directly or through a quantity, subgroup or memo dialog.
 */
package galronor.semoor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.common.cls_attach_menu;
import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.model.Btn;
import galronor.model.Order;
import galronor.views.MyView;

import org.dom4j.Document;
import org.dom4j.Element;

public class FormMenuMain extends MyView 
{	
	/**
	 * Always false, so the !bUseMouseDown test in onTouchEvent always passes and every action runs
	 * on ACTION_UP; ACTION_DOWN only records the hit button.
	 */
	private static final boolean bUseMouseDown = false;
	
	/**
	 * Kept as fields so a tap while one is showing opens nothing new; the attach dialogs are
	 * rebuilt whenever not showing, while m_FormNumInput is created once and reused.
	 */
	private AttachSetDialog m_AttachsetDialog = null;
	private AttachDialog m_AttachDialog = null;
	private FormNumInput m_FormNumInput = null;
	
	/**
	 * Points at the same list object as the inherited Btns, so every add or remove done through
	 * controls changes that list too.
	 */
	public List<Btn> controls;
	public Frames m_Frames=new Frames();	
	private Context context;
    public FormMenuMain(Context context,String fileName) 
    {
    	super(context, null);
	    // Published globally before loading; the FormNumInput created later takes its context
	    // through this global.
	    Mod_Init.g_FormMenuMain = this;
	    this.controls=Btns;
	    this.context=context;
	    
	    // Recorded before parsing, so the main layout holds this name even when parsing fails.
	    Mod_Init.g_FormMain.LayoutMain.setNowXmlFile(fileName);
	    Document document = Mod_Xml.parse(fileName);
	    if (document == null) 
	    {
	        Mod_File.WriteLog("Load Xml file failed:" + fileName);
	    }
	    else
	    {	    	
	    	Order.getHistoryData();
			
			Element root = document.getRootElement();
			// Only a root named frame builds frames; any other root leaves m_Frames empty and
			// skips LoadData, though the hotpot limit below still applies.
			if (root.getName().equals("frame")) 
			{
		    	Iterator i = root.elementIterator();
				while (i.hasNext()) 
				{
					Element element = (Element) i.next();
					
					
					// The Btn is built only to read its btn type; children with other types are
					// ignored, and a repeated type replaces the earlier Frame.
					Btn btn=new Btn(element,fileName);
					String btntype=btn.getBtnType();
					if(btntype.equals("frame_leftbar"))
					{
						m_Frames.leftbar=new Frame(btntype,element);
					}		
					else if(btntype.equals("frame_lefttop"))
					{
						m_Frames.lefttop=new Frame(btntype,element);
					}		
					else if(btntype.equals("frame_left"))
					{
						m_Frames.left=new Frame(btntype,element);
					}					
					else if(btntype.equals("frame_top"))
					{
						m_Frames.top=new Frame(btntype,element);
					}		
					else if(btntype.equals("frame_main"))
					{
						m_Frames.main=new Frame(btntype,element);
					}
					else if(btntype.equals("frame_bottom"))
					{
						m_Frames.bottom=new Frame(btntype,element);
					}
				}
				// The XML must supply frame_leftbar, frame_lefttop and frame_left children,
				// because these fields are dereferenced unconditionally; each loads the file named
				// by its own name attribute.
				m_Frames.leftbar.LoadXml(controls);
				m_Frames.lefttop.LoadXml(controls);
				m_Frames.left.LoadXml(controls);
				// Top always starts on top.xml, and main opens the page that Mod_Init.getFirstXml
				// returns for the first lefttop bookmark; with no lefttop buttons both stay
				// unloaded and LoadData takes its non-top.xml branch.
				if(m_Frames.lefttop.btns.size()>0)
				{
					Btn btn=m_Frames.lefttop.btns.get(0);
					String bookmark=btn.getBookmark();
					m_Frames.top.LoadXml("top.xml", controls);
					bookmark= Mod_Init.getFirstXml(bookmark);
					m_Frames.main.LoadXml(bookmark, controls);
					
				}							
				LoadData();					
			}
			if(Xml_Ini.hotpot_flg==2)
			{
				Xml_Ini.iniOrderlimit=4;
			}
	    } 	    
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {		
    	
    	// Both down and up hit-test through OnMouseDown, so the button acted on is the one under
    	// the finger at release. Every path ends with invalidate and returns true, except the
    	// LangSwitch path, which returns early.
    	switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				Mod_Init.OnMouseDownBtn= OnMouseDown(event);
				break;
			case MotionEvent.ACTION_UP:
				Mod_Init.OnMouseDownBtn= OnMouseDown(event);
				if(!bUseMouseDown)
				{
					if (Mod_Init.OnMouseDownBtn != null)
					{
						// Press feedback (sound and image index 1) happens before dispatch, for
						// every hit button.
						Mod_CommonSpe.PlaySound(Mod_Init.OnMouseDownBtn);
						Mod_Init.OnMouseDownBtn.setImgIndex(1);	
						
						String name=Mod_Init.OnMouseDownBtn.getName();
						String bookmark=Mod_Init.OnMouseDownBtn.getBookmark();
						String type=Mod_Init.OnMouseDownBtn.getType();
						if(name.equals("sys_lefttop"))
						{
							// Clears every left check, then reloads top.xml and the button's main
							// page; Frame.LoadXml skips a file that is already loaded.
							m_Frames.left.setChecked();
							m_Frames.top.LoadXml("top.xml", controls);							
							m_Frames.main.LoadXml(bookmark, controls);
							LoadData();	
						}
						else if(name.equals("bottom_OrderAdd"))
						{
							// Checks the group limit of the dish on top of the order stack; an
							// empty stack adds with no check.
							if(Order.m_OrderStack.size()>0)
							{
								t_dish DIsh=(t_dish)Order.m_OrderStack.peek();
								t_group group=Mod_Master.getGroup(DIsh.getGroupid());
								int limit_num=group.getOrderLimitNum();
								// The limit applies only with iFixLayout 0 and a positive limit;
								// on failure the break leaves the whole switch, so Timer_Interval
								// is not reset and nothing is added.
								if(Mod_Init.iFixLayout==0 && limit_num>0 && !Order.chkGroupLimitNum(DIsh.getGroupid(), limit_num,1))
								{
									// With limit 3, {num} becomes "3" and {group_name} becomes the
									// group's name.
									String msg=Mod_Common.NLSTR("FormMain/menu_msg15").replace("{group_name}", group.getName()).replace("{num}", Mod_Common.ToString(limit_num));
									Mod_CommonSpe.MessageBox1Show(null,msg);
									break;
								}
							}
							Order.Add();
						}
						else if(name.equals("bottom_OrderSub"))
						{
							// Unlike bottom_OrderAdd, subtracting refreshes the bottom bar
							// straight away.
							Order.Subtract();
							LoadData();
						}
						
						else if(name.equals("bottom_previous"))
						{
							// dingshi8 mode disables previous, and bottom_next below is also
							// disabled for any positive hotpot_flg; these breaks skip the
							// Timer_Interval reset.
							if(Xml_Ini.dingshi8_flg) 
							{
								break;
							}
							else
							{
								bottom_previous(m_Frames.top);
							}						
						}
						else if(name.equals("bottom_next"))
						{
							if(Xml_Ini.dingshi8_flg) 
							{
								break;
							}
							else if(Xml_Ini.hotpot_flg>0)
							{
								break;
							}
							else
							{
								bottom_next(m_Frames.top);
							}
						}
						else if(name.startsWith("orderImg"))
						{
							// orderImg slots act only when hotpot_flg is non-zero.
							if(Xml_Ini.hotpot_flg==0)
							{
								break;
							}
							// The suffix is the slot index as text, e.g. orderImg3 gives "3".
							String strIndex=name.replace("orderImg", "");
							Order.SubtractInImageCategoryOrderList(strIndex);
							m_Frames.bottom.RefreshOrderImgList();
							// LoadData runs only when the order becomes empty; otherwise only the
							// image slots are redrawn.
							if(Order.getTotalNum()==0)
							{
								LoadData();
							}
						}
						else if(name.startsWith("salesRank"))
						{
							// Works like a reverse bookmark, using the name from getTopXMLName.
							bookmark=Mod_Common.getTopXMLName("top");
							if(!bookmark.equals(""))
							{
								// A three-part name such as mainA-B-C.xml yields topA-B.xml; left
								// and top are checked to match before main loads; other shapes do
								// nothing.
								String[] ss= bookmark.split("-");
								if(ss.length==3)
								{
									Mod_File.WriteLog("Load corresponding top xml->"+bookmark);
									String bookmark1=ss[0].replace("main", "top")+"-"+ss[1]+".xml";
									m_Frames.left.setChecked(bookmark1);
									m_Frames.top.LoadXml(bookmark1, controls);
									m_Frames.top.setChecked(bookmark);
									m_Frames.main.LoadXml(bookmark, controls);
									
									LoadData();
								}
							}
						}
						else if(!bookmark.equals(""))
						{							 
							String tag=Mod_Init.OnMouseDownBtn.getTag();									
							// Tag reverse means the bookmark names a main page directly, so the
							// left and top selections are derived backwards; otherwise
							// LoadBookmark walks forward from the button.
							if(tag.equals("reverse"))
							{
								String[] ss= bookmark.split("-");
								if(ss.length==3)
								{
									Mod_File.WriteLog("Load corresponding top xml->"+bookmark);
									String bookmark1=ss[0].replace("main", "top")+"-"+ss[1]+".xml";
									m_Frames.left.setChecked(bookmark1);
									m_Frames.top.LoadXml(bookmark1, controls);
									m_Frames.top.setChecked(bookmark);
									m_Frames.main.LoadXml(bookmark, controls);
								}
								else if(ss.length==2 && ss[0].equals("LangSwitch"))
								{
									// A bookmark like LangSwitch-2 sets Language to l2, reloads
									// the language and master data and the start view, then
									// returns at once without LoadData or invalidate.
									Mod_Init.Language = "l" + ss[1];
									Mod_Xml.LoadNLS(Mod_Init.SDCardRoot + "language.xml");
									Mod_Xml.LoadMASTER("master.xml");
									Mod_Init.g_FormMain.LoadViewXml(Mod_Xml.xml_menuStart, "",1);									
									return true;
								}
													    
							}
							else 
							{
								LoadBookmark(Mod_Init.OnMouseDownBtn);
							}
							// Runs for both forward and reverse bookmarks, including reverse ones
							// with an unexpected part count, which change nothing else.
							LoadData();
						}
						else if(type.equals("2"))
						{
							// Type 2 buttons are dishes looked up by id; an unknown id does
							// nothing.
							String id=Mod_Init.OnMouseDownBtn.getId();		
							t_dish dish=Mod_Master.getDish(id);
							if (dish != null) 
							{
								t_group group=Mod_Master.getGroup(dish.getGroupid());
								int limit_num=group.getOrderLimitNum();
								if(Mod_Init.iFixLayout==0 && limit_num>0 && !Order.chkGroupLimitNum(dish.getGroupid(), limit_num,1))
								{
									String msg=Mod_Common.NLSTR("FormMain/menu_msg15").replace("{group_name}", group.getName()).replace("{num}", Mod_Common.ToString(limit_num));
									Mod_CommonSpe.MessageBox1Show(null,msg);
									break;
								}								
								
								// The test reduces to: not dingshi8, or the dish has no memogroup;
								// so in dingshi8 mode, dishes with memos skip the number popup.
								if(Mod_Init.bNumPopup>0 
										&& ( !Xml_Ini.dingshi8_flg || (Xml_Ini.dingshi8_flg && dish.getMemogroup().equals("")) ) 
										)
								{
									
									// Created once with the first dish and later reused through
									// Show; taps while it is showing are ignored. The callback
									// passes on only quantities above zero.
									if(m_FormNumInput==null)
									{
										m_FormNumInput=new FormNumInput(Mod_Init.g_FormMenuMain.context	,dish);
										m_FormNumInput.setCancelable(true);
										m_FormNumInput.setCallBack(new FormNumInput.DishNumOperate(){
											@Override
											public void advanceOperate(t_dish dish){
												if(dish.getQuantity()>0)
												{
													LoadInMemo(dish);
												}
											}
										});
										m_FormNumInput.Show(dish);
									}
									else if(!m_FormNumInput.isShowing())
									{
										m_FormNumInput.Show(dish);
									}
								}
								else
								{
									String subgroup = dish.getSubgroup();
									String memogroup = dish.getMemogroup();
									
									// Quantity is forced to 1 first; the attach dialogs take their
									// starting quantity from it.
									dish.setQuantity(1);
									
									// Subgroup wins over memogroup. The dish is parked in
									// Mod_Init.t_dish_ActivityGroup for the dialog or activity to
									// read; the activity route reloads the bottom bar through the
									// static FormGroupListener when OK is pressed.
									if (!subgroup.equals("")) 
									{
										Mod_Init.t_dish_ActivityGroup = dish;
										
										if(Xml_Ini.iniSetImgFlg){
											showAttachSetAndSelect(context, Mod_Init.t_dish_ActivityGroup);
										} else {
										
											Intent intent = new Intent();
											intent.setClass(context, FormSubGroup.class);
											context.startActivity(intent);
											Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() 
											{
												@Override
												public void onClickOk() 
												{
													LoadData();
												}
											};
										}
										
									}
									else if (!memogroup.equals("")) 
									{
										Mod_Init.t_dish_ActivityGroup = dish;	
										
										if(Xml_Ini.dingshi8_flg || Xml_Ini.iniSetImgFlg)
										{
											showAttachAndSelect(context, Mod_Init.t_dish_ActivityGroup);
										}
										else
										{		
											Intent intent = new Intent();
											intent.setClass(context, FormMemoGroup.class);
											context.startActivity(intent);
											Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() 
											{
												@Override
												public void onClickOk() 
												{
													LoadData();
												}
											};
										}
									}
									else 
									{
										// A plain dish is added with quantity 1 and the bottom bar
										// is refreshed.
										Order.Add(dish,1);
										LoadData();
									}
								}
							}
							
						}
						else if(name.equals("main_previous"))
						{
							bottom_previous(m_Frames.top);
							
						}
						else if(name.equals("main_next"))
						{
							bottom_next(m_Frames.top);
						}
						else
						{
							// Any other named button is handed to the main form.
							Mod_Init.g_FormMain.TouchBtn(Mod_Init.OnMouseDownBtn);
						}
					} 
					else 
					{
						// A tap on no button restores the screen saver backup page into main, if
						// one exists.
						if (Mod_Common.ScreenSaverBackup != null) 
						{
							m_Frames.main.LoadXml(Mod_Common.ScreenSaverBackup, controls);
						}
					}					
					// Reached by every up event that does not leave early.
					Mod_Init.g_FormMain.Timer_Interval=0;
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
		}
    	
		invalidate();
		return true;
    }
    
    /**
     * Same branching as the direct dish path, but run from the number popup with its chosen
     * quantity. Only the plain-dish branch uses that quantity; the dialogs read it from the dish
     * itself. Each completed add sends message 54 to the main form when goto_order_confirm_flg is
     * set.
     */
    private void LoadInMemo(t_dish dish)
    {
    	String subgroup = dish.getSubgroup();
		String memogroup = dish.getMemogroup();
		double Quantity = 1;
		if (!subgroup.equals("")) 
		{
			Mod_Init.t_dish_ActivityGroup = dish;
			
			if(Xml_Ini.iniSetImgFlg){
				showAttachSetAndSelect(context, Mod_Init.t_dish_ActivityGroup);
			} else {
			
				Intent intent = new Intent();
				intent.setClass(context, FormSubGroup.class);
				context.startActivity(intent);
				Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() 
				{
					@Override
					public void onClickOk() 
					{
						LoadData();
						if(Mod_Init.goto_order_confirm_flg && Mod_Init.g_FormMain!=null)
						{
							Mod_Init.g_FormMain.sendMsg(54);
						}
					}
				};
			}			
		}
		else if (!memogroup.equals("")) 
		{
			Mod_Init.t_dish_ActivityGroup = dish;	
			
			if(Xml_Ini.dingshi8_flg || Xml_Ini.iniSetImgFlg)
			{
				showAttachAndSelect(context, Mod_Init.t_dish_ActivityGroup);
			}
			else
			{		
				Intent intent = new Intent();
				intent.setClass(context, FormMemoGroup.class);
				context.startActivity(intent);
				Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() 
				{
					@Override
					public void onClickOk() 
					{
						LoadData();
						if(Mod_Init.goto_order_confirm_flg && Mod_Init.g_FormMain!=null)
						{
							Mod_Init.g_FormMain.sendMsg(54);
						}
					}
				};
			}
		}
		else 
		{
			Quantity = dish.getQuantity();
			Order.Add(dish, Quantity);
			LoadData();
			if(Mod_Init.goto_order_confirm_flg && Mod_Init.g_FormMain!=null)
			{
				Mod_Init.g_FormMain.sendMsg(54);
			}
		}	
    }
    
    /**
     * Scans from the end for the checked button. A predecessor loads with flag 1, so a top
     * bookmark opens its last page. At index 0 the top frame steps back into left, and left wraps
     * to its last button. With nothing checked nothing happens. E.g. top checked at 0 with left
     * checked at 2: left button 1 loads its top file and selects that file's last page.
     */
    private void bottom_previous(Frame frame)
    {
    	for (int i =frame.btns.size()-1; i >=0; i--) 
    	{
			Btn btn = frame.btns.get(i);
			if (btn.getChecked()) 
			{
				
				if(i>=1)
				{
					Btn btn1=frame.btns.get(i-1);	
					LoadBookmark(btn1,1);	
				}	
				else if(frame.m_FrameType.equals("frame_top"))
				{
					bottom_previous(m_Frames.left);
					
				}
				else if(frame.m_FrameType.equals("frame_left"))
				{
					int k=frame.btns.size()-1;
					Btn btn1=frame.btns.get(k);	
					LoadBookmark(btn1,1);	
					
				}
				break;
			}	
		}
    }

    /**
     * Mirror of bottom_previous: a successor loads with flag 0 (its first page), the last top
     * button advances left, and the last left button wraps to left's first.
     */
    private void bottom_next(Frame frame)
    {
    	for (int i = 0; i < frame.btns.size(); i++) 
    	{
			Btn btn = frame.btns.get(i);
			if (btn.getChecked()) 
			{	
				if(i<frame.btns.size()-1)
				{
					Btn btn1=frame.btns.get(i+1);				
					LoadBookmark(btn1);
				}
				else if(frame.m_FrameType.equals("frame_top"))
				{
					bottom_next(m_Frames.left);
				}
				else if(frame.m_FrameType.equals("frame_left"))
				{
					Btn btn1=frame.btns.get(0);				
					LoadBookmark(btn1);
				}
				break;
			}	
		}
    }
    
    private void LoadBookmark(Btn btn)
    {
    	LoadBookmark(btn,0);
    }
    /**
     * A top bookmark checks the button in left, loads that top file, then recurses on its first
     * button (flag 0) or last button (other flags), whose bookmark is expected to start with main.
     * A main bookmark checks the button in top and loads main; any other prefix is ignored.
     */
    private void LoadBookmark(Btn btn,int flag)
    {
    	String bookmark=btn.getBookmark();
		if(bookmark.startsWith("top"))
		{									
			m_Frames.left.setChecked(btn);
			String fileName=bookmark;
			m_Frames.top.LoadXml(fileName, controls);	
			if(m_Frames.top.btns.size()>0)
			{								
				int n=0;
				if(flag==0)
				{
					n=0;
				}
				else
				{
					n=m_Frames.top.btns.size()-1;
				}
				Btn btn1=m_Frames.top.btns.get(n);
				LoadBookmark(btn1);
			}		
			if(Xml_Ini.hotpot_flg>0 && Xml_Ini.hotpot_flg<3)
			{
				m_Frames.bottom.RefreshOrderImgList();
			}
		}
		else if(bookmark.startsWith("main"))
		{									
			m_Frames.top.setChecked(btn);
			String fileName=bookmark;
			m_Frames.main.LoadXml(fileName, controls);			
		}
    }
    
    /**
     * Picks the bottom bar from the order quantity and the mode flags. hotpot_flg 2 is tested
     * first, then an empty order, then dingshi8, then the remaining hotpot values. E.g. hotpot_flg
     * 0, not dingshi8, showing top.xml: quantity 0 gives frame_BOTTOM1.XML and quantity 2 gives
     * frame_BOTTOM4.XML; on other top pages they give BOTTOM2 and BOTTOM3. Repeated calls with an
     * unchanged choice reload nothing, since Frame.LoadXml skips the current file.
     */
    public void LoadData()
    {
    	int quantitysum = Order.QuantitySum();
		if (m_Frames.top.NowXmlFile.equals("top.xml")) 
		{
			if (Mod_Init.g_FormMain != null	&& Mod_Init.btnTop != null) 
			{
				String rollMsg = Mod_Init.g_FormMain.inicommonTopMsg;
				// Languages l2 and l3 get their own rolling message; any other language uses the
				// default.
				if(Mod_Init.Language.equals("l2")){
					rollMsg = Mod_Init.g_FormMain.inicommonTopMsg2;
				} else if(Mod_Init.Language.equals("l3")){
					rollMsg = Mod_Init.g_FormMain.inicommonTopMsg3;
				}
				Mod_Init.btnTop.setText(rollMsg);
			}
			Mod_File.WriteLog(quantitysum);
			
			if (Xml_Ini.hotpot_flg == 2) 
			{
				if(quantitysum==0)
				{
					m_Frames.bottom.LoadXml("frame_bottom_hotpot2.xml", controls);
				}
				else if (Mod_Init.SizeOfDevice < 7.4) 
				{
					m_Frames.bottom.LoadXml("frame_bottom_hotpots2_8inch.xml", controls);
				} 
				else 
				{
					m_Frames.bottom.LoadXml("frame_bottom_hotpots2.xml", controls);
				}
			}
			
			else if (quantitysum == 0) 
			{
				if(Xml_Ini.hotpot_flg==3)
				{
					m_Frames.bottom.LoadXml("frame_bottom1_shitou.XML", controls);
				}
				else
				{
					m_Frames.bottom.LoadXml("frame_BOTTOM1.XML", controls);
				}
			}
			else if(Xml_Ini.dingshi8_flg) 
			{
				m_Frames.bottom.LoadXml("frame_bottom_dingshi8.XML", controls);
			}
			else
			{
				if(Xml_Ini.hotpot_flg==1)
				{
					m_Frames.bottom.LoadXml("frame_bottom_hotspot.XML", controls);
				}					
				else if(Xml_Ini.hotpot_flg==3)
				{
					m_Frames.bottom.LoadXml("frame_bottom4_shitou.XML", controls);
				}
				else
				{
					m_Frames.bottom.LoadXml("frame_BOTTOM4.XML", controls);
				}					
			}	
		} 
		else 
		{
			if (Mod_Init.btnTop != null)
			{
				Mod_Init.btnTop.setText("");
			}
			if (Xml_Ini.hotpot_flg == 2) 
			{
				if(quantitysum==0)
				{
					m_Frames.bottom.LoadXml("frame_bottom_hotpot2.xml", controls);
				}
				else if (Mod_Init.SizeOfDevice < 7.4) 
				{
					m_Frames.bottom.LoadXml("frame_bottom_hotpots2_8inch.xml", controls);
				} 
				else 
				{
					m_Frames.bottom.LoadXml("frame_bottom_hotpots2.xml", controls);
				}
			}
			else if (quantitysum == 0) 
			{
				if(Xml_Ini.hotpot_flg==3)
				{
					m_Frames.bottom.LoadXml("frame_BOTTOM2_shitou.XML", controls);
				}
				else
				{
					m_Frames.bottom.LoadXml("frame_BOTTOM2.XML", controls);
				}					
			}
			else if(Xml_Ini.dingshi8_flg) 
			{
				m_Frames.bottom.LoadXml("frame_bottom_dingshi8.XML", controls);
			}
			else 
			{
				if(Xml_Ini.hotpot_flg>0 && Xml_Ini.hotpot_flg<3)
				{
					m_Frames.bottom.LoadXml("frame_bottom_hotpot.XML", controls);
				}	
				else if(Xml_Ini.hotpot_flg==3)
				{
					m_Frames.bottom.LoadXml("frame_bottom3_shitou.XML", controls);
				}
				else
				{
					m_Frames.bottom.LoadXml("frame_BOTTOM3.XML", controls);
				}									
			}
		}		
		
		// The live button shows only while OrderList is empty; btnLive is set when the bottom
		// frame loads with this flag on.
		if (Xml_Ini.show_live_video_flg == 1) 
		{
			if( Order.OrderList.size()>0 )
			{
				m_Frames.bottom.btnLive.setVisible(false);
			}
			else
			{
				m_Frames.bottom.btnLive.setVisible(true);
			}
		}
		
		if(Mod_Init.TerminalType2.equals("7"))
		{
			// Set after the loads above, which had set nowXmlName to a file name.
			Mod_Common.nowXmlName = "menu";
		}
		if(Xml_Ini.hotpot_flg>0 && Xml_Ini.hotpot_flg<3)
		{
			m_Frames.bottom.RefreshOrderImgList();
		}
    }
    
    
	private void showAttachSetAndSelect(Context con,t_dish mainMenu) 
	{
		// cls_attach_menu type S carries the dish id as both art_cd and attach_id.
		if(m_AttachsetDialog == null || !m_AttachsetDialog.isShowing()){
			
			cls_attach_menu clsAttachMenu = new cls_attach_menu();
			clsAttachMenu.art_cd = mainMenu.getId();
			clsAttachMenu.attach_id = mainMenu.getId();
			clsAttachMenu.shop_id = "1";
			clsAttachMenu.type = "S";
			clsAttachMenu.art_sell_price = Mod_Common.ToString(mainMenu.getPrice());
			
			// split drops trailing empty strings, so the length is 0 only for a memogroup made
			// solely of | characters; an empty memogroup gives one empty element and continues.
			String[] m_dish_memogroups= Mod_Init.t_dish_ActivityGroup.getMemogroup().split("\\|");
			if(m_dish_memogroups.length==0)
			{
				return;
			}
			
			m_AttachsetDialog = new AttachSetDialog(con);
			m_AttachsetDialog.resetData(clsAttachMenu,Mod_Common.ToString(mainMenu.getQuantity()));
			m_AttachsetDialog.setCallback(new AttachSetDialog.AttachDialogCallback() 
			{	
				@Override
				public void attachSelectFinished(cls_attach_menu clsAttachMenu,String strNum,List<String> data) 
				{
					// A blank count becomes 1; nothing is added when art_cd is empty or the count
					// truncates to 0, e.g. "0.5", and the dialog then stays open.
					if(strNum==null || strNum.equals("")){
						strNum = "1";
					}
					if(clsAttachMenu.art_cd==null || clsAttachMenu.art_cd.equals("") || (int)Mod_Common.ToDouble(strNum) == 0)
					{
						return;
					}
					
					String memoIds = "";
					String separator = "";
					
					// Each entry is comma-separated with the id in field 0 and the count in field
					// 2, so ["a,x,2","b,y,1"] builds "a!2|b!1".
					for(int i=0;i<data.size();i++)
					{
						String[] szData=data.get(i).split(",");
						
						String memo_id=szData[0];
						int num=Mod_Common.ToInt(szData[2]);
						
						memoIds = memoIds + separator + memo_id + "!" + Mod_Common.ToString(num);
						separator = "|";							
					}
					
					// Uses the dish in Mod_Init.t_dish_ActivityGroup at callback time, which a
					// later tap may have replaced, and stores the list through setSub.
					t_dish m_dish=Mod_Init.t_dish_ActivityGroup;
					m_dish.setSub(memoIds);		
					double Quantity=Mod_Common.ToDouble(strNum);
					Order.Add(m_dish, Quantity);
					
					m_AttachsetDialog.dismiss();

					LoadData();
				}
			});
			
			m_AttachsetDialog.show();
		}
	}
    
	private void showAttachAndSelect(Context con,t_dish mainMenu) 
	{
		if(m_AttachDialog == null || !m_AttachDialog.isShowing()){
			cls_attach_menu clsAttachMenu = new cls_attach_menu();
			clsAttachMenu.art_cd = mainMenu.getId();
			clsAttachMenu.attach_id = mainMenu.getId();
			clsAttachMenu.shop_id = "1";
			// Type M here, and the callback stores the built list through setMemo rather than
			// setSub; validation and the "id!count|..." format match showAttachSetAndSelect.
			clsAttachMenu.type = "M";
			clsAttachMenu.art_sell_price = Mod_Common.ToString(mainMenu.getPrice());
			
			String[] m_dish_memogroups= Mod_Init.t_dish_ActivityGroup.getMemogroup().split("\\|");
			if(m_dish_memogroups.length==0)
			{
				return;
			}			
			m_AttachDialog = new AttachDialog(con);
			m_AttachDialog.resetData(clsAttachMenu,Mod_Common.ToString(mainMenu.getQuantity()));
			m_AttachDialog.setCallback(new AttachDialog.AttachDialogCallback() 
			{	
				@Override
				public void attachSelectFinished(cls_attach_menu clsAttachMenu,String strNum,List<String> data) 
				{
					if(strNum==null || strNum.equals("")){
						strNum = "1";
					}
					if(clsAttachMenu.art_cd==null || clsAttachMenu.art_cd.equals("") ||(int)Mod_Common.ToDouble(strNum) == 0)
					{
						return;
					}
					String memoIds = "";
					String separator = "";
					
					for(int i=0;i<data.size();i++)
					{
						String[] szData=data.get(i).split(",");
						
						String memo_id=szData[0];
						int num=Mod_Common.ToInt(szData[2]);
						
						memoIds = memoIds + separator + memo_id + "!" + Mod_Common.ToString(num);
						separator = "|";							
					}
					
					t_dish m_dish=Mod_Init.t_dish_ActivityGroup;
					m_dish.setMemo(memoIds);		
					double Quantity=Mod_Common.ToDouble(strNum);
					Order.Add(m_dish, Quantity);
					
					m_AttachDialog.dismiss();

					LoadData();
				}
			});
			
			m_AttachDialog.show();
		}
	}
    
    /**
     * One rectangular region of the screen, holding the file it last loaded and the buttons built
     * from it.
     */
    public class Frame
    {
    	public String NowXmlFile="";
    	public List<Btn> btns=new ArrayList<Btn>();    	
    	
    	public String m_x;
		public String  m_y;
		public String m_w;
		public String m_h;	
		private String m_name;
		public String m_FrameType;	
		public Btn btnLive;
		
		public Frame(String FrameType,Element lanNode)
		{
			m_FrameType=FrameType;		
			// On TerminalType2 7 the bottom frame ignores the XML rectangle and uses fixed y and h
			// with a width of 1024 scaled by RateWidth.
			if(FrameType.equals("frame_bottom") && Mod_Init.TerminalType2.equals("7"))
			{
				m_x="0";
				m_y=Mod_Common.ToString(Mod_Common.ToInt(543.75d));
				m_w=Mod_Common.ToString(Mod_Common.ToInt(1024.0f*Mod_Init.RateWidth));
				m_h=Mod_Common.ToString(Mod_Common.ToInt(56.25d));				
			}
			else
			{
				m_x=lanNode.attributeValue("x");
				m_y=lanNode.attributeValue("y");
				m_w=lanNode.attributeValue("w");
				m_h=lanNode.attributeValue("h");
			}
			// The name attribute is the default file for the parameterless LoadXml.
			m_name = lanNode.attributeValue("name");
		}
		
		public void LoadXml(List<Btn> controls)
		{
			LoadXml(m_name,controls);
		}
		
		/**
		 * A no-op when fileName equals NowXmlFile. A missing file (when not viewing from web) is
		 * logged and the old file and buttons stay. NowXmlFile is set before parsing, so a file
		 * that fails to parse is still recorded and skipped next time.
		 */
		@SuppressWarnings("unchecked")
		public void LoadXml(String fileName,List<Btn> controls)
		{
			if(!NowXmlFile.equals(fileName))
			{
				if (Mod_Common.ScreenSaverBackup != null) 
				{
					Mod_Common.ScreenSaverBackup = null;
				}	
				Mod_File.WriteLog("NowXmlFile:"+fileName);
				Mod_Common.nowXmlName=fileName;
				
				if(!Mod_Init.bViewFromWeb && Mod_Common.getFileName(fileName)==null)
				{
					Mod_File.WriteLog("NowXmlFile is not exist,abort!:"+fileName);
				}
				else
				{
					NowXmlFile=fileName;
				    Document document = Mod_Xml.parse(fileName);
				    if (document != null) 
				    { 
				    	Element root = document.getRootElement();
						if(root.getName().equals("view"))
						{
					    	// Each page element runs setPage, which clears this frame's previous
					    	// buttons, so only the last page's buttons remain.
					    	Iterator i = root.elementIterator();
							while (i.hasNext()) 
							{
								Element element = (Element) i.next();	
								if(element.getName().equals("page"))
								{
									setPage(element,controls);
								}					
							}
						}
						else if(root.getName().equals("left"))
						{
					    	setPage(root,controls);		
						}
						else if(root.getName().equals("top"))
						{
					    	setPage(root,controls);		
						}	
						else if(root.getName().equals("bottom"))
						{
					    	setPage(root,controls);		
						}	
						if(m_FrameType.equals("frame_main"))
						{
							Mod_CommonSpe.setDishRect();	
							if(Xml_Ini.hotpot_flg==2)
							{
								// These hotpot arrows carry this frame's ParentType, so the next
								// setPage removes them; they are not added to btns, so bottom_next
								// never steps onto them.
								Btn btn0=new Btn();
								btn0.setBtnType("btn");
								btn0.setRect("150", "240", "150", "120");
								btn0.setName("main_previous");
								btn0.ParentType=m_FrameType;
								btn0.bitmap1.setBitmap("mt_previous.bmp");
								btn0.setEnabled(true);
								controls.add(btn0);
								Btn btn1=new Btn();
								btn1.setBtnType("btn");
								btn1.setName("main_next");
								btn1.setRect("920", "240", "150", "120");
								btn1.ParentType=m_FrameType;
								btn1.setEnabled(true);
								btn1.bitmap1.setBitmap("mt_next.bmp");
								controls.add(btn1);
							}							
						}
						
						if(m_FrameType.equals("frame_bottom"))
						{
							if(Xml_Ini.show_live_video_flg==1)
							{
								// Added to both controls and btns, and kept in btnLive so LoadData
								// can toggle it.
								Btn btnLive0=new Btn();
								btnLive0.bitmap1.setBitmap("live_btn.bmp");
								btnLive0.bitmap2.setBitmap("as_live_btn.bmp");
								
								btnLive0.setBtnType("btn");
								btnLive0.setName("live");
								btnLive0.ParentType=m_FrameType;
								btnLive0.setEnabled(true);
								btnLive0.setRect("155", m_y, "154", m_h);
								controls.add(btnLive0);
								btnLive=btnLive0;
								
								btns.add(btnLive0);
							}
						}
				    }
				}
			}
		}
		
		public void setChecked()
		{
			for (int i = 0; i < btns.size(); i++)
			{
				Btn btn = btns.get(i);				
				btn.setChecked(false);		
			}	 
		}
		
		/**
		 * Checks the first button whose bookmark matches; with no match the checks stay as they
		 * were.
		 */
		public void setChecked(String bookmark)
		{
			for (int i = 0; i < btns.size(); i++)
			{
				if(btns.get(i).getBookmark().equals(bookmark))
				{
					setChecked(btns.get(i));
					break;
				}					
			}
		}
		/**
		 * Leaves exactly the equal button checked; a button not in this frame clears them all.
		 */
		public void setChecked(Btn btn)
		{
			for (int i = 0; i < btns.size(); i++)
			{
				if (btn.equals(btns.get(i)))
				{
					btns.get(i).setChecked(true);
				}
				else
				{
					btns.get(i).setChecked(false);
				}				
			}	 
		}
		
		/**
		 * orderImg slots collected by setPage in hotpot modes 1 and 2.
		 */
		private List<Btn> HotPot_Order_list=new ArrayList<Btn>();
		/**
		 * Blanks every slot, then fills the first min(dishes, slots) slots with "<id>.bmp"; with 5
		 * slots and 3 dishes, slots 3 and 4 stay blank, and dishes beyond the slot count are not
		 * shown.
		 */
		private void RefreshOrderImgList()
		{
			Log.e("Img", "RefreshOrderImgList start");
			
			int i=0;
			int w;
			int h;
			for(i=0;i<HotPot_Order_list.size();i++)
			{
				w=HotPot_Order_list.get(i).getW();
				h=HotPot_Order_list.get(i).getH();
				HotPot_Order_list.get(i).bitmap1.setBitmap(null,w,h);
			}
			
			t_dish td;
			List<t_dish> cDishList= Order.getImageCategoryOrderList();
			if(cDishList.size()>0)
			{
				for(i=0;i<cDishList.size() && i<HotPot_Order_list.size();i++)
				{
					td=cDishList.get(i);				
					w=HotPot_Order_list.get(i).getW();
					h=HotPot_Order_list.get(i).getH();	
					Log.e("Img", td.getId()+".bmp");
					HotPot_Order_list.get(i).bitmap1.setBitmap(td.getId()+".bmp",w,h);
				}
			}
			else
			{
				Log.e("Img", "RefreshOrderImgList size empty.");
			}
		}
		
		private void setPage(Element lanNode,List<Btn> controls)
		{		

			int size=controls.size();
			// Walks backwards so removing an entry does not skip the next one.
			for(int i=size-1;i>=0;i--)
			{
				if(controls.get(i).ParentType.equals(m_FrameType))
				{
					controls.remove(i);
				}
			}
			
			btns.clear();
			
			String image1=lanNode.attributeValue("image1");		
			if(image1==null)
			{
				image1=lanNode.attributeValue("image");
			}
			String image2=lanNode.attributeValue("image2");
			lanNode.attributeValue("remark");
			
			// A background image filling the frame rectangle, with image1 or else image; it goes
			// into controls but not btns.
			Btn b=new Btn();
			b.setBtnType("img");
			b.setRect(m_x, m_y, m_w, m_h);			
			b.bitmap1.setBitmap(image1, b.getW(),b.getH());			
			b.ParentType=m_FrameType;
			controls.add(b);		
			
			if(Xml_Ini.hotpot_flg>0 && Xml_Ini.hotpot_flg<3)
			{
				HotPot_Order_list.clear();
			}
			
			Iterator i = lanNode.elementIterator();
			while (i.hasNext()) 
			{
				Element element = (Element) i.next();
				
				Btn btn=new Btn(element,m_FrameType,m_x,m_y);	
				
				String name=btn.getName();	
				if(Xml_Ini.hotpot_flg==2 && name.equals("mt_bottom_dish"))
				{
					btn.bitmap1.setBitmap("mt_bottom_dish.bmp");
				}
				else
				{
					// Every other child gets image2 as Backgroundbitmap2, sized to the frame.
					btn.Backgroundbitmap2.setBitmap(image2, b.getW(), b.getH());
				}
				
				
				if(name.equals("dishAddo"))
				{
					if (Xml_Ini.inishowOrderAgain==0)
					{
						btn.setVisible(false);
						
					}
				}
				else if(name.equals("staffCall"))
				{
					if (Xml_Ini.inishowStaffcall==0)
					{
						btn.setVisible(false);
					
					}
				}
				else if(name.equals("sys_inicommonTopMsg"))
				{					
					// return ends setPage, so this child and all later children are not added; the
					// same holds for the previous and next buttons below in dingshi8 or hotpot
					// modes 1 and 2.
					return;
				}
				else if(name.equals("shitou_lefttime"))
				{
					btn.setBtnType("lefttimer");
				}
				else
				{			
					if(name.equals("bottom_previous") && (  Xml_Ini.dingshi8_flg ||   ( Xml_Ini.hotpot_flg>0 && Xml_Ini.hotpot_flg<3) )  )
					{
						return;
					}
					else if(name.equals("bottom_next") && (  Xml_Ini.dingshi8_flg ||   ( Xml_Ini.hotpot_flg>0 && Xml_Ini.hotpot_flg<3) )  )
					{			
						return;
					}
					else if(name.startsWith("orderImg") && (Xml_Ini.hotpot_flg>0 && Xml_Ini.hotpot_flg<3) )
					{
						btn.bWithCloseBtn=true;
						HotPot_Order_list.add(btn);
					}	
					
				}	
			
				controls.add(btn);
				btns.add(btn);
			}
		
		}
		
    }
    
    /**
     * Holds the six frames by type; a type absent from the frame XML stays null.
     */
    public class Frames
    {
    	public Frame leftbar;
    	public Frame lefttop;
    	public Frame left;
    	public Frame top;
    	public Frame main;
    	public Frame bottom;
    }
}
