/*
 * Drives the main pedometer screen under Robolectric and checks what its buttons do to the
 * database, the pedometer service, notifications, the list and the settings screen. Each test
 * builds a fresh activity in startApp, presses views through click, and reads the results back
 * with rows, background and query, and from the shadow's records of started services and
 * activities. Rows are written and read through MainActivity.mDBHelper, the static helper the
 * activity itself uses, so exec and query see the same tables the screen does. PedoServiceTest
 * reuses exec and query.
 */
package com.calretix.Pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Built once when the class loads, in the yyyyMMdd form the app stores in ymd2, so tests can
	 * insert rows for today or expect them.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void startApp() {
		// The step count and the running flag are static, so building a new activity does not
		// reset them; clearing them here keeps one test's steps or started service from reaching
		// the next.
		values.Step = 0;
		PedoService.sFlag = false;
		// setup takes the activity through create, start and resume, so its views and database
		// helper exist before any test body runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void playStartsServiceAndAddsNextLapAtZeroForToday() {
		// A lap 1 row on an earlier day makes Play open lap 2, the next id, with a zero count
		// dated today.
		exec("insert into eonPedometer values (1, 'Yesterday', '20000101', 300)");
		click(R.id.imageViewPlay);

		assertEquals(PedoService.class.getName(), nextStartedService().getComponent().getClassName());
		assertEquals("2 " + TODAY + " 0", query("select lapId || ' ' || ymd2 || ' ' || cnt from eonPedometer where lapId = 2"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewPause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewPlay).getVisibility());
	}

	@Test
	public void pauseStopsServiceAndClearsItsNotification() {
		click(R.id.imageViewPlay);
		// Robolectric only records the start, so the test runs the service itself to have it post
		// its notification before Pause is pressed.
		Robolectric.buildService(PedoService.class, nextStartedService()).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		click(R.id.imageViewPause);

		assertEquals(PedoService.class.getName(), nextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewPlay).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewPause).getVisibility());
	}

	@Test
	public void resetStoresUnsavedStepsInTodaysLapRowAndZeroesCount() {
		// The '?' is bound to TODAY through exec's arguments.
		exec("insert into eonPedometer values (1, 'Today', ?, 100)", TODAY);
		values.Step = 130;

		// Expected: today's lap row ends at 130, the list shows lap 1 with 130, the on-screen
		// count and values.Step go to 0, and the service is stopped.
		click(R.id.b_reload);

		assertEquals("130", query("select cnt from eonPedometer"));
		assertEquals(Arrays.asList("Lap 1: 130"), rows());
		assertEquals("0", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		assertEquals(0, values.Step);
		assertEquals(PedoService.class.getName(), nextStoppedService().getComponent().getClassName());
	}

	@Test
	public void lapAndDailyListTotalsNewestFirstAndHighlightTheActiveView() {
		// Three rows over two days and two laps. Daily sums by the label column, giving Day two
		// 20+30=50 and Day one 100. Lap sums by lapId, giving lap 2 30 and lap 1 100+20=120. Both
		// lists put the newest first.
		exec("insert into eonPedometer values (1, 'Day one', '20261201', 100), (1, 'Day two', '20261202', 20),"
				+ " (2, 'Day two', '20261202', 30)");

		click(R.id.buttonDaily);
		assertEquals(Arrays.asList("Day two: 50", "Day one: 100"), rows());
		// The pressed button takes the first colour and the other button the grey one.
		assertEquals(Color.rgb(140, 140, 255), background(R.id.buttonDaily));
		assertEquals(Color.rgb(205, 205, 205), background(R.id.buttonLap));

		click(R.id.buttonLap);
		assertEquals(Arrays.asList("Lap 2: 30", "Lap 1: 120"), rows());
		assertEquals(Color.rgb(140, 140, 255), background(R.id.buttonLap));
		assertEquals(Color.rgb(205, 205, 205), background(R.id.buttonDaily));
	}

	@Test
	public void databaseOfAnOlderVersionUpgradesAndOpens() {
		// Asking for a version one above dbVer makes SQLiteOpenHelper run its upgrade on the
		// database the activity already created; the stored sensitivity of 700 must survive it.
		SQLiteDatabase db = new MyDBHelper(activity, MyDBHelper.dbNm, null, MyDBHelper.dbVer + 1).getWritableDatabase();
		assertEquals("700", MainActivity.mDBHelper.getKeyData(db, "Sensitivity1"));
		db.close();
	}

	@Test
	public void settingsShowStoredSensitivityAndSaveStoresTheBarsValue() {
		Setting1 setting = openSettings();
		TextView text = setting.findViewById(R.id.textViewWidth);
		// With the stored value of 700 that the app starts with, the bar opens at 30; moving it to
		// 45 updates the label at once.
		assertEquals("Sensitivity : 30", text.getText().toString());

		((SeekBar) setting.findViewById(R.id.seekBarWidth)).setProgress(45);
		assertEquals("Sensitivity : 45", text.getText().toString());

		setting.findViewById(R.id.ImageButtonSave).performClick();
		// For a bar at 45, Save stores 550 both in PedometerConfig and in Common.senser1, and
		// closes the screen.
		assertEquals("550", query("select data from PedometerConfig where key = 'Sensitivity1'"));
		assertEquals(550, Common.senser1);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void settingsCancelStoresNothing() {
		Setting1 setting = openSettings();
		((SeekBar) setting.findViewById(R.id.seekBarWidth)).setProgress(80);

		setting.findViewById(R.id.ImageButtonCancel).performClick();

		// 700 is the value present before the bar moved, so Cancel leaves the table as it was.
		assertEquals("700", query("select data from PedometerConfig where key = 'Sensitivity1'"));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void buyIsHiddenAndOpensTheProStorePage() {
		assertEquals(View.GONE, activity.findViewById(R.id.buttonBuy).getVisibility());

		// performClick calls the listener even on a view that is GONE, which is how the hidden
		// button can still be pressed here.
		click(R.id.buttonBuy);

		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("market://details?id=com.calretix.PedometerPro", buy.getDataString());
	}

	@Test
	public void bannerHidesWhilePausedAndShowsOnResume() {
		// The banner is the first child that the activity placed in the container.
		View banner = ((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0);

		controller.pause();
		assertEquals(View.INVISIBLE, banner.getVisibility());

		controller.resume();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	/**
	 * Robolectric records started activities but does not launch them, so the settings screen is
	 * built here from the recorded intent.
	 */
	private Setting1 openSettings() {
		click(R.id.imageViewSettings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Setting1.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Setting1.class, intent).setup().get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Each call takes the oldest recorded intent off the queue, so a second call returns the next
	 * one, or null if there is none.
	 */
	private Intent nextStartedService() {
		return shadowOf(activity.getApplication()).getNextStartedService();
	}

	private Intent nextStoppedService() {
		return shadowOf(activity.getApplication()).getNextStoppedService();
	}

	private int background(int id) {
		// Only a plain ColorDrawable background can be read this way; any other drawable makes the
		// cast fail.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/** What the list shows, row by row: the label, then the total. */
	private List<String> rows() {
		ListView list = activity.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row for each
			// position.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.text2)).getText() + ": "
					+ ((TextView) row.findViewById(android.R.id.text1)).getText());
		}
		return rows;
	}

	static void exec(String sql, Object... args) {
		SQLiteDatabase db = MainActivity.mDBHelper.getWritableDatabase();
		// The args fill the '?' placeholders in order; each call opens and closes its own
		// connection.
		db.execSQL(sql, args);
		db.close();
	}

	static String query(String sql) {
		SQLiteDatabase db = MainActivity.mDBHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		// Only the first column of the first row is returned; callers query for a single value.
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		db.close();
		return value;
	}
}
