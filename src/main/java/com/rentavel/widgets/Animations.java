/*
 * Supplies view animations loaded from the app's animation resources.
 */
package com.rentavel.widgets;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rentavel.R;

public class Animations {
    Animation  DelUp;
    Animation  DelDown;

    /**
     * Builds a new Animation from R.anim.del_down on every call, resolving the resource through
     * the given context.
     */
    public  Animation  getDownAnimation(Context context) {
        return AnimationUtils.loadAnimation(context,
                R.anim.del_down);
    }

}
