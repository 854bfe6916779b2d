/*
 * Shows a fullscreen, portrait-only guide that slides through a fixed set of images, with a title
 * and summary for each, driven by two buttons and the back key. Three parallel arrays supply the
 * image, title and summary for each step. mCurrentStep indexes all three arrays and tracks which
 * child the ViewFlipper shows. onCreate builds the flipper pages and loads the slide animations
 * through initLayout before any click can use them. Every later move goes through nextStep, which
 * relabels the buttons and refreshes the text, and finishing can also start the launcher when the
 * intent asked for a first run.
 */
package com.mediatek.oobe.qsg;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mediatek.oobe.R;
import com.mediatek.oobe.utils.PDebug;
import com.mediatek.oobe.utils.Utils;

/**
 * Quick start guide that pages through images, each with a title and a
 * summary, using the left and right buttons.
 */
public class QuickStartGuideMainForTecno extends Activity implements
        View.OnClickListener {

    /**
     * Image, title and summary for step i sit at index i of these three arrays, so the arrays must
     * keep the same length; the flipper gets one page per image, in this order.
     */
    private static final int[] IMAGEVIEW = { R.drawable.shwo_menu_fro_oobe,
            R.drawable.show_quick_bar_for_oobe};
    private static final int[] TITLE = { R.string.show_menu_titile_for_oobe,
            R.string.show_quick_bar_title_for_oobe};
    private static final int[] SUMMARY = { R.string.show_menu_summary_for_oobe,
            R.string.show_quick_bar_summary_for_oobe};
    private ViewFlipper mViewFlipper;
    private TextView mTitle;
    private TextView mSummary;
    private Button mLeftBtn;
    private Button mRightBtn;
    // 0 is starting page
    private int mCurrentStep = 0;
    /**
     * Read from the "mIsFirstRun" intent extra in initLayout; it decides whether finishQsg starts
     * the launcher before closing.
     */
    private boolean mIsFirstRun = false;

    @Override
    protected void onCreate(Bundle icicle) {
        PDebug.Start("QuickStartGuideMainForTecno.onCreate");
        super.onCreate(icicle);

        PDebug.Start("setContentView");
        setContentView(R.layout.videoview_layout);
        PDebug.End("setContentView");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initLayout();
        // Only the title and summary are set here; the button labels keep the layout's text until
        // nextStep first runs after a click or back press.
        updateTitleSummary(true, mCurrentStep);
        PDebug.End("QuickStartGuideMainForTecno.onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

 // Animation resources.
    Animation mLeftInAnimation;
    /**
     * Set in prepareImageView. Going back pairs left-in with right-out and going forward pairs
     * right-in with left-out, so pages slide in the direction of travel.
     */
    Animation mLeftOutAnimation;
    Animation mRightInAnimation;
    Animation mRightOutAnimation;
    @Override
    public void onClick(View v) {

        // The action is chosen by the button's current label, not by the step number, so the
        // labels nextStep sets must match these string resources exactly.
        if (v == mLeftBtn) {
            String btnText = (String) mLeftBtn.getText();
            if (getString(R.string.oobe_btn_text_skip).equals(btnText)) {
                finishQsg();
            } else if (getString(R.string.oobe_btn_text_back).equals(btnText)) {
            	mViewFlipper.setInAnimation(mLeftInAnimation);
            	mViewFlipper.setOutAnimation(mRightOutAnimation);
                mViewFlipper.showPrevious();
                // The step decreases together with showPrevious so that mCurrentStep keeps naming
                // the visible flipper child.
                mCurrentStep--;
            }
        } else if (v == mRightBtn) {
            String text = (String) mRightBtn.getText();
            if (getString(R.string.oobe_btn_text_next).equals(text)) {
            	mViewFlipper.setInAnimation(mRightInAnimation);
            	mViewFlipper.setOutAnimation(mLeftOutAnimation);
                mViewFlipper.showNext();
                mCurrentStep++;
            } else if (getString(R.string.oobe_btn_text_finish).equals(text)) {
                finishQsg();
            }
        }
        // Runs after every click, even when no branch moved the flipper, so the labels and text
        // always follow mCurrentStep.
        nextStep();
    }

    /**
     * Step 0 gets Skip/Next, the last index gets Back/Finish, and any step in between gets
     * Back/Next. With the two images here, length - 1 is 1, so step 0 shows Skip/Next and step 1
     * shows Back/Finish.
     */
    private void nextStep() {
        if (mCurrentStep == 0) {
            mRightBtn.setText(R.string.oobe_btn_text_next);
            mLeftBtn.setText(R.string.oobe_btn_text_skip);
        } else if (mCurrentStep == IMAGEVIEW.length - 1) {
            mRightBtn.setText(R.string.oobe_btn_text_finish);
            mLeftBtn.setText(R.string.oobe_btn_text_back);
        } else {
            mRightBtn.setText(R.string.oobe_btn_text_next);
            mLeftBtn.setText(R.string.oobe_btn_text_back);
        }
        updateTitleSummary(true, mCurrentStep);
    }

    /**
     * show or hide the title and summary of a step.
     *
     * @param show
     */
    protected void updateTitleSummary(boolean show, int index) {
        // index must lie in 0..TITLE.length-1; the first two setText calls are replaced at once by
        // the per-step strings.
        if (show) {
            mTitle.setText(R.string.qsg_app_name);
            mSummary.setText(R.string.qsg_summary_begin);
            mTitle.setText(TITLE[index]);
            mSummary.setText(SUMMARY[index]);
        } else {
            mTitle.setText("");
            mSummary.setText("");
        }
    }

    private void initLayout() {
        PDebug.Start("initLayout");
        // Adds FLAG_FULLSCREEN only when the window does not already carry it.
        if ((getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
                != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_inage);
        // Also loads the four animations that onClick and onKeyDown hand to the flipper.
        prepareImageView();

        mTitle = (TextView) findViewById(R.id.quickstartguide_title);
        mSummary = (TextView) findViewById(R.id.quickstartguide_summary);

        mLeftBtn = (Button) findViewById(R.id.left_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(this);

        mIsFirstRun = this.getIntent().getBooleanExtra(
                "mIsFirstRun", false);
        PDebug.End("initLayout");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Past step 0 it moves back like the Back button; on step 0 it
        // does nothing, so the back key never closes the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentStep > 0) {
            	mViewFlipper.setInAnimation(mLeftInAnimation);
            	mViewFlipper.setOutAnimation(mRightOutAnimation);
                mViewFlipper.showPrevious();
                mCurrentStep--;
                nextStep();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Both Skip and Finish end here; when mIsFirstRun is true the launcher is started before this
     * activity finishes.
     */
    private void finishQsg() {
        if (mIsFirstRun) {
            Utils.startLauncher(this);
        }
        finish();
    }

    /**
     * Adds one ImageView per IMAGEVIEW entry, so flipper child i matches step i, then loads the
     * slide-in and slide-out animations for both directions.
     */
    private void prepareImageView() {
        int count = IMAGEVIEW.length;
        for (int i = 0; i < count; i++) {
            mViewFlipper.addView(getImageView(IMAGEVIEW[i]));
        }
        mLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.quick_start_slide_left_in);
        mLeftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.quick_start_slide_left_out);
        mRightInAnimation = AnimationUtils.loadAnimation(this, R.anim.quick_start_slide_right_in);
        mRightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.quick_start_slide_right_out);
    }

    private ImageView getImageView(int resId) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resId);
        return imageView;
    }

}
