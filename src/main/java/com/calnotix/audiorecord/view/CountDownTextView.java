/*
 * A text view that counts down once a second from countTime, showing text like "300s" and staying
 * unclickable during the count. When the count ends it becomes clickable again, shows a fixed
 * resend label and resets to 300 seconds.
 */
package com.calnotix.audiorecord.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class CountDownTextView extends AppCompatTextView {
    private Disposable subscribe;
    /**
     * Seconds: 5 * 60 = 300, which is also the value restored after each count.
     */
    private int countTime = 5 * 60;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        setClickable(false);
        // The interval starts at 0, so the first tick shows the full value at once. With countTime
        // 3 the text reads 3s, 2s, 1s, 0s, and the next tick ends the count.
        subscribe = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (countTime < 0) {
                            setClickable(true);
                            subscribe.dispose();
                            setText("再次发送");
                            // The reset comes after dispose, so the next start counts from 300
                            // again unless setCountTime is called first.
                            countTime = 5 * 60;
                            return;
                        }
                        setTextNumber();
                        countTime--;
                    }
                });
    }

    private void setTextNumber() {
        setText(new StringBuffer().append(countTime).append("s").toString());
    }

    public void setCountTime(int countTime) {
        this.countTime = countTime;
    }
}
