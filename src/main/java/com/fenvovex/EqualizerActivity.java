/*
 * Shows a five-band equalizer, a music-volume slider and a left/right balance slider, and keeps
 * them in step with stored settings and a running audio service. onCreate sets up the toolbar and
 * helpers, then initEqualizer reads the equalizer's level range, restores each band from
 * mediaHelper and hooks up the sliders and the three preset labels. Band and balance changes are
 * written to mediaHelper first and only then announced to AudioService through an intent, so the
 * stored values are in place before the service is told. The screen's own Equalizer instance lives
 * from initEqualizer until onDestroy.
 */
package com.fenvovex;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvovex.custom.VerticalSeekBar;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.Setting;
import com.fenvovex.multimedia.helper.MediaHelper;
import com.fenvovex.service.AudioService;

public class EqualizerActivity extends AppCompatActivity
{

	private Context context;
	private ActionBar actionBar;

	/**
	 * Counts starts so the slide transition plays on later restarts but not on the first start,
	 * which onCreate already animated; it begins at 2 when the screen is rebuilt from saved state.
	 */
	private int onStartCount;

	private TextView txtLabelMin, txtLabelMid, txtLabelMax;
	private VerticalSeekBar[] seekEQ;
	private SeekBar seekVolume, seekBalance;
	private Equalizer equalizer;

	/**
	 * intBalanceVal is the balance slider position from 0 to 10 with 5 as centre; the two float
	 * gains each run from 0 to 1, and the listener below always leaves at least one of them at 1.
	 */
	private int intVolumeVal, intVolumeMax, intBalanceVal;
	private float floBalanceLeft, floBalanceRight;

