// Stand-in for the FBLikeView library's layout, which no registry serves: the view a layout names for an FBLikeView; it holds the Facebook SDK's LikeView.
package com.inthecheesefactory.lib.fblike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.share.widget.LikeView;

public class FBLikeLayout extends FrameLayout implements FBLikeView {

    private final LikeView likeView;

    public FBLikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        likeView = new LikeView(context);
        addView(likeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public LikeView getLikeView() {
        return likeView;
    }
}
