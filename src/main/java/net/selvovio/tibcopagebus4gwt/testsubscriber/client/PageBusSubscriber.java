/*
 * Builds a test panel that shows a PageBusAdapter log above a row of buttons and check boxes, each
 * button calling one adapter method on one fixed subject. Subscribe attaches SubscriberData
 * serialised by a SubscriberDataJsonizer, and Publish sends a PersonRepository of three Person
 * objects serialised by a PersonRepositoryJsonizer. A listener registered in the constructor
 * handles callbacks for that subject. It turns both payloads back into objects with the same
 * jsonizer types and shows them in an alert. Logging and cursor moving start enabled, and the two
 * check boxes are then set from the adapter so they match its state.
 */
package net.selvovio.tibcopagebus4gwt.testsubscriber.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import net.selvovio.tibcopagebus4gwt.client.PageBusAdapter;
import net.selvovio.tibcopagebus4gwt.client.PageBusAdapterException;
import net.selvovio.tibcopagebus4gwt.client.PageBusEvent;
import net.selvovio.tibcopagebus4gwt.client.PageBusListener;

import org.jsonmaker.gwt.client.Jsonizer;

/**
 * 
 * Test module for PageBus4GWT.
 * <br>
 * Add your post load UI here.
 * 
 */
public final class PageBusSubscriber extends Composite {
	/**
	 * The three button handlers and the listener's subject filter all use this one string, so
	 * changing it here keeps them in step.
	 */
	private final String messageSubject = "net.selvovio.tibcopagebus4gwt.testsubscriber.client.PageBusSubscriber.test";
	/**
	 * Assigned once in the constructor and read later by the anonymous click handlers and the
	 * callback listener.
	 */
	private final PageBusAdapter pageBusAdapter;
	
