/*
 * Plays full-screen MP4 clips from the "cm/" folder under Mod_Init.SDCardRoot on a SurfaceView,
 * with the behaviour picked by the "type" intent extra. Playback starts 200 ms after onCreate
 * through playSequence; each completion posts message 1 to the handler, which decides the next
 * step. In "game" mode the comma-separated clips in Mod_Common.g_GameResultStr are played in order
 * and the screen closes after the last one. In "screen_save" mode cover.mp4 repeats. In
 * "viewCustomerModeTableWait" mode a completion or a tap sends the net_BC socket request, whose
 * reply sets the ticket and opens the ordering screen.
 */
package galronor.semoor;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import galronor.common.Mod_Common;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Socket;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.model.Order;

public class FormMediaPlayActivity extends BascActivity implements View.OnClickListener {

	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private Button start, pause, set, stop;
	/**
	 * Starting at -1 keeps surfaceCreated from starting a clip on first creation; it only restarts
	 * a clip after getPosition has stored an offset above 0.
	 */
	private int position = -1;
	private Button back;
	private TextView txt_tablename;
	/**
	 * Counts taps on the table name; the fifth tap opens the manager login and resets it.
	 */
	private int sys_func_count;

	private String type = "";
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Game mode continues while clips remain and finishes once playSeqCurPos reaches the
			// end; screen_save always replays cover.mp4.
			case 1:
				if ((playSeq != null && playSeqCurPos < playSeq.length && type
						.equals("game")) || type.equals("screen_save")) {
					playSequence();
				} else if (type.equals("viewCustomerModeTableWait")) {
					net_BC();
				} else {
					finish();
				}
				break;
			}
		}
	};

	String[] playSeq = null;
	/**
	 * Index of the next entry in playSeq; it only grows, so each game clip plays once per
	 * activity.
	 */
	int playSeqCurPos = 0;
	private boolean bPlaying = false;

	private boolean bClickEnable = false;
	private boolean bPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化画面
		setContentView(R.layout.animation_layout);

		Mod_Init.g_FormMediaPlayActivity = this;

		type = this.getIntent().getStringExtra("type");

		Mod_File.WriteLog("FormMediaPlayActivity type;" + type);

		// 实例化SurfaceView
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		// 设置画面的点事件监听
		surfaceView.setOnClickListener(this);
		// 实例化本程序中的按钮
		start = (Button) findViewById(R.id.button1);
		pause = (Button) findViewById(R.id.button2);
		set = (Button) findViewById(R.id.button3);
		stop = (Button) findViewById(R.id.button4);

		txt_tablename = (TextView) findViewById(R.id.txt_tablename);
		txt_tablename.setOnClickListener(this); // 设置点击监听

		if (type.equals("viewCustomerModeTableWait")) {
			txt_tablename.setText(Mod_Common.getNowTableName());
		} else {
			txt_tablename.setVisibility(View.GONE);
		}

		// 设置按钮监听
		start.setOnClickListener(this);
		pause.setOnClickListener(this);
		set.setOnClickListener(this);
		stop.setOnClickListener(this);

		// 初始化MediaPlayer
		mediaPlayer = new MediaPlayer();

		// 为播放器添加播放完成监听
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.d("tag", "播放完毕");
				// A surface tap clears bPlaying, so the next completion is swallowed instead of
				// starting another clip or request; it is then set back to true.
				if (bPlaying) {
					handler.sendEmptyMessage(1);
				}
				bPlaying = true;
			}
		});

		// 为SurfaceHolder添加回调
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(
				new SurfaceHolder.Callback() {
					// 在surface的大小发生改变时激发
					public void surfaceChanged(SurfaceHolder holder,
							int format, int width, int height) {

					}

					// 在surface创建时激发
					public void surfaceCreated(SurfaceHolder holder) {
						// A surface recreated after a stored offset reloads the clip and seeks
						// back to it, then clears the offset.
						int i = position;
						try {
							if (i > 0) {
								if (type.equals("game")) {
									play("game_win.mp4");
								} else {
									play("cover.mp4");
								}
								mediaPlayer.seekTo(position);
								position = 0;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 在销毁时激发
					public void surfaceDestroyed(SurfaceHolder holder) {
					}

				});

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				playSequence();

			}
		}, 200);
	}

	private void playSequence() {
		if (type.equals("game")) {
			// The clip list is split again on each call, but playSeqCurPos keeps its place, so the
			// list is walked one entry per completion.
			if (Mod_Common.g_GameTimes > 0 && Mod_Common.g_GameResultStr != null
					&& !Mod_Common.g_GameResultStr.equals("")) {
				playSeq = Mod_Common.g_GameResultStr.split(",");
				if (playSeqCurPos < playSeq.length) {
					play(playSeq[playSeqCurPos]);
					playSeqCurPos++;
				}
			}
		} else {
			play("cover.mp4");
		}
	}

	public void play(String seqName) {
		String videoPath = Mod_Init.SDCardRoot + "cm/";
		String videoFilename = seqName;

		// Game entries look like "name:result": the name is passed through addZeroForNumL with 4,
		// and result 0 picks a lose clip, any other value a win clip.
		if (type.equals("game") && seqName.contains(":")) {
			String[] tmpArr = seqName.split(":");
			videoFilename = Mod_Common.addZeroForNumL(tmpArr[0], 4);

			int result = Mod_Common.ToInt(tmpArr[1]);
			if (result == 0) {
				// Uses g_GameTotalCount parity to alternate variants: with a count of 3 it tries
				// "<name>_lose_1.mp4" and falls back to "<name>_lose.mp4" when that file is not
				// found.
				if (Mod_Common.getFileName(videoPath +videoFilename + "_lose_"
						+ Mod_Common.ToString(Mod_Common.g_GameTotalCount % 2) + ".mp4") == null) {
					videoFilename += "_lose.mp4";
				} else {

					videoFilename += "_lose_"
							+ Mod_Common.ToString(Mod_Common.g_GameTotalCount % 2) + ".mp4";
				}
			} else {
				if (Mod_Common.getFileName(videoPath + videoFilename + "_win_"
						+ Mod_Common.ToString(Mod_Common.g_GameTotalCount % 2) + ".mp4")==null) {
					videoFilename += "_win.mp4";
				} else {

					videoFilename += "_win_"
							+ Mod_Common.ToString(Mod_Common.g_GameTotalCount % 2) + ".mp4";
				}
			}
		}
		// Incremented on every call, not only in game mode, so consecutive clips alternate between
		// the _0 and _1 variants.
		Mod_Common.g_GameTotalCount++;

		playSub(videoPath + videoFilename);
	}
	public void playSub(String media_name) {
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		try {
			String filename = Mod_Common.getFileName(media_name);
			// A missing file closes the activity rather than leaving a blank surface.
			if (filename == null) {
				finish();
				return;
			}

			Log.e("play", "mp4 name:" + media_name);

			// The same MediaPlayer is reused for each clip, so it must be reset to the idle state
			// before a new data source can be set.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(filename);// 设置视频源
			mediaPlayer.setDisplay(surfaceView.getHolder());// 设置显示视频显示在SurfaceView上
			mediaPlayer.prepare();// 播放准备
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.start();
			bPlaying = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the current offset only while playing, for surfaceCreated to resume from.
	 */
	public void getPosition(){
		if(mediaPlayer.isPlaying()){
			int timeAll = mediaPlayer.getDuration();
			System.out.println(timeAll);//得到音乐的全长
			position = mediaPlayer.getCurrentPosition();
			System.out.println(position);
		}
	}
	protected void onPause() {
		super.onPause();
		mediaPlayer.pause();
	}

	protected void onResume() {
		super.onResume();

		// Re-arms the surface tap, which screen_save mode left set when it sent the task to the
		// back.
		bPressed = false;

		if (mediaPlayer != null) {
			mediaPlayer.start();
			getPosition();
		}
	}

	public void setClickEnable(boolean enable) {
		bClickEnable = enable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;

		Mod_Init.g_FormMediaPlayActivity = null;
	}

	public void onClick(View v) {
		if (v == start) {
			if (type.equals("game")) {
				play("game_win.mp4");
			} else {
				play("cover.mp4");
			}
			getPosition();
		} else if (v == pause) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
			getPosition();
		} else if (v == stop) {
			mediaPlayer.stop();
			getPosition();
		} else if (v == back) {
			this.finish();
		} else if (v == surfaceView && !type.equals("game")) {
			bPlaying = false;

			if (!bPressed) {
				bPressed = true;
				if (type.equals("screen_save")) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					// Screen saver mode hides the task instead of finishing, so the activity and
					// player survive and resume in onResume.
					moveTaskToBack(true); 
					return;
				}

				net_BC();
			}
		} else if (v == txt_tablename) {
			sys_func_count++;
			// Five taps open the manager login; confirming it closes this screen and has the main
			// form load the settings view.
			if (sys_func_count == 5) {
				sys_func_count = 0;
				
				Intent intent = new Intent();
				intent.setClass(this, FormManagerLogin.class);
				startActivity(intent);
				
				mediaPlayer.pause();
				getPosition();

				Mod_Interface.FormLoginListener = new Mod_Interface.OnClickOkListener() {
					@Override
					public void onClickOk() {
						Mod_Common.finish(Mod_Init.g_FormMediaPlayActivity);

						Mod_Init.g_FormMain.pushViewStack();
						Mod_Init.g_FormMain.LoadView("viewSetGamen.xml");
					}
				};
			}
		}
	}

	private void net_BC() {
		// The reply from get_BC is an array whose first entry holds comma-separated fields: field
		// 0 is the ticket ID and, for layouts 4 and 2 or hotpot_flg 3, field 2 is the drink rest
		// time in minutes.
		Mod_Socket.net_BC(this, new Mod_Interface.OnSocketRetListener() {

			@Override
			public void onSocketRet(String data) {
				// Cleared before parsing so that an empty reply lets the customer tap again; the
				// screen then stays open.
				bPressed = false;

				String[] ret = Mod_Socket.get_BC(data);
				if (ret.length > 0) {
					if (Xml_Ini.iniSushi == 1) {
						Mod_Common.TicketID = ret[0].split(",")[0];
					} else {
						Mod_Common.TicketID = ret[0].split(",")[0];
					}

					Mod_Common.nowTicketID = Mod_Common.TicketID;
					Order.OrderList.clear();

					if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2 || Xml_Ini.hotpot_flg == 3) {
						String[] retTmpArr = ret[0].split(",");
						if (retTmpArr.length > 2) {
							Xml_Ini.g_iDrinkRestMinute = Mod_Common.ToInt(retTmpArr[2]);
							// Zero minutes clears the drink start time; any other value stamps the
							// current time as its start.
							if (Xml_Ini.g_iDrinkRestMinute == 0) {
								Xml_Ini.g_strDrinkTime = "";
							} else {
								Xml_Ini.g_strDrinkTime = Mod_Common.getCurTime();
							}
						}
					}

					// Layout 5 opens the table text search, other positive layouts the menu;
					// layout 0 has the main form switch to item search or menu start via message
					// 2.
					if (Mod_Init.iFixLayout > 0) {
						Intent intent = new Intent();

						if (Mod_Init.iFixLayout == 5) {
							intent.setClass(FormMediaPlayActivity.this,
									FormTextSearch_TableActivity.class);
						} else {
							intent.setClass(FormMediaPlayActivity.this, FormMenu.class);
						}
						startActivity(intent);
					} else {
						if (Mod_Init.bItemSearch) {
							Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
						} else {
							Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
						}
						Mod_Init.g_FormMain.sendMsg(2);
					}
					finish();
				}
			}
		});
	}

}
