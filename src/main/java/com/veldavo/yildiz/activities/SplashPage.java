package com.veldavo.yildiz.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.b.a.a.b.a.c;
import com.b.a.b.a.g;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;

public class SplashPage extends Activity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);
        DefaultApplication.logScreenEvent(SplashPage.this, "Açılış Sayfası", "Açılış Sayfası");

        e_2 config = new e_2.a_2(this)
                .a(new com.b.a.a.a.b.c()).a(g.FIFO).a(new c()).a()
                .b();

        d_2.a().a(config);

        // The main screen starts after a fixed 2500 ms delay.
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {

                Intent mainIntent = new Intent(SplashPage.this,TebYildizMain.class);

                SplashPage.this.startActivity(mainIntent);

                // Finishing removes the splash from the back stack, so back from the main screen
                // does not return here.
                SplashPage.this.finish();

                // Called right after startActivity so the fade animations apply to this
                // transition.
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

            }

        }, 2500);
    }

    @Override
    protected void onDestroy() {
        // The delayed start goes with the screen, so back or a rotation does not open the main
        // screen late or twice.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
