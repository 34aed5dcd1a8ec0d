package com.dalsavo.pomodorotechnique.ui;

import android.view.View;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;

/**
 * Message dialog page: shows the text handed in as "031" with an OK that closes it.
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener {

    private String message;
    private TextView messageText;
    private View okButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dialog;
    }

    @Override
    public void initData() {
        message = (String) getData("031");
    }

    @Override
    public void initViews() {
        messageText = (TextView) findView(R.id.tv_dialog_msg);
        okButton = findView(R.id.tv_dialog_ok);
    }

    @Override
    public void initListeners() {
        okButton.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        // A dialog window has no status bar strip.
        statusBarView.setVisibility(View.GONE);
        messageText.setText(message);
    }

    @Override
    public void onClick(View v) {
        finishWithAnimation();
    }
}
