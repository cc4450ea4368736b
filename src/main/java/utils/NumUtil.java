/*
 * Formats integers as short display text: counts abbreviated with a K suffix, and numbers
 * zero-padded to two digits.
 */
package utils;

import java.text.DecimalFormat;

public class NumUtil {
    public static String getNum(int num){
        DecimalFormat df = new DecimalFormat("0.0");
        String nums="";
        if (num<1000){
            nums=num+"";
        }else if (num<10000) {
            // Keeps one decimal place, e.g. 1234 gives "1.2K".
            nums=df.format(num*1.0/1000)+"K";
        }else {
            // Integer division drops the remainder, so 12345 gives "12K".
            nums=(num/1000)+"K";
        }
        return nums;
    }
    public static String getDoubleNum(int num){
        String nums="";
        if (num<10){
            nums="0"+num;
        }else {
            nums=num+"";
        }
        return nums;
    }

    /**
     * The number in a DecimalFormat pattern, e.g. (",###", 30000) gives "30,000".
     */
    public static String format(String pattern, long num) {
        return new DecimalFormat(pattern).format(num);
    }
}
