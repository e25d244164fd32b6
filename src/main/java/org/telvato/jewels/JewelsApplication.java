/*
 * Application subclass whose onCreate only calls the platform's; it holds two mode constants.
 */
package org.telvato.jewels;

import android.app.Application;

public class JewelsApplication extends Application {
   static final int MODE_NONE = 0;

   static final int MODE_ADVANCED = 3;

   @Override
   public void onCreate() {
      super.onCreate();
   }
}
