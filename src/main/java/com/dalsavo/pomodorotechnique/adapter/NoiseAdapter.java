/*
 * Backs a list of three row kinds, chosen by which NoiseItem fields are set: a separator
 * (neither), a preset noise with a radio button (noise only), and a single ring with a checkbox
 * and a percentage (ring). The code assumes presets at positions 0 to noiseTypeCount-1, the
 * separator at noiseTypeCount, then the rings, so the ring at position p uses
 * values[p-1-noiseTypeCount]. The values array is stored as given and changed in place by
 * selectNoise and setNoiseValue. Those methods also change the bound widgets held in SparseArrays
 * directly, without rebinding. updateSelection works out which preset matches the current values.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.entity.Ring;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;

public class NoiseAdapter extends BaseListAdapter<NoiseAdapter.NoiseItem>{

    /**是默认背景音种类数目**/
    private int noiseTypeCount=0;

    /**当前选中的position**/
    private int selectedPosition=-1;

    /**当前所有选项的可选性**/
    private boolean editable=false;

    /**所有背景音的值,当前的背景音比例值**/
    private int[] values;

    /**
     * Keyed by adapter position of a bound preset row.
     */
    private SparseArray<RadioButton> radioButtons;
    /**
     * checkBoxes and valueViews are keyed by ring index, the same index as values, not by adapter
     * position.
     */
    private SparseArray<CheckBox> checkBoxes;
    private SparseArray<TextView> valueViews;

    /**
     * values needs one slot per ring row. noiseTypeCount is read once here, so the preset rows
     * must match the default noise list's size.
     */
    public NoiseAdapter(Context context, int[] values) {
        super(context);
        this.values=values;
        radioButtons=new SparseArray<>();
        checkBoxes=new SparseArray<>();
        valueViews=new SparseArray<>();
        noiseTypeCount= AppData.getDefaultNoises().size();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // 0 is the separator, 1 a preset and 2 a ring; the argument is the view type from
        // getItemViewType.
        return viewType==0? R.layout.item_noiseline:(viewType==1? R.layout.item_noisedef:R.layout.item_noise);
    }

    @Override
    protected void convert(ViewHolder holder, int position, NoiseAdapter.NoiseItem item) {
        if(getItemViewType(position)==0){
            //分隔行不需要绑定数据
        }else if(getItemViewType(position)==1){
            // The checked state is set on every bind because holders are recycled.
            if(selectedPosition==position) {
                getView(holder, R.id.rb_item_noisedef, RadioButton.class).setChecked(true);
            }
            else {
                getView(holder, R.id.rb_item_noisedef, RadioButton.class).setChecked(false);
            }
            getView(holder,R.id.tv_item_noisedef,TextView.class).setText(item.noise.getName());
            // The editable flag sets text colour, button tint and enabled state; rows pick it up
            // only when bound.
            if(editable){
                getView(holder,R.id.tv_item_noisedef,TextView.class).setTextColor(ContextCompat.getColor(context,R.color.text_color));
                getView(holder,R.id.rb_item_noisedef,RadioButton.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(ThemeUtils.getThemeColor())));
                getView(holder,R.id.rb_item_noisedef,RadioButton.class).setEnabled(true);
            }else {
                getView(holder,R.id.tv_item_noisedef,TextView.class).setTextColor(ContextCompat.getColor(context,R.color.text_color_light));
                getView(holder,R.id.rb_item_noisedef,RadioButton.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.text_color_light)));
                getView(holder,R.id.rb_item_noisedef,RadioButton.class).setEnabled(false);
            }
            // The radio button and the whole row both report clicks with the same position.
            bindClickListener(position,getView(holder,R.id.rb_item_noisedef, View.class));
            bindClickListener(position,getView(holder,R.id.ly_item_noisedef,View.class));
            radioButtons.put(position,getView(holder,R.id.rb_item_noisedef,RadioButton.class));
        }else {
            // Example: a stored value of 5 checks the box and shows "05%"; 0 unchecks it and hides
            // the percentage.
            if(values[position-1-noiseTypeCount]==0) {
                getView(holder, R.id.cb_item_noise, CheckBox.class).setChecked(false);
                getView(holder, R.id.tv_item_noise_value,TextView.class).setVisibility(View.GONE);
            }
            else {
                getView(holder, R.id.cb_item_noise, CheckBox.class).setChecked(true);
                getView(holder, R.id.tv_item_noise_value,TextView.class).setVisibility(View.VISIBLE);
                getView(holder, R.id.tv_item_noise_value,TextView.class)
                        .setText(String.format("%02d%%",values[position-1-noiseTypeCount]));
            }
            getView(holder,R.id.tv_item_noise,TextView.class).setText(item.ring.getName());
            if(editable){
                getView(holder,R.id.tv_item_noise,TextView.class).setTextColor(ContextCompat.getColor(context,R.color.text_color));
                getView(holder,R.id.cb_item_noise,CheckBox.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(ThemeUtils.getThemeColor())));
                getView(holder,R.id.cb_item_noise,CheckBox.class).setEnabled(true);
            }else {
                getView(holder,R.id.tv_item_noise,TextView.class).setTextColor(ContextCompat.getColor(context,R.color.text_color_light));
                getView(holder,R.id.cb_item_noise,CheckBox.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.text_color_light)));
                getView(holder,R.id.cb_item_noise,CheckBox.class).setEnabled(false);
            }
            bindClickListener(position,getView(holder,R.id.cb_item_noise, View.class));
            bindClickListener(position,getView(holder,R.id.tv_item_noise_value,View.class));
            bindClickListener(position,getView(holder,R.id.ly_item_noise, View.class));
            // Stored by ring index so selectNoise and setNoiseValue can address them with a values
            // index.
            checkBoxes.put(position-1-noiseTypeCount,getView(holder,R.id.cb_item_noise,CheckBox.class));
            valueViews.put(position-1-noiseTypeCount,getView(holder,R.id.tv_item_noise_value,TextView.class));
        }
    }

    @Override
    public int getItemViewType(int position) {
        NoiseItem item=getItems().get(position);
        // No fields set means the separator; noise alone means a preset; any row with a ring
        // counts as type 2.
        return item.noise==null&&item.ring==null?0:(item.ring==null?1:2);
    }

    /**手动点击选择触发**/
    public void toggleItem(int position){
        // A ring row switches between 0 and 50 percent. A preset row selects that preset. The
        // separator position does nothing.
        if(position>=noiseTypeCount+1){//如果点击的该项为小项
            if(values[position-noiseTypeCount-1]==0)//如果之间是0，设为50%
                setNoiseValue(position,50);
            else//如果之前不为0，设为0%
                setNoiseValue(position,0);
        }else if(position<noiseTypeCount){//如果点击的该项为默认噪音
            selectNoise(position);
        }
    }

    /**选择默认噪音**/
    public void selectNoise(int position){
        // i serves as both a position key and a preset index, running from 0 up to the number of
        // stored radio buttons.
        this.selectedPosition=position;
        for (int i=0;i<radioButtons.size();i++){
            if(position==i){
                radioButtons.get(i).setChecked(true);
                // All checkboxes are cleared and percentages hidden first; the loop below shows
                // only the rings the preset uses.
                for(int j=0;j<checkBoxes.size();j++){
                    checkBoxes.get(j).setChecked(false);
                    valueViews.get(j).setVisibility(View.GONE);
                }
                // For each ring index j, the preset's rid list is searched for j+Noise.STARTID. If
                // found, the preset's value stored under that rid is used, otherwise 0. Every slot
                // of values is rewritten, even for rings that are not bound.
                for(int j=0;j<values.length;j++){
                    int value=0;
                    for(int k=0;k<getItems().get(i).noise.getRids().size();k++){
                        if(getItems().get(i).noise.getRids().get(k)==j+Noise.STARTID){
                            value=getItems().get(i).noise.getValues().get(j+Noise.STARTID);
                            break;
                        }
                    }
                    values[j]=value;
                    // Widgets change only for bound rings with a nonzero value; the others show
                    // their state at the next bind.
                    if(checkBoxes.get(j)!=null&&values[j]>0){
                        checkBoxes.get(j).setChecked(true);
                        valueViews.get(j).setVisibility(View.VISIBLE);
                        valueViews.get(j).setText(String.format("%02d%%",value));
                    }
                }
            }else {
                radioButtons.get(i).setChecked(false);
            }
        }
    }

    /**设置噪音比例值**/
    public void setNoiseValue(int position,int value){
        // Converts position to ring index; for example, with 3 presets, position 5 is index 1.
        int i=position-noiseTypeCount-1;
        // An unbound row only has its value stored below.
        if(checkBoxes.get(i)==null){

        }else if(value==0&&values[i]!=0){//若值为0，且之前的值不为0，显示未选中checkbox状态
            checkBoxes.get(i).setChecked(false);
            ((ViewGroup) checkBoxes.get(i).getParent())
                    .findViewById(R.id.tv_item_noise_value).setVisibility(View.GONE);
        }else if(value!=0&&values[i]==0){//若之前的值为0，且当前值不为0，显示选中checkbox状态
            checkBoxes.get(i).setChecked(true);
            ((ViewGroup) checkBoxes.get(i).getParent()).findViewById(R.id.tv_item_noise_value).setVisibility(View.VISIBLE);
        }
        // Written after the branches above, because they compare the new value with the old one.
        values[i]=value;
        if(checkBoxes.get(i)==null){

        }else {
            ((TextView) ((ViewGroup) checkBoxes.get(i).getParent())
                    .findViewById(R.id.tv_item_noise_value)).setText(String.format("%02d%%",value));
        }
    }

    /**根据position获取噪音的比例值**/
    public int getNoiseValue(int position){
        // The position must be a ring row; a preset or separator position gives an index below 0
        // and throws.
        return values[position-1-noiseTypeCount];
    }

    /**根据当前噪音值，改变默认种类的选中状态**/
    public void updateSelection(){
        // A preset can match only if it uses exactly as many rings as are currently above zero.
        int activeRingCount=0;
        for(int i=0;i<values.length;i++){
            if(values[i]>0){
                activeRingCount++;
            }
        }
        // Presets are checked in order. Any size or value mismatch unchecks that preset and clears
        // selectedPosition if it pointed there. The first full match is selected and ends the
        // loop. Example: values {0, 40, 0} match a preset whose only rid is STARTID+1 with value
        // 40.
        for(int i=0;i<noiseTypeCount;i++){
            Noise noise=getItems().get(i).noise;
            if(noise.getRids().size()==activeRingCount){
                boolean isSelected=true;
                for(int rid:noise.getRids()){
                    if(values[rid-Noise.STARTID]!=noise.getValues().get(rid)){
                        isSelected=false;
                        if (selectedPosition==i)
                            selectedPosition=-1;
                        if (radioButtons.get(i)!=null) {
                            radioButtons.get(i).setChecked(false);
                        }
                        break;
                    }
                }
                if(isSelected){
                    selectedPosition=i;
                    if (radioButtons.get(i)!=null) {
                        radioButtons.get(i).setChecked(true);
                        // Presets after the match are unchecked here; those before it were
                        // unchecked when they failed.
                        for(int j=i+1;j<noiseTypeCount;j++){
                            radioButtons.get(j).setChecked(false);
                        }
                    }
                    break;
                }
            }else {
                if (selectedPosition==i)
                    selectedPosition=-1;
                if (radioButtons.get(i)!=null) {
                    radioButtons.get(i).setChecked(false);
                }
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Only stores the flag; the rows need rebinding to show it.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Returns -1 when no preset is selected.
     */
    public int getSelectedPosition(){
        return selectedPosition;
    }

    /**
     * Exactly one of noise or ring is set for a preset or ring row; neither is set for the
     * separator.
     */
    public static class NoiseItem{
        public Noise noise;
        public Ring ring;
    }

}
