// Stand-in for transitions-everywhere 1.x, which no reachable registry serves: its
// beginDelayedTransition is the framework's, inherited from android.transition.TransitionManager.
package com.transitionseverywhere;

public class TransitionManager extends android.transition.TransitionManager {
}
