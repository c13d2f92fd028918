// Stand-in for EasingInterpolator (com.daasuu.ei): the easing curves that the served ShineButton asks for.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
