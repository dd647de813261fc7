/*
 * Plays the video whose path arrives as the VIDEO_URL intent extra through lgAVPlayer and draws
 * the decoded frames into an lgXxhView. The player reports state changes and frames through the
 * AVPlayerInterface callbacks, and those callbacks reach views only by posting to handler or
 * sending it message codes. curTimeMs and durTimeMs carry the latest times from the frame callback
 * to the handler and the seek bar. Top and bottom control bars slide away after four seconds
 * through hideControlsRunnable, and a tap on the video toggles them.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lcfld.idam3.R;
import com.lxGlView.lgXxhView;
import com.lxProLib.lgAVPlayer;

import java.util.Locale;

import unnamed.UiUtils;

public class ImagePagerVideo extends Activity implements View.OnClickListener, lgAVPlayer.AVPlayerInterface
{
	/**
	 * Key of the intent extra holding the path; without it onCreate starts no playback and
	 * attaches no seek listener.
	 */
	public static String EXTRA_VIDEO_URL = "VIDEO_URL";

	public lgAVPlayer player = null;
	public TextView playTimeText, totalTimeText;
	public ImageView playButton, backButton;
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
	public SeekBar seekBar;
	public TextView videoNameText, loadingText;
	public lgXxhView videoView;
	public lgAVPlayer.Ste state;
	public View topLayout, bottomLayout;
	public FrameLayout videoLayout;
	
	/**
	 * Runs toggleControls, so the bars flip rather than only hide; it is posted with a 4000 ms
	 * delay whenever the bars should disappear on their own.
	 */
	public Runnable hideControlsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			toggleControls();
		}
	};
	
	/**
	 * Built during field initialisation on the thread that creates the activity, so its messages
	 * and posted lambdas run there; the what codes come from the player callbacks below.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			 switch(msg.what)
			 {
			     case 2:
			     {
			     	toggleControls();
			     	break;
			     }
			     // Sent on the Open state to show the total duration as soon as it is known.
			     case 101:
			     {
				     totalTimeText.setText(UiUtils.formatDuration(player.GetDurTimeMs()));
				     break;
			     }
			     case 111:
			     {
					 player.StopPlay();
					 finish();
				     break;
			     }
			     case 102:
			     {
			    	 // Sent after each decoded frame; the bar and text update only while the
			    	 // player is in Start, so a paused player leaves them still.
			    	 if(player.PlayState() == lgAVPlayer.Ste.Start)
			    	 {
					     updateTimeText(player.GetCurTimeMs(), player.GetDurTimeMs());
					     // Seek bar units are milliseconds taken from the fields the frame
					     // callback fills; the int casts cap the range at about 24.8 days.
					     seekBar.setMax((int) durTimeMs);
					     seekBar.setProgress((int) curTimeMs);
					     totalTimeText.setText(UiUtils.formatDuration(player.GetDurTimeMs()));
					 }
					 break;
			     }
			 }
		}
	};

	/**
	 * Mirrors the play button; it starts true because onCreate starts playback straight away.
	 */
	public boolean playing = true;
	public View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1)
		{
			// Acts only when the finger lifts, so one tap toggles once; returning true consumes
			// the whole gesture.
			if(arg1.getAction() == MotionEvent.ACTION_UP)
				toggleControls();
			return true;
		}
	};
	
	public long curTimeMs = 0;
	public long durTimeMs = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_videoplayer);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		float height = dm.heightPixels;
		// Sizes in design units, smaller on compact screens, scaled below by height /
		// designHeight: 60 units on a screen twice designHeight tall gives a 120 px top bar.
		float defaultTopLayoutHeight = 60;
		float defaultBackSize = 50;
		float defaultTitleFontSize = 30;
		if(UiUtils.isCompactScreen(this))
		{
			defaultTopLayoutHeight = 50;
			defaultBackSize = 40;
			defaultTitleFontSize = 28;
		}
		
		player = new lgAVPlayer(this);
		player.Interface = this;
		playTimeText = findViewById(R.id.reviewplay_time);
		totalTimeText = findViewById(R.id.reviewtotal_time);
		playButton = findViewById(R.id.reviewplay_btn);
		seekBar = findViewById(R.id.reviewseekbar);
		videoNameText = findViewById(R.id.reviewvideonames);
		videoView = findViewById(R.id.reviewv1);
		topLayout = findViewById(R.id.reviewvideo_top_layout);
		bottomLayout = findViewById(R.id.reviewvideo_bottom_layout);
		videoLayout = findViewById(R.id.reviewvideolayout);
		loadingText = findViewById(R.id.loading);
		backButton = findViewById(R.id.reviewvideoback_btn);
		playButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		topLayout.getLayoutParams().height = (int)(defaultTopLayoutHeight / MyApplication.designHeight * height);
		backButton.getLayoutParams().width = (int)(defaultBackSize / MyApplication.designHeight * height);
		backButton.getLayoutParams().height = (int)(defaultBackSize / MyApplication.designHeight * height);
		videoNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * (defaultTitleFontSize / MyApplication.designHeight));
		videoNameText.setText("视频播放");
		
		// get the video URL sent with the intent
		String path = getIntent().getStringExtra(EXTRA_VIDEO_URL);
		if(path != null)
		{
			startPlayback(path);
			seekBar.setOnSeekBarChangeListener(seekBarListener);
		}
		videoView.setOnTouchListener(touchListener);
	}

	@Override
	public void onResume()
	{
        super.onResume();
	}

	public final void startPlayback(String path)
	{
		if(path == null)
			return;

		int streamType = -1;
		player.StartPlay(streamType, path);
		videoView.requestFocus();

		// hide topLayout and bottomLayout after 4 sec
		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 4000);
		// Taps on the layout around the video also toggle the bars.
		videoLayout.setOnTouchListener(touchListener);
	}

	// reschedule to hide topLayout and bottomLayout after 4 sec, called when playButton is clicked
	public final void scheduleHide()
	{
		// Reschedules only while the bars show, so a click never queues a toggle that would bring
		// hidden bars back.
		if(topLayout.getVisibility() == View.VISIBLE)
		{
			handler.removeCallbacks(hideControlsRunnable);
			handler.postDelayed(hideControlsRunnable, 4000);
		}
	}

	public final void setPlaying(boolean playing)
	{
		this.playing = playing;
		playButton.setImageResource(playing ? R.drawable.video_btn_on : R.drawable.video_btn_down);
	}

	@Override
	public void onBackPressed()
	{
		this.finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.reviewplay_btn:
			{
				// The flag and icon flip at once; the Start and Pause callbacks later call
				// setPlaying again with the player's real state.
				setPlaying(!playing);
				if(playing)
					player.ContinuePlay();
				else
					player.PausePlay();
				scheduleHide();
				break;
			}

			case R.id.reviewvideoback_btn:
			{
				this.finish();
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy()
	{
		if(player != null)
		{
			// Clearing the callback target before stopping keeps the player from calling back into
			// an activity that is being torn down.
			player.Interface = null;
			player.StopPlay();
			player.lgAvRelease();
		}
		handler.removeMessages(0);
		// Drops every pending message and posted runnable, including the hide timer and the
		// callback lambdas, so none of them touches views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void lgAVPlayerSateCallback(lgAVPlayer Player, lgAVPlayer.Ste ste)
	{
		state = ste;
		// The player may call back on its own thread, so stopping and view changes are posted to
		// the main thread.
		switch (ste)
		{
			case Open:
			{
				handler.sendEmptyMessage(101);
				break;
			}
			case Stop:
			{
				handler.post(() -> {
					// finish() only schedules teardown, so the time text update after it still
					// runs.
					stopAndExit();
					updateTimeText(Player.GetCurTimeMs(), Player.GetDurTimeMs());
				});
				break;
			}
			case Start:
			{
				handler.post(() -> setPlaying(true));
				break;
			}
			case Pause:
			{
				handler.post(() -> setPlaying(false));
				break;
			}
		}
	}

	/**
	 * Stops the player, shows the paused icon and closes the activity; it is reached from the
	 * posted Stop handling.
	 */
	private void stopAndExit()
	{
		player.StopPlay();
		setPlaying(false);
		finish();
	}

	@Override
	public void lgAVPlayerStreamCallback(lgAVPlayer Player, long PTS, byte[] yuvData, int codecID, int width, int height)
	{
		// Null frames are skipped; the first real frame hides the loading text. This runs on the
		// decoder thread, so the text is hidden on the main thread.
		if (yuvData == null)
			return;

		// Posted for every frame; only the first one changes anything, since later posts find the
		// text already gone.
		handler.post(() -> loadingText.setVisibility(View.GONE));
		if(videoView != null)
		{
			videoView.renderFrame(yuvData, width, height);
		}

		// Stored in fields for message 102 and the seek bar listener to read on the handler's
		// thread.
		curTimeMs = Player.GetCurTimeMs();
		durTimeMs = Player.GetDurTimeMs();
		handler.sendEmptyMessage(102);
	}

	@Override
	public void lgAVPlayerTailDataCbk(lgAVPlayer avPlayer, byte[] data)
	{
	}

	/** 更新 时间文本 */
	public final void updateTimeText(long _curTimeMs, long _durTimeMs)
	{
		// Times are truncated to whole seconds and minutes are never folded into hours: 125400 ms
		// shows as 02:05 and 3725000 ms as 62:05.
		long _curSeconds = _curTimeMs / 1000;
		long _curSec = _curSeconds % 60;
		long _curMin = _curSeconds / 60;
		long _durSeconds = _durTimeMs / 1000;
		long _durSec = _durSeconds % 60;
		long _durMin = _durSeconds / 60;
		String time = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", _curMin, _curSec, _durMin, _durSec);
		playTimeText.setText(time);
	}

	/** 切换 顶部栏和底部栏的显隐及其动画 */
	public final void toggleControls()
	{
		// Visible bars slide out, and each one is set to GONE only when its animation ends; hidden
		// bars are shown first so their entry animation is seen.
		if(topLayout.getVisibility() == View.VISIBLE)
		{
			topLayout.clearAnimation();
			Animation topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
			topOutAnimation.setAnimationListener(new AnimationListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animation _animation)
				{
					if(topLayout.getVisibility() != View.GONE)
					{
						topLayout.setVisibility(View.GONE);
						handler.removeCallbacks(hideControlsRunnable);
					}
				}
			});
			topLayout.startAnimation(topOutAnimation);

			bottomLayout.clearAnimation();
			Animation bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
			bottomOutAnimation.setAnimationListener(new AnimationListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animation _animation)
				{
					if(bottomLayout.getVisibility() != View.GONE)
					{
						bottomLayout.setVisibility(View.GONE);
						handler.removeCallbacks(hideControlsRunnable);
					}
				}
			});
			bottomLayout.startAnimation(bottomOutAnimation);

			// The bars are leaving, so any pending auto-hide is cancelled.
			handler.removeCallbacks(hideControlsRunnable);
		}
		else
		{
			topLayout.setVisibility(View.VISIBLE);
			topLayout.clearAnimation();
			Animation topInAnimation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
			topLayout.startAnimation(topInAnimation);

			bottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.clearAnimation();
			Animation bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
			bottomLayout.startAnimation(bottomInAnimation);

			handler.removeCallbacks(hideControlsRunnable);
			// Bars that have just appeared hide themselves again after 4000 ms.
			handler.postDelayed(hideControlsRunnable, 4000);
		}
	}

	/**
	 * Empty implementations let the anonymous listeners above override only onAnimationEnd.
	 */
	public abstract class AnimationListenerAdapter implements Animation.AnimationListener
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	class SeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
		{
			// Rewrites the text from the times saved by the frame callback.
			updateTimeText(curTimeMs, durTimeMs);
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0)
		{
			// The bars stay up while the user drags the thumb.
			handler.removeCallbacks(hideControlsRunnable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0)
		{
			// Progress is in milliseconds because the bar's max was set from durTimeMs, so it goes
			// straight to SetTimeMs.
			int playProgress = seekBar.getProgress();
			if (playProgress <= seekBar.getMax())
			{
				player.SetTimeMs(playProgress);
			} 
			else
			{
				player.SetTimeMs(seekBar.getMax());
			}
			// Restarts the four-second auto-hide once the drag ends.
			handler.postDelayed(hideControlsRunnable, 4000);
		}
	}
}
