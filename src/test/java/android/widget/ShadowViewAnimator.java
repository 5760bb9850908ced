package android.widget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test host's ViewAnimator (and so ViewSwitcher): Robolectric's shows only the child of the
 * index it is given, so an index past the last child hides them all, where a device's wraps to
 * child 0 and shows it. This wraps it as a device does.
 */
@Implements(ViewAnimator.class)
public class ShadowViewAnimator extends org.robolectric.shadows.ShadowViewAnimator {

    @Implementation
    @Override
    protected void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild >= realViewGroup.getChildCount() ? 0 : whichChild);
    }
}
