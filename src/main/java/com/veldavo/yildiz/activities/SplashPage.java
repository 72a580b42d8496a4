/*
 * Shows the launch screen, sets up the shared image loader, and after 2.5 seconds opens the main
 * screen and closes itself. The loader names disk cache files by MD5, runs tasks in
 * first-in-first-out order, and keeps one size per image in a weak-reference memory cache.
 */
package com.veldavo.yildiz.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;

public class SplashPage extends Activity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);
        DefaultApplication.logScreenEvent(SplashPage.this, "Açılış Sayfası", "Açılış Sayfası");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()
                .build();

        // Configured here, before the delayed start, so the singleton is set up before the main
        // screen opens.
        ImageLoader.getInstance().init(config);

        handler = new Handler();
        // The Handler is created on the main thread, so the runnable runs there after 2500 ms.
        handler.postDelayed(new Runnable() {

            public void run() {

                Intent mainIntent = new Intent(SplashPage.this,TebYildizMain.class);

                SplashPage.this.startActivity(mainIntent);

                // The screen finishes right after starting the next one, so back from the main
                // screen does not return here.
                SplashPage.this.finish();

                // Called after finish so that the fade pair applies to the switch from this screen
                // to the main one.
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
