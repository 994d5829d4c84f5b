/*
 * Holds, for one backup file, how many contacts it contains and the names text shown on its row.
 */
package com.cydanix.example.king.contactbackup.model;

public class CountNameModel {

    private int count;
    private String name;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
