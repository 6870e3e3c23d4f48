/*
 * Holds one working-hour entry: a start and end time, a single day string, a set of days, and a
 * key string that alone decides equality and hashing. Each constructor fills a different subset of
 * these fields. copyObject builds a new entry whose key is derived from the times and whose day
 * set holds only the source's single day.
 */
package com.dalsanix.anywhereworks.object;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class WorkingHourJDO implements Serializable {
    /**
     * Day starts as an empty string, so copyObject adds "" to the copy's set when no day was
     * given.
     */
    String Day = "";
    Set<String> Days;
    int EndTime;
    String Key = "";
    int StartTime;

    public WorkingHourJDO() {
        Days = new HashSet<>();
    }

    public WorkingHourJDO(String key) {
        Days = new HashSet<>();
        Key = key;
    }

    public WorkingHourJDO(String day, int startTime, int endTime) {
        Days = new HashSet<>();
        Day = day;
        StartTime = startTime;
        EndTime = endTime;
    }

    /**
     * The fresh HashSet is replaced by the caller's set, so later addDays and removeDays calls
     * change that same set object.
     */
    public WorkingHourJDO(int startTime, int endTime, Set<String> days) {
        Days = new HashSet();
        StartTime = startTime;
        EndTime = endTime;
        Days = days;
    }

    public WorkingHourJDO(int startTime, int endTime) {
        Days = new HashSet<>();
        StartTime = startTime;
        EndTime = endTime;
    }

    public void addDays(String day) {
        Days.add(day);
    }

    /**
     * The key is built as "start:end", so times 540 and 1020 give "540:1020". The copy's Days
     * holds this entry's Day, not its Days set.
     */
    public WorkingHourJDO copyObject() {
        WorkingHourJDO workingHour = new WorkingHourJDO();
        workingHour.setKey(StartTime + ":" + EndTime);
        workingHour.setStartTime(StartTime);
        workingHour.setEndTime(EndTime);
        workingHour.addDays(Day);
        return workingHour;
    }

    /**
     * Two entries are equal when their keys match, whatever their times or days; a
     * default-constructed entry has the key "".
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return Key.equals(((WorkingHourJDO) obj).getKey());
    }

    @Override
    public int hashCode() {
        return Key == null ? 0 : Key.hashCode();
    }

    public String getDay() {
        return Day;
    }

    public Set<String> getDays() {
        return Days;
    }

    public int getEndTime() {
        return EndTime;
    }

    public String getKey() {
        return Key;
    }

    public int getStartTime() {
        return StartTime;
    }

    public void removeDays(String day) {
        Days.remove(day);
    }

    public void setDay(String day) {
        Day = day;
    }

    public void setDays(Set<String> days) {
        Days = days;
    }

    public void setEndTime(int endTime) {
        EndTime = endTime;
    }

    /**
     * Returns this so calls can be chained, as copyObject does not need but other callers may.
     */
    public WorkingHourJDO setKey(String key) {
        Key = key;
        return this;
    }

    public void setStartTime(int startTime) {
        StartTime = startTime;
    }
}
