/*
 * Holds start, middle and end values with a step and a duration, and signals the observers of its
 * LiveData whenever setValues replaces them. Observers read the numbers through the getters after
 * the signal, and isReady stays false until the first setValues.
 */
package com.belvilio.kai.ui.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Random;

public class RedrawTrigger {
    private boolean ready;
    private int startValue;
    private int middleValue;
    private int endValue;
    private int step;
    private int duration;
    /**
     * postValue delivers on the main thread, so observers can get the signal after setValues
     * returns, and several calls before delivery can merge into one notification.
     */
    private MutableLiveData<Long> trigger = new MutableLiveData<>();
    private Random random = new Random();

    public int getMiddleValue() {
        return middleValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public LiveData getTrigger() {
        return trigger;
    }

    public int getDuration() {
        return duration;
    }

    public int getStep() {
        return step;
    }

    public int getStartValue() {
        return startValue;
    }

    public boolean isReady() {
        return ready;
    }

    public void setValues(int startValue, int middleValue, int endValue, int step, int duration) {
        ready = true;
        this.startValue = startValue;
        this.middleValue = middleValue;
        this.endValue = endValue;
        this.step = step;
        this.duration = duration;
        // A random value makes observers fire on every call
        trigger.postValue(random.nextLong());
    }
}
