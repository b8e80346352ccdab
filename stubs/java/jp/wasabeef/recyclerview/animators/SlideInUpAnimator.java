// Stand-in for jp.wasabeef.recyclerview.animators.SlideInUpAnimator (recyclerview-animators; the served 1.x
// lacks the Interpolator constructor, 4.x is AndroidX): added items slide up from below into place.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Removals fade as DefaultItemAnimator does, unlike the library, which slides them down; adds
 * start at once, and an unmeasured item starts 48dp low.
 */
public class SlideInUpAnimator extends DefaultItemAnimator {
    private final Interpolator interpolator;

    public SlideInUpAnimator() {
        this(new DecelerateInterpolator());
    }

    public SlideInUpAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().cancel();
        view.setTranslationY(view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().density * 48);
        dispatchAddStarting(holder);
        view.animate().translationY(0).setInterpolator(interpolator).setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setTranslationY(0);
                        dispatchAddFinished(holder);
                    }
                }).start();
        return false;
    }
}
