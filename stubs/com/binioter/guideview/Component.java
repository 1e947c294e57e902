// Stand-in for the guide library's layer interface (com.binioter guideview, not served): the members
// a guide layer implements. The guide overlay that places the layers is not rebuilt here.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    /** The layer's view, built from the given inflater. */
    View getView(LayoutInflater inflater);

    /** Where the layer sits against its target. */
    int getAnchor();

    /** How the layer lines up with its target. */
    int getFitPosition();

    /** Horizontal offset, in dp. */
    int getXOffset();

    /** Vertical offset, in dp. */
    int getYOffset();
}
