/*
 * Runs a task-manager screen with five tabs: applications, processes, performance, network and
 * users. It starts and binds NetMeterService, and once bound hands the service its graphs and text
 * fields through setDisplay. refresh() builds the process and task adapters on a worker thread,
 * then sends ACTION_LOADFINISH; the registered LoadFinishReceiver attaches them to the two lists
 * on the main thread. Buttons open popups held in one shared PopupWindow field, and from there the
 * user can switch to, kill or reboot into tasks. Each list's selection is read from its adapter's
 * selectItem, where -1 means nothing is chosen.
 */
package xp.soft.taskmgr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Vector;

import xp.soft.taskmgr.tools.ProcessHelper;

public class taskmgr extends Activity
{
	/**
	 * Log tag; it is used when logging the package name being killed.
	 */
	private final String TAG = "taskmgrService";
	
	private ImageButton mImgBtnClose, mImgBtnFile, mImgBtnHelp, mBtnkillprocess, mBtnstartprocess,mBtnkillprocess2;

	/**
	 * Set in onResume and passed to ProcessHelper.getRunningProcess by the refresh worker.
	 */
	private taskmgr taskmgrObj;

	/**
	 * Context used by toasts and by the refresh worker; reassigned in onResume.
	 */
	private Context ctx;

	/**
	 * Single popup shared by every button handler. Each handler dismisses a showing popup before
	 * replacing it, so at most one of these popups is open.
	 */
	private PopupWindow pw = null;

	/**
	 * Last position computed by the file, close and help popups before they are placed with
	 * update().
	 */
	private int pop_y = 0, pop_x = 0;

	/**
	 * Recreated on each refresh by the worker thread and handed to
	 * ProcessHelper.getRunningProcess.
	 */
	private ProcessInfo pinfo = null;

	private ActivityManager am = null;

	// Read installed packages and the icon
	private PackagesInfo packageinfo = null;

	/**
	 * Plain TextView used as the "kill all" button; it opens KillAllDialog.
	 */
	private TextView mBtnkillAll;
	
	/**
	 * Process list adapter, replaced by each refresh and null until the first load finishes;
	 * KillAllDialog iterates over it.
	 */
	private TaskListAdapters.ProcessListAdapter adapter;
	
	/**
	 * Task list adapter, replaced by each refresh; null before the first load, which the kill-task
	 * button treats as no selection.
	 */
	private TaskAdapters mTaskAdapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime is tied to the
	 * activity.
	 */
	private BroadcastReceiver loadFinish = new LoadFinishReceiver();

	/**
	 * Action string connecting the refresh worker's broadcast to LoadFinishReceiver.
	 */
	protected static final String ACTION_LOADFINISH = "xp.soft.taskmgr.ACTION_LOADFINISH";

	private GraphView mGraph;
	private GraphView mGraph2;
	private GraphView mGraph3;
	private GraphView mGraph4;
	private GraphView mGraphnetEth;
	private GraphView mGraphnetGprs;
	
	/**
	 * These four vectors are passed to the service in onServiceConnected. Only mInfoFields and
	 * mNetInfos are filled, by linkUICtl.
	 */
	private Vector<TextView> mStatsFields;
	private Vector<TextView> mInfoFields;
	private Vector<TextView> mNetInfos;
	private Vector<TextView> mCpuFields;
	private Top mTop;
	private NetMeterService mService;
	

