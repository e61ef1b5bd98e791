// Stand-in for AndPermission's com.yanzhenjie.permission.Permission, which no registry here serves:
// the runtime permission groups as arrays of Android permission names.
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {
    private Permission() {
    }

    public static final class Group {
        private Group() {
        }

        public static final String[] CALENDAR = {
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] CONTACTS = {
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS};
        public static final String[] LOCATION = {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
        /**
         * PHONE and SMS list fewer names than AndPermission's groups. Those also hold the
         * call-log, voicemail, SIP and outgoing-call permissions, and WAP push and MMS receipt.
         */
        public static final String[] PHONE = {
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        public static final String[] SENSORS = {Manifest.permission.BODY_SENSORS};
        public static final String[] SMS = {
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS};
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
