/*
 * Formats the current time to the minute and computes whole minutes between two such strings.
 */
package com.zalbezo.gp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：时间以 "yyyy-MM-dd HH:mm" 记录，相差以分钟计
 */
public class TimeUtil {
    private static final TimeUtil instance = new TimeUtil();

    public static TimeUtil getInstance() {
        return instance;
    }

    /**
     * A new formatter per call because SimpleDateFormat is not thread-safe; the US locale keeps
     * the digits ASCII.
     */
    private SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }

    public String now() {
        return format().format(new Date());
    }

    /**
     * 从 from 到 to 经过的分钟数
     */
    public String diff(String from, String to) {
        try {
            long ms = format().parse(to).getTime() - format().parse(from).getTime();
            // From "10:00" to "11:30" on the same day gives "90"; swapping the arguments gives
            // "-90".
            return String.valueOf(ms / 60000);
        } catch (ParseException e) {
            // Unparseable input surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
