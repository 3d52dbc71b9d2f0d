package com.gallalio.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.remote.KeyInterceptLayout;
import app.remote.TvDetector;
import app.remote.ZebraInputInjector;

/**
 * The launcher activity: binds the Zebra injection service and shows the app's name, inside a
 * KeyInterceptLayout on a TV so that the D-pad reaches it.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZebraInputInjector.instance.bindInjectionService(this);
        TextView content = new TextView(this);
        content.setText(R.string.app_name);
        content.setFocusableInTouchMode(true);
        setContentView(TvDetector.isTelevision(this) ? new KeyInterceptLayout(this, content) : content);
    }
}