	/**
	 * Order matters here: setContentView must run before any findViewById, and tabHost.setup()
	 * before addTab. The service is started explicitly, not only bound, so it keeps running after
	 * onPause unbinds it until stop() is called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ctx = this;
		// 启动后台服务
		startService(new Intent(this, NetMeterService.class));
		setContentView(R.layout.main);

		setTitle("XP任务管理器");
		Toast.makeText(this, "正在读取系统配置...", Toast.LENGTH_LONG).show();
		mStatsFields = new Vector<TextView>();
		mInfoFields = new Vector<TextView>();
		mCpuFields = new Vector<TextView>();
		mNetInfos = new Vector<TextView>();
		
		mGraph = (GraphView) findViewById(R.id.graph);
		mGraph2 = (GraphView) findViewById(R.id.graph2);
		mGraph3 = (GraphView) findViewById(R.id.graph3);
		mGraph3.isMem = 1;
		mGraph4 = (GraphView) findViewById(R.id.graph4);	
		mGraph4.mCpu = mGraph4.makePaint(Color.YELLOW);
		mGraphnetEth = (GraphView) findViewById(R.id.grapheth);
		mGraphnetGprs = (GraphView) findViewById(R.id.graphgprs);
		
		// The task-count and CPU views are stored in DataCatche statics. The task list click
		// handler writes the task count into Task.
		DataCatche.Task = (TextView) findViewById(R.id.tasknum);
		DataCatche.Cpu = (TextView) findViewById(R.id.cpustate);
		
		// TabHost Init
		final TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		
		linkUICtl(mInfoFields, mNetInfos);
		
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("应用程序")
			.setContent(R.id.widget_layout_2));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("进程")
				.setContent(R.id.widget_layout_3));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("性能")
				.setContent(R.id.widget_layout_1));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("联网")
				.setContent(R.id.widget_layout_4));
		tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator("用户")
					.setContent(R.id.widget_layout_5));
		
		final TabWidget tabwidget = tabHost.getTabWidget();
		// Fixes the tab bar at 30 pixels high; the loop below then sizes each tab to 30 by 40 and
		// styles its title text.
		tabwidget.getLayoutParams().height = 30;
		
		for (int i = 0; i < tabwidget.getChildCount(); i++) {   
			  
            tabwidget.getChildAt(i).getLayoutParams().height = 30; 
            tabwidget.getChildAt(i).getLayoutParams().width = 40;
            TextView tv=(TextView)tabwidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(this.getResources().getColorStateList(android.R.color.black));
            tv.setTextSize(10);
            tv.setGravity(Gravity.TOP);
            
            // Replace the tab widget's bottom strips through its private fields
            try {
                  // getDeclaredField only looks at fields declared on the runtime class itself. If
                  // either field is absent, the exception is caught and printed, and styling
                  // continues for the remaining tabs.
                  Field mBottomLeftStrip = tabwidget.getClass().getDeclaredField("mBottomLeftStrip");   
                  Field mBottomRightStrip = tabwidget.getClass().getDeclaredField("mBottomRightStrip");      
                  if (!mBottomLeftStrip.isAccessible()) {      
                     mBottomLeftStrip.setAccessible(true);   
                  }   
                  if (!mBottomRightStrip.isAccessible()) {     
                      mBottomRightStrip.setAccessible(true);      
                   }      
                    mBottomLeftStrip.set(tabwidget, this.getResources().getDrawable(R.drawable.taskmgrbtn));      
                    mBottomRightStrip.set(tabwidget, this.getResources().getDrawable(R.drawable.taskmgrbtn));
              } catch (Exception e) {      
            	        e.printStackTrace();      
              }  
 
            View tab = tabwidget.getChildAt(i);
			if(tabHost.getCurrentTab() == i){
				tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.taskmgrbtn));
			}else{
				tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.taskmgrbtn));
			}			
        } 
		// On every tab change, each tab is resized to 30 by 30 and the current tab gets
		// tabhostbtn1 while the others get tabhostbtn.
		tabHost.setOnTabChangedListener(new OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {
				 for (int i = 0; i < tabwidget.getChildCount(); i++) {   
                 
					 View tab = tabwidget.getChildAt(i);
					 tab.getLayoutParams().height = 30;
					 tab.getLayoutParams().width = 30;
					 
					 if(tabHost.getCurrentTab() == i){
						 tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhostbtn1));
					 }else{
						 tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhostbtn));
					 }
				 }
			}
			
		});
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	
		// Read installed packages and the icon
		packageinfo = new PackagesInfo(this);
		
		registerReceiver(loadFinish, new IntentFilter(ACTION_LOADFINISH));
		mImgBtnClose = (ImageButton)findViewById(R.id.btn4);
		mImgBtnClose.setOnClickListener(btnCloselistener);
		mImgBtnFile = (ImageButton)findViewById(R.id.btn1);
		mImgBtnFile.setOnClickListener(btnFilelistener);
		mImgBtnHelp = (ImageButton)findViewById(R.id.btn5);
		mImgBtnHelp.setOnClickListener(btnHelplistener);
		mBtnkillprocess = (ImageButton)findViewById(R.id.btnkillprocess);
		mBtnkillprocess.setOnClickListener(btnkillprocesslistener);
		mBtnstartprocess = (ImageButton)findViewById(R.id.btnstartprocess);
		mBtnstartprocess.setOnClickListener(btnStartprocesslistener);
		mBtnkillAll = (TextView)findViewById(R.id.btnkillall);
		mBtnkillAll.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				KillAllDialog(taskmgr.this);
			}
		});
		mBtnkillprocess2 = (ImageButton)findViewById(R.id.btnkillprocess2);
		mBtnkillprocess2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view){
				// selectItem is -1 until the user taps a row in the task list.
				int index = mTaskAdapter == null ? -1 : mTaskAdapter.selectItem;
				if (index == -1)
				{
					Toast.makeText(ctx, "请选择要结束的任务", Toast.LENGTH_SHORT).show();
				}
				else
				{
				         // The package name is cut out of the row's text: the part after the first
				         // '%', minus its first three characters and its last one. For example,
				         // "x%abcpkg.name)" gives segs[1] = "abcpkg.name)" and pname = "pkg.name".
				         // Text with no '%', or a second part shorter than four characters, makes
				         // this throw.
				         String[] segs = mTaskAdapter.getItem(index).toString().trim().split("%");
				         final String pname = segs[1].substring(3, segs[1].length() - 1);

					View textEntryView = LayoutInflater.from(taskmgr.this).inflate(R.layout.alert_dlg_war, null);

					// A popup that is still showing is dismissed and replaced.
					if (pw == null)
					{
						pw = new PopupWindow(textEntryView);
						pw.showAtLocation(view, Gravity.LEFT, 0, 0);
					}
					else
					{
						pw.dismiss();
						pw = new PopupWindow(textEntryView);
						pw.showAtLocation(view, Gravity.LEFT, 0, 0);
					}

					int pwH = 120;
					int pwW = 220;

                         pw.setFocusable(true);
                         pw.setOutsideTouchable(false);
					// Moves the confirmation popup to (50, 20) and sizes it 220 by 120; it takes
					// focus and ignores outside touches.
					pw.update(50, 20, pwW, pwH);
					

					textEntryView.findViewById(R.id.btnno).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							pw.dismiss();
						}
					});

					textEntryView.findViewById(R.id.btnyes).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Log.i(TAG, pname);
							try
							{
								// After a kill, refresh reloads both lists. Any exception skips
								// the refresh, but the popup is still dismissed.
								am.restartPackage(pname);
								refresh();
							}
							catch (Exception ex)
							{
								ex.toString();
							}
							pw.dismiss();
						}
					});
				}
			}});
		
        // Configures the library's reporting and requests an update check, without limiting it to
        // Wi-Fi.
        MobclickAgent.setReportPolicy(0);
        MobclickAgent.setUpdateOnlyWifi(false);
        MobclickAgent.update(this);
	}

	/**
	 * Runs on the main thread after the worker has assigned adapter and mTaskAdapter. That is why
	 * the adapters are attached to the lists here and not in the worker. Item clicks store the
	 * selected position and force a redraw so the highlight moves.
	 */
	private class LoadFinishReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context ctx, Intent intent)
		{
			setProgressBarIndeterminateVisibility(false);
			getListView().setAdapter(adapter);
			getTaskListView().setAdapter(mTaskAdapter);
			getListView().setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					adapter.setSelectItem(position);
					adapter.notifyDataSetInvalidated();
				}
			});
			
			getTaskListView().setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					mTaskAdapter.setSelectItem(position);
					mTaskAdapter.notifyDataSetInvalidated();
					// Also writes the task list size into the shared task-count view.
					DataCatche.Task.setText(mTaskAdapter.getCount() + "");
				}
			});
		}
	}

	/**
	 * Looked up on every call; the process list lives under R.id.listbody.
	 */
	private ListView getListView()
	{
		return (ListView) findViewById(R.id.listbody);
	}

	private ListView getTaskListView()
	{
		return (ListView) findViewById(R.id.tasklistbody);
	}
	
	/**
	 * Each resume rebinds the service, rebuilds the package info and the Top instance, and reloads
	 * the lists. This pairs with onPause, which unbinds the service and clears mTop.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		ctx = this;
		taskmgrObj = this;
		
		bindService(new Intent(this, NetMeterService.class), mConnection , BIND_AUTO_CREATE);
		
		packageinfo = new PackagesInfo(this);
		mTop = new Top();
		refresh();
		
		MobclickAgent.onResume(this); 
	}
	
	/**
	 * Because the fields are assigned before sendBroadcast, the receiver sees the new adapters.
	 * Calling refresh several times starts several workers, and the last one to finish decides
	 * which adapters the fields hold.
	 */
	public void refresh()
	{
		setProgressBarIndeterminateVisibility(true);
		// onPause may clear mTop while the worker runs, so the worker keeps this one.
		final Top top = mTop;
		// 新建一个线程
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				pinfo = new ProcessInfo();

				adapter = ProcessHelper.getRunningProcess(am, ctx, packageinfo, pinfo, taskmgrObj);
				mTaskAdapter = ProcessHelper.getRunningTask(ctx, top);

				// 任务完成，发送广播
				sendBroadcast(new Intent(ACTION_LOADFINISH));
			}
		});

		// 开始执行线程
		t.start();
	}

	/**
	 * Menu button popup: 110 by 25, not focusable and dismissed by outside touches. Its one item
	 * stops the service and finishes the activity.
	 */
	OnClickListener btnFilelistener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			View textEntryView = LayoutInflater.from(taskmgr.this).inflate(R.layout.alert_dlg_file, null);

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int screenHeight = wm.getDefaultDisplay().getHeight();

			// As in the kill popups, a showing popup is dismissed and replaced, so only one popup
			// is open at a time.
			if (pw == null)
			{
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}
			else if (!pw.isShowing())
			{
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}
			else if (pw.isShowing())
			{
				pw.dismiss();
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}

			int pwH = 25;
			int pwW = 110;

			// Subtracting half the screen height shifts y up by half a screen. With screenHeight
			// 800, a view top of 10 and pwH 25, pop_y = -400 + 10 + 25 = -365, and update() then
			// uses y = -287.
			pop_y = (screenHeight / (-2)) + view.getTop() + pwH;
			pop_x = view.getLeft();

			pw.setFocusable(false);
			pw.setOutsideTouchable(true);
			pw.update(pop_x + 3, pop_y + 78, pwW, pwH);

			textEntryView.findViewById(R.id.btnet).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// stop() comes before finish() so that the started service ends too; unbinding
					// alone would leave it running.
					stop();
					finish();
					pw.dismiss();
				}
			});

		}
	};

	// Close button click listener
	OnClickListener btnCloselistener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			View textEntryView = LayoutInflater.from(taskmgr.this).inflate(R.layout.alert_dlg, null);

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int screenHeight = wm.getDefaultDisplay().getHeight();

			if (pw == null)
			{
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}
			else if (!pw.isShowing())
			{
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}
			else if (pw.isShowing())
			{
				pw.dismiss();
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}

			int pwH = 85;
			int pwW = 90;

			pop_y = (screenHeight / (-2)) + view.getTop() + pwH;
			pop_x = view.getLeft();

			pw.setFocusable(false);
			pw.setOutsideTouchable(true);
			
			pw.getContentView().setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus){
					if(hasFocus)
					{
					taskmgr.this.setTitle("Android-hasFocus");
					}else{
						taskmgr.this.setTitle("Android-!hasFocus");
						pw.dismiss();
					}
				}
			});
			
			// With screenHeight 800, a top of 0 and pwH 85, pop_y = -315, so the popup lands at y
			// = -264 and x = the button's left + 2.
			pw.update(pop_x + 2, pop_y + 51, pwW, pwH);

			textEntryView.findViewById(R.id.btngb).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pw.dismiss();
				}
			});

			textEntryView.findViewById(R.id.btncq).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Requests a reboot through a broadcast with extra flags; on an exception, its
					// message is shown in a toast.
					Intent i = new Intent("android.intent.action.REBOOT");
	                i.putExtra("nowait", 1);
	                i.putExtra("interval", 1);
	                i.putExtra("window", 0);
					try
					{
						sendBroadcast(i);
					}
					catch (Exception ee)
					{
						// Only the system may send this broadcast; an app gets a SecurityException.
						showinfo(ee.getMessage());
					}
					pw.dismiss();
				}
			});

		}
	};

	/**
	 * Switches to the selected process: it reads the DetailProcess at the selected index and
	 * starts its intent. A null intent is reported as a missing process, and a launch failure
	 * shows the exception message.
	 */
	OnClickListener btnStartprocesslistener = new OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			int index = adapter == null ? -1 : adapter.selectItem;
			if (index == -1)
			{
				Toast.makeText(ctx, "请选择要切换的任务", Toast.LENGTH_SHORT).show();
			}
			else
			{
				DetailProcess dp = (DetailProcess) adapter.getItem(index);
				showinfo("切换到:" + dp.getPackageName());
				Intent i = dp.getIntent();
				if (i == null)
				{
					showinfo("切换失败,该进程不存在");
				}
				else
				{
					try
					{
						ctx.startActivity(i);
					}
					catch (Exception ee)
					{
						showinfo(ee.getMessage());
					}
				}
			}
		}
	};

	/**
	 * Kills the selected process after a confirmation popup, using the same 220 by 120 popup and
	 * flow as the task kill button. The DetailProcess is captured as final so the yes handler acts
	 * on the row that was selected when the popup opened.
	 */
	OnClickListener btnkillprocesslistener = new OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			
			int index = adapter == null ? -1 : adapter.selectItem;
			if (index == -1)
			{
				Toast.makeText(ctx, "请选择要结束的任务", Toast.LENGTH_SHORT).show();
			}
			else
			{
				final DetailProcess dp = (DetailProcess) adapter.getItem(index);

				View textEntryView = LayoutInflater.from(taskmgr.this).inflate(R.layout.alert_dlg_war, null);

				if (pw == null)
				{
					pw = new PopupWindow(textEntryView);
					pw.showAtLocation(view, Gravity.LEFT, 0, 0);
				}
				else
				{
					pw.dismiss();
					pw = new PopupWindow(textEntryView);
					pw.showAtLocation(view, Gravity.LEFT, 0, 0);
				}

				int pwH = 120;
				int pwW = 220;

                         pw.setFocusable(true);
                         pw.setOutsideTouchable(false);
				pw.update(50, 20, pwW, pwH);
				

				textEntryView.findViewById(R.id.btnno).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						pw.dismiss();
					}
				});

				textEntryView.findViewById(R.id.btnyes).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.i(TAG, dp.getPackageName());
						try
						{
							am.restartPackage(dp.getPackageName());
							refresh();
						}
						catch (Exception ex)
						{
							ex.toString();
						}
						pw.dismiss();
					}
				});
			}
		}
	};

	/**
	 * Selects a process row and redraws the list; LoadFinishReceiver installs an equivalent
	 * listener of its own.
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			adapter.setSelectItem(position);
			adapter.notifyDataSetInvalidated();
		}
	};

	/**
	 * Help menu popup, placed with the same arithmetic as the file menu; its item opens aboutform.
	 */
	OnClickListener btnHelplistener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			View textEntryView = LayoutInflater.from(taskmgr.this).inflate(R.layout.alert_dlg_help, null);

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int screenHeight = wm.getDefaultDisplay().getHeight();

			if (pw == null)
			{
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}
			else if (!pw.isShowing())
			{
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}
			else if (pw.isShowing())
			{
				pw.dismiss();
				pw = new PopupWindow(textEntryView);
				pw.showAtLocation(view, Gravity.LEFT, 0, 0);
			}

			int pwH = 25;
			int pwW = 110;

			pop_y = (screenHeight / (-2)) + view.getTop() + pwH;
			pop_x = view.getLeft();

			pw.setFocusable(false);
			pw.setOutsideTouchable(true);
			pw.update(pop_x + 3, pop_y + 78, pwW, pwH);

			textEntryView.findViewById(R.id.btnab).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
			        intent.setClass(taskmgr.this, aboutform.class);
			        startActivity(intent);
					pw.dismiss();
				}
			});

		}
	};

	/**
	 * Stops the started service. Any binding still held keeps it alive until onPause unbinds it.
	 */
	private void stop()
	{
		stopService(new Intent(this, NetMeterService.class));
	}

	/**
	 * Touches that reach the activity dismiss any open popup and are always consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (pw != null)
		{
			pw.dismiss();
		}
		return true;
	}

	private void showinfo(String info)
	{
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	// 弹出KIll框
	public void KillAllDialog(Context ctx)
	{

		// Confirming kills every package in the current process adapter, then refreshes once. With
		// a null adapter the loop does nothing, but refresh still runs.
		new AlertDialog.Builder(ctx).setTitle("一键清理").setMessage("确定关闭所有任务吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					for (int i = 0; adapter != null && i < adapter.getCount(); i++)
					{
						DetailProcess dp = (DetailProcess) adapter.getItem(i);
						am.restartPackage(dp.getPackageName());
					}
					refresh();
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}
	
	/**
	 * Fills the vectors that are later handed to the service: three memory fields go into the info
	 * vector, and two references are added to the network vector.
	 */
	private void linkUICtl(Vector<TextView> vector,Vector<TextView> netvector){

		vector.addElement((TextView) findViewById(R.id.MemTol));
		vector.addElement((TextView) findViewById(R.id.MemFree));
		vector.addElement((TextView) findViewById(R.id.MemCache));
		netvector.addElement((TextView) findViewById(R.id.MemCache));
		netvector.addElement((TextView) findViewById(R.id.MemCache));
	}

	/**
	 * Balances registerReceiver in onCreate.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(loadFinish);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Clearing mTop does not affect a running refresh worker, which keeps its own reference.
		mTop = null;
		unbindService(mConnection);
		MobclickAgent.onPause(this); 
	}

	/**
	 * Service 连接回调
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		// Receives the service's binder. Once connected, the activity passes the service all
		// display fields and graphs so the service can update them; the reference is cleared when
		// the service disconnects.
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((NetMeterService.NetMeterBinder) service).getService();
			mService.setDisplay(mStatsFields,mInfoFields, mCpuFields, mNetInfos, mGraph,mGraph2,mGraph3,mGraph4, mGraphnetEth,mGraphnetGprs);
		}

	};
	
}
