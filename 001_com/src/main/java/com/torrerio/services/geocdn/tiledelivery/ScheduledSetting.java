/*
 * A timed delivery plan: an hour and minute plus either a comma-separated list of weekdays or a
 * single date, which isAvailable checks together.
 */
package com.torrerio.services.geocdn.tiledelivery;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/*
 * CH：切片定时推送方案
 */
public class ScheduledSetting implements Serializable {
    private static final long serialVersionUID = 2632446217367636851L;

    /*
     * CH：小时
     */
    public int hour;
    
    /*
     * CH：分钟
     */
    public int minute;
    
    /*
     * CH：周几，例如 1,2,3,4,5,6,7
     */
    public String dayOfWeek;
    
    /*
     * CH：时间，例如2017-06-01
     */
    public String date;
    
    /* 
     * CH:要求 时|分 有效，"周|时间" 中要有一个有效
     */
    public boolean isAvailable(){
        if (hour < 0 || hour > 23) {
            return false;
        }
        if (minute < 0 || minute > 59) {
            return false;
        }
        // At least one of the two must be non-blank; either alone is enough.
        if (StringUtils.isBlank(dayOfWeek) && StringUtils.isBlank(date)) {
            return false;
        }
        if (null != dayOfWeek) {
            // A non-null but empty dayOfWeek splits into one empty entry, which parses to 0 and
            // fails below.
            String [] weeks = dayOfWeek.split(",");
            for(String week:weeks){
                // Text that is not a plain integer becomes 0 and is rejected, so "1, 2" fails on "
                // 2"; only 1 to 7 separated by bare commas pass.
                int iweek = NumberUtils.toInt(week, 0);  
                if(iweek<1||iweek>7){
                    return false;
                }
            }
        }
        if (null != date) {
            if (!isAvailableDate()) {
                return false;
            }
        }
        
        return true;
    }
    
    /* 
     * CH: 判断date时间是否有效
     */
    private boolean isAvailableDate(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Date date;
        try {
            // Unpadded values still parse: date "2017-06-01", hour 9, minute 5 gives "2017-06-01
            // 9:5:00".
            date = format.parse(this.date+" "+hour+":"+minute+":00");
        } catch (ParseException e) {
            return false;
        } 
        Date now = new Date();
        // A date already in the past is invalid, so a plan that was valid can later fail this
        // check.
        if (date.before(now)) {
            return false;
        }
        return true;
    }
}
