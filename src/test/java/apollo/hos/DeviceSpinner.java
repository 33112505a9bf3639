package apollo.hos;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's AbsSpinner shadow calls onItemSelected on every setSelection, even for the
 * position already selected; a device calls it only when a layout pass sees a new selection.
 * DriverProfileActivity's exemption spinner re-selects its own position from onItemSelected,
 * which under that shadow recurses without end, so the spinner behaves as on a device here
 * (the logbook tests and the start use it).
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
    @RealObject
    private AbsSpinner spinner;

    @Implementation
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
