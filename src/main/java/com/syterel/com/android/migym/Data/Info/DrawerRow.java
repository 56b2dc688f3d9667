package com.syterel.com.android.migym.Data.Info;

/**
 * One row of the side drawer: its label, its icon (a drawable id, -1 for none) and the Activity a
 * tap opens (null for rows that do something else or nothing).
 */
public class DrawerRow {

    public String name;
    public int icon;
    public Class<?> clss;

    public DrawerRow(String name, int icon, Class<?> clss) {
        this.name = name;
        this.icon = icon;
        this.clss = clss;
    }
}
