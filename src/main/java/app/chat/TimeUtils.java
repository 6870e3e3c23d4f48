/*
 * Date and time helpers for chat screens. Static formatters turn epoch milliseconds into labels
 * such as "3:05 PM" or "Yesterday", measured against the device's local midnights. Static boundary
 * helpers return the epoch milliseconds of earlier month, quarter and week limits as strings, and
 * parseDateMillis goes the other way, from a day-month-year string. Instance methods read the
 * package-named SharedPreferences. getNextAvailableTime moves a 9:00 candidate to the stored
 * working-hours start for that weekday, and currentServerTime, formatMessageDate and
 * isOlderThanFiveDays shift the server clock by the stored "time_diff". The relative formatters
 * share startOfToday and startOfDayBefore, so "today" and "yesterday" mean calendar days.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.ServerClock;
import strings.StringConcat;

public final class TimeUtils {
    SharedPreferences prefs;

    public TimeUtils(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns true when time is no later than now plus the named period. With "1 hour", a time 50
     * minutes ahead passes and one 90 minutes ahead does not. An unrecognised period adds nothing,
     * so the test becomes "not in the future". Non-positive times throw, and a null time throws on
     * unboxing.
     */
    public static boolean isWithinPeriod(String period, Long time) throws RuntimeException {
        if (time <= 0) {
            throw new RuntimeException("Time should not be less than or equal to zero");
        }
        Calendar now = Calendar.getInstance();
        switch (period) {
            case "3 hours" -> now.add(Calendar.HOUR, 3);
            case "1 hour" -> now.add(Calendar.HOUR, 1);
            case "30 minutes" -> now.add(Calendar.MINUTE, 30);
        }
        return time <= now.getTimeInMillis();
    }

    /**
     * Turns minutes since midnight into a 12-hour clock string. For example, 810 is hour 13 and
     * minute 30, giving "1:30 PM". 750 stays at hour 12 and gives "12:30 PM". 45 is hour 0, shown
     * as "12:45 AM". Zero and negative values return midnight directly.
     */
    public static String formatMinuteOfDay(int minutesOfDay) {
        if (minutesOfDay <= 0) {
            return "12:00 AM";
        }
        String period;
        int hour = minutesOfDay / 60;
        int minute = minutesOfDay % 60;
        if (hour < 12) {
            period = " AM";
        } else {
            period = " PM";
            if (hour > 12) {
                hour %= 12;
            }
        }
        String hourStr = String.format("%d", hour == 0 ? 12 : hour);
        String minuteStr = String.format("%02d", minute);
        return hourStr + ":" + minuteStr + period;
    }

    /**
     * Splits seconds into minute and second parts: 125 gives "2 min 5 sec". Values under a minute
     * show only seconds, so 45 gives "45 sec".
     */
    public static String formatDuration(int durationInSeconds) {
        int sec = durationInSeconds % 60;
        int min = durationInSeconds / 60 % 60;

        if (durationInSeconds < 60)
            return durationInSeconds + " sec";
        else
            return min + " min " + sec + " sec";
    }

    /**
     * The date part already ends in " - ", and another space is added before the "h:mm a" time.
     * Non-positive times throw. The replace calls only change the output where the default locale
     * prints lower-case markers.
     */
    public static String formatDateTime(Long pTime) throws RuntimeException {
        if (pTime <= 0) {
            throw new RuntimeException("Time should not be less than or equal to zero");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);
        String date_formatted = new SimpleDateFormat("h:mm a").format(cal.getTime()),
                date = new SimpleDateFormat("d MMM yyyy - ").format(cal.getTime());

        date_formatted = date_formatted.replace("am", "AM").replace("pm", "PM");
        date = date + " " + date_formatted;
        return date;
    }

    /**
     * The explicit null check gives a clear message before unboxing would throw on its own.
     */
    public static String formatDate(Long pTime) throws NullPointerException, RuntimeException {
        if (pTime == null) {
            throw new NullPointerException("Long value should not null");
        }
        if (pTime <= 0) {
            throw new RuntimeException("Long value should be greater than 0");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);
        return new SimpleDateFormat("d MMM yyyy").format(cal.getTime());
    }

    /**
     * Picks a label by comparing with local midnights. A time at or after today's midnight gives
     * the clock time, and one from yesterday's midnight gives "Yesterday". Earlier dates in the
     * same calendar year drop the year, and older ones keep it. Times after now still count as
     * today. No range check is made, so a null argument throws on unboxing.
     */
    public static String formatRelativeDate(Long pTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);

        Calendar today = startOfToday();
        long yesterday = startOfDayBefore(today);


        if (cal.getTimeInMillis() >= today.getTimeInMillis()) {
            return new SimpleDateFormat("h:mm a").format(cal.getTime()).replace("am", "AM").replace("pm", "PM");
        } else if (cal.getTimeInMillis() >= yesterday) {
            return "Yesterday";
        } else if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return new SimpleDateFormat("d MMM").format(cal.getTime());
        } else {
            return new SimpleDateFormat("d MMM yyyy").format(cal.getTime());
        }
    }

    /**
     * Uses the same bands as formatRelativeDate but always appends the time, as in "Today, 9:15
     * AM" or "Yesterday, 9:15 AM". Older dates keep the year even within the current year.
     */
    public static String formatRelativeDateTime(Long pTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);

        Calendar today = startOfToday();
        long yesterday = startOfDayBefore(today);


        String time = new SimpleDateFormat("h:mm a").format(cal.getTime()).replace("am", "AM").replace("pm", "PM");
        if (cal.getTimeInMillis() >= today.getTimeInMillis()) {
            return StringConcat.join("Today, ", time);
        } else if (cal.getTimeInMillis() >= yesterday) {
            return StringConcat.join("Yesterday, ", time);
        } else {
            return new SimpleDateFormat("d MMM yyyy").format(cal.getTime()) + " " + time;
        }
    }

    /**
     * Appends the first letter of each word of the default zone's long display name, so "India
     * Standard Time" yields "IST". The no-argument getDisplayName returns the standard-time name,
     * so the letters come from that name even during daylight saving.
     */
    public static String formatDateWithZone(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy h:mm a");
        Date netDate = (new Date(time));
        String dateFormate = sdf.format(netDate).replace("am", "AM").replace("pm", "PM");
        dateFormate = dateFormate + " ";
        String strDate = TimeZone.getDefault().getDisplayName();
        String[] words = strDate.split(" ");
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            string.append(words[i].charAt(0));
        }
        dateFormate = dateFormate + string.toString();
        return dateFormate;
    }

    /**
     * Today gives only the clock time from formatClock, and yesterday gives "Yesterday at " plus
     * the time. Anything older gets the full date, " at " and the time, with no same-year
     * shortening. Non-positive values throw.
     */
    public static String formatRelativeDayTime(Long pTime) throws RuntimeException {
        if (pTime <= 0) {
            throw new RuntimeException("pTime should not be less than or equal to zero");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);

        Calendar today = startOfToday();
        long yesterday = startOfDayBefore(today);


        if (cal.getTimeInMillis() >= today.getTimeInMillis()) {
            return formatClock(pTime);
        } else if (cal.getTimeInMillis() >= yesterday) {
            return "Yesterday at " + formatTime(pTime);
        }

        return new SimpleDateFormat("d MMM yyyy").format(cal.getTime()) + " at " + formatTime(pTime);
    }

    /**
     * Day-only label for grouping. It gives "Today", "Yesterday", "d MMM" within the current year,
     * or "d MMM yyyy" otherwise, using the same midnight bands as formatRelativeDate.
     */
    public static String formatRelativeDayLabel(Long pTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);

        Calendar today = startOfToday();
        long yesterday = startOfDayBefore(today);


        if (cal.getTimeInMillis() >= today.getTimeInMillis()) {
            return "Today";
        } else if (cal.getTimeInMillis() >= yesterday) {
            return "Yesterday";
        } else if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return new SimpleDateFormat("d MMM").format(cal.getTime());
        } else {
            return new SimpleDateFormat("d MMM yyyy").format(cal.getTime());
        }
    }

    /**
     * Rejects non-positive times, so callers such as formatMessageTime and formatRelativeDayTime
     * throw for them too.
     */
    public static String formatTime(Long pTime) throws RuntimeException {
        if (pTime <= 0) {
            throw new RuntimeException("Time value should not be less than or equal to zero");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pTime);
        return new SimpleDateFormat("h:mm a").format(cal.getTime()).replace("am", "AM").replace("pm", "PM");
    }

    /**
     * Gives the same output as formatTime, but formats a Date directly instead of going through a
     * Calendar.
     */
    public static String formatClock(Long time) throws RuntimeException {
        if (time <= 0) {
            throw new RuntimeException("Time value should not be less than or equal to zero");
        }
        return new SimpleDateFormat("h:mm a").format(new Date(time)).replace("am", "AM").replace("pm", "PM");
    }

    /**
     * Today's window runs from startOfDay to 23:59:59, and times inside it get formatTime alone.
     * Otherwise, a time from yesterday's midnight gets "Yesterday at " plus the time, and anything
     * else gets formatDate, " at " and the time. Both helpers reject non-positive values, so such
     * times throw here.
     */
    public static String formatMessageTime(Long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);

        Calendar today = TimeUtils.startOfToday();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 59);

        Calendar start = startOfDay();
        long todayStart = start.getTimeInMillis();
        long todayEnd = today.getTimeInMillis();

        if (time >= todayStart && time <= todayEnd) {
            return formatTime(time);
        } else {
            Calendar yesterday = startOfDay();
            // Calendar.add treats DAY_OF_WEEK as a day count, so this steps back exactly one
            // calendar day to yesterday's midnight.
            yesterday.add(Calendar.DAY_OF_WEEK, -1);
            // The upper bound here is today's 23:59:59. Times from today have already returned
            // above, so this branch in effect matches yesterday only.
            Calendar ys = startOfDay();
            ys.set(Calendar.HOUR_OF_DAY, 23);
            ys.set(Calendar.MINUTE, 59);
            ys.set(Calendar.MILLISECOND, 0);
            ys.set(Calendar.SECOND, 59);
            long yesterdayStart = yesterday.getTimeInMillis();
            long yesterdayEnd = ys.getTimeInMillis();
            if (time >= yesterdayStart && time <= yesterdayEnd) {
                return "Yesterday at " + formatTime(time);
            } else {
                return formatDate(time) + " at " + formatTime(time);
            }
        }
    }

    /**
     * Returns epoch milliseconds, as a string, for the first instant (00:00:00) or last second
     * (23:59:59) of the previous calendar month. The month is stepped back before the day is
     * chosen, and add clamps the day, so a today of the 31st cannot spill into another month. From
     * any day in the fourth month, the end lands on the last day of the third month at 23:59:59.
     */
    public static String getMonthBoundary(boolean start) {
        Calendar cal = startOfToday();
        cal.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        cal.set(Calendar.MINUTE, start ? 0 : 59);
        cal.set(Calendar.SECOND, start ? 0 : 59);
        cal.set(Calendar.MILLISECOND, 0);

        cal.add(Calendar.MONTH, -1);

        if (start)
            cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        else
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        cal.getTimeInMillis();
        return String.valueOf(cal.getTimeInMillis());
    }

    /**
     * Start is day 1 of the month three months back, and end is the last day of the previous
     * month, so the pair spans the three whole months before the current one. From anywhere in
     * month 4, start is month 1 day 1 at 00:00:00 and end is month 3's last day at 23:59:59.
     */
    public static String getThreeMonthBoundary(boolean start) {
        Calendar cal = startOfToday();
        cal.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        cal.set(Calendar.MINUTE, start ? 0 : 59);
        cal.set(Calendar.SECOND, start ? 0 : 59);
        cal.set(Calendar.MILLISECOND, 0);

        if (start) {
            cal.add(Calendar.MONTH, -3);
            cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        } else {
            cal.add(Calendar.MONTH, -1);
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        cal.getTimeInMillis();
        return String.valueOf(cal.getTimeInMillis());
    }

    /**
     * Works like getWeekBoundary, but for the start, WEEK_OF_MONTH is first set one lower. That
     * field is then resolved with the current DAY_OF_WEEK, moving the start a further week back
     * before the day offset applies. The end is left unchanged.
     */
    public static String getWeekBoundaryOfYear(boolean start) {
        Calendar cal = startOfToday();
        cal.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        cal.set(Calendar.MINUTE, start ? 0 : 59);
        cal.set(Calendar.SECOND, start ? 0 : 59);
        cal.set(Calendar.MILLISECOND, 0);
        cal.setFirstDayOfWeek(Calendar.SUNDAY);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        int week = cal.get(Calendar.WEEK_OF_MONTH);
        week = cal.get(Calendar.WEEK_OF_MONTH);
        cal.set(Calendar.WEEK_OF_MONTH, week - (start ? 1 : 0));

        if (dayOfWeek == 7) {
            cal.add(Calendar.DAY_OF_WEEK, start ? -13 : -7);
        } else {
            cal.add(Calendar.DAY_OF_WEEK, start ? -dayOfWeek - 6 : -dayOfWeek);
        }

        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        cal.getTimeInMillis();
        return String.valueOf(cal.getTimeInMillis());
    }

    /**
     * Returns the last completed Sunday-to-Saturday week, with DAY_OF_WEEK numbered from Sunday as
     * 1. On a Wednesday (4), the end steps back 4 days to the previous Saturday at 23:59:59, and
     * the start steps back 10 days to the Sunday before it at 00:00:00. A Saturday (7) is not yet
     * complete, so it yields the week ending the Saturday before.
     */
    public static String getWeekBoundary(boolean start) {
        Calendar cal = startOfToday();
        cal.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        cal.set(Calendar.MINUTE, start ? 0 : 59);
        cal.set(Calendar.SECOND, start ? 0 : 59);
        cal.set(Calendar.MILLISECOND, 0);
        cal.setFirstDayOfWeek(Calendar.SUNDAY);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek == 7) {
            cal.add(Calendar.DAY_OF_WEEK, start ? -13 : -7);
        } else {
            cal.add(Calendar.DAY_OF_WEEK, start ? -dayOfWeek - 6 : -dayOfWeek);
        }

        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        cal.getTimeInMillis();
        return String.valueOf(cal.getTimeInMillis());
    }

    // returns 1 when no working hours match the day, so the default time is kept
    private Long findWorkingStartTime(String day) {
        // Working hours are matched by the lowercase weekday abbreviation; the first entry that
        // matches supplies startTime in minutes since midnight. A missing or unparsable
        // "working_hours" value is caught and also returns 1.
        boolean found = false;
        long startTime = 0;
        try {
            JSONArray workingHours = new JSONArray(prefs.getString("working_hours", ""));
            for (int i = 0; i < workingHours.length(); i++) {
                JSONObject workingHour = new JSONObject(workingHours.get(i).toString());
                // The stored value must be contained in the weekday abbreviation. A stored "Tue"
                // or "tu" matches "tue", but a full "Tuesday" does not.
                if (workingHour.has("day") && !workingHour.getString("day").trim().isEmpty() && day.contains(workingHour.getString("day").toLowerCase())) {
                    found = true;
                    startTime = workingHour.getLong("startTime");
                    break;
                }

                if (startTime == 0 && workingHour.has("days")) {
                    JSONArray days = new JSONArray(workingHour.getString("days"));
                    for (int j = 0; j < days.length(); j++) {
                        if ((!days.getString(j).isEmpty() && day.contains(days.getString(j).toLowerCase()))) {
                            found = true;
                            startTime = workingHour.getLong("startTime");
                            break;
                        }
                    }
                }
            }

            if (!found) {
                found = true;
                startTime = 1L;
            }
        } catch (Exception e) {
            e.printStackTrace();
            startTime = 1L;
        }
        return startTime;
    }

    /**
     * Exactly one flag may be true, and both-true and both-false throw. defaultTime targets
     * tomorrow and employeeTime the same weekday a week ahead. Each starts from 9:00 today and is
     * then moved to that weekday's stored working-hours start, if one exists.
     */
    public final Long getNextAvailableTime(boolean defaultTime, boolean employeeTime) {
        if (defaultTime && employeeTime) {
            throw new RuntimeException("Both param should not be true");
        }

        if (!defaultTime && !employeeTime) {
            throw new RuntimeException("Both param should not be false");
        }

        Long startTime = 0L;
        Calendar todayCal = startOfDay();
        todayCal.add(Calendar.HOUR_OF_DAY, 9);
        todayCal.add(Calendar.AM_PM, 0);
        if (defaultTime) {
            todayCal.add(Calendar.DATE, 1);
            startTime = adjustToWorkingHours(todayCal);
        } else if (employeeTime) {
            todayCal.add(Calendar.DATE, 7);
            startTime = adjustToWorkingHours(todayCal);
        }
        return startTime;
    }

    /**
     * Returns the current wall-clock time in the named zone as "h:mm a". TimeZone.getTimeZone
     * falls back to GMT for IDs it cannot resolve, so an unknown name yields GMT time rather than
     * an error. Only null and blank names throw.
     */
    public static String formatTimeInZone( String timeZone){
        if (timeZone == null) {
            throw new NullPointerException("Timezone value should not be null");
        }
        if (timeZone.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("TimeZone value should not be empty");
        }
      try {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        String currentTime = sdf.format(cal.getTimeInMillis());

        currentTime = currentTime.replace("am", "AM").replace("pm", "PM");

        return currentTime;
      }catch(Exception e){
          e.printStackTrace();
      }
        return "";
    }

    /**
     * Sets the candidate day's hour and minute from the stored start, given in minutes since
     * midnight. For example, 570 gives 9:30 and 810 gives 13:30. The sentinel 1 keeps the calendar
     * unchanged.
     */
    private Long adjustToWorkingHours(Calendar cal) {
        // The English locale keeps "EE" output, such as "mon", comparable with stored English day
        // names whatever the device language.
        String weekDay = new SimpleDateFormat("EE", Locale.ENGLISH).format(cal.getTimeInMillis()).toLowerCase(Locale.ROOT);
        try {
            long time = findWorkingStartTime(weekDay);
            if (time == 1) {
                return cal.getTimeInMillis();
            }

            int hours = (int) (time / 60);
            int minutes = (int) (time % 60);

            if (hours < 12) {
                cal.set(Calendar.AM_PM, Calendar.AM);
            } else {
                cal.set(Calendar.AM_PM, Calendar.PM);
            }
            // HOUR_OF_DAY is set after AM_PM, so Calendar resolves the hour from it, and hours
            // above 11 come out right.
            cal.set(Calendar.HOUR_OF_DAY, hours);
            cal.set(Calendar.MINUTE, minutes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cal.getTimeInMillis();
    }

    /**
     * Expects strings shaped like "d MMM yyyy". The last four characters are the year. After the
     * year is removed and the rest trimmed, the final three characters are the month abbreviation,
     * and what remains is the day. isFrom chooses 00:00:00 or 23:59:59 on that day. Any parse
     * failure, such as a non-numeric day or year, returns 0. An unrecognised month leaves month 0,
     * January.
     */
    public static long parseDateMillis(String dateString, boolean isFrom) {
        if (dateString == null) {
            throw new NullPointerException("Date string should not be null");
        }
        if (dateString.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Date String should not be empty");
        }
        Calendar cal = startOfToday();
        try {
            int year = Integer.parseInt(dateString.trim().substring(dateString.length() - 4, dateString.length()));
            dateString.trim().substring(dateString.length() - 4, dateString.length());
            dateString = dateString.replace(String.valueOf(year), "").trim();
            String monthStr = dateString.substring(dateString.length() - 3);
            int month = 0;
            switch (monthStr.toLowerCase()) {
                case "jan":
                    month = 0;
                    break;
                case "feb":
                    month = 1;
                    break;
                case "mar":
                    month = 2;
                    break;
                case "apr":
                    month = 3;
                    break;
                case "may":
                    month = 4;
                    break;
                case "jun":
                    month = 5;
                    break;
                case "jul":
                    month = 6;
                    break;
                case "aug":
                    month = 7;
                    break;
                case "sep":
                    month = 8;
                    break;
                case "oct":
                    month = 9;
                    break;
                case "nov":
                    month = 10;
                    break;
                case "dec":
                    month = 11;
                    break;
            }
            String dayStr = dateString.replace(monthStr, "").trim();
            cal.set(Calendar.HOUR_OF_DAY, isFrom ? 0 : 23);
            cal.set(Calendar.MINUTE, isFrom ? 0 : 59);
            cal.set(Calendar.SECOND, isFrom ? 0 : 59);
            cal.set(Calendar.MILLISECOND, 0);
            // Year, month and day are set together without a read in between, so no clamping
            // happens when today's day number does not exist in the target month.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, Integer.parseInt(dayStr));
            return cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns today's midnight to the second. Milliseconds keep their current value, unlike the
     * boundary helpers, which zero them.
     */
    public static Calendar startOfDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal;
    }

    /** The midnight one calendar day before the given one, not 24 h before it, which a DST change shifts. */
    public static long startOfDayBefore(Calendar dayStart) {
        Calendar dayBefore = (Calendar) dayStart.clone();
        dayBefore.add(Calendar.DATE, -1);
        return dayBefore.getTimeInMillis();
    }

    /**
     * Gives the same midnight as startOfDay, with milliseconds likewise left as they are. The
     * relative formatters measure "today" and, through startOfDayBefore, "yesterday" from it.
     */
    public static Calendar startOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal;
    }

    /**
     * Returns ServerClock's reading minus the stored "time_diff". With no stored offset, it is
     * ServerClock's value unchanged.
     */
    public final Long currentServerTime() {
        return ServerClock.getInstance().currentTimeMillis() - prefs.getLong("time_diff", 0L);
    }

    /**
     * Times before the corrected current time give an empty string. A later time on the same
     * calendar day gives "h:mm a", and one on a later day gives "MMM d, yyyy". Sameness of day is
     * tested by comparing the two formatted date strings.
     */
    public final String formatMessageDate(long pTime) {
        long serverT = currentServerTime();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(serverT);

        if (pTime < cal.getTimeInMillis()) {
            return "";
        }

        Calendar timeSt = Calendar.getInstance();
        timeSt.setTimeInMillis(pTime);

        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM d, yyyy");
        String daySt1 = sdf1.format(new Date(cal.getTimeInMillis()));
        String daySt2 = sdf1.format(new Date(timeSt.getTimeInMillis()));

        if (daySt1.equals(daySt2)) {
            sdf1 = new SimpleDateFormat("h:mm a");
            String currentTime = sdf1.format(new Date(pTime));
            currentTime = currentTime.replace("am", "AM").replace("pm", "PM");
            return currentTime;
        }
        return sdf1.format(new Date(pTime));
    }

    public final Boolean isOlderThanFiveDays(long pTime) {
        long serverT = currentServerTime();
        long timeDiff = serverT - pTime;

        // five days in milliseconds
        if (timeDiff > 432000000L) {
            return true;
        }
        return false;
    }

    /**
     * This constructor leaves prefs null, so only the static helpers are usable on such an
     * instance.
     */
    public TimeUtils() {}
}
