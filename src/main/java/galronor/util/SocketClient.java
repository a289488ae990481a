/*
 * Sends text commands to a server over UDP and queues request records that SocketService transmits
 * and matches with replies. JoinStr prefixes a four-character hex length and refuses a request
 * whose message code is already pending, or whose order number is queued unless the code is "41".
 * Otherwise it stores a SocketData in Mod_Init.socketdatahas keyed by order number and appends the
 * key to Mod_Init.socketdatahasList, whose head SocketService sends and resends. In blocking mode
 * the caller polls that record's block flag; otherwise a shared spinner dialog is shown and an
 * empty string is returned at once, the reply going to the listener.
 */
package galronor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;

import galronor.common.Mod_Common;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.model.SocketData;
import galronor.views.MyProgressDialog;

public class SocketClient
{
  // 服务器端口号
  public int serverPort1 = 10001;
  public int serverPort2 = 10000;

  // UDP 服务器地址
  public InetAddress serverAddress;

  public DatagramSocket socket;

  /**
   * Record of the most recently queued request, which the next JoinStr uses to decide whether to
   * scan the queue for a pending request with the same message code.
   */
  public static SocketData LastSscketData = null;

  /**
   * Shared spinner for non-blocking requests. It is static so SocketService.CloseMpDialog can
   * close it and reset it to null once the queue empties, and JoinStr only creates one while it is
   * null.
   */
  public static MyProgressDialog mpDialog = null;

