/*
 * Main screen of the pedometer. It shows the live step count and lists stored totals by lap or by
 * day. It also starts and stops PedoService, which counts steps and writes to CountText through
 * the static mThis and CountText fields while this activity is alive. Play starts the service and
 * opens a new lap row. Reset stores today's unsaved steps into the current lap and zeroes the
 * count. The list is rebuilt by getLapList whenever the page or the data changes.
 */
package com.calretix.Pedometer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener{
	static MyDBHelper mDBHelper;

	private String banner_id = "ca-app-pub-0000000000000000/0000000000";

	private AdView adView;


	ImageView b_reload;
	/**
	 * Static handle to the live activity. PedoService checks it for null before updating
	 * CountText, and onDestroy clears it.
	 */
	static MainActivity mThis;
	Intent intentMyService;
	String serviceData;
	static TextView CountText;
	BroadcastReceiver receiver;

	Toast toast;
	ImageView buttonBuy;
	ImageView imageViewSettings;
	ImageView imageViewPause, imageViewPlay;
	static SimpleCursorAdapter adapter;
	ListView listView1;
	Button buttonLap, buttonDaily;


	

	@Override
	public void onPause() {
		AdAdmob.adPause(adView);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AdAdmob.adResume(adView);
	}
	
	@Override
	public void onDestroy() {
		AdAdmob.adDestroy(adView);
		// Both statics are cleared so the service stops writing to a destroyed screen's view.
		mThis = null;
		CountText = null;
		super.onDestroy();
	}
	
	boolean sflag = true;
	/**
	 * Selects the query in getLapList: 1 lists laps, 2 lists days.
	 */
	int page = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		mThis = this;

		AdAdmob.initAdmob(this);

		adView = AdAdmob.loadBanner(this, banner_id);

		intentMyService = new Intent(getBaseContext(),  PedoService.class);

		listView1 = findViewById(R.id.listView1);
        CountText = findViewById(R.id.textView1);

        // values.Step lives in the process, not the activity, so a recreated screen shows the
        // count the service is still keeping.
        CountText.setText(values.Step + "");
        buttonLap = findViewById(R.id.buttonLap);
        buttonLap.setOnClickListener(this);
        buttonDaily = findViewById(R.id.buttonDaily);
        buttonDaily.setOnClickListener(this);
        imageViewPlay = findViewById(R.id.imageViewPlay);
        imageViewPlay.setOnClickListener(this);
        imageViewPause = findViewById(R.id.imageViewPause);
        imageViewPause.setOnClickListener(this);
        imageViewSettings = findViewById(R.id.imageViewSettings);
		imageViewSettings.setOnClickListener(this);
        b_reload = findViewById(R.id.b_reload);
		b_reload.setOnClickListener(this);

		// Both controls are hidden first, so the branch below leaves exactly one of them visible.
		imageViewPause.setVisibility(View.GONE);
		imageViewPlay.setVisibility(View.GONE);



        buttonBuy = findViewById(R.id.buttonBuy);
        buttonBuy.setOnClickListener(this);


		Locale l = mThis.getResources().getConfiguration().locale;
		if (l.getCountry().equals("KR") ) {
			buttonBuy.setVisibility(View.GONE);
		} else {
			buttonBuy.setVisibility(View.GONE);
		}



		// sFlag is true only while the service runs, so Pause is offered while counting and Play
		// otherwise.
		if(PedoService.sFlag) {
			imageViewPause.setVisibility(View.VISIBLE);
		}else {
			imageViewPlay.setVisibility(View.VISIBLE);
		}

		getLapList();
	}

	// Page 1 lists totals per lap, page 2 totals per day.
	public void getLapList() {
		// Each query aliases its key column as _id, because SimpleCursorAdapter needs that column.
		// Days are grouped and sorted by ymd2 (yyyyMMdd), but the list shows the long ymd text.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		Cursor curr = null;
		if(page == 1)
			curr = db.rawQuery("SELECT lapId  as _id ,  'Lap ' || lapId   as div , sum(cnt) as scnt" +
					" FROM eonPedometer group by lapId order by lapId desc limit 100   " , null);
		else
			curr = db.rawQuery("SELECT ymd  as _id ,  ymd  as div , sum(cnt) as scnt" +
					" FROM eonPedometer group by ymd2 order by ymd2 desc limit 100   " , null);


		// The adapter is static and is replaced on each refresh, so the old cursor is closed
		// first. It is null only on the first load in the process.
		if (adapter != null)
			adapter.getCursor().close();
		adapter = new SimpleCursorAdapter(mThis,
                android.R.layout.simple_list_item_2,
                curr,
                new String[] {"scnt", "div"},
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);

		listView1.setAdapter(adapter);
		db.close();
	}

	@Override
	public void onClick(View v) {
		Date date = new Date();
        DateFormat sdf =  DateFormat.getDateInstance(DateFormat.LONG);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		switch (v.getId()) {
            case R.id.imageViewSettings:

                startActivity(new Intent(mThis, Setting1.class));

                break;
            case R.id.b_reload:

				// The update adds the difference between the live count and what the current lap
				// already stored today. For example, with Step 130 and a stored 100 from two
				// 50-step saves, it adds 30 and the row becomes 130. If the current lap has no row
				// for today, no row matches and nothing is stored.
				CountText.setText("0");

				// Store the steps not yet saved to today's row of the current lap, then reset.
				SQLiteDatabase db = mDBHelper.getWritableDatabase();
				db.execSQL("update eonPedometer set   cnt  = cnt + ( " + values.Step +" -  " +
						"	( SELECT sum(cnt)  FROM eonPedometer " +
						"	WHERE  " +
						"	 lapId = (SELECT ifnull( max(lapId) , 1)  FROM eonPedometer) " +
						"	AND   ymd2 = '" + sdf2.format(date) + "' " +
						"	 )  ) " +
						"	WHERE  lapId = (SELECT ifnull( max(lapId) , 1)  FROM eonPedometer) AND   ymd2 = '" + sdf2.format(date) + "'     "       );
				db.close();
				// After the save, the in-memory count is zeroed, the service is stopped, and its
				// notification is removed.
				values.Step = 0;
                imageViewPause.setVisibility(View.GONE);
                imageViewPlay.setVisibility(View.VISIBLE);
                getLapList();


				getBaseContext().stopService(intentMyService);
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();

				break;
			case R.id.buttonBuy:


					Intent buy = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calretix.PedometerPro"));
					startActivity(buy);


				break;
			case R.id.imageViewPlay:

				imageViewPlay.setVisibility(View.GONE);
				imageViewPause.setVisibility(View.VISIBLE);

				// On Android 8 and later a background start must use startForegroundService, and
				// PedoService calls startForeground in onStartCommand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					getBaseContext().startForegroundService(intentMyService);
				} else {
					getBaseContext().startService(intentMyService);
				}

				// Start a new lap.
				SQLiteDatabase db2 = mDBHelper.getWritableDatabase();
				// The new lap id is the largest lap id plus one, or 1 on an empty table. The row
				// starts at 0, so later 50-step saves in the service add to it.
				db2.execSQL("insert into  eonPedometer  ( lapId ,  ymd , ymd2 , cnt  )  values (  " +
						"(SELECT ifnull( max(lapId) , 0) +1  FROM eonPedometer)," +
						"'" + sdf.format(date) + "', '" + sdf2.format(date) + "', 0 )  ;"       );
				db2.close();

				break;
			case R.id.imageViewPause:

                imageViewPause.setVisibility(View.GONE);
                imageViewPlay.setVisibility(View.VISIBLE);

				// Stopping does not touch values.Step, so Play resumes from the displayed count.
				getBaseContext().stopService(intentMyService);
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();

				break;
            case R.id.buttonLap:

                // The highlighted button marks the active page before the list is reloaded.
                buttonLap.setBackgroundColor(Color.rgb(140,140,255) );
                buttonDaily.setBackgroundColor(Color.rgb(205,205,205) );

                page = 1;
                getLapList();

                break;
            case R.id.buttonDaily:

                buttonLap.setBackgroundColor(Color.rgb(205,205,205) );
                buttonDaily.setBackgroundColor(Color.rgb(140,140,255) );

                page = 2;
                getLapList();

                break;

		default:
			break;
		}

	}
	
}
