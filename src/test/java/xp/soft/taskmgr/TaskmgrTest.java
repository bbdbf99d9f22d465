/*
 * Robolectric tests that drive the launcher activity with a real NetMeterService and shadowed
 * system state, then check lists, buttons, popups, dialogs and sampled readings through the views.
 * launch must run first in each test that needs loaded lists. load, choose, click and sample each
 * advance the main looper so posted work takes effect before the assertions. Every fake process
 * carries the test JVM's own pid, so its /proc files exist and report real memory and ticks.
 */
package xp.soft.taskmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class TaskmgrTest
{
	/**
	 * SELF is this program's own package, and NOTES gets a launcher activity in launch. GONE is
	 * never installed, so it has no label, icon or launch intent.
	 */
	private static final String SELF = "xp.soft.taskmgr", NOTES = "com.example.notes", GONE = "com.example.gone";

	private final Application app = RuntimeEnvironment.getApplication();

	private final int pid = (int) ProcessHandle.current().pid();

	private ServiceController<NetMeterService> service;

	private ActivityController<? extends taskmgr> controller;

	private taskmgr activity;

	/**
	 * The host's part: the running processes, NOTES installed with a launcher activity, the real
	 * service bound through its own binder; then taskmgr from the manifest's launcher entry, and
	 * its first load.
	 */
	private void launch(String... processes) throws Exception
	{
		List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>();
		for (String name : processes)
		{
			// The process name doubles as its only package.
			running.add(new RunningAppProcessInfo(name, pid, new String[] { name }));
		}
		shadowOf(am()).setProcesses(running);
		ComponentName notes = new ComponentName(NOTES, NOTES + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
		service = Robolectric.buildService(NetMeterService.class).create();
		// bindService then hands the activity this service's binder, so setDisplay reaches the
		// instance whose graphs the tests read.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetMeterService.class), service.get().onBind(null));
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry, and setup runs create through
		// resume, which starts the first load.
		controller = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(taskmgr.class), start).setup();
		activity = controller.get();
		load(null);
	}

	private ActivityManager am()
	{
		return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	}

	private ListView list(int id)
	{
		return (ListView) activity.findViewById(id);
	}

	/**
	 * Waits for the worker thread's ACTION_LOADFINISH to attach a process list other than before.
	 */
	private ListAdapter load(ListAdapter before) throws InterruptedException
	{
		// Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so the
		// posted result is handled.
		for (int i = 0; i < 500 && list(R.id.listbody).getAdapter() == before; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(list(R.id.listbody).getAdapter() != before);
		return list(R.id.listbody).getAdapter();
	}

	private void choose(int listId, int position)
	{
		ListView list = list(listId);
		// The clicked view comes from the adapter itself, and the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private View click(int id)
	{
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the content of the newest popup so callers can click its buttons; a popup must
		// already exist.
		return popup().getContentView();
	}

	private PopupWindow popup()
	{
		return shadowOf(app).getLatestPopupWindow();
	}

	private void sample()
	{
		// Advancing the paused clock by one second runs the service's next posted sample once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void launchShowsTitleToastTabsAndStartsService() throws Exception
	{
		launch(SELF);
		assertEquals("XP任务管理器", activity.getTitle().toString());
		assertEquals("正在读取系统配置...", ShadowToast.getTextOfLatestToast());
		TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
		String[] labels = { "应用程序", "进程", "性能", "联网", "用户" };
		for (int i = 0; i < labels.length; i++)
		{
			// The tabs are tagged tab1 to tab5, in this order.
			assertEquals(labels[i], shadowOf(shadowOf(tabs).getSpecByTag("tab" + (i + 1))).getIndicatorLabel());
		}
		tabs.setCurrentTab(4);
		assertEquals(R.id.widget_layout_5, tabs.getCurrentView().getId());
		// The activity starts the service as well as binding it.
		assertEquals(NetMeterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void processListShowsEachProcessAndHighlightsTheChosenRow() throws Exception
	{
		launch(SELF, GONE);
		ListAdapter rows = list(R.id.listbody).getAdapter();
		assertEquals(2, rows.getCount());
		// SELF is installed, so its row has the program label, the JVM's nonzero VmRSS and an
		// icon.
		TextView self = (TextView) rows.getView(0, null, list(R.id.listbody));
		assertTrue(self.getText().toString().matches("XP任务管理器  [1-9]\\d* K"));
		assertNotNull(self.getCompoundDrawables()[0]);
		// GONE is not installed, so its process name stands as the label.
		assertTrue(rows.getItem(1).toString().startsWith(GONE + "  "));
		choose(R.id.listbody, 1);
		// A fresh view of row 1 shows the highlight that choosing stored.
		assertEquals(Color.LTGRAY, ((ColorDrawable) rows.getView(1, null, list(R.id.listbody)).getBackground()).getColor());
	}

	@Test
	public void applicationListShowsLaunchableProcessesAndCountsThem() throws Exception
	{
		launch(SELF, GONE, NOTES);
		ListAdapter rows = list(R.id.tasklistbody).getAdapter();
		// GONE has no launch intent, so only SELF and NOTES are listed.
		assertEquals(2, rows.getCount());
		assertTrue(rows.getItem(0).toString().matches("XP任务管理器  \\d+%  \\(xp\\.soft\\.taskmgr\\)"));
		choose(R.id.tasklistbody, 1);
		assertEquals(1, ((TaskAdapters) rows).selectItem);
		// The Task label shows the number of application rows.
		assertEquals("2", DataCatche.Task.getText().toString());
	}

	private void askForRow()
	{
		activity.findViewById(R.id.btnkillprocess).performClick();
		assertEquals("请选择要结束的任务", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btnstartprocess).performClick();
		assertEquals("请选择要切换的任务", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btnkillprocess2).performClick();
		assertEquals("请选择要结束的任务", ShadowToast.getTextOfLatestToast());
		// None of the three prompts opened a confirmation popup.
		assertNull(popup());
	}

	@Test
	public void endButtonsWithoutRowAskForOneEvenBeforeTheFirstLoad() throws Exception
	{
		// Created but not yet resumed: no load has run, so there are no adapters yet.
		activity = Robolectric.buildActivity(taskmgr.class).create().get();
		// The same prompts come first with no adapters at all, and again after launch with loaded
		// lists but no chosen row.
		askForRow();
		launch(SELF);
		askForRow();
	}

	@Test
	public void endProcessAsksThenEndsTheChosenPackage() throws Exception
	{
		launch(SELF, GONE);
		choose(R.id.listbody, 1);
		click(R.id.btnkillprocess).findViewById(R.id.btnno).performClick();
		assertFalse(popup().isShowing());
		// The shadow records the package last passed to killBackgroundProcesses, and null means no
		// package was passed.
		assertNull(shadowOf(am()).getBackgroundPackage());
		ListAdapter before = list(R.id.listbody).getAdapter();
		click(R.id.btnkillprocess).findViewById(R.id.btnyes).performClick();
		assertEquals(GONE, shadowOf(am()).getBackgroundPackage());
		// Ending a package triggers a new load, so the adapter must change.
		load(before);
	}

	@Test
	public void endTaskEndsThePackageParsedWholeFromTheRow() throws Exception
	{
		launch(SELF, NOTES);
		choose(R.id.tasklistbody, 1);
		ListAdapter before = list(R.id.listbody).getAdapter();
		// NOTES is row 1, after SELF, and its package, dots included, is read from the parentheses
		// of the row text.
		click(R.id.btnkillprocess2).findViewById(R.id.btnyes).performClick();
		assertEquals(NOTES, shadowOf(am()).getBackgroundPackage());
		load(before);
	}

	@Test
	public void switchStartsTheLaunchIntentOrSaysTheProcessIsGone() throws Exception
	{
		launch(NOTES, GONE);
		choose(R.id.listbody, 0);
		activity.findViewById(R.id.btnstartprocess).performClick();
		// NOTES has a launch intent, so switching starts its activity.
		assertEquals("切换到:" + NOTES, ShadowToast.getTextOfLatestToast());
		assertEquals(NOTES, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		choose(R.id.listbody, 1);
		activity.findViewById(R.id.btnstartprocess).performClick();
		// GONE has none, so only the failure toast appears.
		assertEquals("切换失败,该进程不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private void answer(int button)
	{
		activity.findViewById(R.id.btnkillall).performClick();
		// Kill-all confirms through an AlertDialog, not the popup that the single-row buttons use.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cleanAllEndsEveryListedPackageOnlyWhenConfirmed() throws Exception
	{
		launch(NOTES, GONE);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(am()).getBackgroundPackage());
		ListAdapter before = list(R.id.listbody).getAdapter();
		answer(AlertDialog.BUTTON_POSITIVE);
		// Both listed packages are ended, and the shadow keeps only the last one, GONE.
		assertEquals(GONE, shadowOf(am()).getBackgroundPackage());
		load(before);
	}

	@Test
	public void fileMenuExitStopsServiceAndFinishes() throws Exception
	{
		launch(SELF);
		// btnet lies in the popup that btn1 opens.
		click(R.id.btn1).findViewById(R.id.btnet).performClick();
		assertEquals(NetMeterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shutDownMenuClosesOrSendsReboot() throws Exception
	{
		launch(SELF);
		// In btn4's popup, btngb closes the popup and btncq sends the reboot broadcast.
		click(R.id.btn4).findViewById(R.id.btngb).performClick();
		assertFalse(popup().isShowing());
		click(R.id.btn4).findViewById(R.id.btncq).performClick();
		Intent reboot = shadowOf(app).getBroadcastIntents().stream().filter(i -> "android.intent.action.REBOOT".equals(i.getAction())).findFirst().get();
		// The extras are compared in this order: nowait, interval and window.
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(reboot.getIntExtra("nowait", -1), reboot.getIntExtra("interval", -1), reboot.getIntExtra("window", -1)));
	}

	@Test
	public void helpMenuOpensAboutWithProgramName() throws Exception
	{
		launch(SELF);
		click(R.id.btn5).findViewById(R.id.btnab).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(aboutform.class.getName(), about.getComponent().getClassName());
		// The about screen is built from the intent that taskmgr started and shows the program
		// label.
		aboutform form = Robolectric.buildActivity(aboutform.class, about).setup().get();
		assertEquals("XP任务管理器", ((TextView) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}

	@Test
	public void touchClosesPopup() throws Exception
	{
		launch(SELF);
		click(R.id.btn1);
		assertTrue(popup().isShowing());
		// A down event at (10, 10) on the activity dismisses the open popup.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(popup().isShowing());
	}

	@Test
	public void performanceShowsCpuAndMemoryFromProc() throws Exception
	{
		launch(SELF);
		// One sample after setDisplay fills the performance views.
		sample();
		// The test reads the host's /proc directly, so it needs a Linux host, where MemTotal is
		// the first line.
		String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
		assertEquals("总数: " + total + " K", ((TextView) activity.findViewById(R.id.MemTol)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.MemCache)).getText().toString().matches("系统缓存: \\d+ K"));
		String cpu = DataCatche.Cpu.getText().toString();
		assertTrue(cpu.matches("CPU 使用: \\d+%"));
		GraphView graph = (GraphView) activity.findViewById(R.id.graph2);
		// The label and graph2 hold the same integer share from the same sample.
		assertEquals(cpu, "CPU 使用: " + graph.mValues[graph.mValues.length - 1] + "%");
		GraphView memory = (GraphView) activity.findViewById(R.id.graph4);
		// graph4 holds used memory in K: total minus free minus cached.
		assertTrue(memory.mValues[memory.mValues.length - 1] > 0);
	}

	@Test
	public void networkingShowsTrafficPerSecond() throws Exception
	{
		// The service's create-time sample reads mobile 1000 and total 5000, so other traffic is
		// 4000. The idle sample below adds rates of zero.
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setTotalRxBytes(5000);
		launch(SELF);
		sample();
		ShadowTrafficStats.setMobileRxBytes(3000);
		ShadowTrafficStats.setTotalRxBytes(12000);
		sample();
		GraphView gprs = (GraphView) activity.findViewById(R.id.graphgprs);
		GraphView eth = (GraphView) activity.findViewById(R.id.grapheth);
		// Now mobile traffic is 3000 and other traffic is 12000 minus 3000, or 9000, so one second
		// adds 2000 and 5000.
		assertEquals(2000, gprs.mValues[gprs.mValues.length - 1]);
		assertEquals(5000, eth.mValues[eth.mValues.length - 1]);
	}

	@Test
	public void serviceIsBoundWhileResumedAndStopsSamplingWhenDestroyed() throws Exception
	{
		launch(SELF);
		// Resuming binds, pausing unbinds, and resuming again rebinds and reloads the lists.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		controller.pause();
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		ListAdapter before = list(R.id.listbody).getAdapter();
		controller.resume();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		load(before);
		GraphView graph = (GraphView) activity.findViewById(R.id.graph);
		service.destroy();
		long[] values = graph.mValues.clone();
		// After destroy removes the repeating sample, three seconds of clock add no values.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Arrays.equals(values, graph.mValues));
	}

	@Test
	public void topShareIsSincePreviousReadingAndZeroForUnreadablePid()
	{
		Top top = new Top();
		// The first call stores a baseline, and the spin below keeps this thread busy for half a
		// second.
		top.getCpu(pid);
		for (long end = System.nanoTime() + 500000000L; System.nanoTime() < end;)
		{
		}
		// Measured over the busy spin, the share is greater than a fresh Top's share since boot.
		assertTrue(top.getCpu(pid) > new Top().getCpu(pid));
		// /proc/-1/stat cannot be read, which gives 0.
		assertEquals(0, top.getCpu(-1));
	}
}
