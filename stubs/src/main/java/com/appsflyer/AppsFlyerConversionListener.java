// Stand-in for the AppsFlyer SDK: the conversion listener type taken by AppsFlyerLib.init (never called).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
