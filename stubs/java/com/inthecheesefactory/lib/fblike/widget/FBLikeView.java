// Stand-in for the FBLikeView library, which no registry serves: the Facebook LikeView holder. An interface here, with FBLikeLayout the view that layouts inflate, because the compile class path's android.view.View has an instance onActivityResult(int, int, Intent) that a static method of a View class may not hide.
package com.inthecheesefactory.lib.fblike.widget;

import android.content.Intent;

import com.facebook.share.internal.LikeActionController;
import com.facebook.share.widget.LikeView;

public interface FBLikeView {

    LikeView getLikeView();

    void setVisibility(int visibility);

    /** Hands the result of the like dialog to the Facebook SDK. */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LikeActionController.handleOnActivityResult(requestCode, resultCode, data);
    }
}
