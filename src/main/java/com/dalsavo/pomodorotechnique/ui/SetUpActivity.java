/*
 * Settings screen shown inside the drawer. Each row opens a sub-page, a mail composer or the store
 * listing, and two check boxes write their state straight to preferences. onResume calls
 * onViewReady, so the pro label, theme image, ring name and noise name are read again whenever the
 * page returns to the front. Changes made on sub-pages show up without extra callbacks. The noise
 * name is worked out on a background AsyncTask and set on the UI thread when it finishes.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;

public class SetUpActivity extends DrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View accountLayout;
    private View pomodoroLayout;
    private View themeLayout;
    private View ringLayout;
    private View noiseLayout;
    private View feedbackLayout;
    private View contactLayout;
    private View scoreLayout;
    private View privacyLayout;
    private TextView proText;
    private TextView ringText;
    private TextView noiseText;
    private CheckBox lockCheck;
    private CheckBox lastMinuteCheck;
    private ImageView themeImage;

    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    @Override
    protected int getCurrentMenu() {
        // Position reported to DrawerActivity as this page's current menu entry.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setup;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        accountLayout = findView(R.id.ly_setup_ipdateaccount);
        themeLayout = findView(R.id.ly_setup_theme);
        pomodoroLayout = findView(R.id.ly_setup_pomototime);
        ringLayout = findView(R.id.ly_setup_ring);
        noiseLayout = findView(R.id.ly_setup_noise);
        feedbackLayout = findView(R.id.ly_setup_feedback);
        proText = (TextView) findView(R.id.tv_setup_ispro);
        themeImage = (ImageView) findView(R.id.iv_setup_theme);
        ringText = (TextView) findView(R.id.tv_setup_ring);
        noiseText = (TextView) findView(R.id.tv_setup_noise);
        contactLayout = findView(R.id.ly_setup_contactus);
        scoreLayout = findView(R.id.ly_setup_toscore);
        privacyLayout = findView(R.id.ly_setup_privacy);
        lockCheck = (CheckBox) findView(R.id.cb_setup_lock);
        lastMinuteCheck = (CheckBox) findView(R.id.cb_setup_lastminite);
    }

    @Override
    public void initListeners() {
        accountLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        pomodoroLayout.setOnClickListener(this);
        ringLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        noiseLayout.setOnClickListener(this);
        lockCheck.setOnCheckedChangeListener(this);
        lastMinuteCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void setupContent() {
        setTitle(getString(R.string.menu_set));
        setTitleTint(Color.WHITE);

        // Boxes start from the same preference keys that onCheckedChanged writes, so the screen
        // and the stored values stay in step.
        lockCheck.setChecked(PrefsUtils.getBoolean2(context, "015"));
        lastMinuteCheck.setChecked(PrefsUtils.getBoolean2(context, "021"));

        // Also an override below, so the same theming runs whenever the parent class calls it.
        refreshMenuTheme();
    }

    @Override
    protected void refreshMenuTheme() {
        // The parent's theming runs first; then the status bar, title bar and both check boxes
        // take the current theme's colours, so a theme change shows when this runs again.
        super.refreshMenuTheme();

        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));
        setTitleBarColor(getResources().getColor(ThemeUtils.getThemeTint()));

        // ColorStateList.valueOf gives one colour for every state, so checked and unchecked boxes
        // share the tint.
        lockCheck.setButtonTintList(ColorStateList.valueOf(getResources().getColor(ThemeUtils.getThemeTint())));
        lastMinuteCheck.setButtonTintList(ColorStateList.valueOf(getResources().getColor(ThemeUtils.getThemeTint())));
    }

    @Override
    public void onViewReady() {
        // Runs again from onResume, so the label follows the account state after the user returns
        // from the upgrade page.
        if (AppData.isExpired()) {
            proText.setVisibility(View.VISIBLE);
        } else {
            proText.setVisibility(View.GONE);
        }

        themeImage.setImageResource(ThemeUtils.getThemeTint());
        // The stored index must be a valid position in AppData.getRings(), or get throws;
        // RingActivity stores adapter positions here.
        ringText.setText(AppData.getRings().get(AppData.getRingIndex()).getName());

        // While the preference under key "027" is false, the noise row shows the unopened text and
        // no name is looked up.
        if (PrefsUtils.getBooleanOrDefault(this, "027", false)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Lookup order: a default noise equal to the current one gives its own name.
                    // Otherwise more than one resource id counts as a custom mix, and a single id
                    // is mapped back through Noise.getRing to its name.
                    String name = "";

                    for (Noise noise : AppData.getDefaultNoises()) {
                        if (noise.equalsValue(AppData.getNoise())) {
                            name = getString(noise.getName());
                            return name;
                        }
                    }
                    if (AppData.getNoise().getRids().size() > 1) {
                        name = getString(R.string.noisedef_custom);
                    } else {
                        // This branch requires at least one resource id, since it reads get(0).
                        name = getString(Noise.getRing(AppData.getNoise().getRids().get(0)).getName());
                    }
                    return name;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Runs on the UI thread, so the text view can be changed here.
                    noiseText.setText(s);
                }
            }.execute();
        } else {
            noiseText.setText(R.string.unopened);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the displayed settings again each time the page comes back from a sub-page.
        onViewReady();
    }

    @Override
    public void onClick(View v) {
        SoundPlayer.play(R.raw.button_click);
        switch (v.getId()) {
            case R.id.ly_setup_ipdateaccount:
                // "019" is set to 1 before the upgrade page opens.
                putData("019", 1);
                openPage(UpgradeAccountActivity.class);
                // Replaces the default transition with a slide-in from the right for the page just
                // opened.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_null);
                break;
            case R.id.ly_setup_theme:
                openPage(ThemeActivity.class);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_null);
                break;
            case R.id.ly_setup_pomototime:
                openPage(PomodoroTimeSettingActivity.class);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_null);
                break;

            case R.id.ly_setup_ring:
                openPage(RingActivity.class);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_null);
                break;

            case R.id.ly_setup_noise:
                openPage(NoiseActivity.class);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_null);
                break;

            case R.id.ly_setup_feedback:

                // ACTION_SENDTO with a mailto URI offers only mail apps. The subject adds the
                // Android release and device model, such as "[android,13,<model>]".
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
                feedbackIntent.setData(Uri.parse("mailto:support@app.example"));
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback) + "[android," + android.os.Build.VERSION.RELEASE + "," + android.os.Build.MODEL + "]");
                feedbackIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(feedbackIntent);
                } catch (ActivityNotFoundException e) {
                    // No mail app on this device: the tap does nothing.
                }
                break;
            case R.id.ly_setup_contactus:
                Intent contactIntent = new Intent(Intent.ACTION_SENDTO);
                contactIntent.setData(Uri.parse("mailto:support@app.example"));
                // Unlike feedback, the contact mail starts with an empty subject and body.
                contactIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                contactIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(contactIntent);
                } catch (ActivityNotFoundException e) {
                    // No mail app on this device: the tap does nothing.
                }
                break;
            case R.id.ly_setup_toscore:
                // The market URI opens this app's own listing, built from its package name, in
                // whichever store app handles it.
                String url = "market://details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app store on this device: the tap does nothing.
                }
                break;
            case R.id.ly_setup_privacy:
                openPage(PrivacvyStatementActivity.class);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box writes its own key, the same key setupContent reads back.
        if (buttonView.getId() == R.id.cb_setup_lastminite) {
            PrefsUtils.saveBoolean(context, "021", isChecked);
        } else if (buttonView.getId() == R.id.cb_setup_lock) {
            PrefsUtils.saveBoolean(context, "015", isChecked);
        }
    }


}
