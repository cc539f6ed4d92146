/*
 * Shows a welcome screen whose single button leads on to the offers screen, over a background
 * image that pans slowly from side to side. Once the image view is laid out, its drawable is
 * scaled to the view height. An ObjectAnimator then drives a helper's translate setter across the
 * part of the image wider than the view. Each finished pan flips the direction and starts the
 * next, so the motion repeats in a loop.
 */
package com.dortelio.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dortelio.PropertyHelper;
import com.dortelio.R;

public class WelcomeActivity extends AppCompatActivity {
    // Currently running background animator
    private ValueAnimator mCurrentAnimator;
    private ImageView backgroundImage;
    /**
     * Length of one pan in milliseconds, so a full back-and-forth takes 40 seconds.
     */
    private static final int DURATION = 20000;
    private static final int RightToLeft = 1;
    private static final int LeftToRight = 2;
    private final Matrix mMatrix = new Matrix();
    /**
     * The first pan runs left to right because this is the starting value.
     */
    private int mDirection = LeftToRight;

    // Scale factor of the background image
    private float mScaleFactor;
    private RectF mDisplayRect = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_2);
        Typeface nationale = Typeface.createFromAsset(getAssets(), "font/Nationale-Regular.ttf");
        Button next = (Button) findViewById(R.id.welcome_next_btn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the first-request status before leaving. The extra asks the offers
                // screen to animate in, and finish() removes this screen from the back stack.
                PropertyHelper.saveFirstRequestStatus(getBaseContext());
                Intent offersListActivity = new Intent(getApplicationContext(), OffersActivity.class);
                offersListActivity.putExtra("com.dortelio.offer.show.activity.anim", true);
                startActivity(offersListActivity);
                finish();
            }
        });
        next.setTypeface(nationale);
        initBackgroundImage();
    }

    private void initBackgroundImage() {
        backgroundImage = (ImageView) findViewById(R.id.my_awesome_background_image);
        // Posted so it runs after layout, when the view's height is no longer 0.
        backgroundImage.post(new Runnable() {
            @Override
            public void run() {
                // Fits the image to the view height: a view 1920 high and a drawable 1280 high
                // give 1.5.
                mScaleFactor = (float) backgroundImage.getHeight() / (float) backgroundImage.getDrawable().getIntrinsicHeight();
                mMatrix.postScale(mScaleFactor, mScaleFactor);
                backgroundImage.setImageMatrix(mMatrix);
                animate();
            }
        });

    }

    private void animate() {
        updateDisplayRect();
        if (mDirection == RightToLeft) {
            // The offset is the scaled width minus the view width. A 1000-wide drawable at 1.5 is
            // 1500 wide, so in a 1080-wide view it pans from 0 to -420, and the other way from
            // -420 back to 0.
            animate(mDisplayRect.left, mDisplayRect.left - (mDisplayRect.right - backgroundImage.getWidth()));
        } else {
            animate(mDisplayRect.left - (mDisplayRect.right - backgroundImage.getWidth()), mDisplayRect.left);
        }
    }

    private void animate(float from, float to) {
        MatrixImageView matrixImageView = new MatrixImageView(backgroundImage, mScaleFactor);
        // ObjectAnimator finds setMatrixTranslateX from the property name and calls it each frame,
        // so that method name has to match.
        mCurrentAnimator = ObjectAnimator.ofFloat(matrixImageView, "matrixTranslateX", from, to);
        mCurrentAnimator.setDuration(DURATION);
        // When a pan ends, the direction flips and animate() measures again and starts the
        // opposite pan, so panning never stops by itself.
        mCurrentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mDirection == RightToLeft) {
                    mDirection = LeftToRight;
                } else {
                    mDirection = RightToLeft;
                }
                animate();
            }
        });
        mCurrentAnimator.start();
    }

    private void updateDisplayRect() {
        // Maps the drawable bounds through the scale-only matrix, giving left 0 and right equal to
        // the scaled width.
        mDisplayRect.set(0, 0, backgroundImage.getDrawable().getIntrinsicWidth(),
                backgroundImage.getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);
    }

    class MatrixImageView {
        private final ImageView mImageView;
        private final Matrix mMatrix = new Matrix();
        private float mScaleFactor;

        public MatrixImageView(ImageView imageView, float scaleFactor) {
            mImageView = imageView;
            mScaleFactor = scaleFactor;
        }

        /**
         * Rebuilds the matrix each frame, so shifts do not pile up: it scales first, then moves by
         * dx.
         */
        public void setMatrixTranslateX(float dx) {
            mMatrix.reset();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postTranslate(dx, 0);
            mImageView.setImageMatrix(mMatrix);
        }
    }
}
