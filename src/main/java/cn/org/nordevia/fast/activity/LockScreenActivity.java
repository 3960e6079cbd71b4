/*
 * Full-screen activity shown over the keyguard that displays live trip figures from
 * location_in_background broadcasts. onCreate first finishes and clears every activity in the
 * ActivityRegistry list and adds itself. It then sets the window flags, binds the views and
 * registers the receiver, which onDestroy unregisters. Back and menu keys are swallowed, so
 * tapping the root frame is the way to close it.
 */
package cn.org.nordevia.fast.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.device.ActivityRegistry;

import cn.org.nordevia.fast.R;

import com.amap.api.location.AMapLocation;

import java.util.List;

public class LockScreenActivity extends BaseActivity
{

	public static final String TAG = "LockScreenActivity";
	public FrameLayout frameLayoutLockScreen;
	public TextView textViewLockKilometer;
	public TextView textViewLockDuration;
	public TextView textViewDebug;
	public TextView textViewLocationInfo;
	/**
	 * List shared through ActivityRegistry; after onCreate it holds this instance alone.
	 */
	public List<LockScreenActivity> lockScreenActivities;

	private void initViews()
	{
		frameLayoutLockScreen = findViewById(R.id.frameLayoutLockScreen);
		frameLayoutLockScreen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		textViewLockKilometer = findViewById(R.id.textViewLockKilometer);
		textViewLockDuration = findViewById(R.id.textViewLockDuration);
		textViewDebug = findViewById(R.id.textViewDebug);
		textViewLocationInfo = findViewById(R.id.textViewLocationInfo);
	}

	private void registerLocationReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("location_in_background");
		registerReceiver(locationReceiver, filter);
	}

	private void unregisterLocationReceiver()
	{
		if(locationReceiver != null)
		{
			unregisterReceiver(locationReceiver);
		}
	}

	
	/**
	 * Reads four extras from each broadcast: a missing or blank result keeps the last message on
	 * screen, location_result fills the coordinate line only when it is present, and duration and
	 * distance are written as given, so a missing extra blanks those views.
	 */
	public BroadcastReceiver locationReceiver = new BroadcastReceiver()
	{	
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("location_in_background"))
			{
				String message = intent.getStringExtra("result");
				if(message != null && !message.trim().equals(""))
				{
					textViewLocationInfo.setText(message);
				}
		  	
				AMapLocation location = intent.getParcelableExtra("location_result");
				if(location != null)
				{
					textViewDebug.setText("latitude : " + location.getLatitude() + "; longitude : " + location.getLongitude());
				}

				if(textViewLockDuration != null)
				{
					textViewLockDuration.setText(intent.getStringExtra("duration"));
				}
				if(textViewLockKilometer != null)
				{
					textViewLockKilometer.setText(intent.getStringExtra("distance"));
				}
		    }
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Finishing the earlier instances before this one is added keeps at most one registered
		// lock screen at a time.
		lockScreenActivities = ActivityRegistry.getInstance().getActivities();
		if(lockScreenActivities != null && !lockScreenActivities.isEmpty())
		{
			for(Activity activity : lockScreenActivities)
			{
				activity.finish();
			}
			lockScreenActivities.clear();
		}
		lockScreenActivities.add(this);

		setContentView(R.layout.activity_lock_screen);

		//Window对象代表应用程序的一个窗口，可以通过它设置窗口标志位来接管状态栏、输入法等控件，设置窗口的显示效果
		Window window = getWindow();
		//设置窗口为full screen的
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//解除键盘锁并保持屏幕常亮
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Wakes the screen and lets this window show above the lock screen, adding to the window
		// flags set above.
		setTurnScreenOn(true);
		setShowWhenLocked(true);

		initViews();
		// Registered after initViews, so the receiver only ever writes to views that are already
		// bound.
		registerLocationReceiver();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		unregisterLocationReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes back and menu presses; with the empty onBackPressed, this leaves
		// the frame tap as the exit.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed()
	{

	}
}