	//=== CONSTRUCTION =============================================================================
	public PageBusSubscriber() {
		
		//	Create panels and widgets
		VerticalPanel verticalPanel = new VerticalPanel();
		initWidget(verticalPanel);
		this.setSize("100%", "100%");
		verticalPanel.setSize("100%", "100%");
		
			HorizontalPanel logHPanel = new HorizontalPanel();
			verticalPanel.add(logHPanel);
			verticalPanel.setCellVerticalAlignment(logHPanel, HasVerticalAlignment.ALIGN_MIDDLE);
			verticalPanel.setCellHorizontalAlignment(logHPanel, HasHorizontalAlignment.ALIGN_CENTER);
			// Giving this cell the full height lets the log fill the panel, while the button bar
			// below keeps its own small height.
			verticalPanel.setCellHeight(logHPanel, "100%");
			verticalPanel.setCellWidth(logHPanel, "100%");
			logHPanel.setSize("100%", "100%");
			logHPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
			
				pageBusAdapter = new PageBusAdapter();
				logHPanel.add( this.pageBusAdapter );
				logHPanel.setCellVerticalAlignment(pageBusAdapter, HasVerticalAlignment.ALIGN_MIDDLE);
				logHPanel.setCellHorizontalAlignment(pageBusAdapter, HasHorizontalAlignment.ALIGN_CENTER);
				logHPanel.setCellWidth(pageBusAdapter, "100%");
				pageBusAdapter.setSize("100%", "100%");
				logHPanel.setCellHeight(pageBusAdapter, "100%");
		
			HorizontalPanel buttonBarHPanel = new HorizontalPanel();
			verticalPanel.add(buttonBarHPanel);
			buttonBarHPanel.setSize("100%", "30");
			buttonBarHPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
			buttonBarHPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
			
				HorizontalPanel buttonHPanel = new HorizontalPanel();
				buttonBarHPanel.add(buttonHPanel);
				buttonHPanel.setSize("100%", "100%");
				buttonHPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
				buttonHPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		
					Button btnPubSubscribeButton = new Button();
					buttonHPanel.add(btnPubSubscribeButton);
					btnPubSubscribeButton.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							doSubscribe();
						}
					});
					btnPubSubscribeButton.setText("Subscribe");
		
					Button btnPubPublishButton = new Button();
					buttonHPanel.add(btnPubPublishButton);
					btnPubPublishButton.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							doPublish();
						}
					});
					btnPubPublishButton.setText("Publish");
		
					Button btnPubUnsubscribeButton = new Button();
					buttonHPanel.add(btnPubUnsubscribeButton);
					btnPubUnsubscribeButton.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							doUnsubscribe();
						}
					});
					btnPubUnsubscribeButton.setText("Unsubscribe");
		
					Button btnClearLogButton = new Button();
					buttonHPanel.add(btnClearLogButton);
					btnClearLogButton.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							doClearLog();
						}
					});
					btnClearLogButton.setText("Clear Log");
		
					// Declared final so the anonymous click handler can read its checked state
					// when it is clicked.
					final CheckBox chkEnableLoggingCheckBox = new CheckBox();
					buttonHPanel.add(chkEnableLoggingCheckBox);
					chkEnableLoggingCheckBox.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							pageBusAdapter.EnableLogging( chkEnableLoggingCheckBox.isChecked() );
						}
					});
					chkEnableLoggingCheckBox.setText("Logging");
					
					//	Set initial state for logging
					this.pageBusAdapter.EnableLogging( true );
					// The box is set from the adapter rather than hard-coded to true, so the box
					// and the adapter cannot start out of step.
					chkEnableLoggingCheckBox.setChecked( this.pageBusAdapter.isLoggingEnabled() );

					final CheckBox chkMoveCursorCheckBox = new CheckBox();
					buttonHPanel.add(chkMoveCursorCheckBox);
					chkMoveCursorCheckBox.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							pageBusAdapter.setMoveCursorOnEvent( chkMoveCursorCheckBox.isChecked() );
						}
					});
					chkMoveCursorCheckBox.setText("Move Cursor");
					
					//	Set initial state for cursor move on log update
					this.pageBusAdapter.setMoveCursorOnEvent( true);
					// Same pattern as the logging box: the adapter's flag is set first and the box
					// copies it.
					chkMoveCursorCheckBox.setChecked( this.pageBusAdapter.isMoveCursorOnEvent() );

					// The adapter passes every subscription callback to each registered listener,
					// whatever the subject, so this listener filters by subject itself.
					pageBusAdapter.addPageBusSubscriptionCallbackListener( new PageBusListener() {

						public void onPageBusSubscriptionCallback( PageBusEvent event ) {
							// Callbacks for any other subject are dropped before any data is read.
							if ( !event.getSubject().equals( messageSubject ) ) return;

							//	Get message
							PersonRepository personRepository = null;
							
							try
							{
								// GWT.create yields a jsonizer for the interface, and getMessage
								// uses it to turn the JSON message back into an object. If this
								// fails, an alert is shown and personRepository stays null.
								personRepository = ( PersonRepository ) event.getMessage( GWT.create( PersonRepositoryJsonizer.class  ) );
							}
							catch( PageBusAdapterException pbae )
							{
								Window.alert("Failed to retrieve message data" + "\n\n" + pbae.toString() + "\n\n" + pbae.getCause().toString() );
							}
							
							//	Get subscriber data
							SubscriberData subscriberData = null;
							
							try
							{
								// Same as the message step, but for the subscriber data given at
								// subscribe time. A failure leaves subscriberData null.
								subscriberData = ( SubscriberData ) event.getSubscriberData( GWT.create( SubscriberDataJsonizer.class)) ;
							}
							catch( PageBusAdapterException pbae )
							{
								Window.alert("Failed to retrieve subscription data" + "\n\n" + pbae.toString() + "\n\n" + pbae.getCause().toString() );
							}
							
							// String.valueOf prints "null" for a payload that failed to load, so
							// this alert still shows even after the earlier error alerts.
							Window.alert( "Received event '" + event.getSubject() + "'" +
									      "\n\n" +
										  "Message Data" +
									      "\n\n" +
									       String.valueOf( personRepository ) +
									      "\n\n" +
									      "Subscriber Data" +
									      "\n\n" +
									      String.valueOf( subscriberData ) );
						}

						public String getName() {
							return "testListener";
						}
								
					});
	}
	
	//=== button handlers ==========================================================================
	private void doSubscribe()
	{
		try
		{
			// The message and its jsonizer are passed as null, so the adapter sends no message
			// data and only serialises the subscriber data. Subscribing again replaces the earlier
			// subscription, because the adapter drops any subscription it already holds for the
			// subject first.
			pageBusAdapter.PageBusSubscribe( this.messageSubject,null, null, this.createSubscriberData() , GWT.create( SubscriberDataJsonizer.class ));
		}
		catch( PageBusAdapterException pbae )
		{
			Window.alert( "Subscription to "+ messageSubject + " failed" + "\n\n" + pbae.toString() + "\n\n" + pbae.getCause().toString() );
		}
	}
		
	private void doPublish()
	{
		try
		{
			// The adapter serialises the repository to JSON, logs it, and then publishes it. It
			// returns without doing anything if the subject, message or jsonizer is null.
			this.pageBusAdapter.PageBusPublish( this.messageSubject , this.createMessageData(), GWT.create( PersonRepositoryJsonizer.class ));
		}
		catch( PageBusAdapterException pbae )
		{
			Window.alert( "Publication of "+ messageSubject + " failed" + "\n\n" + pbae.toString() + "\n\n" + pbae.getCause().toString() );
		}
	}

	private void doUnsubscribe()
	{
		try
		{
			// If the adapter holds no subscription for the subject, it returns without error.
			this.pageBusAdapter.PageBusUnsubscribe( this.messageSubject );

		}
		catch( PageBusAdapterException pbae )
		{
			Window.alert( "Failed to ubsubscribe from "+ messageSubject + "\n\n" + pbae.toString() + "\n\n" + pbae.getCause().toString() );
		}
	}

	private void doClearLog()
	{
		// Only the log text is cleared; subscriptions and listeners stay as they are.
		this.pageBusAdapter.ClearBuffer();
	}

	//=== private methods ==========================================================================
	private SubscriberData createSubscriberData()
	{
		//	This is first serialised to json using a jsonizer
		//	Must be supplied to the appropriate subscription
		
		SubscriberData subscriberData = new SubscriberData();
		
		// These values come back in each callback as the subscriber data shown in the alert.
		subscriberData.setHeader( "myHeader" );
		subscriberData.setBody( "myBody" );
		
		return subscriberData;
	}
	
	private PersonRepository createMessageData()
	{
		// This is first serialised to json using a jsonizer
		// Must be supplied to the appropriate publication
		
		PersonRepository personRepository = new PersonRepository();
		
		personRepository.setName( "testRepository" );
		
		// A raw collection, filled below in the order person1, person2, person3.
		Collection persons = new ArrayList();
		
		Person person;
		
		
		person = new Person();		
		person.setName("person1");
		person.setDescription("This is person1");
		person.setIntValue(101);
		// Each person is stamped with the current time, so the three dates may differ slightly.
		person.setDateValue( new Date() );
		person.setFloatValue( 0.101f );
		// JSON has no literal for infinity or NaN, so how these values and person3's near-maximum
		// double come out depends on the jsonizer.
		person.setDoubleValue( Double.POSITIVE_INFINITY );
		person.setBooleanValue( true );
		
		Person person2;
		person2 = new Person();	
		person2.setName("person2");
		person2.setDescription("This is person2");
		person2.setIntValue(102);
		person2.setDateValue( new Date() );
		person2.setFloatValue( 0.102f );
		person2.setDoubleValue( Double.NaN );
		person2.setBooleanValue( false );

		Person person3;
		person3 = new Person();	
		person3.setName("person3");
		person3.setDescription("This is person3");
		person3.setIntValue(103);
		person3.setDateValue( new Date() );
		person3.setFloatValue( 0.103f );
	    person3.setDoubleValue( 1.7976E308 );
		person3.setBooleanValue( false );


		persons.add( person);
		persons.add( person2);
		persons.add( person3);
		
		// The list is handed to the repository after all three persons have been added.
		personRepository.setPersons( persons );
		
		return personRepository; 

	}
	
}
