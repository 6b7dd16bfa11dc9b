/*
 * Turns counts of seconds or minutes into Russian duration text, and formats dates. The two
 * getTime methods split a count into days, hours, minutes and seconds and leave out any part that
 * is zero. Each remaining part goes to a format method, which picks the noun form from the
 * number's last digits.
 */
package elnenor.develop.glentaddons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	public static String getTimeInSeconds(long s) {
		// -1 stands for an unlimited duration, so it gets a fixed word instead of numbers.
		if (s == -1) return "навсегда";
		if (s < 60) return formatSeconds(s);
		if (s < 3600) return formatMinutes(s / 60) + (s % 60 == 0 ? "" : " " + formatSeconds(s % 60));
		// For example, 3725 gives 1 hour (3725/3600), 2 minutes (62 % 60) and 5 seconds, which
		// reads "1 час 2 минуты 5 секунд".
		if (s < 86400) return formatHours(s / 60 / 60) + (s / 60 % 60 == 0 ? "" : " " + formatMinutes(s / 60 % 60)) + (s % 60 == 0 ? "" : " " + formatSeconds(s % 60));
		return formatDays(s / 60 / 60 / 24) + (s / 60 / 60 % 24 == 0 ? "" : " " + formatHours(s / 60 / 60 % 24)) + (s / 60 % 60 == 0 ? "" : " " + formatMinutes(s / 60 % 60)) + (s % 60 == 0 ? "" : " " + formatSeconds(s % 60));
	}
	
	public static String getTimeInMinutes(long m) {
		if (m < 60) return formatMinutes(m % 60);
		if (m < 1440) return formatHours(m / 60 % 60) + (m % 60 == 0 ? "" : " " + formatMinutes(m % 60));
		return formatDays(m / 60 / 24) + (m / 60 % 24 == 0 ? "" : " " + formatHours(m / 60 % 24)) + (m % 60 == 0 ? "" : " " + formatMinutes(m % 60));
	}
	
    public static String formatDays(long days) {
        // Numbers ending in 11 to 19 take the many form whatever their last digit, so 12 gives "12
        // дней", 21 gives "21 день" and 23 gives "23 дня".
        if (days % 100 < 20 && days % 100 >= 10) return days + " дней";
        if (days % 10 == 1) return days + " день";
        if (days % 10 == 2 || days % 10 == 3 || days % 10 == 4) return days + " дня";
        return days + " дней";
    }
	
    public static String formatHours(long h) {
        if (h % 100 < 20 && h % 100 >= 10) return h + " часов";
        if (h % 10 == 1) return h + " час";
        if (h % 10 == 2 || h % 10 == 3 || h % 10 == 4) return h + " часа";
        return h + " часов";
    }
	
    public static String formatMinutes(long minutes) {
        if (minutes % 100 < 20 && minutes % 100 >= 10) return minutes + " минут";
        if (minutes % 10 == 1) return minutes + " минуту";
        if (minutes % 10 == 2 || minutes % 10 == 3 || minutes % 10 == 4) return minutes + " минуты";
        return minutes + " минут";
    }
	
    public static String formatSeconds(long seconds) {
        if (seconds % 100 < 20 && seconds % 100 >= 10) return seconds + " секунд";
        if (seconds % 10 == 1) return seconds + " секунду";
        if (seconds % 10 == 2 || seconds % 10 == 3 || seconds % 10 == 4) return seconds + " секунды";
        return seconds + " секунд";
    }
    
    public static String getDate() {
    	return getDate(new Date());
    }
    
    public static String getDate(Date date) {
    	// A new formatter is built on each call, so no SimpleDateFormat instance is shared, since
    	// that class is not thread-safe; month names follow the default locale.
    	return new SimpleDateFormat("d MMMM yyyy в HH:mm").format(date);
    }
}
