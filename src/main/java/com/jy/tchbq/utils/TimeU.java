/*
 * Formats a millisecond duration as zero-padded days, hours, minutes and seconds, reusing one
 * static StringBuilder cleared at the start of each call. For example, 90061000 ms yields
 * "01天01时01分01秒", and formatHH_MM_SS turns it into "01:01:01", dropping the days.
 */
package com.jy.tchbq.utils;

public class TimeU {

    static StringBuilder stringBuilde = new StringBuilder();

    public static String formatDD_HH_MM_SS(long count) {
        stringBuilde.delete(0, stringBuilde.length());
        // Days are not capped, so 100 or more days prints three or more digits.
        long DD = count / (24 * 60 * 60 * 1000);
        if (DD > 0) {
            stringBuilde.append(twoDigits(DD)).append("天");
        } else {
            stringBuilde.append("00").append("天");
        }
        long HH = count % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        if (HH > 0) {
            stringBuilde.append(twoDigits(HH)).append("时");
        } else {
            stringBuilde.append("00").append("时");

        }
        long MM = count % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000);
        if (MM > 0) {
            stringBuilde.append(twoDigits(MM)).append("分");
        } else {
            stringBuilde.append("00").append("分");
        }
        long SS = count % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / 1000;
        stringBuilde.append(twoDigits(SS)).append("秒");

        return stringBuilde.toString();
    }

    public static String formatHH_MM_SS(long count) {
        String s = formatDD_HH_MM_SS(count);
        String[] split = s.split("天");
        String s1 = split[1];
        return s1.replaceAll("时", ":").replaceAll("分", ":").replaceAll("秒", "");

    }


    private final static String twoDigits(long time) {
        // Pads only values below 10, e.g. 7 becomes "07" while 12 stays "12".
        return (time >= 10) ? ("" + time) : ("0" + time);
    }
}
