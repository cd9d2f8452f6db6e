/*
 * A TextView that opens a dialog with a date picker and a 24-hour time picker when clicked, and
 * stores the choice in the public calendar field. The pickers start from the calendar's current
 * value and write each change back into it. The confirm button copies both pickers into the
 * calendar with seconds set to zero, then passes the calendar to OnDateListener. The pickers are
 * disabled while the dialog is built and re-enabled by a handler message posted after the dialog
 * is shown.
 */
package com.store.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.store.app.R;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeButton extends TextView {
    /**
     * Shared by the pickers' listeners, the confirm button and the listener callback, which
     * receives this same instance.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;
    private TextView textView;
    private OnDateListener dateListener;

    /**
     * Message 0 re-enables both pickers. It is handled on the looper of the thread that created
     * the view, after the code that posted it returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    datePicker.setEnabled(true);
                    timePicker.setEnabled(true);
                    break;
            }
        }
    };

    public DateTimeButton(Context context) {
        super(context);
        initView();
    }

    public DateTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * This constructor skips initView, so the view has no click listener. Because textView is set,
     * showDialog does not run initView either.
     */
    public DateTimeButton(Context context, TextView textView) {
        super(context);
        this.textView = textView;
    }

    public AlertDialog showDialog() {
        LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.date_time_picker, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.DatePicker);
        // Dates before the current moment, minus one second, cannot be picked.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.TimePicker);

        datePicker.setEnabled(false);
        timePicker.setEnabled(false);

        if (textView == null) {
            // For views built by the first two constructors, this runs initView again, reapplying
            // the style and replacing the click listener with an equivalent one.
            initView();
        }

        // 初始化时间
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // The calendar follows the pickers as they change, before the user confirms.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
            }
        });
        // 初始化日期
        DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                dateChangeListener);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        ad = new AlertDialog.Builder(getContext()).setTitle("设置日期时间").setView(dateTimeLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用选择器的值更新日历
                        calendar.set(Calendar.YEAR, datePicker.getYear());
                        calendar.set(Calendar.MONTH, datePicker.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        calendar.set(Calendar.SECOND, 0);
                        // Only the confirm button notifies the listener.
                        notifyDateListener();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancelling only closes the dialog. Values written by the change listeners
                    // while the dialog was open stay in the calendar.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        // Posted after show, so the pickers become usable only once the dialog is up.
        mHandler.obtainMessage(0).sendToTarget();
        return ad;
    }

    private void initView() {
        setBackgroundResource(R.color.transparent);
        setGravity(Gravity.LEFT);
        setTextColor(Color.BLACK);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public void setonDateListener(OnDateListener dateListener) {
        this.dateListener = dateListener;
    }

    public void notifyDateListener() {
        if (dateListener != null) {
            dateListener.onDateSet(calendar);
        }
    }

    public interface OnDateListener {
        public void onDateSet(Calendar calendar);
    }

}
