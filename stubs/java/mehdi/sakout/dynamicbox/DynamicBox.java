// Stand-in for mehdi.sakout.dynamicbox.DynamicBox (DynamicBox library, not on Maven Central): keeps custom views
// by tag and shows one in place of the target view, at the target's position in the target's parent;
// hideAll puts the target view back.
package mehdi.sakout.dynamicbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Swaps views directly into the target's parent slot, with no switching animation and none of the
 * library's built-in loading or error layouts.
 */
public class DynamicBox {
    private final View target;
    private final HashMap<String, View> customViews = new HashMap<String, View>();
    private View shown;

    public DynamicBox(Context context, View target) {
        this.target = target;
        this.shown = target;
    }

    public void addCustomView(View customView, String tag) {
        customViews.put(tag, customView);
    }

    public void showCustomView(String tag) {
        show(customViews.get(tag));
    }

    public void hideAll() {
        show(target);
    }

    private void show(View view) {
        ViewGroup parent = (ViewGroup) shown.getParent();
        if (view == null || view == shown || parent == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        int index = parent.indexOfChild(shown);
        parent.removeViewAt(index);
        parent.addView(view, index, target.getLayoutParams());
        shown = view;
    }
}
