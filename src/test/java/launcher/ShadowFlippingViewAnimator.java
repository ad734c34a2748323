package launcher;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: a ViewAnimator (a ViewFlipper's base) turns its pages as Android does, starting its
 * in and out animations on them (Robolectric's own shadow switches pages without them, so they
 * never start or end). The view animations run as the screen is drawn (see App.settle).
 */
@Implements(ViewAnimator.class)
public class ShadowFlippingViewAnimator extends ShadowViewGroup {
}
