/*
 * Static helpers that turn epoch timestamps and formatted strings into display text: dates through
 * SimpleDateFormat patterns in the default locale, relative ages measured against the system
 * clock, and Chinese numerals for dates and small counts. formatTime trims millisecond strings,
 * then getMinutesBefore sorts the age into a bucket and falls back to getTime for anything two
 * days or older. getTimeByChinese formats through a fixed pattern and maps each digit through
 * num2ChineseG and num2ChineseS. Formatters are built per call, and nothing is stored between
 * calls.
 */
package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

   /**
    * Formats the current moment with the given pattern. An invalid pattern throws out of this
    * method, because the constructor is outside any try.
    */
   public static String getTodayString(String style) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(style, Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

    /**
     * Formats now with the given pattern, exactly as getTodayString does.
     */
    public static String getCurrenTime(String style) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(style, Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

    /**
     * True only when time1 is strictly later than time2, and equal times give false. For example,
     * with pattern HH:mm, 10:05 against 10:00 gives true and 10:00 against 10:00 gives false.
     */
    public static boolean compareTime(String time1, String time2, String style) {
        SimpleDateFormat df = new SimpleDateFormat(style, Locale.getDefault());//设置时间格式
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = df.parse(time1);
            dt2 = df.parse(time2);
            if (dt1.getTime() > dt2.getTime()) {
                return true;
            } else if (dt1.getTime() <= dt2.getTime()) {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // This line is reached only after a parse failure, since the two branches above cover
        // every pair of values, so unparsable input reports true.
        return true;
    }

    /**
     * Treats time as epoch seconds and multiplies by 1000 for Date. A non-numeric string is caught
     * and null is returned.
     */
    public static String getTime(String time, String style) {
        String s = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(style, Locale.getDefault());
            long t = Long.parseLong(time) * 1000;
            s = simpleDateFormat.format(new Date(t));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getTime2(String time, String style) {
        String s = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(style, Locale.getDefault());
            // A 10-digit value is read as epoch seconds and padded with three zeros to
            // milliseconds. Any other length is taken as milliseconds already, so a 13-digit value
            // passes unchanged.
            if (time.length() == 10) {
                time += "000";
            }
            long t = Long.parseLong(time);
            s = simpleDateFormat.format(new Date(t));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getMinutes(String seconds) {
        String s = "0分钟";
        try {
            double secondsValue = Double.parseDouble(seconds);
            // The cast binds before the division, so fractional seconds are dropped and the
            // remainder is truncated: 125.7 gives 125 / 60 = 2. Unparsable input keeps the zero
            // default.
            s = (int) secondsValue / 60 + "分钟";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getMinutesBefore(String seconds) {
        String s = "";
        try {
            // Age in whole seconds against the clock. A future timestamp gives a negative age,
            // which falls into the first bucket.
            long elapsedSeconds = System.currentTimeMillis() / 1000 - Long.parseLong(seconds);
            if (elapsedSeconds < 60) {
                s = "刚刚";
            } else if (elapsedSeconds < 3600) {
                // For example, 150 seconds gives 150 / 60 = 2 followed by the minutes suffix,
                // while 7200 seconds reaches the next branch as 2 hours.
                s = (int) elapsedSeconds / 60 + "分钟前";
            } else if (elapsedSeconds < 24 * 3600) {
                s = elapsedSeconds / 60 / 60 + "小时前";
            } else if (elapsedSeconds < 24 * 3600 * 2) {
                s = "昨天";
            } else {
                // Two days or more shows the calendar date, formatted from the same seconds
                // string.
                s = getTime(seconds, "yyyy年MM月dd日");
            }
        } catch (Exception e) {
            // An unparsable or null seconds string is caught here and the empty result is
            // returned.
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Relative time as getMinutesBefore gives it. A 13-digit value is epoch milliseconds (IM
     * messages) and is cut to seconds first; other values are epoch seconds.
     */
    public static String formatTime(String time) {
        // A null time skips the trim and reaches Long.parseLong, whose NumberFormatException
        // getMinutesBefore catches, giving an empty string.
        if (time != null && time.length() == 13) {
            time = time.substring(0, 10);
        }
        return getMinutesBefore(time);
    }

    /**
     * True when at least days whole days lie between the epoch-second time and now. An
     * unparsable time gives false.
     */
    public static boolean hasDaysPassed(String time, int days) {
        try {
            // The 24L makes the product long, so large day counts do not overflow int. For
            // example, days 2 needs an age of at least 172800 seconds.
            return System.currentTimeMillis() / 1000 - Long.parseLong(time) >= days * 24L * 3600;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns epoch seconds into a full date in financial numerals followed by an update suffix.
     */
    public static String getTimeByChinese(String time) {
        StringBuilder ChineseTime = new StringBuilder();
        String tm = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            long t = Long.parseLong(time) * 1000;
            tm = simpleDateFormat.format(new Date(t));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing failed, tm is still empty and these substrings throw
        // StringIndexOutOfBoundsException, which propagates to the caller.
        String year = tm.substring(0, 4);
        String month = tm.substring(4, 6);
        String day = tm.substring(6, 8);
        for (int i = 0; i < 4; i++) {
            ChineseTime.append(num2ChineseG(year.substring(i, i + 1)));

        }
        ChineseTime.append("年");

        // The tens digit goes through num2ChineseS, which gives nothing for 0, and a units digit
        // of 0 is skipped. So month 10 becomes only the ten numeral and month 03 only the three
        // numeral.
        ChineseTime.append(num2ChineseS(month.substring(0, 1)));
        if (!month.substring(1, 2).equals("0"))
            ChineseTime.append(num2ChineseG(month.substring(1, 2)));

        ChineseTime.append( "月");

        // Same rule for the day: 25 gives the twenty form then five, and 30 gives only the thirty
        // form.
        ChineseTime.append(num2ChineseS(day.substring(0, 1)));
        if (!day.substring(1, 2).equals("0"))
            ChineseTime.append(num2ChineseG(day.substring(1, 2)));
        ChineseTime.append("日更新");

        return ChineseTime.toString();
    }

    /**
     * Maps one decimal digit to its financial numeral. The string must parse as an int or
     * NumberFormatException is thrown, and values outside 0 to 9 give an empty string.
     */
    public static String num2ChineseG(String t) {
        String m = "";
        int n = Integer.parseInt(t);
        switch (n) {
            case 0:
                m = "零";
                break;
            case 1:
                m = "壹";
                break;
            case 2:
                m = "贰";
                break;
            case 3:
                m = "叁";
                break;
            case 4:
                m = "肆";
                break;
            case 5:
                m = "伍";
                break;
            case 6:
                m = "陆";
                break;
            case 7:
                m = "柒";
                break;
            case 8:
                m = "捌";
                break;
            case 9:
                m = "玖";
                break;
        }
        return m;
    }

    /**
     * Tens digit for months and days: 1 to 3 give the ten forms, and 0 or any other value gives an
     * empty string.
     */
    private static String num2ChineseS(String t) {
        String m = "";
        int n = Integer.parseInt(t);
        switch (n) {
            case 1:
                m = "拾";
                break;
            case 2:
                m = "贰拾";
                break;
            case 3:
                m = "叁拾";
                break;
        }
        return m;
    }
    /**
     * Plain numerals for 1 to 11. Every other value, including 0 and negatives, falls to the
     * default and yields twelve.
     */
    public static String num2Chinese(int t) {
         String s;
         switch (t) {
             case 1:
                 s = "一";

                 break;
             case 2:
                 s = "二";

                 break;
             case 3:
                 s = "三";

                 break;
             case 4:
                 s = "四";

                 break;
             case 5:
                 s = "五";

                 break;
             case 6:
                 s = "六";

                 break;
             case 7:
                 s = "七";

                 break;
             case 8:
                 s = "八";

                 break;
             case 9:
                 s = "九";

                 break;
             case 10:
                 s = "十";

                 break;
             case 11:
                 s = "十一";

                 break;
             default:
                 s = "十二";
         }
        return s;
    }
}
