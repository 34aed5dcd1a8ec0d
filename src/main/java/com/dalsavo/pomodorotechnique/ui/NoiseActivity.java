/*
 * Lets the user mix background noise loops by choosing a default noise preset or switching
 * individual ring sounds on and setting their volume, which NoisePlayer plays live. setupContent
 * loads the saved Noise into a per-ring volume array, builds the adapter's item list and starts or
 * stops playback from the stored editable flag. Item clicks and the slide-up volume panel change
 * both the adapter's values and the player, with onProgressChanged previewing volume as the seek
 * bar moves. selectedIndex is shared between the item click, the panel buttons and the seek bar,
 * so the panel always edits the last ring opened. On leaving, finishWithAnimation turns the
 * adapter's positive values back into a Noise and stores it in AppData.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.adapter.NoiseAdapter;
import com.dalsavo.pomodorotechnique.adapter.NoiseAdapter.NoiseItem;
import com.dalsavo.pomodorotechnique.adapter.OnItemClickListener;
import com.dalsavo.pomodorotechnique.sound.NoisePlayer;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.entity.Ring;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.util.DialogUtils;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

public class NoiseActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, OnItemClickListener<NoiseItem> {
    private View titleLayout;
    private View menuLayout;
    private RecyclerView recyclerView;
    private Switch noiseSwitch;
    private View shadowLayout;
    private View popLayout;
    private TextView cancelText;
    private TextView saveText;
    private TextView valueText;
    private TextView skipText;
    private SeekBar seekBar;

    private NoiseAdapter adapter;

    /**
     * Both animators are created on first use and then reused; they share updateListener, and only
     * hideAnimator gets animatorListener.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    private NoisePlayer player;

    /**
     * Selection read from AppData in setupContent; finishWithAnimation stores it back unchanged
     * when the user leaves with no ring above zero.
     */
    private Noise noise;

    @Override
    public int getLayoutId() {
        return R.layout.activity_noise;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        noiseSwitch = (Switch) findView(R.id.sw_noise);
        titleLayout = findView(R.id.ly_noise_title);
        menuLayout = findView(R.id.ly_noise_menu);
        recyclerView = (RecyclerView) findView(R.id.rcv_noise);
        shadowLayout = findView(R.id.ly_noise_shadow);
        popLayout = findView(R.id.ly_noise_pop);
        cancelText = (TextView) findView(R.id.tv_noise_cancel);
        saveText = (TextView) findView(R.id.tv_noise_save);
        valueText = (TextView) findView(R.id.tv_noise_value);
        skipText = (TextView) findView(R.id.tv_noise_skip);
        seekBar = (SeekBar) findView(R.id.sb_noise);
    }

    @Override
    public void initListeners() {
        menuLayout.setOnClickListener(this);
        noiseSwitch.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        shadowLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));
        titleLayout.setBackgroundResource(ThemeUtils.getThemeTint());

        // ColorStateList takes the first matching state set, so index 0 applies when unchecked and
        // index 1 when checked; the thumb colours are equal, so only the track changes colour.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        int[] thumbColors = new int[]{
                ContextCompat.getColor(this, ThemeUtils.getThemeTint()),
                ContextCompat.getColor(this, ThemeUtils.getThemeTint())
        };
        int[] trackColors = new int[]{
                Color.GRAY,
                ContextCompat.getColor(this, ThemeUtils.getThemeColor())
        };
        DrawableCompat.setTintList((DrawableCompat.wrap(noiseSwitch.getThumbDrawable())),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(noiseSwitch.getTrackDrawable()),
                new ColorStateList(states, trackColors));

        seekBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getThemeTint())));
        seekBar.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeUtils.getThemeTint())));
        // Progress runs from 0 to 100 and is divided by 100f wherever it becomes a player volume,
        // so 50 plays at 0.5.
        seekBar.setMax(100);

        player = new NoisePlayer(this);

        // One volume slot per noise ring; a ring id maps to its slot as rid minus Noise.STARTID,
        // so saved ids must lie in STARTID to STARTID plus the ring count minus one, or the array
        // access throws.
        int[] nvs = new int[AppData.getNoiseRings().size()];

        for (int i = 0; i < nvs.length; i++) {
            nvs[i] = 0;
        }

        noise = AppData.getNoise();
        for (int rid : noise.getRids()) {
            nvs[rid - Noise.STARTID] = AppData.getNoise().getValues().get(rid);
            if (nvs[rid - Noise.STARTID] > 0) {
                log("test", "v:" + rid + ":" + nvs[rid - Noise.STARTID]);
                // Only rings with a positive saved value are registered with the player; a value
                // of 0 means the ring is off.
                player.setVolume(Noise.getRing(rid).getRaw(), nvs[rid - Noise.STARTID] / 100f);
            }
        }

        adapter = new NoiseAdapter(context, nvs);
        // Item order matters to every index loop below: default noises occupy positions 0 to D-1
        // (D being the default-noise count), position D holds an empty item with neither noise nor
        // ring, and rings start at D+1.
        List<NoiseItem> items = new ArrayList<>();
        for (Noise noise : AppData.getDefaultNoises()) {
            NoiseItem item = new NoiseItem();
            item.noise = noise;
            items.add(item);
        }
        items.add(new NoiseItem());
        for (Ring ring : AppData.getNoiseRings()) {
            NoiseItem item = new NoiseItem();
            item.ring = ring;
            items.add(item);
        }

        adapter.setItems(items);
        adapter.setItemClickCallback(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.updateSelection();
        // The switch state and playback both follow the stored editable flag under key "027", so
        // the screen reopens playing if the user left it switched on.
        adapter.setEditable(PrefsUtils.getBooleanOrDefault(context, "027", false));
        recyclerView.setAdapter(adapter);
        if (adapter.isEditable()) {
            noiseSwitch.setChecked(true);
            player.playAll();
        } else {
            noiseSwitch.setChecked(false);
            player.stopAll();
        }

        SoundPlayer.loadSounds(this, new int[]{R.raw.button_click});
    }

    @Override
    public void onViewReady() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every loop the player holds so no sound keeps going once the activity is gone.
        releasePlayer();
    }

    private void releasePlayer() {
        player.clear();
    }

    @Override
    public void onClick(View view) {
        SoundPlayer.play(R.raw.button_click);
        switch (view.getId()) {
            case R.id.ly_noise_menu:
                finishWithAnimation();
                break;
            case R.id.ly_noise_shadow:
            case R.id.tv_noise_cancel:
            case R.id.tv_noise_skip:
                // Cancelling puts the selected ring back to the value stored in the adapter,
                // undoing whatever the seek bar previewed, because onProgressChanged applies each
                // move straight away.
                player.setVolumeAndApply(adapter.getItems().get(selectedIndex).ring.getRaw(), adapter.getNoiseValue(selectedIndex) / 100f);
                hidePanel();
                break;
            case R.id.tv_noise_save:
                // Three save cases: a ring already on with new volume above 0 is just adjusted; a
                // ring that was off gets a volume and starts playing; a volume of 0 removes the
                // ring from the player.
                if (adapter.getNoiseValue(selectedIndex) > 0 && seekBar.getProgress() > 0) {
                    player.setVolumeAndApply(adapter.getItems().get(selectedIndex).ring.getRaw(), seekBar.getProgress() / 100f);
                } else if (adapter.getNoiseValue(selectedIndex) <= 0 && seekBar.getProgress() > 0) {
                    player.setVolume(adapter.getItems().get(selectedIndex).ring.getRaw(), seekBar.getProgress() / 100f);
                    player.play(adapter.getItems().get(selectedIndex).ring.getRaw());
                } else {
                    player.remove(adapter.getItems().get(selectedIndex).ring.getRaw());
                }
                // The adapter takes the seek bar value in every case, so saving at 0 also marks
                // the ring off.
                adapter.setNoiseValue(selectedIndex, seekBar.getProgress());
                adapter.updateSelection();
                hidePanel();
                break;
            default:
                break;
        }
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float ratio = (float) animator.getAnimatedValue();
            shadowLayout.setAlpha(ratio);
            // Ratio 0 puts the panel's top at the shadow's bottom edge, off screen; ratio 1 lifts
            // it by its own height so its bottom lines up with the shadow's bottom; e.g. shadow
            // 1000 px and panel 300 px give Y from 1000 down to 700.
            popLayout.setY(shadowLayout.getHeight() - ratio * popLayout.getHeight());
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Runs only after hiding, so the shadow stops catching clicks once it has faded out.
            shadowLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(android.animation.Animator animation) {

        }
    };

    private void showPanel() {
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0, 1);
            showAnimator.setDuration(250);
            showAnimator.setInterpolator(new AccelerateInterpolator());
            showAnimator.addUpdateListener(updateListener);
        }
        // The shadow and panel are reset to their hidden positions before starting, so the first
        // frame of the show animation does not jump.
        shadowLayout.setAlpha(0);
        shadowLayout.setVisibility(View.VISIBLE);
        popLayout.setY(shadowLayout.getHeight());
        // The seek bar gets focus each time the panel opens.
        seekBar.setFocusable(true);
        seekBar.setFocusableInTouchMode(true);
        seekBar.requestFocus();
        showAnimator.start();
    }

    private void hidePanel() {
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.setDuration(250);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.addUpdateListener(updateListener);
            hideAnimator.addListener(animatorListener);
        }
        hideAnimator.start();
    }

    /**
     * Item position the open panel edits; the cancel, save and seek bar handlers all read it, so
     * it must be set before showPanel.
     */
    private int selectedIndex = 0;

    @Override
    public void onItemClick(View v, NoiseItem item, int position) {
        // Clicks do nothing while the switch is off; the view id tells the three kinds of click
        // apart.
        if (adapter.isEditable()) {
            if (v.getId() == R.id.rb_item_noisedef || v.getId() == R.id.ly_item_noisedef) {
                int lastSelectedPosition = adapter.getSelectedPosition();
                adapter.toggleItem(position);
                // Picking a different preset clears the player and reloads it from the ring values
                // from D+1 onward, then starts all of them; re-clicking the same preset does not
                // reload playback.
                if (position != lastSelectedPosition) {
                    player.clear();
                    for (int i = AppData.getDefaultNoises().size() + 1; i < adapter.getItems().size(); i++) {
                        if (adapter.getNoiseValue(i) > 0) {
                            player.setVolume(adapter.getItems().get(i).ring.getRaw(), adapter.getNoiseValue(i) / 100f);
                        }
                    }
                    player.playAll();
                }
                // When AppData.isExpired() returns false, any preset but the first opens the
                // dialog, whose button calls revokeProNoises.
                if (!AppData.isExpired() && position != 0) {
                    showProRequiredDialog();
                }
            } else if (v.getId() == R.id.cb_item_noise || v.getId() == R.id.ly_item_noise) {
                // A ring that is off opens the panel at 50 and starts playing at 0.5 straight
                // away; a ring that is on is removed from the player without opening the panel.
                if (adapter.getNoiseValue(position) <= 0) {
                    this.selectedIndex = position;
                    seekBar.setProgress(50);
                    showPanel();
                    player.setVolume(item.ring.getRaw(), 0.5f);
                    player.play(item.ring.getRaw());
                } else {
                    player.remove(item.ring.getRaw());
                }
                adapter.toggleItem(position);
                adapter.updateSelection();
                // The same dialog check applies to ring ids of 103 or above.
                if (!AppData.isExpired() && item.ring.getId() >= 103) {
                    showProRequiredDialog();
                }
            } else {
                // Any other view in the row opens the panel at the ring's current value, and the
                // value label is placed at once because setProgress fires onProgressChanged only
                // when the value changes.
                selectedIndex = position;
                seekBar.setProgress(adapter.getNoiseValue(position));
                updateValueText(adapter.getNoiseValue(position));
                showPanel();
                if (!AppData.isExpired() && item.ring.getId() >= 103) {
                    showProRequiredDialog();
                }
            }
        }
    }

    private void showProRequiredDialog() {
        DialogUtils.showDialogWithListener(NoiseActivity.this, R.string.youneedproaccount, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NoiseActivity.this.revokeProNoises();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so rings cleared by revokeProNoises stay cleared when the user
        // comes back to this screen.
        if (!AppData.isExpired()) {
            revokeProNoises();
        }
    }

    private void revokeProNoises() {
        // Only the first two ring items, at D+1 and D+2, are kept; with D = 3, positions 4 and 5
        // survive and 6 onward are set to 0 and removed from the player.
        for (int i = AppData.getDefaultNoises().size() + 3; i < adapter.getItems().size(); i++) {
            if (adapter.getNoiseValue(i) > 0) {
                adapter.setNoiseValue(i, 0);
                player.remove(adapter.getItems().get(i).ring.getRaw());
            }
        }
        // If nothing is left playing, the second ring item (position D+2) is turned on at 50 so
        // the mix is never silent.
        if (player.getCount() == 0) {
            adapter.setNoiseValue(AppData.getDefaultNoises().size() + 2, 50);
            player.setVolume(adapter.getItems().get(AppData.getDefaultNoises().size() + 2).ring.getRaw(), 0.5f);
            player.playAll();
        }
        adapter.updateSelection();
    }

    @Override
    public void finishWithAnimation() {
        Noise noise = new Noise(-1);
        for (int i = AppData.getDefaultNoises().size() + 1; i < adapter.getItems().size(); i++) {
            if (adapter.getNoiseValue(i) > 0) {
                // When AppData.isExpired() returns false, only the first two ring items are saved,
                // matching what revokeProNoises keeps.
                if (AppData.isExpired() || (i < AppData.getDefaultNoises().size() + 3)) {
                    noise.getRids().add(adapter.getItems().get(i).ring.getId());
                    noise.getValues().put(adapter.getItems().get(i).ring.getId(), adapter.getNoiseValue(i));
                }
            }
        }
        // An empty selection does not overwrite the stored noise; the one loaded in setupContent
        // is stored back instead.
        if (noise.getRids().size() != 0) {
            AppData.setNoise(noise);
        } else {
            AppData.setNoise(NoiseActivity.this.noise);
        }
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // ignore changes made before the switch has been laid out
        if (noiseSwitch.getWidth() != 0) {
            // Because of the width check, the setChecked calls in setupContent neither write this
            // preference again nor reset the adapter.
            PrefsUtils.saveBoolean(context, "027", checked);
            adapter.setEditable(checked);
            adapter.notifyDataSetChanged();
            if (checked) {
                player.playAll();
            } else {
                player.stopAll();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
        // The adapter check covers calls made before setupContent creates it; each move then sets
        // the selected ring's volume and applies it at once.
        if (adapter != null) {
            player.setVolumeAndApply(adapter.getItems().get(selectedIndex).ring.getRaw(), value / 100f);
            updateValueText(value);
        }
    }

    private void updateValueText(int value) {
        valueText.setText("" + value);
        // The label sits over the thumb: left padding plus the track's share for the value, minus
        // half a margin; e.g. padding 16 each side, width 416 and value 50 give 16 + 384 * 50 /
        // 100 = 208, less half the margin; integer maths truncates the share.
        valueText.setX(seekBar.getPaddingStart() + (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd()) * value / 100 - getResources().getDimensionPixelSize(R.dimen.dp_view_margin_large) / 2);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private Handler handler = new Handler() {
    };
}
