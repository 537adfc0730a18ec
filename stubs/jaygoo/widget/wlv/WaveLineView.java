/*
 * Stand-in for the WaveLineView library widget (an animated sound-wave line), which is not
 * served here. The app keeps it hidden; stopAnim() has no animation to stop.
 */
package jaygoo.widget.wlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WaveLineView extends View {
    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopAnim() {
    }
}
