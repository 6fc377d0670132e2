/*
 * Launch screen that names MainActivity to its base class as the main activity and otherwise
 * leaves startup to that base class.
 */
package com.selbera.app;

import android.os.Bundle;

import com.droidfun.app.BaseStartActivity;
import com.ipeaksoft.square2.MainActivity;

public class StartActivity extends BaseStartActivity {


    @Override
    protected Class<?> getMainActivityClass() {
        return MainActivity.class;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
}
