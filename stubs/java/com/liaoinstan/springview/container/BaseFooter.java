// Stand-in for SpringView's BaseFooter (com.liaoinstan.springview.container): the base class of a
// footer; subclasses give its view and its drag callbacks.
package com.liaoinstan.springview.container;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseFooter implements SpringView.DragHander {
}
