/*
 * Holds five strings named for a call entry: number, name, date, type and duration. Each is stored
 * and returned exactly as given, with no parsing or checks, so the code that fills it must already
 * have formatted them. Unset fields stay null.
 */
package com.cydanix.example.king.contactbackup.model;

public class RecentModel {

    private String number, name, callDate, callType, callDuration;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }
}
