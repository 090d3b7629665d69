/*
 * Shows a sleep timer dialog where the user picks 10 to 120 minutes or types a custom count, then
 * schedules a SleepTimerReceiver broadcast for that moment with AlarmManager. showSleepTimerDialog
 * must run first: init builds the dialog and wires the radio and action buttons, then setTimerText
 * runs a countdown on the cancel button if an end time is stored. The chosen minutes live in
 * checkedItem, which the radio listeners write and the set button reads. Preferences holds both
 * the last chosen option and the alarm's end time, with 0 meaning no timer.
 */
package com.melsatro.dialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;
import com.melsatro.preferences.Preferences;
import com.melsatro.receiver.SleepTimerReceiver;
import com.melsatro.utils.Utils;

public class SleepTimerDialog {

	/**
	 * Set by showSleepTimerDialog; every listener below reads it, so none can fire usefully before
	 * that call.
	 */
	private Context context;
	private CountDownTimer countDownTimer;
	private MaterialDialog dialog;
	private View btnCancelCurrentTimer;
	private View btnSetTimer;
	/**
	 * The radio buttons are grouped by hand: each click handler clears them all through reset
	 * before checking itself.
	 */
	private RadioButton rd10, rd20, rd30, rd60, rd90, rd120, rdCustomize;
	private EditText editText;
	/**
	 * Setting and cancelling use this same request code, so both build matching PendingIntents and
	 * the cancel reaches the scheduled alarm.
	 */
	private final static short REQUEST_SET_SLEEP_TIMER = 1234;

	private View.OnClickListener setTimerClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The option is saved as the default before validation, so even a rejected custom
			// entry becomes the preselected choice next time.
			long milliSecond;
			//Set default
			Preferences.getInstance().storeDefaultSleepTimer(context, checkedItem);

			switch(checkedItem){
				case 10:
					// Minutes become milliseconds, e.g. 30*60*1000 = 1,800,000 for the 30-minute
					// option.
					milliSecond = 10*60*1000;
					break;
				case 20:
					milliSecond = 20*60*1000;
					break;
				case 30:
					milliSecond = 30*60*1000;
					break;
				case 60:
					milliSecond = 60*60*1000;
					break;
				case 90:
					milliSecond = 90*60*1000;
					break;
				case 120:
					milliSecond = 120*60*1000;
					break;
				// Custom entry: empty text, or a value outside 1 to 120, shows the error and
				// returns before any alarm is set; 45 gives 45*60*1000 = 2,700,000 ms.
				case -1:
					if(editText.getText().toString().equalsIgnoreCase("")) {
						Toast.makeText(context, context.getString(R.string.dg_sleep_timer_error_message), Toast.LENGTH_SHORT).show();
						return;
					}
					int value = Integer.valueOf(editText.getText().toString());
					if(value > 120 || value <= 0) {
						Toast.makeText(context, context.getString(R.string.dg_sleep_timer_error_message), Toast.LENGTH_SHORT).show();
						return;
					}
					milliSecond = value*60*1000;
					break;
				// Reached when checkedItem holds no known option, such as 0 when the stored
				// default matched no radio button; the timer then falls back to 10 minutes.
				default:
					milliSecond = 10*60*1000;
					break;
			}

