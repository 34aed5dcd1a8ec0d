/*
 * Lists the ring sounds, preloads each into SoundPlayer, and on a pick plays it as a preview and
 * stores its position through AppData. defaultRingIndex holds the stored index from when the page
 * opened. If a position other than 0 is picked while AppData.isExpired() is false, that index is
 * put back and a dialog appears. finishWithAnimation restores it again in the same state.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.adapter.OnItemClickListener;
import com.dalsavo.pomodorotechnique.adapter.RingAdapter;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.Ring;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.DialogUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;

public class RingActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener<Ring> {
    private View titleLayout;
    private View menuLayout;
    private ImageView cancelImage;
    private RecyclerView ringList;
    private RingAdapter ringAdapter;
    /**
     * Stored ring index read in setupContent before any pick; selections and finishWithAnimation
     * revert to it.
     */
    private int defaultRingIndex;
    private Handler handler=new Handler(){

    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_ring;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_ring_title);
        menuLayout = findView(R.id.ly_ring_menu);
        cancelImage = (ImageView) findView(R.id.iv_ring_cancel);
        ringList = (RecyclerView) findView(R.id.rcv_ring);
    }

    @Override
    public void initListeners() {
        menuLayout.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));

        titleLayout.setBackgroundResource(ThemeUtils.getThemeTint());

        ringAdapter = new RingAdapter(context);
        defaultRingIndex = AppData.getRingIndex();

        for (Ring ring : AppData.getRings()) {
            // Each ring's raw resource is loaded so its preview can play as soon as it is picked.
            SoundPlayer.loadSounds(context, new int[]{ring.getRaw()});
        }

        ringAdapter.setItems(AppData.getRings());
        ringAdapter.setItemClickCallback(this);
        ringList.setLayoutManager(new LinearLayoutManager(context));
        ringList.setAdapter(ringAdapter);

        SoundPlayer.loadSounds(this, new int[]{R.raw.button_click});

    }


    @Override
    public void onViewReady() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops every listed ring so no preview keeps playing after the page closes; this needs
        // ringAdapter, which setupContent sets.
        releaseRingSounds();
    }

    private void releaseRingSounds() {
        for (Ring ring : ringAdapter.getItems()) {
            SoundPlayer.stopSounds(new int[]{ring.getRaw()});
        }
    }


    @Override
    public void onClick(View v) {
        SoundPlayer.play(R.raw.button_click);
        this.finishWithAnimation();
    }


    @Override
    public void onItemClick(View view, Ring ring, int position) {
        if (view.getId() == R.id.rb_item_ring || view.getId() == R.id.ly_item_ring) {

            ringAdapter.setSelectedPosition(position);
            AppData.setRingIndex(position);

            // Stopping all rings first means only the new pick is heard.
            releaseRingSounds();
            SoundPlayer.play(ring.getRaw());

            //如果选择的不是默认音乐
            if (position != 0 && !AppData.isExpired()) {
                // The pick is undone after its preview starts, so the sound still plays while the
                // selection and stored index go back to the opening value.
                ringAdapter.setSelectedPosition(defaultRingIndex);
                AppData.setRingIndex(defaultRingIndex);
                DialogUtils.showDialog(this, R.string.notselectring);
            }

        }
    }

    private void restoreDefaultRing() {
        if (!AppData.isExpired()) {
            AppData.setRingIndex(defaultRingIndex);
        }
    }


    @Override
    public void finishWithAnimation() {
        // Runs on every exit through this method, including the menu tap in onClick.
        restoreDefaultRing();
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }
}
