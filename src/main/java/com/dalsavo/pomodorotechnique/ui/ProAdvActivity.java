/*
 * Shows a square promotion card sized from the screen's short side after the first layout pass,
 * with texts chosen by the account type read in initData. With type 0, the button starts a chain
 * of background requests that takes the HTTP Date header from each entry of serverUrls in turn. It
 * stores an expiry date 14 days after the first date it gets, or after the device time if every
 * address fails. The activity finishes as soon as the chain starts. With any other type, the
 * button opens UpgradeAccountActivity.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class ProAdvActivity extends BaseActivity implements View.OnClickListener {
    private View bgView;
    private View topView;
    private TextView topText;
    private TextView middleText;
    private TextView endText;
    private TextView actionButton;


    //accountType为1时显示到期状态，为0时点击按钮开始14天试用
    private int accountType = 0;
    //依次尝试获取网络时间的地址
    private String[] serverUrls = new String[]{"https://www.baidu.com", "https://www.google.com", "https://www.wikipedia.org", "https://www.bing.com", "https://www.amazon.com", "https://www.facebook.com"};
    /**
     * Index of the address being tried. onClick resets it to 0, onDateFetched advances it after
     * each failure, and the log lines use it to name the address.
     */
    private int urlIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_proadv;
    }

    @Override
    public void initData() {
        accountType = (int) getData("030");
    }

    @Override
    public void initViews() {
        bgView = findView(R.id.ly_proadv_bg);
        topView = findView(R.id.ly_proadv_top);
        topText = (TextView) findView(R.id.tv_proadv_top);
        middleText = (TextView) findView(R.id.tv_prodav_middle);
        endText = (TextView) findView(R.id.tv_prodav_end);
        actionButton = (TextView) findView(R.id.tv_prodav_btn);
    }

    @Override
    public void initListeners() {
        actionButton.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.transparent));
        setStatusBarColor(ContextCompat.getColor(this, R.color.smallshadow));

        bgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first because resizing the views below causes another layout pass, which
                // would otherwise call this again.
                bgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
                // The card is a square at 70% of the shorter screen side: a short side of 1080 px
                // gives 756 x 756.
                lp.width = (int) (ScreenUtils.getShortSide(ProAdvActivity.this) * 0.7);
                lp.height = lp.width;

                RelativeLayout.LayoutParams tvLp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
                // Keeps a fixed aspect ratio: with a width of 756, this is
                // (int)(756*0.57613635)=435 wide and (int)(435*0.7771203)=338 high.
                tvLp.width = (int) (lp.width * 0.57613635F);
                tvLp.height = (int) (tvLp.width * 0.777120315581854);
                topView.setLayoutParams(tvLp);

                // Pushes the card down by a quarter of the top view's height, 338/4 = 84 px in the
                // example.
                lp.topMargin = tvLp.height / 4;
                bgView.setLayoutParams(lp);

                RelativeLayout.LayoutParams tLp = (RelativeLayout.LayoutParams) topText.getLayoutParams();
                // Centres topText on the point 142/394 of the way down the top view: 338*142/394 =
                // 121 px, minus half the text height. getHeight is usable because layout has
                // already run.
                tLp.topMargin = tvLp.height * 142 / 394 - topText.getHeight() / 2;
                topText.setLayoutParams(tLp);
            }
        });

        if (accountType == 1) {
            //根据到期日期显示已到期或即将到期
            long endTime = DateUtils.parseToMillis(AppData.getExpiryDate(), "yyyy-MM-dd");
            // A negative result means the expiry moment has passed and selects the expired texts;
            // zero or more selects the expiring texts.
            long times = endTime - System.currentTimeMillis();
            if (times < 0) {
                topText.setText("0");
                middleText.setText(R.string.expired);
                actionButton.setText(R.string.gopro);
            } else {
                topText.setText("1");
                middleText.setText(R.string.expiring);
                actionButton.setText(R.string.continuation);
            }
            endText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void onClick(View v) {
        if (accountType == 0) {
            //从网络时间起算14天试用期，全部地址失败时使用本机时间
            urlIndex = 0;
            fetchServerDate();
            // Finishes at once while the request chain runs on and writes the expiry date when it
            // completes.
            this.finishWithAnimation();
        } else {
            openPage(UpgradeAccountActivity.class);
            this.finishWithAnimation();
            overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_null);
        }
    }

    /**
     * Runs one AsyncTask for serverUrls[urlIndex]; on failure onDateFetched calls this again, so
     * the addresses are tried one after another, never in parallel.
     */
    private void fetchServerDate() {
        new AsyncTask<String, Void, Long>() {

            @Override
            protected Long doInBackground(String... params) {
                Long dateLong = null;
                try {
                    URL url = new URL(params[0]);
                    URLConnection uc = url.openConnection();
                    uc.setConnectTimeout(1000);
                    uc.connect();
                    // getDate gives the response's Date header in epoch milliseconds; dateLong
                    // stays null only when an IOException is thrown.
                    dateLong = uc.getDate();
                } catch (IOException e) {
                    e.printStackTrace();
                    log("test", e.getMessage());
                }
                return dateLong;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                onDateFetched(aLong);
            }

            protected void onDateFetched(Long aLong) {
                super.onPostExecute(aLong);
                // A null value means this address failed, so the next one is tried; after the last
                // of the six, the device clock is the start date.
                if (aLong == null) {
                    log("test", "connect time out  " + serverUrls[urlIndex]);
                    urlIndex++;
                    if (urlIndex < serverUrls.length) {
                        fetchServerDate();
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar rolls the month over: 30 January plus 14 days gives 13
                        // February.
                        calendar.add(Calendar.DAY_OF_MONTH, 14);
                        AppData.setExpiryDate(DateUtils.formatMillis(calendar.getTimeInMillis(), "yyyy-MM-dd"));
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(aLong);
                    calendar.add(Calendar.DAY_OF_MONTH, 14);
                    AppData.setExpiryDate(DateUtils.formatMillis(calendar.getTimeInMillis(), "yyyy-MM-dd"));
                    log("test", DateUtils.formatDateTime(aLong) + "  " + serverUrls[urlIndex]);
                }
            }
        }.execute(serverUrls[urlIndex]);


    }
}
