// Stand-in for transitions-everywhere 1.x, which no reachable registry serves: the framework's
// slide transition towards the given edge.
package com.transitionseverywhere;

public class Slide extends android.transition.Slide {

    public Slide(int slideEdge) {
        super(slideEdge);
    }
}
