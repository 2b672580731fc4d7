package com.mibetec.itamsmobile.datamodelext;

public class GlobalModel {
    /**
     * The URL ends with a slash, so callers append the endpoint name directly. The system
     * property itams.url, where set, points the app at another service.
     */
    public static String WebServiceURL() {
        if (System.getProperty("itams.url") != null) {
            return System.getProperty("itams.url");
        }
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
