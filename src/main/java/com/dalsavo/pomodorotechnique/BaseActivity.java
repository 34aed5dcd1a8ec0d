package com.dalsavo.pomodorotechnique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.util.Logger;

/**
 * Base of every page but the splash. onCreate runs the hooks in order: getLayoutId, initData,
 * initLayout, initViews, initListeners, setupContent, onViewReady. The page lies under a
 * transparent status bar; statusBarView is a strip of its height above the page layout.
 */
public abstract class BaseActivity extends Activity {

    protected Context context;
    protected ViewGroup rootLayout;
    protected View statusBarView;
    protected View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        decorView = getWindow().getDecorView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Created here, so pages whose initLayout does not attach it can still colour it.
        statusBarView = new View(this);
        statusBarView.setId(View.generateViewId());
        initData();
        initLayout();
        initViews();
        initListeners();
        setupContent();
        onViewReady();
    }

    public abstract int getLayoutId();

    public void initData() {
    }

    protected void initLayout() {
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundResource(R.color.app_background);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        rootLayout.addView(statusBarView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                id > 0 ? getResources().getDimensionPixelSize(id) : 0));
        View page = getLayoutInflater().inflate(getLayoutId(), rootLayout, false);
        ((RelativeLayout.LayoutParams) page.getLayoutParams()).addRule(RelativeLayout.BELOW, statusBarView.getId());
        rootLayout.addView(page);
        setContentView(rootLayout);
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    public void setupContent() {
    }

    public void onViewReady() {
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Data handed to the next page goes through the shared AppData cache.
     */
    public void putData(String key, Object value) {
        AppData.getCache().put(key, value);
    }

    /**
     * Takes the entry out of the cache.
     */
    public Object getData(String key) {
        return AppData.getCache().remove(key);
    }

    public boolean hasExtra(String key) {
        return AppData.getCache().containsKey(key);
    }

    public void openPage(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void log(String tag, String msg) {
        Logger.logInfo(tag, msg);
    }

    public void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
    }

    protected void setStatusBarColor(int color) {
        statusBarView.setBackgroundColor(color);
    }

    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }
}
