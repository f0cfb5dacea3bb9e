// Stand-in for AppLovin's AppLovinSdkConfiguration: what SDK initialization hands back.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
