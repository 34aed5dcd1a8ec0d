/*
 * Startup screen that loads the programs from ProgramDao.queryPrograms. It sorts them into the
 * to-do list, AppData.getPrograms(0), and the history list, AppData.getPrograms(2). It then opens
 * MainActivity with a shared-element transition on the splash image. The splash stays up at least
 * 500 ms from the start of the query, and destroying the activity first cancels the pending start.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

import com.dalsavo.pomodorotechnique.GApplication;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.Callback;
import com.dalsavo.pomodorotechnique.db.dao.ProgramDao;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SplashActivity extends Activity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // If the launcher starts this again on top of an existing task, it finishes at once and
        // the existing screen stays in front.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        loadProgramsAndStart();
    }

    private void loadProgramsAndStart() {
        final long startTime = System.currentTimeMillis();

        new ProgramDao().queryPrograms(new Callback<ArrayList<Program>>() {

            @Override
            public void onResult(int code, final ArrayList<Program> programs) {
                // Both lists are cleared before refilling, so a second load does not duplicate
                // entries; programs in other states are dropped.
                AppData.getPrograms(0).clear();
                AppData.getPrograms(2).clear();
                for (Program program : programs) {
                    if (program.getState() == Program.STATE_TODO) {
                        AppData.getPrograms(0).add(program);
                    } else if (program.getState() == Program.STATE_HISTORY) {
                        AppData.getPrograms(2).add(program);
                    }
                }

                // 启动页至少显示500毫秒
                long time = 500 - (System.currentTimeMillis() - startTime);
                // A 120 ms query leaves 380 ms of delay; a 600 ms query gives -100, which becomes
                // 10 ms.
                long delay = time < 0 ? 10 : time;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The splash image is shared under the name "iv"; a view in MainActivity
                        // must carry the same transition name for it to animate across.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SplashActivity.this, new Pair<View, String>(SplashActivity.this.findViewById(R.id.iv_splash), "iv"));
                        ActivityCompat.startActivity(SplashActivity.this,
                                new Intent(SplashActivity.this, MainActivity.class),
                                options.toBundle());

                        // Finishing right after the start keeps the splash out of the back stack.
                        SplashActivity.this.finish();

                        if (PrefsUtils.getBooleanOrDefault(GApplication.instance, "008", false)) {
                            overridePendingTransition(R.anim.slide_out_to_unchange, R.anim.slide_out_to_bigandfade);
                        }

                    }
                }, delay);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1001 reloads only when the first result is granted.
        if (requestCode == 1001) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadProgramsAndStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay cancels the pending start of the list page.
        handler.removeCallbacksAndMessages(null);
    }
}
