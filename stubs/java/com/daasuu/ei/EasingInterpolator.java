// Stand-in for EasingInterpolator (com.daasuu.ei): an Interpolator that follows one Ease curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
                // 1 - (1 - t)^4: fast start, slows to a stop.
                float t = 1f - input;
                return 1f - t * t * t * t;
            default:
                return input;
        }
    }
}
