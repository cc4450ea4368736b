/*
 * Pairs a year string with a fastjson JSONArray of months; getMonth returns the stored array
 * itself, so changes made to it show through.
 */
package bean;

import com.alibaba.fastjson.JSONArray;

public class Date {
    private JSONArray month;
    private String year;

    public String getYear() {
        return year;
    }

    public JSONArray getMonth() {
        return month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(JSONArray month) {
        this.month = month;
    }
}
