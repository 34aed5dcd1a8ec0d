/*
 * Presents three upgrade plans, animates the chosen one with a circular reveal, and buys it
 * through the in-app billing helper. Setup starts the helper and then queries the inventory, whose
 * prices are cached in preferences and shown; until then cached or fixed prices are displayed. The
 * pay button launches the purchase flow. Its result comes back through onActivityResult to the
 * helper, then the purchase listener consumes the purchase and the consume listener extends the
 * stored expiry date and closes the screen. selectedPlan is shared by the touch handler, both
 * animation listeners and startPurchase.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.Logger;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.util.ToastUtils;
import com.dalsavo.pomodorotechnique.googleplay.util.IabConstants;
import com.dalsavo.pomodorotechnique.googleplay.util.IabHelper;
import com.dalsavo.pomodorotechnique.googleplay.util.IabResult;
import com.dalsavo.pomodorotechnique.googleplay.util.Inventory;
import com.dalsavo.pomodorotechnique.googleplay.util.Purchase;
import com.dalsavo.pomodorotechnique.googleplay.util.SkuDetails;

import java.util.Calendar;

/**
 * Handles clicks (menu and pay) and touches (plan cards) itself, so one onClick and one onTouch
 * dispatch on the view id.
 */
public class UpgradeAccountActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private View titleLayout;
    private View menuLayout;
    private TextView monthPrice;
    private TextView yearPrice;
    private TextView onetimePrice;
    private ImageView monthImage;
    private ImageView yearImage;
    private ImageView onetimeImage;
    private TextView monthType;
    private TextView yearType;
    private TextView onetimeType;
    private ViewGroup monthLayout;
    private ViewGroup yearLayout;
    private ViewGroup onetimeLayout;
    private TextView payButton;
    private ImageView shadowImage;
    /**
     * Read from the "019" extra in initData; 1 makes finishWithAnimation slide out to the right,
     * any other value slides out to the bottom.
     */
    private int exitMode = 0;
    private int selectedPlan = 0;	// 0 month, 1 year, 2 onetime
    /**
     * Stays null until setupBilling runs and is reset to null in onDestroy; every callback below
     * checks it first so that late billing results after destroy do nothing.
     */
    private IabHelper billingHelper;
    /**
     * Attached to the reveal that grows the newly chosen plan's image; it makes that image visible
     * as the reveal begins so the expanding circle is drawn.
     */
    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // selectedPlan already holds the new plan here, because switchPlan assigns it before
            // starting the animations.
            if (selectedPlan == 0) {
                monthImage.setVisibility(View.VISIBLE);
            } else if (selectedPlan == 1) {
                yearImage.setVisibility(View.VISIBLE);
            } else {
                onetimeImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Attached to the shrinking reveal of the previously chosen image; once it ends, it hides the
     * two images that do not belong to selectedPlan, which includes the old one.
     */
    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (selectedPlan == 0) {
                yearImage.setVisibility(View.GONE);
                onetimeImage.setVisibility(View.GONE);
            } else if (selectedPlan == 1) {
                monthImage.setVisibility(View.GONE);
                onetimeImage.setVisibility(View.GONE);
            } else {
                monthImage.setVisibility(View.GONE);
                yearImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Runs after queryInventoryAsync; on success it strips the leading letters from the prices,
     * stores them under the "009", "010" and "017" keys and shows them, so setupContent can show
     * them on the next visit before the query returns.
     */
    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            log("test", "Query inventory finished.");
            // The activity may have been destroyed while the query ran; onDestroy nulls the
            // helper, so this stops updates to a finished screen.
            if (billingHelper == null) {
                return;
            }

            if (result.isFailure()) {
                log("test", "Failed to query inventory: " + result);
                return;
            }

            log("test", "Query inventory was successful.");

            SkuDetails skuMonthly = inventory.getSkuDetails("pomodoro.month");
            SkuDetails skuYearly = inventory.getSkuDetails("pomodoro.year");
            SkuDetails skuOnetime = inventory.getSkuDetails("pomodoro.onetime");
            // Skip the leading letters of the price (currency prefix)
            int i;
            // Finds the index of the first character that is not an ASCII letter in the monthly
            // price, e.g. "US$1.99" stops at i = 2 and keeps "$1.99"; a price with no leading
            // letters gives i = 0 and is kept whole.
            for (i = 0; i < skuMonthly.getPrice().length(); ++i) {
                char ch = skuMonthly.getPrice().charAt(i);
                if (!((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))) {
                    break;
                }
            }

            // The index found from the monthly price is applied to all three prices.
            String priceMonth = skuMonthly.getPrice().substring(i);
            String priceYear = skuYearly.getPrice().substring(i);
            String priceOnetime = skuOnetime.getPrice().substring(i);

            PrefsUtils.saveString(context, "009", priceMonth);
            PrefsUtils.saveString(context, "010", priceYear);
            PrefsUtils.saveString(context, "017", priceOnetime);

            monthPrice.setText(priceMonth);
            yearPrice.setText(priceYear);
            onetimePrice.setText(priceOnetime);
        }
    };
    /**
     * Called by the helper from handleActivityResult; a successful purchase is consumed right
     * away, and only the consume callback grants the upgrade, so the shadow stays up until
     * consumption ends.
     */
    private IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            log("test", "Purchase finished: " + result + ", purchase: "
                    + purchase);

            // Each early return hides the shadow overlay that startPurchase showed, so the screen
            // is not left blocked.
            if (billingHelper == null) {
                setShadowVisible(false);
                return;
            }
            log("test", purchase + "");
            if (result.isFailure()) {
                log("test", "Error purchasing: " + result);
                setShadowVisible(false);
                return;
            } else {
                log("test", "Purchase successful.");
                try {
                    // Only one async helper operation can run at a time; if another is in progress
                    // the purchase is not consumed here and the overlay is removed.
                    billingHelper.consumeAsync(purchase, consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    log("test", "Error consuming . Another async operation in progress.");
                    setShadowVisible(false);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Provisions the upgrade: it computes a new expiry date, saves it in AppData as "yyyy-MM-dd",
     * shows a toast and closes the screen. On failure it only logs, and the overlay is hidden in
     * both cases.
     */
    private IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            log("test", "Consumption finished. result: " + result);
            setShadowVisible(false);
            log("test", purchase + "");
            if (result.isSuccess()) {
                log("test", "Consumption successful. Provisioning.");

                // The base time is the purchase time, except when AppData.isExpired() returns
                // true, in which case the stored expiry date is parsed and used instead.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(purchase.getPurchaseTime());
                if (AppData.isExpired()) {
                    c.setTimeInMillis(DateUtils.parseToMillis(AppData.getExpiryDate(), "yyyy-MM-dd"));
                }
                // Calendar.add on MONTH clamps the day, so a base on the 31st moves to the last
                // day of a shorter following month; the year plan adds one year and any other SKU
                // adds 130 years.
                if (purchase.getSku().equals("pomodoro.month")) {
                    c.add(Calendar.MONTH, 1);
                } else if (purchase.getSku().equals("pomodoro.year")) {
                    c.add(Calendar.YEAR, 1);
                } else {
                    c.add(Calendar.YEAR, 130);
                }
                // Only the date part is saved, so the time of day in the computed value is
                // dropped.
                AppData.setExpiryDate(DateUtils.formatMillis(c.getTimeInMillis(), "yyyy-MM-dd"));

                ToastUtils.showToastResource(R.string.paycomplete);
                finishWithAnimation();
            } else {
                log("test", "Error while consuming: " + result);
            }
            log("test", "End consumption flow.");
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_upgradeaccuont;
    }

    @Override
    public void initData() {
        // The extra is optional; without it exitMode stays 0 and the screen exits downward.
        if (hasExtra("019")) {
            exitMode = (int)getData("019");
        }
    }

    @Override
    public void initViews() {
        // The ids come from the layout returned by getLayoutId; the casts assume the view types
        // declared there.
        titleLayout = findView(R.id.ly_upgrade_title);
        menuLayout = findView(R.id.ly_upgrade_menu);

        monthPrice = (TextView) findView(R.id.tv_upgrade_month);
        yearPrice = (TextView) findView(R.id.tv_upgrade_year);
        onetimePrice = (TextView) findView(R.id.tv_upgrade_onetime);
        monthImage = (ImageView) findView(R.id.iv_upgrade_month);
        yearImage = (ImageView) findView(R.id.iv_upgrade_year);
        onetimeImage = (ImageView) findView(R.id.iv_upgrade_onetime);
        monthType = (TextView) findView(R.id.tv_upgrade_monthtype);
        yearType = (TextView) findView(R.id.tv_upgrade_yeartype);
        onetimeType = (TextView) findView(R.id.tv_upgrade_onetimetype);
        monthLayout = (ViewGroup) findView(R.id.ly_upgrade_month);
        yearLayout = (ViewGroup) findView(R.id.ly_upgrade_year);
        onetimeLayout = (ViewGroup) findView(R.id.ly_upgrade_onetime);
        payButton = (TextView) findView(R.id.tv_upgrade_pay);
        shadowImage = (ImageView) findView(R.id.iv_shadow);
    }

    @Override
    public void initListeners() {
        menuLayout.setOnClickListener(this);
        // The plan cards use touch rather than click listeners so that onTouch gets the touch
        // coordinates used as the reveal's centre.
        monthLayout.setOnTouchListener(this);
        yearLayout.setOnTouchListener(this);
        onetimeLayout.setOnTouchListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        log("test", "godtime:" + AppData.getExpiryDate());
        // Status bar, title and pay button follow the current theme, while the plan cards use
        // fixed plan colours 1 to 3 for month, year and onetime.
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));
        titleLayout.setBackgroundResource(ThemeUtils.getThemeTint());
        payButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getThemeTint())));

        // Loads the click sound that onClick plays before handling any button.
        SoundPlayer.loadSounds(this, new int[]{R.raw.button_click});
        // Starts the helper before the prices below are filled in; its query result later
        // overwrites the shown prices.
        setupBilling();

        monthLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getPlanColor(1))));
        yearLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getPlanColor(2))));
        onetimeLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getPlanColor(3))));
        monthImage.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getPlanColor(1))));
        yearImage.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getPlanColor(2))));
        onetimeImage.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getPlanColor(3))));

        yearPrice.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(2)));
        yearType.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(2)));
        onetimePrice.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(3)));
        onetimeType.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(3)));

        // Only the "009" key is checked; when it holds a value, the "010" and "017" values are
        // assumed to have been saved with it by inventoryListener.
        if (!TextUtils.isEmpty(PrefsUtils.getString2(context, "009"))) {
            monthPrice.setText(PrefsUtils.getString2(context, "009"));
            yearPrice.setText(PrefsUtils.getString2(context, "010"));
            onetimePrice.setText(PrefsUtils.getString2(context, "017"));
        } else {
            // Fixed prices shown until a first successful inventory query has stored real ones.
            monthPrice.setText("$1.99");
            yearPrice.setText("$15.99");
            onetimePrice.setText("$19.99");
        }

        // selectedPlan starts at 0, so this call matches the current plan and switchPlan returns
        // without animating.
        switchPlan(0, 0, 0);
    }

    @Override
    public void onViewReady() {

    }

    /**
     * Switches the highlighted plan: the new plan's image grows from the touch point while the old
     * plan's image shrinks toward a fixed point near the right of the card. Tapping the plan that
     * is already selected does nothing.
     */
    private void switchPlan(int plan, int x, int y) {
        Animator showAnimation;
        Animator hideAnimation;
        float radius;

        if (selectedPlan == plan) {
            return;
        } else {
            // The radius is the distance from the touch point to the farthest corner of the card,
            // so the circle covers the card fully.
            radius = computeRevealRadius(x, y);
        }

        if (plan == 0) {
            monthPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            monthType.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            showAnimation = ViewAnimationUtils.createCircularReveal(monthImage, x, y, 0, radius);
        } else if (plan == 1) {
            yearPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            yearType.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            showAnimation = ViewAnimationUtils.createCircularReveal(yearImage, x, y, 0, radius);
        } else {
            onetimePrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            onetimeType.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            showAnimation = ViewAnimationUtils.createCircularReveal(onetimeImage, x, y, 0, radius);
        }
        showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimation.addListener(showListener);
        showAnimation.setDuration(300);

        // Centre for the shrinking circle: with a short side of 720, an xxxlarge margin of 40, a
        // dp_margin of 16 and a title height of 100, x = 720 - 80 - 16 - 35 = 589, y = 50, radius
        // = sqrt(589² + 50²) ≈ 591.
        x = ScreenUtils.getShortSide(this) - getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge) * 2
                - getResources().getDimensionPixelSize(R.dimen.dp_margin) - 35;
        y = getResources().getDimensionPixelSize(R.dimen.dp_title_height) / 2;
        radius = (float) Math.sqrt(x * x + y * y);
        // The old plan's card gets the outlined background and its text returns to the plan colour
        // before its image shrinks away.
        if (selectedPlan == 0) {
            monthLayout.setBackgroundResource(R.drawable.radius_stoke);
            monthPrice.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(1)));
            monthType.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(1)));
            hideAnimation = ViewAnimationUtils.createCircularReveal(monthImage, x, y, radius, 0);
        } else if (selectedPlan == 1) {
            yearLayout.setBackgroundResource(R.drawable.radius_stoke);
            yearPrice.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(2)));
            yearType.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(2)));
            hideAnimation = ViewAnimationUtils.createCircularReveal(yearImage, x, y, radius, 0);
        } else {
            onetimeLayout.setBackgroundResource(R.drawable.radius_stoke);
            onetimePrice.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(3)));
            onetimeType.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPlanColor(3)));
            hideAnimation = ViewAnimationUtils.createCircularReveal(onetimeImage, x, y, radius, 0);
        }
        hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimation.addListener(hideListener);
        hideAnimation.setDuration(300);

        // Must be set before start() because both listeners read selectedPlan to decide which
        // image to show or hide.
        selectedPlan = plan;
        showAnimation.start();
        hideAnimation.start();
    }

    /**
     * Returns the distance from (x, y) to the farthest corner of a card that is the short screen
     * side minus two xxxlarge margins wide and dp_title_height tall. For example, with width 600,
     * height 100 and a touch at (100, 30): x is left of 300 and y is not below 50, so the result
     * is sqrt(500² + 70²) ≈ 504.9.
     */
    private float computeRevealRadius(int x, int y) {
        int width = ScreenUtils.getShortSide(this) - getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge) * 2;
        // A touch in the left half uses the right edge (width - x), otherwise the left edge (x); a
        // touch in the lower half uses the top (y), otherwise the bottom (height - y).
        if (x < width / 2) {
            if (y > getResources().getDimensionPixelSize(R.dimen.dp_title_height) / 2) {
                return (float) Math.sqrt((width - x) * (width - x) + y * y);
            } else {
                return (float) Math.sqrt((width - x) * (width - x) + (getResources().getDimensionPixelSize(R.dimen.dp_title_height)
                        - y) *  (getResources().getDimensionPixelSize(R.dimen.dp_title_height) - y));
            }
        } else {
            if (y > getResources().getDimensionPixelSize(R.dimen.dp_title_height) / 2) {
                return (float) Math.sqrt(x * x + y * y);
            } else {
                return (float) Math.sqrt(x * x + (getResources().getDimensionPixelSize(R.dimen.dp_title_height)
                        - y) *  (getResources().getDimensionPixelSize(R.dimen.dp_title_height) - y));
            }
        }
    }

    private void setupBilling() {
        billingHelper = new IabHelper(this, "BASE64_PUBLIC_KEY_PLACEHOLDER");
        // Setup runs asynchronously; the inventory query is issued from its callback even when
        // setup reports a failure, and then the result is only logged.
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Logger.logInfo("test", "1 Problem setting up In-app Billing: " + result);
                }

                if (billingHelper != null) {
                    try {
                        // Passing true asks for item details, so the listener receives SKU prices
                        // for IabConstants.ITEM_SKUS.
                        billingHelper.queryInventoryAsync(true, IabConstants.ITEM_SKUS, null, inventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        log("test", "Error querying inventory. Another async operation in progress.");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The sound plays for every click, including ids that fall through to the default case.
        SoundPlayer.play(R.raw.button_click);
        switch (v.getId()) {
            case R.id.ly_upgrade_menu:
                finishWithAnimation();
                break;
            case R.id.tv_upgrade_pay:
                startPurchase();
                break;
            default:
                break;
        }
    }

    @Override
    public void finishWithAnimation() {
        // overridePendingTransition is called right after finish() so that the chosen exit
        // animation replaces the default one.
        finish();
        if (exitMode == 1) {
            overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
        } else {
            overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_bottom);
        }
    }

    /**
     * Does nothing if billing was never set up or the screen is being destroyed; otherwise it
     * shows the shadow overlay to block input until a listener hides it.
     */
    private void startPurchase() {
        if (billingHelper == null) {
            return;
        }

        setShadowVisible(true);

        String sku;
        if (selectedPlan == 0) {
            sku = "pomodoro.month";
        } else if (selectedPlan == 1) {
            sku = "pomodoro.year";
        } else {
            sku = "pomodoro.onetime";
        }
        try {
            // Request code 10001 is what handleActivityResult matches in onActivityResult, and the
            // device id is sent as the purchase payload.
            billingHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, AppData.getDeviceId());
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("test", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (billingHelper == null) {
            return;
        }

        // The helper consumes the result only when the request code is its own; any other result
        // goes to the base class.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            log("test", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * The shadow image covers the screen while a purchase is in progress.
     */
    private void setShadowVisible(boolean visible) {
        shadowImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // After dispose the helper is nulled so that pending billing callbacks see null and return
        // early.
        super.onDestroy();
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        billingHelper = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Masking removes the pointer index bits so that ACTION_DOWN matches for any pointer.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Any view that is not the month or year card is treated as the onetime card.
                if (view.getId() == R.id.ly_upgrade_month) {
                    switchPlan(0, (int)event.getX(), (int)event.getY());
                } else if (view.getId() == R.id.ly_upgrade_year) {
                    switchPlan(1, (int)event.getX(), (int)event.getY());
                } else {
                    switchPlan(2, (int)event.getX(), (int)event.getY());
                }
                // Returning true on ACTION_DOWN claims the gesture; the later events return false
                // and are ignored.
                return true;
            default:
                return false;
        }
    }
}
