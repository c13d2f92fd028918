// Stand-in for SpringView's BaseHeader (com.liaoinstan.springview.container): the base class of a
// header; subclasses give its view and its drag callbacks.
package com.liaoinstan.springview.container;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseHeader implements SpringView.DragHander {
}
