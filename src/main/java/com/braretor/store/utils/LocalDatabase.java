package com.braretor.store.utils;

/***
 * Table and field names of the local device database.
 */

public class LocalDatabase {

    /**
     * Names used for the local device database.
     */
    public static final String localDatabase_TBL = "LocalDatabase";
    public static final String lastWrite = "lastWrite";

}
