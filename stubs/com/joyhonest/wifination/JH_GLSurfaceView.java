// Part of the stand-in for the JoyHonest wifination library: the view its native renderer draws
// the stream into. The stand-in renders nothing into it.
package com.joyhonest.wifination;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class JH_GLSurfaceView extends GLSurfaceView {

    public JH_GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