  /**
   * Failures are only printed, so socket or serverAddress can stay null after construction.
   */
  public SocketClient( String Address )
  {
    try
    {
      // 实例化类对象
      socket = new DatagramSocket();
      // 获取指定服务器地址， IP 地址
      serverAddress = InetAddress.getByName(Address);
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  /**
   * If the host cannot be resolved, the previous serverAddress is kept.
   */
  public void setAddress( String Address )
  {
    try
    {
      serverAddress = InetAddress.getByName(Address);
    }
    catch ( UnknownHostException e )
    {
      e.printStackTrace();
    }
  }

  public void CloseSocket()
  {
    socket.close();
  }

  /**
   * Default send path, always to serverPort1.
   */
  public boolean SendUDP( String Data )
  {
    Mod_Common.LogMemoryInfo();
    return SendUDP( Data, serverPort1 );
  }

  /**
   * Synchronized on this client, so concurrent sends and the socket rebuild in the catch block run
   * one at a time.
   */
  public synchronized boolean SendUDP( String Data, int serverPort )
  {
    try
    {
      // If the receiver thread has stopped, it is closed and replaced before sending, so replies
      // to this packet are read on the local ports.
      if( !Mod_Init.socketreceive.isAlive() )
      {
        Mod_Init.socketreceive.close();
        Mod_Init.socketreceive = null;
        Mod_Init.socketreceive = new SocketService();
        Mod_Init.socketreceive.start();
      }

      // Data containing ",FF," is sent but kept out of logcat.
      if( Data.indexOf(",FF,") < 0 )
      {
        Log.i("Socket", "SendData:" + "\r\n" + Data);
      }

      // getBytes uses the platform default charset, which on Android is UTF-8.
      byte[] data = Data.getBytes();
      // 数据，数据长度 ,服务器地址，服务器端口号
      DatagramPacket packet = new DatagramPacket(data,data.length,serverAddress,serverPort);
      // 调用 socket 对象的 send 方法，发送数据
      socket.send(packet);
      // The request goes to the file log only when debug mode is off.
      if ( !Mod_Init.debug )
      {
        Mod_File.WriteLog("\u53d1\u9001\u8bf7\u6c42->" + Data);
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      Mod_File.WriteLog( "SendUDP Exception\uff1a" + e.getLocalizedMessage() + " Data:" + Data );
      try
      {
        // After any send failure the socket is closed and replaced, so the next send uses a fresh
        // one; if that fails too, socket is left null.
        CloseSocket();
        socket = null;
        Mod_File.WriteLog( "SendUDP Exception\uff1aRenew socket " );
        socket = new DatagramSocket();
      }
      catch(SocketException es)
      {
        es.printStackTrace();
        Mod_File.WriteLog( "SendUDP Exception\uff1a renew failed." + e.getLocalizedMessage() );
      }
    }
    return false;
  }

  public void Send_Str( String str )
  {
      // Blank or whitespace-only strings are not sent.
      if (!str.trim().equals(""))
      {
          SendUDP(str);
      }
  }

  // 消息代码
  public String getMsgCode( String str )
  {
      // Returns the third comma-separated field, e.g. "a,b,41,c" gives "41"; fewer than three
      // fields gives "".
      String Rstr = "";
      String[] StrArr = str.split(",");
      if ((StrArr.length >= 3))
      {
          Rstr = StrArr[2];
      }
      return Rstr;
  }

  /**
   * Same as JoinStr(sendstr, ordernumber, context, listener) but without the progress dialog.
   */
  public String JoinStrNoProgress( String sendstr, String ordernumber, Context context, Mod_Interface.OnSocketRetListener listener )
  {
    return JoinStr( sendstr, ordernumber, context, listener,"", false, -1, true, false );
  }

  public String JoinStr( String sendstr, String ordernumber, Context context, Mod_Interface.OnSocketRetListener listener )
  {
    return JoinStr( sendstr, ordernumber, context, listener,"", false, -1, true, true );
  }

  public String JoinStr( String sendstr, String ordernumber, Context context, Mod_Interface.OnSocketRetListener listener, boolean MessageboxShowFlg )
  {
    return JoinStr(sendstr, ordernumber, context, listener, "", false, -1, MessageboxShowFlg, true);
  }

  public String JoinStr( String sendstr, String ordernumber, boolean BlockFlg )
  {
    return JoinStr(sendstr, ordernumber, null, null, "", BlockFlg, -1, true, true);
  }

  public String JoinStr( String sendstr, String ordernumber, Context context, Mod_Interface.OnSocketRetListener listener, String title )
  {
    return JoinStr(sendstr, ordernumber, context, listener, title, false, -1, true, true);
  }

  public String JoinStr( String sendstr, String ordernumber, Context context, Mod_Interface.OnSocketRetListener listener, String title, int SocketSendTimerInterval )
  {
    return JoinStr(sendstr, ordernumber, context, listener, title, false, SocketSendTimerInterval, true, true);
  }

  /**
   * SocketSendTimerInterval -1 means the service default of 1500 ms. MessageboxShowFlg false makes
   * a timed-out request drop silently, with its listener called with null.
   */
  public String JoinStr( String sendstr, String ordernumber, Context context, Mod_Interface.OnSocketRetListener listener, String title, boolean BlockFlg, int SocketSendTimerInterval, boolean MessageboxShowFlg, boolean bShowProgress)
  {
    String ReturnStr = "";

    //单客点菜屏蔽发送指令
    if (Mod_Init.bSingleMode)
    {
      // In single mode, layouts 4 and 2 let only commands containing ",A0," through. Everything
      // else, and every command in other layouts, is answered at once with "" to the listener and
      // returns "".
      if (Mod_Init.iFixLayout == 4 | Mod_Init.iFixLayout == 2)
      {
        if (sendstr.contains( ",A0," ))
        {
          // A0 指令照常发送
        }
        else
        {
          if (listener != null)
          {
            listener.onSocketRet("");
          }
          return ReturnStr;
        }
      }
      else
      {
        if (listener != null)
        {
          listener.onSocketRet("");
        }
        return ReturnStr;
      }
    }

    // The count covers "0001" plus the data, so the four characters of the prefix are included in
    // the length. For example, a count of 26 gives hex "1a", which addZeroForNumL widens to four
    // characters.
    String datalen  = "0001";
    String lenstr   = Mod_Common.addZeroForNumL(Integer.toHexString(Mod_Common.getWordCount(datalen + sendstr)),4);
    sendstr         = lenstr + sendstr;

    String MsgCodeNow = getMsgCode(sendstr.trim());

    // A repeat of the last queued message code is refused with "NG,Sending" if any pending record
    // still carries that code.
    if ((LastSscketData != null) && getMsgCode(LastSscketData.getSenddata().trim()).equals(MsgCodeNow) && (Mod_Init.socketdatahas != null) && (Mod_Init.socketdatahas.size() > 0))
    {
      int iHasSameSending = 0;
      for (Map.Entry<String, SocketData> entry : Mod_Init.socketdatahas.entrySet())
      {
        SocketData sdata = entry.getValue();

        String SendDataCodeNow = getMsgCode(sdata.getSenddata().trim());
        if (SendDataCodeNow.equals(MsgCodeNow))
        {
          iHasSameSending = 1;
          break;
        }

        try
        {
          Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
          break;
        }
      }
      if (iHasSameSending > 0)
      {
        Mod_File.WriteLog("JoinStr abort\uff1a" + MsgCodeNow);
        return "NG,Sending";
      }
    }

    // A second request under a pending order number is refused unless its code is "41"; in that
    // case put replaces the queued record under that key.
    if (Mod_Init.socketdatahas.containsKey(ordernumber))
    {
      if (!MsgCodeNow.equals("41"))
      {
        Mod_File.WriteLog("JoinStr abort 2\uff1a" + MsgCodeNow);
        return "NG,Sending";
      }
    }

    // 加入发送队列，由 SocketService 负责发送
    SocketData socketd = new SocketData(ordernumber, "20000");
    // The record carries everything SocketService needs: the data to resend, the listener for the
    // reply, and the block flag that RemoveDataNo clears on reply or timeout.
    socketd.setSenddata(sendstr);
    socketd.setContext(context);
    socketd.setListener(listener);
    socketd.setBlockFlg(BlockFlg);
    socketd.setSocketSendTimerInterval(SocketSendTimerInterval);
    socketd.setSocketOutOfTimeMessageBoxShowFlg(MessageboxShowFlg);
    // The map entry is stored before the key is listed, so when the service reads the key at the
    // head of the list the record is already there.
    Mod_Init.socketdatahas.put(ordernumber, socketd);
    Mod_Init.socketdatahasList.add(ordernumber);

    LastSscketData = socketd.Clone();

    // A blank title falls back to the "fn/memberLogin" text key for the dialog message.
    if (title.trim().equals(""))
    {
      title = "fn/memberLogin";
    }

    // Polls every millisecond until RemoveDataNo clears the block flag, then returns the stored
    // reply. max_wait is 45 × 300 = 13500 ms. On that timeout or an interrupt the result is "",
    // and the record is still left queued.
    if (socketd.getBlockFlg())
    {
      Date begin_now = new Date();
      int max_wait = 45 * 300;

			while (true)
			{
        try
				{
          Thread.sleep(1);
				}
				catch ( InterruptedException e )
				{
					e.printStackTrace();
					break;
				}
        if (socketd == null)
        {
          ReturnStr = "";
          break;
        }
        if (!socketd.getBlockFlg()){
          ReturnStr = socketd.getReceivedata();
          break;
        }
        Date now = new Date();
        if ((now.getTime() - begin_now.getTime()) > max_wait)
        {
          ReturnStr = "";
          break;
        }
			}

    }
    else     //不阻塞模式
    {

      if (Mod_Init.socketdatahas.size() >= 1)
      {
        try
        {
          // Requests share one dialog, which is created only when none exists. Without a context,
          // g_FormMain is used. The "DialogShow" key in isLaneBusy marks it visible until
          // CloseMpDialog removes it.
          if ( bShowProgress )
          {
            if (mpDialog == null)
            {
              Context tmpCon = context;
              if (context == null)
              {
                tmpCon = Mod_Init.g_FormMain;
              }

              mpDialog = new MyProgressDialog(tmpCon, "socket");
              mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
              mpDialog.setMessage(Mod_Common.NLSTR(title));
              mpDialog.setCancelable(false);
              mpDialog.show();
              Window window = mpDialog.getWindow(); //得到dialog的窗体
              window.setType(2009);
              if(!Mod_Init.isLaneBusy.containsKey("DialogShow")){
                Mod_Init.isLaneBusy.put("DialogShow", null);
              }
            }
          }
        }
        catch ( Exception e )
        {
          // Dialog failures are only logged; the request stays queued either way.
          Mod_Common.CatchLog( "socketclient++++++++++++++++++++err===mpDialog.new.false==e=" + e.getMessage() );
        }
      }

      // Non-blocking calls return "" immediately.
      ReturnStr     = "";
    }

    return ReturnStr;
  }

}
