/*
 * Runs as a foreground service that turns accelerometer readings into steps. onStartCommand marks
 * the service running, loads the saved threshold into Common.senser1, registers for sensor events
 * and posts the required ongoing notification. Each sampled event whose motion exceeds the
 * threshold increments the shared count in values.Step. Every 50th step adds 50 to today's row of
 * the latest lap, and the live count is pushed to MainActivity's text view when that screen
 * exists. onDestroy clears the running flag and unregisters the listener.
 */
package com.calretix.Pedometer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PedoService extends Service implements SensorEventListener {
	static MyDBHelper mDBHelper;

	private SensorManager sensorManager;
	private Sensor accelerormeterSensor;
	
	private float speed = 0;
	private float lastX;
	private float lastY;
	private float lastZ;
	
	private float x, y, z;
	
	private long lastTime;
	
	/**
	 * Starts from the shared count when the service is created, so restarting continues from the
	 * current total instead of zero.
	 */
	int count = values.Step;
	
	/**
	 * True from onStartCommand until onDestroy. MainActivity reads it to decide whether to show
	 * Play or Pause.
	 */
	static boolean sFlag = false;
	
	public PedoService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();


		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);        
		accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

	sFlag = true;

	SQLiteDatabase db = mDBHelper.getWritableDatabase();

	// parseInt fails on a missing value, but the key is seeded with 700 when the database is
	// created.
	Common.senser1 = Integer.parseInt( mDBHelper.getKeyData(db, "Sensitivity1") );
	db.close();

	if (accelerormeterSensor != null)
		sensorManager.registerListener(this, accelerormeterSensor,
				SensorManager.SENSOR_DELAY_GAME);


		Intent notificationIntent = new Intent(this.getApplicationContext(), MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(),
				0, notificationIntent, 0);

		// The app name serves as both the channel id and the channel name.
		String id = getResources().getString(R.string.app_name);

		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder;
		// Android 8 and later require a notification channel, so one is created before the
		// builder.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = getResources().getString(R.string.app_name);
			NotificationChannel channel = new NotificationChannel(id, name,
				NotificationManager.IMPORTANCE_LOW);
			nm.createNotificationChannel(channel);

			builder = new NotificationCompat.Builder(this.getApplicationContext(), channel.getId())
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Pedometer")
				.setWhen(System.currentTimeMillis())
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText("Pedometer Start")
				.setContentIntent(pendingIntent)
				.setAutoCancel(false);

		}
		else{
			builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Pedometer")
				.setWhen(System.currentTimeMillis())
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText("Pedometer Start")
				.setContentIntent(pendingIntent)
				.setAutoCancel(false);
		}

		Notification notification = builder.build();

		// Promotes the service to the foreground, which a start through startForegroundService
		// requires.
		startForeground(1, notification);

		// The system does not recreate the service after killing it; only the Play button starts
		// it again.
		return START_NOT_STICKY;

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		sFlag = false;
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
		    long currentTime = System.currentTimeMillis();
		    long gabOfTime = (currentTime - lastTime);
		    // Samples at most once per 100 ms. Because lastTime starts at 0, the first event
		    // always passes.
		    if (gabOfTime > 100)
			{
		        lastTime = currentTime;
		        
		        x = event.values[SensorManager.DATA_X];
	            y = event.values[SensorManager.DATA_Y];
	            z = event.values[SensorManager.DATA_Z];                
	
	            // A step is counted when the acceleration change exceeds the sensitivity threshold.
	            speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 10000;
	            if (speed > Common.senser1) {
	            	
	            	// The local counter and the shared values.Step move together, so MainActivity
	            	// reads the same total.
	            	values.Step = ++count;
	            	// Persist to the current lap's row for today every 50 steps.
	            	if(values.Step % 50 == 0 && values.Step != 0) {

						Date date = new Date();
						DateFormat sdf =  DateFormat.getDateInstance(DateFormat.LONG);
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
						SQLiteDatabase db = mDBHelper.getWritableDatabase();

						Cursor curr = db.rawQuery("SELECT * " +
								" FROM eonPedometer WHERE  lapId = " +
								" (SELECT ifnull( max(lapId) , 1) FROM eonPedometer) AND   ymd2 = '" + sdf2.format(date) + "' " +
								" " , null);
						// A missing row, such as on the first save of a new day, is inserted with
						// 50 under the latest lap id, or lap 1 when the table is empty. Otherwise
						// 50 is added to the existing row.
						if (curr.getCount() == 0) {
							db.execSQL("insert into  eonPedometer  ( lapId,  ymd ,  ymd2 , cnt  )  values (  " +
									" (SELECT ifnull( max(lapId) , 1)  FROM eonPedometer) , " +
									"'" + sdf.format(date) + "', '" + sdf2.format(date) + "', 50 )  ;");
						} else {
							db.execSQL("update eonPedometer set   cnt  = cnt + 50 " +
									"	 WHERE  lapId = (SELECT ifnull( max(lapId) , 1)  FROM eonPedometer) AND   ymd2 = '" + sdf2.format(date) + "' ");
						}

						curr.close();
						db.close();
					}

	            	
	            	
                    
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    
                    
                    
                    // The screen is updated only while MainActivity is alive, because onDestroy
                    // nulls mThis.
                    if (MainActivity.mThis != null)
                    	MainActivity.CountText.setText(nf.format(values.Step));
                    
                    
	            }
	            
	            // The previous reading is updated on every sampled event, whether or not a step
	            // was counted.
	            lastX = event.values[SensorManager.DATA_X];
	            lastY = event.values[SensorManager.DATA_Y];
	            lastZ = event.values[SensorManager.DATA_Z];

		    }		    
		    
		    
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
