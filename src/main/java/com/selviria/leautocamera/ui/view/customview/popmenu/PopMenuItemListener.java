/*
 * Receives the chosen entry of a PopMenu, given by its position.
 */
package com.selviria.leautocamera.ui.view.customview.popmenu;

public interface PopMenuItemListener {

	void onItemClick(PopMenu popMenu, int postion);

}
