package com.honeywell.hch.swdinstaller.ui.enroll.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;

/**
 * The enrollment screens' wide button: a text that changes to a loading text with a spinner while
 * work runs. Callers put their click listener on the root returned by getmRootRl.
 */
public class EnrollLoadingButton extends FrameLayout {
    private RelativeLayout mRootRl;
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private String mNormalText = "";
    private String mLoadingText = "";

    public EnrollLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.enroll_loading_button, this, true);
        mRootRl = (RelativeLayout) findViewById(R.id.loading_button_root);
        mTextView = (TextView) findViewById(R.id.loading_button_text);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_button_progress);
    }

    /**
     * Sets the texts shown while idle and while loading, and shows the idle one.
     */
    public void initLoadingText(String normalText, String loadingText) {
        mNormalText = normalText;
        mLoadingText = loadingText;
        mTextView.setText(normalText);
    }

    public RelativeLayout getmRootRl() {
        return mRootRl;
    }

    /**
     * A disabled button takes no taps; a loading one shows the loading text and the spinner.
     */
    public void setButtonStatus(boolean isEnabled, boolean isLoading) {
        mRootRl.setEnabled(isEnabled);
        mRootRl.setClickable(isEnabled);
        mTextView.setText(isLoading ? mLoadingText : mNormalText);
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
