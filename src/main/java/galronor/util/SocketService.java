/*
 * Background thread that receives UDP replies on local ports 20000 and 20001 and drives the
 * request queue that SocketClient.JoinStr fills. Each pass polls both sockets briefly and hands
 * the data to SetSocketData. It then works only on the head of Mod_Init.socketdatahasList: sending
 * it if unsent, resending it after its interval, and after SocketSendmaxTimes either dropping it
 * or asking the user, then replacing Mod_Init.socketreceive with a new SocketService. A port-20001
 * reply whose data number is queued completes that request through its listener and RemoveDataNo.
 * A Timer also calls Mod_Socket.net_FF periodically unless setFFPause has paused it.
 */
package galronor.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_ProgressDialog;
import galronor.common.Mod_Socket;
import galronor.common.Mod_Xml;
import galronor.model.SocketData;

public class SocketService extends Thread
{
  //服务器收听端口
  public int localPort1 = 20000;
  public int localPort2 = 20001;

  public  DatagramSocket socket1;
  public  DatagramSocket socket2;
  /**
   * Counter cycling from 1 up past Mod_Init.maxsec, printing the ticket ID each time it wraps.
   */
  public int Addsec=1;

  /**
   * Default resend interval in ms, overridden by a record whose own interval is above -1.
   */
  public static final int SocketSendTimerInterval = 1500;
  /**
   * With sendcount starting at 0, sends happen at counts 0 through 6, so a request is transmitted
   * 7 times before the timeout branch at count 7.
   */
  public static final int SocketSendmaxTimes = 6;

  /**
   * Number of timer ticks still to skip before net_FF runs again.
   */
  public int iFFPauseCount = 0;
  private Timer FF_timer = null;
  TimerTask task_net_ff = new TimerTask(){
    public void run(){
      if (iFFPauseCount > 0)
      {
        iFFPauseCount--;
        return;
      }
      Mod_Socket.net_FF();
    }
  };
  /**
   * Because maxsec is the timer period in ms, 180000/maxsec is the tick count for the pause, e.g.
   * 180 ticks at 1000 ms.
   */
  public void setFFPause(){
    iFFPauseCount = 180000/Mod_Init.maxsec;   //小睡3分钟
  }

