/*
 * Converts between Calendar values, epoch milliseconds and date strings in several layouts
 * (dash-separated, slash-separated and compact yyyyMMdd), and does day, month and second
 * arithmetic on them. Most methods hold no state: they read the device's current calendar or parse
 * a string by fixed character positions or by splitting on '/' or '-', then rebuild a string field
 * by field. Two methods open dialogs: showDateDialog keeps the picked date in three static fields
 * until OK passes it to a callback, and showSeason lets the user pick a year and season, then
 * writes the choice into a view or into two database tables. Slash strings from getCurrentDate
 * feed the slash parsers, and toDBDate turns them into the dash layout.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenlelio.format.IDateDialog;
import com.pwbuyer.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint({"SimpleDateFormat","InflateParams"})
public class DateUtil
{
    // Builds year-month-day hour:minute:second from the calendar's own fields, so the calendar's
    // time zone decides the digits; HOUR_OF_DAY gives the 24-hour clock, and MONTH is zero-based,
    // hence the +1.
    public static String getDateTime(Calendar c)
    {
        StringBuilder resultStr = new StringBuilder("");

        Integer nYear = c.get(Calendar.YEAR);
        Integer nMonth = c.get(Calendar.MONTH);
        Integer nDay = c.get(Calendar.DAY_OF_MONTH);
        Integer nHour = c.get(Calendar.HOUR_OF_DAY);
        Integer nMinute = c.get(Calendar.MINUTE);
        Integer nSecond = c.get(Calendar.SECOND);

        resultStr = new StringBuilder();
        resultStr.append(nYear).append("-").append(Utilis.formatDate(nMonth + 1))
                .append("-").append(Utilis.formatDate(nDay)).append(" ").append(Utilis.formatDate(nHour)).append(":")
                .append(Utilis.formatDate(nMinute)).append(":").append(Utilis.formatDate(nSecond));

        return resultStr.toString();
    }

    // Both instants are cut to whole seconds before subtracting, and the larger is taken first, so
    // the result is never negative and argument order does not matter.
    public static long computerDiffTime(Calendar c1, Calendar c2)
    {
        long d1 = c1.getTimeInMillis() / 1000;
        long d2 = c2.getTimeInMillis() / 1000;

        long sec = 0;
        if(d2> d1){
            sec = d2 - d1;
        }
        else {
            sec = d1 - d2;
        }

        return sec;
    }
    // Hours are not wrapped at 24. For example, 90061 seconds gives 25 hours, then 90061 % 3600 =
    // 61 leaves 1 minute and 1 second.
    public static String toTimeFormat(long sec)
    {
        StringBuffer buf = new StringBuffer();
        int nHour = (int)(sec / 3600);
        sec = sec % 3600;
        int nMinute = (int)(sec /60);
        sec = sec % 60;

        return buf.append(Utilis.formatDate(nHour)).append(":")
                .append(Utilis.formatDate(nMinute)).append(":")
                .append(Utilis.formatDate((int)sec)).toString();
    }

    // The input must be compact yyyyMMdd, read by character positions 0-4, 4-6 and 6-8. A shorter
    // string throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
    // The output layout comes from the format argument.
    public static String getNextDate(String date, int period, String format){

        int mYear = Integer.parseInt(date.substring(0, 4));
        int mMonth = Integer.parseInt(date.substring(4, 6));
        int mDay = Integer.parseInt(date.substring(6, 8));

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String nextDate ="";
        Calendar calendar= Calendar.getInstance();
        // Calendar months are zero-based, so the parsed month is lowered by one. The time of day
        // stays the current one, and only the date fields are replaced. Adding to DAY_OF_YEAR
        // rolls into later months and years: 20240228 plus 2 days gives 1 March 2024.
        calendar.set(mYear, mMonth-1, mDay);
        calendar.add(Calendar.DAY_OF_YEAR, period);
        nextDate = sdf.format(calendar.getTime());


        return nextDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getFormatDate(){

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        // The current instant is always printed at a fixed UTC+8 offset, whatever the device's own
        // time zone is.
        final TimeZone utcZone = TimeZone.getTimeZone("GMT+08:00");
        dateFormat.setTimeZone(utcZone);
        final Date currentLocalTime = Calendar.getInstance().getTime();

        return dateFormat.format(currentLocalTime);
    }

    // Gives today in the slash layout, which getDifferDay, compareDate, addDate and both addMonth
    // methods accept.
    public static String getCurrentDate()
    {
        StringBuilder resultStr = new StringBuilder("");

        Calendar c = Calendar.getInstance();
        Integer mYear = c.get(Calendar.YEAR);
        Integer mMonth = c.get(Calendar.MONTH);
        Integer mDay = c.get(Calendar.DAY_OF_MONTH);

        resultStr = new StringBuilder();
        resultStr.append(mYear).append("/").append(Utilis.formatDate(mMonth + 1))
                .append("/").append(Utilis.formatDate(mDay));

        return resultStr.toString();
    }

    // Same fields as getCurrentDate but joined with '-', the layout that compare_Date, compareTime
    // and toFormatTime read.
    public static String getCurrentDateDb()
    {
        StringBuilder resultStr = new StringBuilder("");

        Calendar c = Calendar.getInstance();
        Integer mYear = c.get(Calendar.YEAR);
        Integer mMonth = c.get(Calendar.MONTH);
        Integer mDay = c.get(Calendar.DAY_OF_MONTH);

        resultStr = new StringBuilder();
        resultStr.append(mYear).append("-").append(Utilis.formatDate(mMonth + 1))
                .append("-").append(Utilis.formatDate(mDay));

        return resultStr.toString();
    }

    // Scratch state for showDateDialog. Month is held 1-based here. Because the fields are static,
    // every open date dialog shares them, and each picker change overwrites them.
    private static int mYear = 0;
    private static int mMonth = 0;
    private static int mDay = 0;

    @SuppressLint("InflateParams")
    public static void showDateDialog(final Context cnt, String title, Calendar c, final IDateDialog callback)
    {
        View view = LayoutInflater.from(cnt).inflate(R.layout.search_date_dialog,
                null, false);
        // The fields are seeded from the given calendar, so pressing OK without touching the
        // picker returns that starting date.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePicker dp1 = (DatePicker) view.findViewById(R.id.dp1);

        // DatePicker.init takes a zero-based month, so the 1-based stored month is lowered again.
        dp1.init(mYear, mMonth - 1, mDay, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                // The listener converts back to a 1-based month so the OK handler can print it
                // directly.
                DateUtil.mYear = year;
                DateUtil.mMonth = monthOfYear + 1;
                DateUtil.mDay = dayOfMonth;

            }
        });

        new AlertDialog.Builder(cnt).setTitle(title).setView(view)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds year-month-day with '-' and passes the same numbers separately to
                        // the callback. Cancel does nothing, so the callback never runs.
                        String startDay = DateUtil.mYear + "-"
                                + Utilis.formatDate(DateUtil.mMonth + "") + "-"
                                + Utilis.formatDate(DateUtil.mDay + "");

                        callback.onDateDialogFinish(startDay,DateUtil.mYear,DateUtil.mMonth,DateUtil.mDay);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }).show();
    }

    // Null sorts before any string, and an empty string sorts before any non-empty one. Two
    // non-empty strings are compared as midnight of their dates, so any time part after the tenth
    // character is ignored.
    public static int compareTime(String date1, String date2){
        try{
            if(date1 ==null && date2== null){
                return 0;
            }
            else if(date1 ==null && date2!= null){
                return -1;
            }
            else if(date1 !=null && date2== null){
                return 1;
            }

            // Only the date parts are compared here: "2024-03-05 23:00" and "2024-03-05 01:00"
            // both become the same midnight and give 0.
            if(date1.length()>0 && date2.length()>0){
                long lTime1 = toFormatTime(date1);
                long lTime2 = toFormatTime(date2);

                if(lTime1 > lTime2)
                    return 1;
                else if(lTime1 == lTime2)
                    return 0;
                else
                    return -1;
            }
            else if(date1.length()<=0 && date2.length()<=0){
                return 0;
            }
            else if(date1.length()<=0 ){
                return -1;
            }
            else {
                return 1;
            }
        }
        catch (Exception e){

        }

        // Reached only when parsing throws, for example on a string shorter than ten characters;
        // date1 is then reported as the later one.
        return 1;
    }

    // Changes every '/' to '-', for example "2024/03/05" to "2024-03-05"; any other characters are
    // kept as they are.
    public static String toDBDate(String mDate)
    {
        return mDate.replace("/","-");
    }

    // Reads year, month and day at fixed positions 0-4, 5-7 and 8-10, so any single separator
    // character works, but the month and day must be two digits. The result is epoch millis of
    // local midnight.
    public static long toFormatTime(String time){
        GregorianCalendar calendar = new GregorianCalendar
                (Integer.parseInt(time.substring(0,4)),
                        Integer.parseInt(time.substring(5,7)) -1,
                        Integer.parseInt(time.substring(8,10)), 0, 0, 0);

        return calendar.getTime().getTime();
    }

    // The result is positive when dateString1 is later. A string that fails to parse leaves diff
    // at 0, which is the same value equal dates give.
    public static int getDifferDay(String dateString1, String dateString2){

        int diff=0;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

            Date date1 = sdf.parse(dateString1);
            Date date2 = sdf.parse(dateString2);

            // Milliseconds are divided by 86,400,000 using integer division, which truncates
            // toward zero: 2024/03/10 against 2024/03/01 gives 9.
            diff = (int)((date1.getTime()-date2.getTime())/(24*3600*1000));

        }catch(Exception e){

        }

        return diff;
    }

    // Compact year, month and day with no separators, the layout that getNextDate and
    // getDateTime(String) parse.
    public static String getCurrentDateFormat()
    {
        StringBuilder resultStr = new StringBuilder("");

        Calendar c = Calendar.getInstance();
        Integer mYear = c.get(Calendar.YEAR);
        Integer mMonth = c.get(Calendar.MONTH);
        Integer mDay = c.get(Calendar.DAY_OF_MONTH);

        resultStr = new StringBuilder();
        resultStr.append(mYear).append(Utilis.formatDate(mMonth + 1))
                .append(Utilis.formatDate(mDay));

        return resultStr.toString();
    }

    // The year is reduced with % 100, so 2024 becomes 24. A year from 2000 to 2009 becomes a
    // single digit that is not passed through Utilis.formatDate.
    public static String getCurrentYearFormat1()
    {
        StringBuilder resultStr = new StringBuilder("");

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        resultStr = new StringBuilder();
        resultStr.append(mYear %100).append(Utilis.formatDate(mMonth + 1))
                .append(Utilis.formatDate(mDay));

        return resultStr.toString();
    }
    public static String getCurrentLastDate()
    {
        StringBuilder resultStr = new StringBuilder("");

        Calendar c = Calendar.getInstance();
        // move the calendar to the last day of the current month
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Setting the day to 1 before adding the month keeps the add from clamping: from 1 March,
        // adding one month gives 1 April, and stepping back a day gives 31 March.
        c.add(Calendar.MONTH, +1);
        c.add(Calendar.DATE,-1);

        Integer mYear = c.get(Calendar.YEAR);
        Integer mMonth = c.get(Calendar.MONTH);
        Integer mDay = c.get(Calendar.DAY_OF_MONTH);

        resultStr = new StringBuilder();
        resultStr.append(mYear).append("/").append(Utilis.formatDate(mMonth + 1))
                .append("/").append(Utilis.formatDate(mDay));

        return resultStr.toString();
    }

    // Returns true only when cdate is strictly earlier than now. Each part is compared as a
    // number, so "2024/3/5" and "2024/03/05" count as equal. Any parse error, or fewer than three
    // parts, returns false.
    public static boolean compareDate(String now, String cdate){

        try{
            String[] timeNow = now.split("/");
            String[] time2 = cdate.split("/");

            // Year first, then month only when the years match, then day only when both match,
            // which gives a lexicographic order on (year, month, day).
            if(Integer.valueOf(time2[0]) <Integer.valueOf(timeNow[0])){
                return true;
            }
            else if(Integer.parseInt(time2[0]) == Integer.parseInt(timeNow[0]) && Integer.valueOf(time2[1]) <Integer.valueOf(timeNow[1])){
                return true;
            }
            else if(Integer.parseInt(time2[0]) == Integer.parseInt(timeNow[0]) && Integer.parseInt(time2[1]) == Integer.parseInt(timeNow[1])
                    && Integer.valueOf(time2[2]) < Integer.valueOf(timeNow[2])){
                return true;
            }
            else{
                return false;
            }

        }catch (Exception e){
            return false;
        }
    }

    // Identical to compareDate except the parts are split on '-'. A date written with slashes
    // splits into a single part, and indexing it throws, so the result is false.
    public static boolean compare_Date(String now, String cdate) {

        try {
            String[] timeNow = now.split("-");
            String[] time2 = cdate.split("-");

            if (Integer.valueOf(time2[0]) < Integer.valueOf(timeNow[0])) {
                return true;
            } else if (Integer.parseInt(time2[0]) == Integer.parseInt(timeNow[0]) && Integer.valueOf(time2[1]) < Integer.valueOf(timeNow[1])) {
                return true;
            } else if (Integer.parseInt(time2[0]) == Integer.parseInt(timeNow[0]) && Integer.parseInt(time2[1]) == Integer.parseInt(timeNow[1])
                    && Integer.valueOf(time2[2]) < Integer.valueOf(timeNow[2])) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }


    // Month, day, hour and minute are added without padding. HOUR is the 12-hour field (0-11) and
    // no AM/PM marker is added, so 3 pm and 3 am print the same.
    public static String getCurrentTime()
    {
        StringBuffer buf = new StringBuffer();

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);

        buf.append(year).append("/")
                .append(month + 1).append("/").append(day).append(" ");
        buf.append(hour).append(":")
                .append(minute);

        return buf.toString();

    }

    // Accepts either separator. On success it always returns the slash layout, so a dash date
    // becomes a slash date. A malformed date returns "".
    public static String addDate(String date, int value){
        try{
            int  s=0;
            // indexOf(...) > 0 means a dash at position 0 is ignored, so a leading '-' still leads
            // to splitting on '/'.
            if(date.indexOf("-")>0){
                s = 1;
            }

            String[] dates;
            if(s==0) {
                dates= date.split("/");
            }
            else {
                dates= date.split("-");
            }

            Calendar time=Calendar.getInstance();
            time.set(Calendar.YEAR, Integer.valueOf(dates[0]));
            time.set(Calendar.MONTH, Integer.valueOf(dates[1])-1);
            time.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dates[2]));

            // Adding to DAY_OF_YEAR carries across month and year ends, and a negative value moves
            // back: 2024/01/01 with -1 gives year 2023, month 12, day 31.
            time.add(Calendar.DAY_OF_YEAR, value);
            int year = time.get(Calendar.YEAR);
            int month = time.get(Calendar.MONTH) +1;
            int day = time.get(Calendar.DATE);


            return year +"/" + Utilis.formatDate(month) +"/" + Utilis.formatDate(day);
        }
        catch (Exception e){
        }

        return "";
    }

    // The input day is ignored. The result is the last day of the month that comes value-1 months
    // after the input's month: 2024/01/15 with value 1 gives January 31, and with value 2 gives
    // February 29.
    public static String addMonth(String date, int value){
        try{

            int  s=0;
            if(date.indexOf("-")>0){
                s = 1;
            }

            String[] dates;
            if(s==0) {
                dates= date.split("/");
            }
            else {
                dates= date.split("-");
            }


            Calendar time=Calendar.getInstance();
            time.set(Calendar.YEAR, Integer.valueOf(dates[0]));
            time.set(Calendar.MONTH, Integer.valueOf(dates[1])-1);
            // Starting from day 1 keeps the month add from clamping. The -1 day then steps back
            // into the previous month's last day.
            time.set(Calendar.DAY_OF_MONTH,1);

            time.add(Calendar.MONTH, value);
            time.add(Calendar.DATE,-1);
            int year = time.get(Calendar.YEAR);
            int month = time.get(Calendar.MONTH);
            int day = time.get(Calendar.DAY_OF_MONTH);


            return year +"/" + Utilis.formatDate(month+1) +"/" + Utilis.formatDate(day);
        }
        catch (Exception e){
        }

        return "";
    }

    // Keeps the input day unless toFirst is set, in which case the day becomes 1. Like the other
    // parsers, it returns "" on a malformed date.
    public static String addMonth(String date, int value, boolean toFirst){
        try{
            int  s=0;
            if(date.indexOf("-")>0){
                s = 1;
            }

            String[] dates;
            if(s==0) {
                dates= date.split("/");
            }
            else {
                dates= date.split("-");
            }

            Calendar time=Calendar.getInstance();
            time.set(Calendar.YEAR, Integer.valueOf(dates[0]));
            time.set(Calendar.MONTH, Integer.valueOf(dates[1])-1);
            time.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dates[2]));

            // Calendar.add clamps to the target month's length, so 2024/01/31 plus one month gives
            // February 29, not a day in March.
            time.add(Calendar.MONTH, value);
            if(toFirst)
                time.set(Calendar.DAY_OF_MONTH,1);

            int year = time.get(Calendar.YEAR);
            int month = time.get(Calendar.MONTH);
            int day = time.get(Calendar.DAY_OF_MONTH);
            return year +"/" + Utilis.formatDate(month+1) +"/" + Utilis.formatDate(day);
        }
        catch (Exception e){
        }

        return "";
    }


    // With a single 'y', SimpleDateFormat prints the full year, so the result is year, month, day,
    // hour, minute, second and millisecond digits run together with no separators.
    public static String getSystemTime(){
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yMMddHHmmssSSS");
        return simpleDateFormat.format(date);
    }

    /**
     *
     * @param date1  time1 in millis
     * @param date2  time2 in millis
     * @return the diff day
     */
    public static int computerDiffDate(long date1, long date2){

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(date2);

        // DAY_OF_YEAR is 1-based and restarts each January, which is why a year-length correction
        // is needed when the years differ.
        int y1 = calendar1.get(Calendar.YEAR);
        int y2 = calendar2.get(Calendar.YEAR);

        int d1 =  calendar1.get(Calendar.DAY_OF_YEAR);
        int d2 =  calendar2.get(Calendar.DAY_OF_YEAR);

        int maxDays = 0;
        int day = 0;
        // When the years differ, the length of each year from the earlier one up to the later one is added. 2
        // Jan 2021 (day 2) against 31 Dec 2020 (day 366 of a leap year) gives 2 - 366 + 366 = 2.
        // The result is positive when date1 is later.
        if(y1-y2 > 0){
            // A clone is stepped forward one year at a time so the original calendars stay
            // unchanged. getActualMaximum gives 366 for a leap year and 365 otherwise.
            Calendar c = (Calendar) calendar2.clone();
            day = d1- d2;
            while(c.get(Calendar.YEAR) < y1){
                maxDays = c.getActualMaximum(Calendar.DAY_OF_YEAR);
                day += maxDays;
                c.add(Calendar.YEAR, 1);
            }
        }
        else if(y1-y2 < 0){
            // This branch mirrors the one above with the roles swapped, so the year lengths are
            // subtracted and the result is negative when date1 is earlier.
            Calendar c = (Calendar) calendar1.clone();
            day = d1- d2;
            while(c.get(Calendar.YEAR) < y2){
                maxDays = c.getActualMaximum(Calendar.DAY_OF_YEAR);
                day -= maxDays;
                c.add(Calendar.YEAR, 1);
            }
        }
        else{
            day = d1- d2;
        }

        return day;
    }

    // The round trip through Calendar returns the same millis, so this gives the same absolute
    // whole-second difference as the Calendar version.
    public static long computerDiffTime(long time1, long time2){
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);

        long d1 = calendar1.getTimeInMillis() / 1000;
        long d2 = calendar2.getTimeInMillis() / 1000;

        long sec = 0;
        if(d2> d1){
            sec = d2 - d1;
        }
        else {
            sec = d1 - d2;
        }

        return sec;
    }

    // getDateByFormat returns null when the string does not parse as yyyyMMdd, so calling getTime
    // here then throws NullPointerException.
    public static long getDateTime(String strDate){
        return  getDateByFormat(strDate, "yyyyMMdd").getTime();
    }

    // Formats the instant in the device's default time zone using the caller's pattern.
    public static String getDateTime(String format, long millis){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(calendar.getTime());
    }

    // The dialog is shown without blocking, so the returned array still holds the passed year and
    // season; only the OK handler overwrites its two slots later. The context must be an Activity,
    // because of the casts.
    public static int[] showSeason(final Context context, final int vid,final String batchPic, int aYear, int aSeason, final int mode){
        final int[] YN= {aYear,aSeason};

        String[] mYear = new String[50];

        // The list offers the 50 years 2012 to 2061. getYearSelect falls back to index 0, meaning
        // 2012, when aYear is not in that range.
        int addyear = 2012;
        for (int i = 0; i < 50; i++) {
            mYear[i] = String.valueOf(addyear + i);
        }
        // The spinner position, 0 to 4, is the season value returned and stored; index 4 is the
        // fifth entry.
        final String[] mSeason ={"春天", "夏天", "秋天","冬天","四季"};
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        final View root = ((Activity)context).getLayoutInflater().inflate(
                R.layout.dlg_season, null);

        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                context, android.R.layout.simple_spinner_item,
                mSeason);
        adapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
        Spinner spinner = (Spinner)root.findViewById(R.id.spinner_season);
        spinner.setAdapter(adapter);
        spinner.setSelection(aSeason);

        final ArrayAdapter<CharSequence> adapterYeaer = new ArrayAdapter<CharSequence>(
                context, android.R.layout.simple_spinner_item,
                mYear);
        adapterYeaer.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
        Spinner spinnerYear = (Spinner)root.findViewById(R.id.spinner_year);
        spinnerYear.setAdapter(adapterYeaer);
        spinnerYear.setSelection(getYearSelect(mYear,aYear));
        dialog.setView(root);

        dialog.setTitle("選擇年度季節");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The year list is rebuilt here with the same range as above, so a spinner
                // position maps to the same year string.
                String[] mYear = new String[50];

                int addyear = 2012;
                for (int i = 0; i < 50; i++) {
                    mYear[i] = String.valueOf(addyear + i);
                }
                String[] mSeason ={"春天","夏天","秋天","冬天","四季"};
                Spinner spinnerYear = (Spinner)root.findViewById(R.id.spinner_year);
                Spinner spinner = (Spinner)root.findViewById(R.id.spinner_season);
                int aSeason = spinner.getSelectedItemPosition() ;
                int aYear = Utilis.toInt(mYear[spinnerYear.getSelectedItemPosition()]);
                YN[0] = aYear;
                YN[1] = aSeason;

                // Mode 0 writes "year/season" into an EditText and mode 1 into a Button, both
                // found by vid in the Activity. Mode 2 stores the numbers in the database, and any
                // other mode only updates the array.
                if(mode==0) {
                    EditText edit = ((Activity)context).findViewById(vid);
                    edit.setText(mYear[spinnerYear.getSelectedItemPosition()] + "/" +
                            mSeason[spinner.getSelectedItemPosition()]);
                }
                else if(mode == 1){
                    Button edit = ((Activity)context).findViewById(vid);
                    edit.setText(mYear[spinnerYear.getSelectedItemPosition()] + "/" +
                            mSeason[spinner.getSelectedItemPosition()]);
                }
                else if(mode == 2){
                    // store the chosen year and season for the batch
                    SQLiteDatabase db = Utilis.getDB(context);
                    // Both updates run in one transaction. If either throws,
                    // setTransactionSuccessful is skipped, so endTransaction rolls both back and
                    // the exception is dropped.
                    try{
                        db.beginTransaction();
                        db.execSQL("update qdetail set UNIT2=?,SEASON=? where BATCH=?",
                                new Object[]{String.valueOf(YN[0]), String.valueOf(YN[1]), batchPic});
                        db.execSQL("update qitems set YEAR=?,SEASON=? where BATCH=?",
                                new Object[]{String.valueOf(YN[0]), String.valueOf(YN[1]), batchPic});
                        db.setTransactionSuccessful();
                    }
                    catch (Exception e){

                    }
                    finally {
                        db.endTransaction();
                    }
                    // The database handle from Utilis.getDB is closed after each save.
                    db.close();

                }

            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();

        return YN;
    }

    // The linear scan stops at the first match and assumes the array has at least 50 entries. If
    // there is no match, it returns 0.
    public static int getYearSelect(String[] mYear, int year){
        int index=0;
        boolean bFind =false;

        String strYear = String.valueOf(year);
        for(int i=0;i<50 && !bFind;i++){
            if(mYear[i].equalsIgnoreCase(strYear)){
                bFind = true;
                index=i;
            }
        }

        return index;
    }


    public static int[] getYearSeason(String format, long millis){
        int[] YS = {4,2017};
        return YS;
    }

    // Parsing failures are printed and turned into a null return, so callers must check for null.
    // The SimpleDateFormat default is lenient, so out-of-range fields such as month 13 roll over
    // instead of failing.
    public static Date getDateByFormat(String strDate, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