			Intent intent = new Intent(context, SleepTimerReceiver.class);
			// With the same receiver and request code, a new choice replaces any running timer
			// rather than adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_SET_SLEEP_TIMER, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// setExact exists from KitKat on, where plain set may be delayed by alarm batching;
			// older versions use set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+milliSecond, pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+milliSecond, pendingIntent);
			}

			// Reached only on a valid choice; dismissing also runs dismissListener, which stops
			// the countdown on the cancel button.
			dialog.dismiss();
			// The stored end time lets a later opening of the dialog show the remaining time on
			// the cancel button.
			Preferences.getInstance().storeSleepTimer(context, System.currentTimeMillis()+milliSecond);
			Toast.makeText(context, context.getString(R.string.dg_set_sleep_timer_success_message), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Handles the negative button; the dialog stays open, and only the timer and its countdown
	 * label are removed.
	 */
	private View.OnClickListener cancelCurrentTimerClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SleepTimerReceiver.class);
			// Rebuilding the PendingIntent with the same receiver and request code gives one that
			// matches the scheduled alarm, so the cancel calls below find it.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_SET_SLEEP_TIMER, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
			countDownTimer.cancel();
			btnCancelCurrentTimer.setVisibility(View.GONE);

			// Storing 0 marks that no timer is active, which setTimerText checks the next time the
			// dialog opens.
			Preferences.getInstance().storeSleepTimer(context, 0L);
		}
	};

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Stops the ticks from updating a dialog that is already gone. countDownTimer exists
			// because setTimerText always runs after init.
			countDownTimer.cancel();
		}
	};

	/**
	 * Order matters: setTimerText uses dialog and btnCancelCurrentTimer, which init creates.
	 */
	public void showSleepTimerDialog(Context context){
		this.context = context;
		init();
		setTimerText();
	}

	/**
	 * Selected option in minutes, or -1 for the custom field; it stays 0 until a radio is clicked
	 * or a stored default matches.
	 */
	private int checkedItem;
	private void init(){
		dialog = new MaterialDialog.Builder(context)
				.title(R.string.drawer_sleep_timer)
				.positiveText(R.string.dg_sleep_timer_set_btn)
				.negativeText(R.string.dg_sleep_timer_cancel_btn)
				.customView( R.layout.dg_sleep_timer, true)
				.show();

		// The dialog's own action buttons are taken as views and given the click listeners below,
		// so setting and cancelling run in setTimerClick and cancelCurrentTimerClick.
		btnCancelCurrentTimer = dialog.getActionButton(DialogAction.NEGATIVE);
		btnSetTimer = dialog.getActionButton(DialogAction.POSITIVE);

		rd10 = (RadioButton) dialog.findViewById(R.id.rd10);
		rd20 = (RadioButton) dialog.findViewById(R.id.rd20);
		rd30 = (RadioButton) dialog.findViewById(R.id.rd30);
		rd60 = (RadioButton) dialog.findViewById(R.id.rd60);
		rd90 = (RadioButton) dialog.findViewById(R.id.rd90);
		rd120 = (RadioButton) dialog.findViewById(R.id.rd120);
		rdCustomize = (RadioButton) dialog.findViewById(R.id.rdCustomize);;
		editText = (EditText) dialog.findViewById(R.id.editText);

		btnSetTimer.setOnClickListener(setTimerClick);
		btnCancelCurrentTimer.setOnClickListener(cancelCurrentTimerClick);
		dialog.setOnDismissListener(dismissListener);

		rd10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				rd10.setChecked(true);
				checkedItem = 10;
			}
		});
		rd20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				rd20.setChecked(true);
				checkedItem = 20;
			}
		});
		rd30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				rd30.setChecked(true);
				checkedItem = 30;
			}
		});
		rd60.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				rd60.setChecked(true);
				checkedItem = 60;
			}
		});
		rd90.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				rd90.setChecked(true);
				checkedItem = 90;
			}
		});
		rd120.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				rd120.setChecked(true);
				checkedItem = 120;
			}
		});
		rdCustomize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				rdCustomize.setChecked(true);
				// The custom field is editable only while its radio is checked; reset disables it
				// again when another option is picked.
				editText.setEnabled(true);
				checkedItem = -1;
			}
		});

		// Restores the last chosen option; a stored value matching no case leaves every radio
		// unchecked and checkedItem unchanged.
		switch (Preferences.getInstance().loadDefaultSleepTimer(context)){
			case 10:
				rd10.setChecked(true);
				checkedItem = 10;
				break;
			case 20:
				rd20.setChecked(true);
				checkedItem = 20;
				break;
			case 30:
				rd30.setChecked(true);
				checkedItem = 30;
				break;
			case 60:
				rd60.setChecked(true);
				checkedItem = 60;
				break;
			case 90:
				rd90.setChecked(true);
				checkedItem = 90;
				break;
			case 120:
				rd120.setChecked(true);
				checkedItem = 120;
				break;
			case -1:
				rdCustomize.setChecked(true);
				editText.setEnabled(true);
				checkedItem = -1;
				break;
		}
	}

	private void setTimerText(){
		long sleepTimerEnd = Preferences.getInstance().loadSleepTimer(context);
		long remainingTime = sleepTimerEnd - System.currentTimeMillis();

		//Initial CountDownTimer
		countDownTimer = new CountDownTimer(remainingTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Each second the negative button's text becomes the cancel label followed by the
				// remaining time, formatted by Utils.milliSecondsToTimer.
				String cancelText = context.getString(R.string.dg_sleep_timer_cancel_btn)  + " ("+
						Utils.milliSecondsToTimer(millisUntilFinished) + ")";
				dialog.setActionButton(DialogAction.NEGATIVE, cancelText);
			}
			@Override
			public void onFinish() {
				btnCancelCurrentTimer.setVisibility(View.GONE);
			}
		};

		// A stored 0 means no timer, so the cancel button is hidden and the countdown never
		// starts; an end time already in the past makes the started countdown finish at once, and
		// onFinish hides the button.
		if(sleepTimerEnd == 0)
			btnCancelCurrentTimer.setVisibility(View.GONE);
		else
			countDownTimer.start();
	}

	/**
	 * Unchecks every option and disables the custom field, so each caller checks exactly one radio
	 * after it.
	 */
	private void reset(){
		rd10.setChecked(false);
		rd20.setChecked(false);
		rd30.setChecked(false);
		rd60.setChecked(false);
		rd90.setChecked(false);
		rd120.setChecked(false);
		rdCustomize.setChecked(false);
		editText.setEnabled(false);
	}
}
