/*
 * Settings screen for step sensitivity. It loads the stored Sensitivity1 threshold, shows it on a
 * 0 to 100 seek bar as an inverted percentage, and on Save writes the converted value both to
 * Common.senser1, which a running PedoService uses at once, and to the database, which the next
 * service start reads. Cancel closes the screen without saving. Moving the bar only changes the
 * label.
 */
package com.calretix.Pedometer;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class Setting1 extends Activity implements View.OnClickListener {
	static MyDBHelper mDBHelper;
    SeekBar seekBarWidth;
    TextView textViewWidth;
    
    Button buttonAllClear;
    
    ImageButton ImageButtonCancel, ImageButtonSave;
    
	public static Setting1 mThis;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.setting1);

		mThis = this;
        
        
        
        textViewWidth= findViewById(R.id.textViewWidth);
        seekBarWidth = findViewById(R.id.seekBarWidth);
          
        // With a maximum of 100, saved thresholds range from 1000 (progress 0) down to 0 (progress
        // 100), in steps of 10.
        seekBarWidth.setMax(100);
        
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int sensitivity = Integer.parseInt( mDBHelper.getKeyData(db, "Sensitivity1") );
        db.close();
        
        // Stored threshold 0..1000 maps inversely to progress 100..0.
        seekBarWidth.setProgress(100 - sensitivity / 10);
    
        // Example: a stored 700 gives 100 - 70 = 30, so the bar and the label both show 30.
        textViewWidth.setText(getResources().getString(R.string.senser1) + " : "
                 + (100 - sensitivity / 10));
        
        ImageButtonCancel = findViewById(R.id.ImageButtonCancel);
        ImageButtonCancel.setOnClickListener(this);
        ImageButtonSave = findViewById(R.id.ImageButtonSave);
        ImageButtonSave.setOnClickListener(this);
        
        // Dragging only updates the label; nothing is applied or saved until Save is pressed.
        seekBarWidth.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		      	textViewWidth
		                .setText(getResources().getString(R.string.senser1) + " : "
		                		 + progress);
          }
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            
          }
          
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            
          }
        });
        
        
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

        case R.id.ImageButtonCancel:

            this.finish();
        
            break;
        case R.id.ImageButtonSave:

          	// This reverses the load mapping: progress 30 gives 1000 - 300 = 700. Higher progress
          	// lowers the threshold, so smaller movements count as steps.
          	Common.senser1 = 1000 - seekBarWidth.getProgress() * 10;
            
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
          	mDBHelper.putKeyData(db, "Sensitivity1", (1000 - seekBarWidth.getProgress() * 10) + "" );
            db.close();
            
                finish();
            

            break;
        
		default:
			
			break;
		}
	}
	
}