  /**
   * The ports are fixed, so binding fails while another instance still holds them. That is why
   * callers close the old instance first; on failure the sockets stay null and the timer is not
   * scheduled.
   */
  public SocketService(){      //构造器(Constructor)
    try
    {
      // 服务器收听端口
      socket1 = new DatagramSocket( localPort1 );
      socket2 = new DatagramSocket( localPort2 );
      socket1.setSoTimeout(10);
      socket2.setSoTimeout(10);
      //定时器
      FF_timer = new Timer();
      // Runs before schedule, which starts after 5000 ms and uses Mod_Init.maxsec as the period.
      Mod_Xml.LoadFFTime();
      FF_timer.schedule(task_net_ff, 1000 * 5, Mod_Init.maxsec);
    }
    catch ( SocketException e )
    {
      e.printStackTrace();
    }
  }
  public void run()
  {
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

      // While the timeout message box is open, nothing is received or resent until its OK or
      // Cancel callback clears the flag.
      if (Mod_Init.Messagebox_Flg)
      {
        continue;
      }
      try
      {
        // Each receive waits up to 100 ms, so an idle pass takes about 200 ms; "" means nothing
        // was accepted.
        String Port20000str = ReceiveResUDP(1);
        String Port20001str = ReceiveResUDP(2);

        SetSocketData(Port20000str, 1);
        SetSocketData(Port20001str, 2);

        if (Mod_Init.socketdatahas.size() > 0 && Mod_Init.socketdatahasList.size() > 0)
        {
          if (Mod_Init.socketdatahas.size() > 1 || Mod_Init.socketdatahasList.size() > 1)
          {
            Mod_Common.CatchLog("socketdatahas:" + Mod_Init.socketdatahas.size() + "========socketdatahasList:" + Mod_Init.socketdatahasList.size());
          }
          Date now = new Date();
          // Only the head is worked on, so requests go out one at a time in queue order.
          String FirstDataNo = Mod_Init.socketdatahasList.get(0);
          SocketData suc_data = Mod_Init.socketdatahas.get(FirstDataNo);
          if (suc_data != null)
          {
            // A count of 0 means never sent, or reset by the message box's OK.
            if (suc_data.getSendcount() <= 0)
            {
              ResendMsg(suc_data);
            }
            else if (suc_data.getSendcount() <= SocketSendmaxTimes)  //检查 socket 队列中时间 是否已超时
            {
              Date senddate = suc_data.getSendTime();
              int m_SocketSendTimerInterval = SocketSendTimerInterval;
              if (suc_data.getSocketSendTimerInterval() > -1)
              {
                      m_SocketSendTimerInterval = suc_data.getSocketSendTimerInterval();
              }
              if ( (now.getTime() - senddate.getTime() ) > m_SocketSendTimerInterval)
              {
                //重新发送指令
                 ResendMsg(suc_data);
                  Mod_Common.CatchLog("socketservice send again++++++++++===times= " + suc_data.getSendcount() + "++++++++++===DataNo_str=" + suc_data.getSenddata());
              }
            }
            else
            {
              //  发送超时，错误。显示问询是否重新发送
              if(!suc_data.getSocketOutOfTimeMessageBoxShowFlg())
              {
                RemoveDataNo( FirstDataNo, true );
              }
              else if(Mod_Init.iFixLayout > 0)
              {
                // With a fixed layout, the timeout text goes as message 81 to the first form that
                // exists, and the head is dropped.
                if (Mod_Init.g_FormStaffCall != null)
                {
                  Mod_Init.g_FormStaffCall.sendMsg(81, Mod_Common.NLSTR("FormMain/timeout").replace("\\r\\n", "\n") );	//发送Handler消息
                }
                else if (Mod_Init.g_FormAccount != null)
                {
                  Mod_Init.g_FormAccount.sendMsg(81, Mod_Common.NLSTR("FormMain/timeout").replace("\\r\\n", "\n") );	//发送Handler消息
                }
                else if (Mod_Init.g_FormDishSelect != null)
                {
                  Mod_Init.g_FormDishSelect.sendMsg(81, Mod_Common.NLSTR("FormMain/timeout").replace("\\r\\n", "\n") );	//发送Handler消息
                }
                else if (Mod_Init.g_FormMenu != null)
                {
                  Mod_Init.g_FormMenu.sendMsg(81, Mod_Common.NLSTR("FormMain/timeout").replace("\\r\\n", "\n") );	//发送Handler消息
                }
                FirstDataNo = Mod_Init.socketdatahasList.get(0);
                RemoveDataNo( FirstDataNo, true );
              }
              else
              {
                // Otherwise the user chooses: OK resets sendcount to 0 so the next pass sends
                // again, and Cancel drops the head as a timeout.
                Mod_Init.Messagebox_Flg = true;
                Mod_CommonSpe.MessageBox2Show("common/messageBoxTitle", "FormMain/timeout",
                  new Mod_Interface.OnClickOkCancelListener()
                  {
                    @Override
                    public void onClickOk()
                    {
                      Mod_Common.CatchLog("socketservice resendOK ++++++++++++++++++++");
                      if (Mod_Init.socketdatahas.size() > 0 && Mod_Init.socketdatahasList.size()>0)
                      {
                        String FirstDataNo = Mod_Init.socketdatahasList.get(0);
                        SocketData suc_data = Mod_Init.socketdatahas.get(FirstDataNo);
                        Mod_Common.CatchLog("socketservice resendOK++++++++++++++++++++===DataNo_str=" + suc_data.getSenddata());
                        suc_data.setSendcount(0);
                      }

                      Mod_Init.Messagebox_Flg = false;
                    }

                    @Override
                    public void onClickCancel()
                    {
                      Mod_Common.CatchLog("socketservice resendCancel ++++++++++++++++++++");
                      if (Mod_Init.socketdatahas.size() > 0 && Mod_Init.socketdatahasList.size()>0)
                      {
                        String FirstDataNo = Mod_Init.socketdatahasList.get(0);
                        SocketData suc_data = Mod_Init.socketdatahas.get(FirstDataNo);
                        Mod_Common.CatchLog("socketservice resendCancel ++++++++++++++++++++===DataNo_str=" + suc_data.getSenddata());
                        RemoveDataNo( FirstDataNo, true );
                      }
                      Mod_Init.Messagebox_Flg = false;
                    }
                  }
                  );
              }
              Mod_Common.CatchLog("socketservice send outOfTime++++++++++++++++++++err===DataNo_str=" + suc_data.getSenddata());

              // Every timeout path ends by replacing the receiver service, including right after
              // the message box is shown.
              Mod_Common.CatchLog("\u91cd\u542f socketservice\uff01");
              Mod_Init.socketreceive.close();
              Mod_Init.socketreceive = null;
              Mod_Init.socketreceive = new SocketService();
              Mod_Init.socketreceive.start();

            }
          }
          else
          {
            Mod_Common.CatchLog("socketservice send missing++++++++++++++++++++err===DataNo_str=" + FirstDataNo);
          }
        }

        if ( Mod_Init.socketdatahas.size() <= 0 )
        {
          CloseMpDialog();
        }

        if(Addsec>Mod_Init.maxsec)
        {
              Addsec=1;
              System.out.println("Init_Mod.OrderID:"+Mod_Common.TicketID);
        }
        else
        {
              Addsec++;
        }
      }
      catch ( Exception e )
      {
        // After an exception, the receiver is replaced only if its thread is no longer alive.
        if ( !Mod_Init.socketreceive.isAlive() )
        {
          Mod_Init.socketreceive.close();
          Mod_Init.socketreceive = null;
          Mod_Init.socketreceive = new SocketService();
          Mod_Init.socketreceive.start();
        }
      }

    }
  }

  /**
   * Sends through the shared client to serverPort1, then counts the send and stamps the time that
   * the interval check compares against.
   */
  public void ResendMsg( SocketData sa )
  {
    Date now = new Date();

    Mod_Init.socketclient.SendUDP(sa.getSenddata());
    sa.sendcount_add();
    sa.setSendTime(now);
  }

  public void RemoveDataNo( String m_dataNo )
  {
    RemoveDataNo( m_dataNo, false );
  }

  /**
   * The block flag is cleared first, so a blocking JoinStr returns the record's received data.
   * With TimeOutFlg, the listener gets null, which distinguishes a timeout from a reply string.
   */
  public void RemoveDataNo( String m_dataNo, boolean TimeOutFlg )
  {
      SocketData suc_data = Mod_Init.socketdatahas.get( m_dataNo );

      if ( suc_data != null )
      {
        suc_data.setBlockFlg( false );
      }

      Mod_Init.socketdatahas.remove( m_dataNo );
      Mod_Init.socketdatahasList.remove( m_dataNo );
      if (SocketClient.mpDialog != null && SocketClient.mpDialog.getContext() != null)
      {
        boolean flg = (Mod_Init.socketdatahas.size() > 0) ? false : true;
        if( flg )
        {
          CloseMpDialog();
        }
      }

      if ( TimeOutFlg && ( suc_data != null ) && ( suc_data.getListener() != null ) )
      {
        suc_data.getListener().onSocketRet(null);
      };
  }

  /**
   * Exceptions while closing are ignored, and mpDialog is reset to null regardless, so the next
   * JoinStr builds a new dialog.
   */
  public static void CloseMpDialog()
  {
    try
      {
        {
          if ( SocketClient.mpDialog != null )
          {
            Mod_ProgressDialog.closeProgress(SocketClient.mpDialog);
            if(Mod_Init.isLaneBusy.containsKey("DialogShow")){
              Mod_Init.isLaneBusy.remove("DialogShow");
            }
          }
        }
      }
      catch ( java.lang.Exception e )
      {
      }
      SocketClient.mpDialog = null;
  }

  public boolean CheckDataNoInHashMap( String m_dataNo )
  {
    // True only for a non-blank data number that is currently queued.
    if ( ( Mod_Init.socketdatahas.size() > 0 )  && ( !m_dataNo.trim().equals("") ) && Mod_Init.socketdatahas.containsKey( m_dataNo ) )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public void SetSocketData( String rec_str, int Type )
  {
    // Uses the same filter as JoinStr: in single mode only layouts 2 and 4 process replies.
    if ( !Mod_Init.bSingleMode || Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4)
    {
      String m_dataNo = Mod_Socket.GetSocketDataNo( rec_str.trim() );
      // All port-20000 data goes to SetSocketDataEnd. Port-20001 data completes a request only if
      // its data number is queued, and buffered broadcasts are processed after every port-20001
      // poll, even an empty one.
      if ( Type == 1 )
      {
        Mod_Socket.SetSocketDataEnd(rec_str.trim());
      }
      else
      {
        if ( CheckDataNoInHashMap( m_dataNo ) )
        {
          SetSocketDataEndHashMap( rec_str.trim() );
          Mod_File.WriteLog("\u8fd4\u56de\u8bf7\u6c42->" + rec_str);
        }

        Mod_Socket.ProcessBufferedBroadcastMsg();
      }
    }
  }

  public void SetSocketDataEndHashMap( String rec_str )
  {
    // Reached only after CheckDataNoInHashMap succeeded, so the record exists.
    String m_dataNo = Mod_Socket.GetSocketDataNo( rec_str.trim() );

    SocketData suc_data = Mod_Init.socketdatahas.get( m_dataNo );

    suc_data.setReceivedata( rec_str.trim() );

    Log.i( "Socket", "ReceiveData:" + "\r\n" + rec_str.trim() );

    Mod_Interface.OnSocketRetListener listener = suc_data.getListener();
    if( listener != null )
    {
      // Listener errors are logged, so the record is still removed below.
      try
      {
        listener.onSocketRet(rec_str.trim());
      }
      catch (Exception e)
      {
        Mod_File.WriteLog( "\u6267\u884c\u76d1\u542c\u51fd\u6570\u51fa\u9519socketservice++++++++++++++++++++err===listener err===" + e.getMessage() );
      }
    }
    RemoveDataNo(m_dataNo);
  }

  public  synchronized void start()
  {
    // Repeated start calls on a running thread are ignored.
    if( !super.isAlive())
    {
      super.start();
    }
  };

  public void destroy(){
    close();
  };

  /**
   * Closing both sockets frees the fixed ports for a replacement instance. The interrupt targets
   * whichever thread Mod_Init.socketreceive holds and ends its loop at the next sleep.
   */
  public void close()
  {
    if(FF_timer!=null)
    {
      FF_timer.cancel();
      FF_timer = null;
    }
    socket1.close();
    socket2.close();
    Mod_Init.socketreceive.interrupt();
  }

	  /**
	   * One buffer is reused by every receive; a datagram longer than 8096 bytes is cut to the
	   * buffer size.
	   */
	  byte[] m_data = new byte[8096];
    public String ReceiveResUDP( int Type )
    {
        String result = "";
        try
        {
	          DatagramPacket Res_packet = new DatagramPacket(m_data, m_data.length);
			  if( Type == 1 )
			  {
	          	   // A receive timeout is an IOException and is caught below, leaving the result
	          	   // "".
	          	   socket1.setSoTimeout(100);
		           socket1.receive(Res_packet);
			  }
			  else if( Type == 2 )
			  {
	          	   socket2.setSoTimeout(100);
		          socket2.receive(Res_packet);
			  }
             // Data is decoded only from the update or server address, or from any sender in debug
             // mode; other packets yield "".
             String strHostAddr = Res_packet.getAddress().getHostAddress();
             // 只接受来自服务器地址的数据（调试模式除外）
             if ( ( Mod_Init.getUpdateIp().equals(strHostAddr) || Mod_Init.getServerIp().equals(strHostAddr) ) || Mod_Init.debug)
             {
                 // Offset and length limit decoding to this packet, excluding leftover bytes in
                 // the reused buffer.
                 result = new String(Res_packet.getData(), Res_packet.getOffset(), Res_packet.getLength(), "utf-8");
             }
        }
        catch ( IOException e)
        {
        }
        return result;
    }

    public static void RemoveAllData()
    {
        // Waits for the service to drain the queue, checking every 200 ms; after 26 checks, about
        // 5.2 s, it stops waiting and clears both collections anyway. Interrupts are only printed
        // and do not end the wait.
        long timeOutCount = 25;
        while( !Mod_Init.socketdatahasList.isEmpty() || !Mod_Init.socketdatahas.isEmpty() )
        {
            timeOutCount--;
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if( timeOutCount < 0 )
            {
                Mod_File.WriteLog( "Socket", "RemoveAllData wait failed. timeout" );
                break;
            }
        }
        Mod_File.WriteLog( "Socket", "RemoveAllData in List !!" );
        if( Mod_Init.socketdatahas!= null )
        {
            Mod_Init.socketdatahas.clear();
        }
        if( Mod_Init.socketdatahasList!= null )
        {
            Mod_Init.socketdatahasList.clear();
        }
    }



}