	private Setting setting;
	private MediaHelper mediaHelper;
	private Helper helper;

	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_equalizer);

		context = this;

		onStartCount = 1;
		if (savedInstanceState == null)
		{
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
		} else
		{
			onStartCount = 2;
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_cevron_left_white);
			actionBar.setTitle("Equalizer");
		}

		setting = new Setting(context);
		mediaHelper = new MediaHelper(context, 2);
		helper = new Helper();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		initEqualizer();
	}

	private void initEqualizer()
	{

		seekEQ = new VerticalSeekBar[5];
		seekEQ[0] = (VerticalSeekBar) findViewById(R.id.seekEQ1);
		seekEQ[1] = (VerticalSeekBar) findViewById(R.id.seekEQ2);
		seekEQ[2] = (VerticalSeekBar) findViewById(R.id.seekEQ3);
		seekEQ[3] = (VerticalSeekBar) findViewById(R.id.seekEQ4);
		seekEQ[4] = (VerticalSeekBar) findViewById(R.id.seekEQ5);
		seekVolume = (SeekBar) findViewById(R.id.seekVolume);
		seekBalance = (SeekBar) findViewById(R.id.seekBalance);

		txtLabelMax = (TextView) findViewById(R.id.txtLabelMax);
		txtLabelMid = (TextView) findViewById(R.id.txtLabelMid);
		txtLabelMin = (TextView) findViewById(R.id.txtLabelMin);

		equalizer = new Equalizer(0, 1);

		short eq = 0;

		short[] eqValue = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

		equalizer.setEnabled(true);
		// Sliders work in offsets from minEQ, so progress 0 means minEQ and progress eqRange means
		// maxEQ.
		final short minEQ = equalizer.getBandLevelRange()[0];
		final short maxEQ = equalizer.getBandLevelRange()[1];
		// Reads the five stored offsets and applies each one to the effect before any slider
		// listener is attached.
		for (eq = 0; eq < 5; eq++)
		{
			eqValue[eq] = getEqValue(eq);
			setEqValue(eq, eqValue[eq]);
		}

		int eqRange = maxEQ - minEQ;

		mediaHelper.setEqAverage((short) eqRange);
		mediaHelper.setEqMin(minEQ);
		mediaHelper.setEqMax(maxEQ);

		// The listener is attached after setProgress, so restoring the sliders here does not fire
		// it or message the service.
		for (eq = 0; eq < 5; eq++)
		{
			final short value = eqValue[eq];
			seekEQ[eq].setMax(eqRange);
			seekEQ[eq].setProgress(value);
			seekEQ[eq].setOnSeekBarChangeListener(seekBarChangeListener);
		}

		intVolumeVal = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		intVolumeMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		seekVolume.setMax(intVolumeMax);
		seekVolume.setProgress(intVolumeVal);
		seekVolume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public void onProgressChanged(SeekBar seekBar, int value,
							boolean fromUser)
					{
						intVolumeVal = value;
						// Flag 0 changes the music stream volume without showing the system volume
						// panel.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								intVolumeVal, 0);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});

		floBalanceLeft = mediaHelper.getFloBalanceLeft();
		floBalanceRight = mediaHelper.getFloBalanceRight();

		// Maps stored gains back to 0..10: equal gains give 5; left 1.0 and right 0.4 give 0.4*5 =
		// 2; left 0.6 and right 1.0 give 10 - 3 = 7, the reverse of the listener below.
		if (floBalanceLeft == floBalanceRight)
		{
			intBalanceVal = 5;
		}
		if (floBalanceLeft > floBalanceRight)
		{
			intBalanceVal = (int) (floBalanceRight * 5);
		}
		if (floBalanceLeft < floBalanceRight)
		{
			intBalanceVal = (int) (10 - (floBalanceLeft * 5));
		}

		seekBalance.setMax(10);
		seekBalance.setProgress(intBalanceVal);
		seekBalance
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public void onProgressChanged(SeekBar seekBar, int value,
							boolean fromUser)
					{

						// Only the side away from the slider loses gain: slider 7 gives left 3/5 =
						// 0.6 and right 1.0, slider 2 gives left 1.0 and right 0.4.
						int intLeft = 0, intRight = 0;

						if (value == 5)
						{
							intLeft = 5;
							intRight = 5;
						} else if (value > 5)
						{
							intLeft = 10 - value;
							intRight = 5;
						} else if (value < 5)
						{
							intLeft = 5;
							intRight = value;
						}

						intBalanceVal = value;

						floBalanceLeft = (float) (intLeft / 5.0);
						floBalanceRight = (float) (intRight / 5.0);

						mediaHelper.setFloBalanceLeft(floBalanceLeft);
						mediaHelper.setFloBalanceRight(floBalanceRight);

						commandMultimediaBalance();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});

		// setProgress fires seekBarChangeListener, so each preset tap also applies, stores and
		// sends every band.
		txtLabelMax.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				for (short i = 0; i < 5; i++)
				{
					seekEQ[i].setProgress(maxEQ - minEQ);
				}
			}
		});

		txtLabelMid.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				for (short i = 0; i < 5; i++)
				{

					// For a range of -1500 to 1500 this is progress 1500, which setEqValue turns
					// into level 0.
					int level = (maxEQ - minEQ) / 2;

					seekEQ[i].setProgress(level);
				}
			}
		});

		txtLabelMin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				for (short i = 0; i < 5; i++)
				{
					seekEQ[i].setProgress(0);
				}
			}
		});

	}

	/**
	 * Initialised when the activity object is built, so it is already set when initEqualizer
	 * attaches it.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int value,
				boolean fromUser)
		{
			short band = 0;

			// seekEQ1 has no case and keeps band 0; any other id would also land on band 0.
			switch (seekBar.getId())
			{
				case R.id.seekEQ2:
					band = 1;
					break;
				case R.id.seekEQ3:
					band = 2;
					break;
				case R.id.seekEQ4:
					band = 3;
					break;
				case R.id.seekEQ5:
					band = 4;
					break;
			}

			// Negative progress is clamped to 0, the lowest offset.
			value = value < 0 ? 0 : value;

			setEqValue(band, (short) value);

			commandMultimediaEqualizer();
		}
	};

	/**
	 * Stored values are offsets from the range minimum; a stored value of -1 or below counts as
	 * none saved.
	 */
	private short getEqValue(short position)
	{
		short value = mediaHelper.getEqValue(position);
		if (value <= -1 && equalizer != null)
		{
			// No stored value yet: store the full range and return the maximum level
			short min = equalizer.getBandLevelRange()[0];
			value = equalizer.getBandLevelRange()[1];
			setEqValue(position, (short) (value - min));
		}

		return value;
	}

	/**
	 * Stores the slider offset unchanged and applies value + min to the effect; with min -1500,
	 * offset 1500 sets level 0. With no effect yet, only the stored value changes.
	 */
	private void setEqValue(short position, short value)
	{
		mediaHelper.setEqValue(position, value);

		if (equalizer != null)
		{
			short min = equalizer.getBandLevelRange()[0];

			equalizer.setBandLevel(position, (short) (value + min));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// The first start after a fresh create only bumps the counter; every later start plays the
		// slide transition.
		if (onStartCount > 1)
		{
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
		} else if (onStartCount == 1)
		{
			onStartCount++;

		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		try
		{
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The screen's own effect is released with it; the service keeps its own.
		equalizer.release();
	}

	/**
	 * The intent carries an empty bundle; the action alone tells the service what changed, as the
	 * new gains are already stored through mediaHelper.
	 */
	private void commandMultimediaBalance()
	{
		Intent intent = new Intent(this, AudioService.class);
		intent.putExtras(new Bundle());
		intent.setAction("stream.action.BALANCE");
		startService(intent);
	}

	/**
	 * Sent after each band change, including those caused by the preset labels.
	 */
	private void commandMultimediaEqualizer()
	{
		Intent intent = new Intent(this, AudioService.class);
		intent.putExtras(new Bundle());
		intent.setAction("stream.action.EQUALIZER");
		startService(intent);
	}

}
