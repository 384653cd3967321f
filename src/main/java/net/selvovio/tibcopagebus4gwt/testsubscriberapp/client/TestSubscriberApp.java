/*
 * GWT entry point that sizes the page's root panel to 97% and fills it with one PageBusSubscriber
 * widget placed at its top-left corner.
 */
package net.selvovio.tibcopagebus4gwt.testsubscriberapp.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;

import net.selvovio.tibcopagebus4gwt.testsubscriber.client.PageBusSubscriber;

public class TestSubscriberApp implements EntryPoint {
	@Override
	public void onModuleLoad() {
		RootPanel p = RootPanel.get();
		p.setSize("97%", "97%");
		p.setVisible(true);

		PageBusSubscriber sub = new PageBusSubscriber();
		// Adding with coordinates places the widget absolutely at the panel's origin.
		p.add(sub, 0, 0);
		sub.setSize("100%", "100%");
	}
}
