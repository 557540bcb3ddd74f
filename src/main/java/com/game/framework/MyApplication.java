/*
 * Forwards the Application lifecycle callbacks (base-context attach, create, configuration change,
 * terminate) to the CCPay SDK singleton, in each case after the superclass call where one is made.
 */
package com.game.framework;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.garnorio.ccpay.sdk.CCPaySdk;

public class MyApplication extends Application{
	@Override  
    public void onCreate() {  
        super.onCreate();  
       
        CCPaySdk.getInstance().onCreate(this);
    }

    @Override  
    public void attachBaseContext(Context base) {  
        super.attachBaseContext(base);  
        // Android calls attachBaseContext before onCreate, so the SDK receives the base context
        // before its own onCreate.
        CCPaySdk.getInstance().attachBaseContext(this, base);
    }  
    
     @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
             
            CCPaySdk.getInstance().onConfigurationChanged(this, newConfig);
        }
    
     
     @Override
         public void onTerminate(){
        	 CCPaySdk.getInstance().onTerminate();
        }

}
