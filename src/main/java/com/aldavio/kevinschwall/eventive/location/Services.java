package com.aldavio.kevinschwall.eventive.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.aldavio.kevinschwall.eventive.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 
 * Class for Services Screen
 * 
 * Activity that allows users to search for services near specified location. Points are
 * plotted on a map.
 */
public class Services extends MapActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	//global variables
	int eventId, distance;
	String eventName, location; 
	/**
	 * Stored in microdegrees (degrees × 1E6), e.g. 40.5 becomes 40500000. Both stay 0 when the
	 * geocoder finds no match or fails.
	 */
	double latitude = 0, longitude = 0;
	MyItemizedOverlays itemizedoverlay;
	List<Overlay> mapOverlays;
	//Places reference of each plotted result, used to look up its phone number
	HashMap<OverlayItem, String> references = new HashMap<OverlayItem, String>();
	
	
	/**
	 * Called when the Activity is created
	 * 
	 * Creates the button click listeners, sets latitude and longitude of the current event,
	 * displays map and sets up drop down menu.
	 * 
	 * @param savedInstanceState Bundle object
	 * @return void
	 */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.map );
        
        //setup button click listeners
        Button searchButton = (Button) findViewById( R.id.mapSearchButton );
        searchButton.setOnClickListener( this );
        Button backButton = (Button) findViewById( R.id.mapBackButton );
        backButton.setOnClickListener( this );
        
        //get intents
        Intent mIntent = getIntent();
        eventName = mIntent.getStringExtra( "eventName" );
        eventId = mIntent.getIntExtra( "eventID", 0 );
        location = mIntent.getStringExtra( "location" );
        
        //setup drop down menu
        Spinner spinner = (Spinner) findViewById( R.id.mapDistanceSpinner );
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( this, R.array.map_distance_values, android.R.layout.simple_spinner_item );
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// distance stays 0 until the spinner reports its first selection.
    	spinner.setOnItemSelectedListener( this );
    	spinner.setAdapter( adapter );
    	
    	//set the latitude and longitude
    	Geocoder geocoder = new Geocoder( getApplicationContext() );
        GeoPoint point = new GeoPoint( 0, 0 );
    	try {
    		// The whole colon-separated string is passed as the search text; at most one result is
    		// asked for.
    		List< Address > address = geocoder.getFromLocationName( location, 1 );
            if ( address.size() > 0 ) {
              latitude = ( address.get( 0 ).getLatitude() * 1E6 );
              longitude = ( address.get( 0 ).getLongitude() * 1E6 );    
            } 
            // Built even without a match, in which case it points at 0,0.
            point = new GeoPoint( (int) latitude, (int) longitude );
    	}
    	catch ( IOException e ) {
            e.printStackTrace(); 
        }
      
    	//create map
    	MapView mapView = (MapView) findViewById( R.id.mapview );
    	mapView.setBuiltInZoomControls( true );
    	MapController myMapController = mapView.getController();
        myMapController.setCenter( point );
        // Fixed zoom level 16 on open.
        myMapController.setZoom( 16 );
        mapOverlays = mapView.getOverlays();
        
        //add event icons to the map
        Drawable defaultMarker = getResources().getDrawable( R.drawable.emo_im_happy );
        itemizedoverlay = new MyItemizedOverlays( defaultMarker, this );
        // The event marker is titled with the event name and has no snippet.
        OverlayItem overlayitem = new OverlayItem( point, eventName, null );
        itemizedoverlay.addOverlay( overlayitem );
        mapOverlays.add( itemizedoverlay );
    }
    
    /**
	 * Performs button click logic
	 * 
	 * Executes the correct logic for the button that was clicked.
	 * 
	 * @param v Current view
	 * @return void
	 */ 
    public void onClick( View v ) {
    	//Used to switch between views
    	Intent i;
    	//handle button click
    	switch( v.getId() ) {
    		//query the Google Places service for nearby services
    		case R.id.mapSearchButton:
    			//get name of location service to be searched for
    			EditText serviceField = (EditText) findViewById( R.id.mapServiceName );
    			String serviceType = serviceField.getText().toString();
    			if ( serviceType != null ) {
    				// Radius is distance × 1600; spinner position 0 gives distance 10 and a radius
    				// of 16000. The request runs off the main thread; results are plotted on it.
    				new Thread() { public void run() {
    				try { 
    					//get results back from server
    					DefaultHttpClient httpclient = new DefaultHttpClient();
    					//Build HTTP Request
    					// The search address can be set with the system property places.search.url.
    					HttpPost httpost = new HttpPost( System.getProperty( "places.search.url", "https://maps.googleapis.com/maps/api/place/search/xml?" ) +
    						"location=" + ( latitude / 1E6 ) + "," + ( longitude / 1E6 ) +
    						"&radius=" + ( distance * 1600 ) +
    						"&types=" + URLEncoder.encode( serviceType, "UTF-8" ) + "&" + "client=clientId" + "&sensor=true&" + "signature=SIGNATURE" );
    					// Connection timeout 5 s and read timeout 15 s, both in milliseconds.
    					httpost.getParams().setParameter( "http.connection.timeout", 5000 );  
    					httpost.getParams().setParameter( "http.socket.timeout", 15000 );
    					//Execute Request and get Result
    					HttpResponse response = httpclient.execute( httpost );
    					HttpEntity entity = response.getEntity();
    					BufferedReader in = new BufferedReader( new InputStreamReader( entity.getContent() ) );
    					StringBuffer returnFromServer = new StringBuffer();
    					String line = "";
    					while ( ( line = in.readLine() ) != null ) {
    						returnFromServer.append( line );
        				}
    					
    					//plot each result, titled with its name and its vicinity as snippet
    					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
    						new InputSource( new StringReader( returnFromServer.toString() ) ) );
    					NodeList results = doc.getElementsByTagName( "result" );
    					for ( int r = 0; r < results.getLength(); r++ ) {
    						Element result = (Element) results.item( r );
    						GeoPoint place = new GeoPoint( (int) ( Double.parseDouble( text( result, "lat" ) ) * 1E6 ),
    							(int) ( Double.parseDouble( text( result, "lng" ) ) * 1E6 ) );
    						final OverlayItem item = new OverlayItem( place, text( result, "name" ), text( result, "vicinity" ) );
    						references.put( item, text( result, "reference" ) );
    						runOnUiThread( new Runnable() { public void run() { itemizedoverlay.addOverlay( item ); } } );
    					}
    					findViewById( R.id.mapview ).postInvalidate();
    					
    					//close connections
    					if ( entity != null ) {
    						// Frees the response body before the connection manager is shut down.
    						entity.consumeContent();
    					}
    					httpost.abort();
    					httpclient.getConnectionManager().closeIdleConnections( 15, TimeUnit.MILLISECONDS );
    					// The client is created per search, so its connection manager is shut down
    					// after each request.
    					httpclient.getConnectionManager().shutdown();
    				}
    				//catch any exceptions that occurred
    				catch( Exception e ) {
    					Log.e( "HttpClient Error", String.valueOf( e.getMessage() ) );
    				} 
    				} }.start();
    			}
    			break;
    		//switch back to Location and keep track of Location
    		case R.id.mapBackButton:
    			i = new Intent( getApplicationContext(), Location.class );
            	i.putExtra( "eventName", eventName );
                i.putExtra( "eventID", eventId );
                i.putExtra( "location", location );
                i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( i );
    			break;
    	}
    }
    
    /**
	 * Returns the text of the first element with the given tag inside a search result
	 */
    private static String text( Element result, String tag ) {
    	return result.getElementsByTagName( tag ).item( 0 ).getTextContent();
    }
    
    /**
	 * Returns a boolean value
	 * 
	 * Always returns false
	 * 
	 * @return false
	 */
    @Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; the map never shows a route.
		return false;
	}
    
    /**
	 * Returns the value selected from the drop down menu
	 * 
	 * Calculates distance based on position selected
	 * 
	 * @param view Current view
	 * @return void
	 */
    public void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) {
    	//multiply by 10 instead of a switch
    	distance = ( pos + 1 ) * 10;
    }
    
    /**
	 * Executed when nothing has been selected
	 * 
	 * Required for OnItemSelectedListener 
	 * 
	 * @return void
	 */
    public void onNothingSelected( AdapterView<?> parent ) {}
    
    /**
	 * Handles displaying icons on a map
	 * 
	 * Class allows icons to be clicked and values to be displayed
	 */
    private class MyItemizedOverlays extends ItemizedOverlay< OverlayItem > {

    	private ArrayList<OverlayItem> myOverlays = new ArrayList<OverlayItem>();
    	private Context myContext;
    	
    	/**
    	 * Constructor for MyItemizedOverlays
    	 * 
    	 * @param defaultMarker drawn marker
    	 * @param context current context
    	 */
    	public MyItemizedOverlays( Drawable defaultMarker, Context context ) {
    		// boundCenterBottom anchors the marker so its bottom centre sits on the point.
    		super( boundCenterBottom( defaultMarker ) );
    		myContext = context;
    	}
    	
    	/**
    	 * Adds overlay items to the map
    	 * 
    	 * @param overlay collection of OverlayItems
    	 * @return void
    	 */
    	public void addOverlay( OverlayItem overlay ) {
    		myOverlays.add( overlay );
    		// populate() must follow each add so ItemizedOverlay rereads size() and createItem();
    		// otherwise the new item is not drawn.
    		populate();
    	}
    	
    	/**
    	 * Gets the overlay
    	 * 
    	 * @param i index of the overlay
    	 * @return OverlayItems
    	 */
    	@Override
    	protected OverlayItem createItem( int i ) {
    		// Called with indexes from 0 to size() - 1.
    		return myOverlays.get( i );
    	}
    	
    	/**
    	 * Gets the number of overlays 
    	 * 
    	 * @return size of overlays
    	 */
    	@Override
		public int size() {
    		return myOverlays.size();
    	}
    	
    	/**
    	 * Functionality for when an icon is clicked on the map
    	 * 
    	 * Displays information about the event and contains a button to return to the Map
    	 * 
    	 * @return boolean
    	 */
    	@Override
    	protected boolean onTap( int index ) {
    		OverlayItem item = myOverlays.get( index );
    		AlertDialog.Builder builder = new AlertDialog.Builder( myContext );
    		builder.setIcon( myContext.getResources().getDrawable( R.drawable.emo_im_happy ) );
    		builder.setTitle( item.getTitle() );
    		builder.setMessage( item.getSnippet() );
    		builder.setPositiveButton( "Call", new DialogInterface.OnClickListener() {
			    public void onClick( DialogInterface dialog, int id ) {
			    	//the event's own marker has no place behind it: the dialog just closes
			    	String reference = references.get( item );
			    	if ( reference != null ) {
			    		//the number is fetched off the main thread and dialled on it
			    		new Thread() { public void run() {
			    		try {
			    			//ask the Places details service for the phone number and dial it
			    			DefaultHttpClient httpclient = new DefaultHttpClient();
			    			// The details address can be set with the system property places.details.url.
			    			HttpPost httpost = new HttpPost( System.getProperty( "places.details.url", "https://maps.googleapis.com/maps/api/place/details/xml?" ) +
			    				"reference=" + URLEncoder.encode( reference, "UTF-8" ) + "&" + "client=clientId" + "&sensor=true&" + "signature=SIGNATURE" );
			    			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( httpclient.execute( httpost ).getEntity().getContent() );
			    			httpclient.getConnectionManager().shutdown();
			    			final Intent dial = new Intent( Intent.ACTION_DIAL,
			    				Uri.parse( "tel:" + doc.getElementsByTagName( "formatted_phone_number" ).item( 0 ).getTextContent() ) );
			    			runOnUiThread( new Runnable() { public void run() { myContext.startActivity( dial ); } } );
			    		}
			    		catch( Exception e ) {
			    			Log.e( "HttpClient Error", String.valueOf( e.getMessage() ) );
			    		}
			    		} }.start();
			    	}
			    }
			});
    		builder.setNegativeButton( "Done", new DialogInterface.OnClickListener() {
			    public void onClick( DialogInterface dialog, int id ) {
			    	//close the dialog and return to the map
			    }
			});
    		AlertDialog ad = builder.create();
    		ad.show();
    		 
    		//Get Buttons of ad and reduce their size
    	    Button negButton = ad.getButton( AlertDialog.BUTTON2 );
    	    if ( negButton != null ) {
    	        negButton.setMaxLines( 1 );
    	        negButton.setMinWidth( 100 );
    	    }

    		// Returning true marks the tap as handled.
    		return true;
    	}
    }
}
