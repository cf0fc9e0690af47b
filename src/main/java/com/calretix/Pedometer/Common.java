/*
 * Holds shared static state: the step threshold senser1, which the service reads and settings
 * overwrite, plus a Y/N formatter.
 */
package com.calretix.Pedometer;

import android.database.Cursor;

public class Common {
    public static MyDBHelper mDBHelper;
    public static String CursorToJson(Cursor curr) {
        while (curr.moveToNext()) {
            for(int i = 0; i < curr.getCount(); i++) {
                String num = curr.getString(0);
            }
        }
        return "";
    }
    public static String toStringYN(boolean p) {
        return p ? "Y" : "N";
    }


    public static int senser1 = 700;
}
