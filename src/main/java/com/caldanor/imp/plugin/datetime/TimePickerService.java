/*
 * Opens a 24-hour TimePickerDialog preset from an hour:minute defaultTime or from the current
 * time. When the user confirms, it formats the chosen hour and minute with the requested pattern
 * and passes the text to the JavaScript callback. Options read from params are stored in fields,
 * so a later call that omits one reuses the value from an earlier call. openTimePicker always
 * returns null, and the result reaches the page only through jsCallback.
 */
package com.caldanor.imp.plugin.datetime;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.TimePicker;

import com.caldanor.imp.api.Res;
import com.caldanor.imp.plugin.ImpPlugin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimePickerService extends ImpPlugin {
	private String defaultTime;// 默认时间
	private String timeFunction;// 回调函数
	private String timeFormat;// 时间格式
	private Calendar calendar;
	private int hour, minute, theme;
	private String time;
	public TimePickerService() {
		// This Holo light dialog theme without an action bar is used for every dialog that
		// openTimePicker builds.
		theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
	}
	@Override
	public void execute(String action, JSONObject params) {
		// 跳转时间页
		if ("open".equals(action))
			openTimePicker(params);
	}

	@SuppressLint("SimpleDateFormat")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public String openTimePicker(JSONObject params) {
		try {
			if (!params.isNull("defaultTime")) {
				defaultTime = params.getString("defaultTime");
			}
			if (!params.isNull("callback")) {
				timeFunction = params.getString("callback");
			}
			if (!params.isNull("format")) {
				timeFormat = params.getString("format");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The field is reset here and never assigned afterwards in this method, because onTimeSet
		// writes a local variable, so both returns give null.
		time = null;
		// The literal text "null" is treated the same as a missing defaultTime.
		if ((defaultTime == null) || "null".equals(defaultTime)) {
			calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		} else {
			// Without a colon, no dialog is shown.
			if (!defaultTime.contains(":")) {
				return time;
			}
			// For example, "09:30" gives hour 9 and minute 30, and any further parts such as
			// seconds are ignored.
			String strs[] = defaultTime.split(":");
			hour = Integer.parseInt(strs[0]);
			minute = Integer.parseInt(strs[1]);
		}
		TimePickerDialog timeDlg = new TimePickerDialog(context, theme,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						hour = hourOfDay;
						// The field has to be qualified because the parameter named minute shadows
						// it.
						TimePickerService.this.minute = minute;
						calendar = Calendar.getInstance();
						// 没有给过格式时按 HH:mm（与 defaultTime 相同）
						SimpleDateFormat sdf = new SimpleDateFormat(timeFormat == null ? "HH:mm" : timeFormat);
						// 保留当天日期，只设置选中的时和分
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, TimePickerService.this.minute);
						// This local variable shadows the time field, so the formatted text goes
						// only to the callback.
						String time = sdf.format(calendar.getTime());
						jsCallback(timeFunction, time);
					}
				}, hour, minute, true);
		// The title comes from the app's "time_setting" string resource.
		timeDlg.setTitle(Res.getString("time_setting"));
		timeDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		timeDlg.show();

		return time;
	}

	@Override
	public void onDestroy() {

	}
}
