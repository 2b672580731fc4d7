package com.mibetec.itamsmobile.datamodelext;

public class GlobalModel {
    /**
     * The URL ends with a slash, so callers append the endpoint name directly.
     */
    public static String WebServiceURL() {
        if (IsDevelopment()) {
            return "http://203.0.113.10/DEVELOPMENT/ITAMSServiceDev/api/";
        } else {
            return "https://api.example/ITAMSService/api/";
        }
    }

    public static boolean IsDevelopment() {
        return false;
    }
}
