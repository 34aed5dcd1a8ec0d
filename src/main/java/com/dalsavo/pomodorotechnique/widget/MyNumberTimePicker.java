/*
 * Adapts NumberPicker for picking time values. Blocking focus on its children stops the inner text
 * field from opening keyboard entry, and each EditText child is styled with the app's color, size
 * and typeface as it is added. Two setters reach private NumberPicker fields through reflection to
 * change the selection divider's drawable and height. If a field is missing or cannot be accessed,
 * the stack trace is printed and the divider stays unchanged.
 */
package com.dalsavo.pomodorotechnique.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dalsavo.pomodorotechnique.R;

import java.lang.reflect.Field;

public class MyNumberTimePicker extends NumberPicker {

    public MyNumberTimePicker(Context context) {
        super(context);
        initView();
    }

    public MyNumberTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyNumberTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MyNumberTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//避免输入模式

    }

    @Override
    public void addView(View child, int index,
                        android.view.ViewGroup.LayoutParams params) {
        // Both addView overloads style the child, so an EditText added through either path gets
        // the app's text style.
        super.addView(child, index, params);
        styleEditTexts(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditTexts(child);
    }

    public void styleEditTexts(View view){
        if(view instanceof EditText){
            ((EditText) view).setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_body));
            ((EditText) view).setTypeface(MyTextView.getTypeface(0));
        }
    }

    /**
     * 设置选中滑动线的颜色
     */
    public void setDividerColor(int color){
        try {
            // The field name is private to the framework, so a platform where it is missing throws
            // NoSuchFieldException, which is caught below.
            Field dividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
            if (dividerField != null) {
                // Needed because the field is private; without it set() throws
                // IllegalAccessException.
                dividerField.setAccessible(true);
                dividerField.set(this, new ColorDrawable(color));
            }
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        } catch (NoSuchFieldException e) {

            e.printStackTrace();
        }
    }

    /**
     * 设置选中滑动线的高度
     *
     * @param height
     */
    public void setDividerHeight(int height) {
        // Searches the declared fields by name, so if no match is found the loop ends silently and
        // the height stays unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field dividerField : pickerFields) {
            if (dividerField.getName().equals("mSelectionDividerHeight")) {
                try {
                    dividerField.setAccessible(true);
                    // The value is stored as a raw int, so the height is taken in pixels.
                    dividerField.set(this, height);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
