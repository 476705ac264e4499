/*
 * Binds each setting to a key in the SettingPreference file, which the lock screen reads. Three
 * check boxes save their state as it changes, the pattern pad saves each finished pattern in text
 * form, and a picked picture is copied to a fixed file whose path is saved. Turning the lock box
 * on or off also starts or stops MainService, so the setting and the service change together.
 */
package com.velletix.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velletix.apps.skulllock.R;
import com.velletix.internal.Point2;
import com.velletix.internal.widget.LockPatternView;
import com.velletix.internal.widget.PatternSerializer;
import com.velletix.lock.screen.MainService;
import com.velletix.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The settings screen: lock on/off, pinned notification, clock, the pattern and the background.
 */
public class MainActivity extends Activity {
	/**
	 * Request code that onActivityResult checks to know that the result is a picked picture.
	 */
	static final int PICK_BACKGROUND = 1;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
		// The clock box defaults to on and the other two to off while their keys are not yet
		// saved.
		bindCheckBox(R.id.lock_on, "check_box", false);
		bindCheckBox(R.id.pin_on_status, "Pin_on_status", false);
		bindCheckBox(R.id.show_date_time, "KEY_SHOW_DATE_TIME", true);
		LockPatternView patternView = (LockPatternView) findViewById(R.id.pattern);
		// The saved pattern stays drawn until the next touch, so the user sees what was saved.
		patternView.setPracticeMode(true);
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternDetected(List<Point2> pattern) {
				// Each finished pattern replaces the saved one at once, with no confirm step;
				// PatternSerializer gives null for an empty list, but the view reports only
				// non-empty patterns.
				prefs.edit().putString("Pattern", PatternSerializer.serialize(pattern)).apply();
			}
		});
		findViewById(R.id.pick_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, PICK_BACKGROUND);
			}
		});
	}

	private void bindCheckBox(int id, final String key, boolean defaultValue) {
		CheckBox checkBox = (CheckBox) findViewById(id);
		checkBox.setChecked(prefs.getBoolean(key, defaultValue));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(key, isChecked).apply();
				// Only the lock key drives the service; the other boxes just save.
				if (key.equals("check_box")) {
					Intent mainIntent = new Intent(MainActivity.this, MainService.class);
					if (isChecked) {
						startService(mainIntent);
					} else {
						stopService(mainIntent);
					}
				}
			}
		});
	}

	/**
	 * Copies the picked picture into the app's files folder, as LockScreenService reads a path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and empty results leave the saved background as it is.
		if (requestCode != PICK_BACKGROUND || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// A fixed name, so a new picture overwrites the last one.
		File file = new File(getFilesDir(), "background");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				// Both streams close even if the copy fails midway, and the path is saved only
				// after a full copy.
				in.close();
				out.close();
			}
			prefs.edit().putString("BACKGROUND", file.getAbsolutePath()).apply();
		} catch (IOException e) {
			// On failure the old path stays saved and the error is only logged.
			DebugLog.d("background copy failed " + e);
		}
	}
}
