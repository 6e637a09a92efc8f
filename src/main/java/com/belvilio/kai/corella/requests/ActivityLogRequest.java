/*
 * Paging, sorting and time-window parameters for a request for activity log entries. Both
 * getDefault factories set page start 1, length 10 and newest-first order by time. One sets the
 * window to the last seven days; the other parses it from a start/end interval string.
 * decrementOneWeek and decrementOneInterval then move the window of an existing request, so older
 * entries can be requested in turn.
 */
package com.belvilio.kai.corella.requests;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityLogRequest {
    private String endTime;
    private long length;
    private String sortDirection;
    private String sortProperty;
    private long start;
    private String startTime;

    /**
     * The window ends now and starts 7 * 24 * 60000 * 60 = 604,800,000 ms (seven days) earlier, a
     * product that stays within int range. Both ends are written to the second, with a numeric
     * offset in the default time zone, such as +0100.
     */
    public static ActivityLogRequest getDefault() {
        ActivityLogRequest defaultSearchParams = new ActivityLogRequest();
        defaultSearchParams.setStart(1);
        defaultSearchParams.setLength(10);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        defaultSearchParams.setEndTime(simpleDateFormat.format(new Date(now)));
        defaultSearchParams.setStartTime(simpleDateFormat.format(new Date(now - 7 * 24 * 60000 * 60)));
        defaultSearchParams.setSortDirection("DESC");
        defaultSearchParams.setSortProperty("time");
        return defaultSearchParams;
    }

    /**
     * Expects the interval as start and end separated by a slash; without a slash, index 1 throws
     * ArrayIndexOutOfBoundsException. Each part goes through setDateFormat, so both times keep
     * their milliseconds.
     */
    public static ActivityLogRequest getDefault(String interval) {
        ActivityLogRequest defaultSearchParams = new ActivityLogRequest();
        String[] timeIntervals = interval.split("/");
        defaultSearchParams.setStart(1);
        defaultSearchParams.setLength(10);
        defaultSearchParams.setEndTime(setDateFormat(timeIntervals[1]));
        defaultSearchParams.setStartTime(setDateFormat(timeIntervals[0]));
        defaultSearchParams.setSortDirection("DESC");
        defaultSearchParams.setSortProperty("time");
        return defaultSearchParams;
    }

    /**
     * Parses a UTC "Z"-suffixed stamp as UTC and writes it in local time with a numeric offset.
     */
    private static String setDateFormat(String dateTime) {
        String timeZone = TimeZone.getDefault().getID();
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date date = null;
        try {
            date = simpleDateFormat1.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return simpleDateFormat2.format(date);
    }

    /**
     * Replaces the window in place from a start/end string, as getDefault(String) does. The end is
     * set before the start, and any exception is printed and swallowed, so a failure while
     * converting the start leaves the new end in place.
     */
    public void decrementOneInterval(String timeIntervals) {
        String[] timeIteration = timeIntervals.split("/");
        try {
            setEndTime(setDateFormat(timeIteration[1]));
            setStartTime(setDateFormat(timeIteration[0]));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Slides the window back one week: the old start becomes the new end, and the new start is
     * seven days before it. It is parsed and written with the same second-precision pattern that
     * getDefault() uses. For example, a window from day 8 to day 15 becomes day 1 to day 8.
     */
    public void decrementOneWeek() {
        setEndTime(startTime);
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            Date startDate = simpleDateFormat.parse(endTime);
            setStartTime(simpleDateFormat.format(new Date(startDate.getTime() - 7 * 24 * 60000 * 60)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getEndTime() {
        return endTime;
    }

    public long getLength() {
        return length;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    public String getSortProperty() {
        return sortProperty;
    }

    public long getStart() {
        return start;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    public void setSortProperty(String sortProperty) {
        this.sortProperty = sortProperty;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
