/*
 * Maps the device's local hour to one of four day parts. The constructor ignores its Context and
 * nothing is kept, so every getCurrentTimezone call reads the clock again.
 */
package com.belvilio.kai.utils;

import android.content.Context;

import java.util.Calendar;

/**
 * Tells which part of the day it is, so the chat greets the child again only when that part
 * changed since the last greeting.
 */
public class InterruptionManager {

    public enum Timezone {
        MORNING, AFTERNOON, EVENING, NIGHT
    }

    public InterruptionManager(Context context) {
    }

    /**
     * Morning from 5 to 12, afternoon to 17, evening to 21, night otherwise (local time).
     */
    public Timezone getCurrentTimezone() {
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone; for example, 21:30 gives 21,
        // which misses every range and falls to NIGHT, as do hours 0 to 4.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return Timezone.MORNING;
        } else if (hour >= 12 && hour < 17) {
            return Timezone.AFTERNOON;
        } else if (hour >= 17 && hour < 21) {
            return Timezone.EVENING;
        }
        return Timezone.NIGHT;
    }
}
