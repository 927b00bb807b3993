/*
 * Holds two fixed defaults as mutable fields: versionCode 6301 and adsEnabled true.
 */
package com.selmevia.fakeme.lite.demo;

class AppConfig {

  int versionCode = 6301;
  boolean adsEnabled = true;
}
