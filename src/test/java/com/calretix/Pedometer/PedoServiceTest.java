/*
 * Runs the pedometer service the way the Play button starts it and feeds it fake accelerometer
 * samples, then checks the step count, the rows in eonPedometer, the foreground notification and
 * the sensor listener. play presses Play on a real MainActivity, then creates and starts the
 * service from the recorded intent. sample advances the main looper's clock before each event, so
 * the test sets the gap between samples. Rows go through MainActivityTest's exec and query on the
 * same static helper.
 */
package com.calretix.Pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Instrumented, so that the service's System.currentTimeMillis reads Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calretix.Pedometer")
public class PedoServiceTest {
	private MainActivity activity;
	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void startApp() {
		values.Step = 0;
		PedoService.sFlag = false;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	@Test
	public void serviceReadsSensitivityListensAndPostsNotificationOpeningMainScreen() {
		addAccelerometer();
		SQLiteDatabase db = MainActivity.mDBHelper.getWritableDatabase();
		// Written before play, because the service reads the sensitivity when it starts.
		MainActivity.mDBHelper.putKeyData(db, "Sensitivity1", "500");
		db.close();

		PedoService service = play().get();

		assertEquals(500, Common.senser1);
		assertTrue(PedoService.sFlag);
		assertTrue(shadowOf(sensors).hasListener(service, accelerometer));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Pedometer", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Pedometer Start", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withoutAccelerometerServiceStillRunsInForeground() {
		PedoService service = play().get();

		assertTrue(PedoService.sFlag);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// The foreground notification with id 1 is posted even when no listener could be
		// registered.
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
	}

	@Test
	public void stepsAboveSensitivityRaiseCountAndEveryFiftyGoIntoTodaysLapRow() {
		addAccelerometer();
		values.Step = 48;
		ServiceController<PedoService> service = play();
		// Play adds today's lap row at 0; raising it to 100 shows that reaching 50 adds 50 to the
		// row, so 100 becomes 150.
		MainActivityTest.exec("update eonPedometer set cnt = 100");

		// Expected with samples 150 ms apart: the rise from 0 to 12 counts one step (48 to 49),
		// and the fall back to 0 counts another (49 to 50).
		sample(0, 150);
		sample(12, 150);
		assertEquals("49", countText());
		sample(0, 150);
		assertEquals("50", countText());
		assertEquals("150", MainActivityTest.query("select cnt from eonPedometer"));

		// The same rise of 12, arriving only 50 ms after the last sample, is not counted, so the
		// count stays at 50.
		sample(2, 150);
		sample(14, 50);
		assertEquals("50", countText());

		// Destroying the service clears sFlag and unregisters its listener.
		service.destroy();
		assertFalse(PedoService.sFlag);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void fiftiethStepAddsTodaysRowWhenCurrentLapHasNone() {
		addAccelerometer();
		values.Step = 49;
		play();
		// Moving the row to an old date leaves lap 1 with no row for today, so the fiftieth step
		// has to insert one.
		MainActivityTest.exec("update eonPedometer set ymd2 = '20000101'");

		sample(0, 150);
		sample(12, 150);

		assertEquals("50", countText());
		// The new row carries the current lap id, 1, and a count of 50.
		assertEquals("1 50", MainActivityTest.query("select lapId || ' ' || cnt from eonPedometer where ymd2 <> '20000101'"));
	}

	private void addAccelerometer() {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** Presses Play and runs the service that it starts. */
	private ServiceController<PedoService> play() {
		activity.findViewById(R.id.imageViewPlay).performClick();
		return Robolectric.buildService(PedoService.class,
				shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Sends a sample whose axes sum to x, after the given milliseconds. */
	private void sample(float x, long afterMillis) {
		// idleFor moves Robolectric's clock, which the service reads as the time of the sample.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 0}).build());
	}

	private String countText() {
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}
}
