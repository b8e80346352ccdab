// Stand-in for mehdi.sakout.fancybuttons.FancyButton (Android-Fancybuttons library, not on Maven Central):
// a plain clickable button; layouts style it with the usual android:* attributes. No custom attributes.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Extends Button, not LinearLayout; fancy attributes are ignored.
 */
public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
