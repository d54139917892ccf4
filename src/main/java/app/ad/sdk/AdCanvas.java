/*
 * Shows one full-screen ad before handing control to the host MIDlet's game. The private
 * constructor shows a loading form, checks whether image/gif is a supported media type, and starts
 * one background thread per class load. That thread, run(), queries a tracker and reads control
 * values from its tagged reply, then requests ad XML into adData and loads an image or text
 * creative. It then shows this canvas with Skip/Go commands and polls once a second for paint and
 * user actions. The thread and UI callbacks share adState, commandResult, the static adDone and
 * landingPage. Most failures end in launchGame(), which the launched flag lets run at most once
 * per instance.
 */
package app.ad.sdk;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import app.ad.sdk.data.AdData;
import unnamed.GifDecoder;
import app.ad.sdk.ui.ClickableImageItem;

/**
 * Main class of the Ad 
 * 
 */
public final class AdCanvas extends Canvas implements Runnable,
		CommandListener, ItemStateListener {

	/* states of the shown ad, set by paint() and the ad thread */
	private static final int AD_STATE_INIT = 0;
	/**
	 * Set by paint() after drawing, unless the ad thread has already moved the state to PLAYED.
	 */
	private static final int AD_STATE_DRAWN = 1;
	/**
	 * Set when paint() throws; the polling loop then reports "ED" with the creative URL and stops
	 * polling.
	 */
	private static final int AD_STATE_INVALID = 2;
	/**
	 * Set by the ad thread once it has sent the played and impression calls; paint() never moves
	 * it back to DRAWN, so those calls go out once.
	 */
	private static final int AD_STATE_PLAYED = 3;

	/* results of the user's ad commands */
	private static final int COMMAND_RESULT_DEFAULT = 0;
	/**
	 * Set when platformRequest returns true; openAdLink destroys the MIDlet right after.
	 */
	private static final int COMMAND_RESULT_CLICKED_MUST_EXIT = 1;
	/**
	 * Set when platformRequest returns false; the game keeps running and the polling loop sends
	 * this code (2) in the xml parameter.
	 */
	private static final int COMMAND_RESULT_CLICKED_HOPE_EXIT = 2;
	/**
	 * Set by the Skip Ad command; the polling loop stops without a tracker call.
	 */
	private static final int COMMAND_RESULT_SKIP = 3;
	/**
	 * Set by the ad thread after it has acted on a result, so the same result is not handled
	 * twice.
	 */
	private static final int COMMAND_RESULT_CALLED = 10;

	/**
	 * Static, so it is shared by every instance: once true, run() skips the whole ad flow, and the
	 * end of the polling loop no longer launches the game.
	 */
	private static boolean adDone = false;
	/**
	 * Static guard so only the first instance built with the private constructor starts the ad
	 * thread; later instances only show the loading form.
	 */
	private static boolean firstLaunch = true; 
	private MIDlet midlet;
	private Display display;
	private Image adImage;

	private Image friendsImage;

	private Image continueImage;
	private String impressionUrl = "";
	private String clickUrl = "";
	private String landingPage = "";
	private String adFormat = "";
	private String creativeUrl = "";
	private String adText = "";
	private String supportiveText = "";
	/**
	 * Filled node by node by setAttrFromXml while fetchAdXml reads the ad XML; run() reads and
	 * trims its getters afterwards.
	 */
	private AdData adData = new AdData();
	private String[] supportedContentTypes;

	/**
	 * Decides in run() which GIF creatives go to Image.createImage and which go through
	 * GifDecoder.
	 */
	private boolean gifSupported = false;
	private String buildId = null;
	private String trackerUrl = null;
	private String trackerResponse = null;
	private String trackerBaseUrl = null;
	private ClickableImageItem friendsItem = null;
	private ClickableImageItem continueItem = null;
	/**
	 * Per-instance guard that keeps launchGame from calling into the host twice.
	 */
	private boolean launched = false;
	/**
	 * Set by showConnectScreen so the connect form is built at most once.
	 */
	private boolean connectShown = false;

	/**
	 * Volatile because paint() writes it on the UI thread while the ad thread polls it.
	 */
	private volatile int adState = AD_STATE_INIT;
	/**
	 * Written on the UI thread by commandAction and openAdLink, and read and reset by the ad
	 * thread's polling loop.
	 */
	private int commandResult = COMMAND_RESULT_DEFAULT;
	
	/**
	 * Collects every parsed node as "<name>value" only for the final console print in fetchAdXml.
	 */
	private String xmlLog = "";
	/**
	 * Construction time in milliseconds as text; every tracker call sends it as the ui parameter.
	 */
	private String timestamp = "";
	private StringItem welcomeItem = null;
	private ImageItem logoImageItem = null;

	/**
	 * Public static flag that launchGame sets before calling into the host MIDlet.
	 */
	public static boolean gameLaunched = false;


	private String friendsLaunchUrl = "";
	private String adUrl = "";
	private String adBrowser = "";
	private String connectEnabled = "";
	private String genre = "";
	private String subGenre = "";
	/**
	 * Replaced by the tracker's zTimeout value; with "0" the polling loop checks once and then
	 * waits one second.
	 */
	private String timeoutMs = "0";
	/**
	 * Used by the error handlers as the pause before launching; this default applies until the
	 * tracker reply has been parsed.
	 */
	private String errorTimeoutMs = "3000";
	private String message = "";

	/**
	 * Built by buildAdUrl from the tracker's ad URL plus device values, then passed to fetchAdXml.
	 */
	private String adRequestUrl = "";


	
	/**
	 * First non-empty value from the vendor property list in run(), or "" when none is set.
	 */
	private String imei = "";
	private String deviceMake = "";

	private Font textFont;
	private Font supportiveFont ;

	/** Build version sent to the tracker */
	private String buildVersion = "5";
	
	/**App Id to be used by tracker and ad request url*/
	
	private String appId = "";
	
	/**
	 * Leaves every field at its default: no display, no MIDlet and no ad thread.
	 */
	public AdCanvas(){
		
	}
		
	
	
	/** Shows a loading message and starts the ad thread.
	 *  @param parent the parent MIDlet calling this constructor
	 *  @param buildId the build id of this Game 
	 *  @param trackerURL the base url of the tracker
	 */
	private AdCanvas(MIDlet parent, String buildId, String trackerURL){
		// Holds the message for the step in progress; if that step throws, the catch shows it. For
		// example, a failing getSupportedContentTypes call shows "Unable to get MediaTypes".
		String output = "";
		try {
			System.out.println("Build Version = "+ buildVersion);
			
			output = "Unable to set date";
			Date date = new Date();
			output = "Unable to set time";
			Long timeNow = new Long(date.getTime());
			output = "Unable to set date-time";
			// The same timestamp string goes with every tracker and error call from this instance.
			timestamp = timeNow.toString();
			
			output = "Unable to set Build";
			this.buildId = buildId;
			
			output = "Unable to set Playhub Tracker"; 
			trackerBaseUrl = trackerURL;
			
			output = "Unable to set Game MIDlet";
			this.midlet = parent;
						
	        // A new instance has no display yet, so it is fetched here before showMessage needs
	        // it.
	        if (display == null) {
	            display = Display.getDisplay(midlet);
	        }
	        
	        output = "Unable to set dispFC";
	        
	        showMessage("Connecting...", "Please wait while Game is loading...");
	        
	        output = "Unable to get MediaTypes";

	        // Passing null asks MMAPI for the content types of all protocols; the loop below then
	        // looks for image/gif, ignoring case.
	        supportedContentTypes = Manager.getSupportedContentTypes(null);
			int x = supportedContentTypes.length;
			
			output = "Unable to get GIF MIME Types";
			for (int i=0;i<x;i++) {
				if (supportedContentTypes[i].equalsIgnoreCase("image/gif")) {
					gifSupported = true;
				}
			}
			
			output = "Unable to Initialize Ad Thread";
			
			// the ad thread is started only once
			if (firstLaunch) {
				// The thread runs run() on this instance and shares all its fields with the UI
				// callbacks.
				Thread adThread = new Thread(this);
	            output = "Unable to Start Ad Thread";
	            adThread.start();
			
	            firstLaunch = false;
			}
		} catch (Exception e) {
			// launch game itself if an error occurs
			
			try{
				// Waits the error timeout so the failure text stays visible; a non-positive value
				// skips both the form and the wait.
				int errorTimeout = Integer.parseInt(errorTimeoutMs);

				if (errorTimeout > 0) {				
					showMessage("Launching...",output);
					Thread.sleep(errorTimeout);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		
			// Falls back to the game so a failure in setup never blocks play.
			launchGame();
			
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * Apart from previous constructor, this one takes a extra
	 * App ID to be used in HTTP call 
	 * @param parent
	 * @param buildId
	 * @param trackerURL
	 * @param appId
	 */
	
	public AdCanvas(MIDlet parent, String buildId, String trackerURL, String appId){
		
		// The private constructor has already shown the loading form and may have started the ad
		// thread before appId is set below; a null appId keeps the empty default.
		this(parent,buildId,trackerURL);
		
		System.out.println(" AppId + "+appId);
		
		if(appId!=null)
		 this.appId = appId;
	}
	
	
	/**
	 * Shows Text in a Form
	 * @param title
	 * @param text
	 */
	private  void showMessage(String title, String text) {
		if(text !="")
		{
			Form form = new Form(title);
	        form.append(text);
	        
	        display.setCurrent(form);
		}
    }
	

	/** Utility for retrieving system properties.
	 * @param propertyNames an array of property names to check.
	 * @return the first non-empty property value found in the given names, or an empty string if none found. 
	 */
    private static String firstSystemProperty(String[] propertyNames) {

        // Returned when no name gives a non-empty value or when a property lookup throws.
        String value = "";

        try {
        	for (int i=0;i<propertyNames.length;i++) {

        		String propertyName = propertyNames[i];
        		String property = System.getProperty(propertyName);
        		
        		// The array order is the priority: the first non-null, non-empty value wins.
        		if (property != null && !"".equals(property)) {        				
        			return property; // first hit returns
        		}
        	}
                    
	    } catch (Exception e) {
	    }
        
        return value;
    }

    private String stage = ""; // error ref


    
      /** Searches for a supplied tag and returns the value of that tag.
	 * @param strTag the key of the tag we're looking for.
	 * @param theString the buffer containing the source string.
	 * @return the value enclosed in the supplied tag.
	 */
	private  String extractTag(String strTag,
			String theString) {
		
		stage = "strtag"+strTag; // error ref
		
		String openTag = "<" + strTag + ">";
		String closeTag = "</" + strTag + ">";
		
		// Takes the text between the first open tag and the first close tag; later repeats are
		// ignored.
		String strValue = theString.substring(theString.indexOf(openTag)
				+ openTag.length(), theString.indexOf(closeTag));
		
		System.out.println(strTag + "=" + strValue);
		
		stage = ""; // error ref
		
		return strValue;
	}


	/**
	 * Builds Ads Url to fetch the advertisements details from Interface		 
	 * @param url
	 * @param deviceModel browser value sent by the tracker
	 * @param imeiNumber GSM feature, if available
	 * @param phonePlatform Platform of the Phone
	 * @return URL string to request for Ad details 
	 */
	private String buildAdUrl(String url, String deviceModel, String imeiNumber, String phonePlatform) {
		
		Date date = new Date();
		
		/*
		 * Generate a random number that is appended to the ad url
		 */
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		Random generator = new Random();
		// The absolute value of a random int becomes a path segment of the ad request.
		int randomInteger = generator.nextInt();
		generator.setSeed(System.currentTimeMillis());
		String id = String.valueOf(Math.abs(randomInteger));

		// Values longer than 25 characters are cut to their first 24 before encoding.
		if (deviceModel.length() > 25) {
			stage = "ZAdLnk9";
			deviceModel = deviceModel.substring(0, 24);
		}

		if (phonePlatform.length() > 25) {
			stage = "ZAdLnk10";
			phonePlatform = phonePlatform.substring(0, 24);
		}

		StringBuffer urlParams = new StringBuffer();

		// The id is appended straight to the tracker's ad URL before "?". For example, an ad URL
		// ending in "/ad/" with id 42 gives ".../ad/42?br=...".
		urlParams.append(url);
		urlParams.append(id);
		urlParams.append("?");
		urlParams.append("br=");
		urlParams.append(urlEncode(deviceModel));
		urlParams.append("&ht=");
		urlParams.append(new Integer(getHeight()).toString());
		urlParams.append("&wd=");
		urlParams.append(new Integer(getWidth()).toString());
		urlParams.append("&make=");
		urlParams.append(urlEncode(phonePlatform));
		urlParams.append("&os=");
		// The OS value is the first non-empty of the two firmware properties, or "" when neither
		// is set.
		urlParams.append(urlEncode(firstSystemProperty(new String[] {"SOFTWARE_VERSION", "sprint.device.firmware.version"})));
		urlParams.append("&size=");
		urlParams.append("1");
		urlParams.append("&im=");
		urlParams.append(urlEncode(imeiNumber));
		urlParams.append("&e_p=");
		// urlEncode keeps only letters and digits, so with buildId "7", genre "a" and subGenre
		// "b", the value "g=7__a__b" is sent as "g%3D7%20%20a%20%20b".
		urlParams.append(urlEncode(new StringBuffer("g=").append(
				buildId).append("__").append(genre).append("__").append(
				subGenre).toString()));		
		urlParams.append("&acid=");
		urlParams.append("0");
		
		urlParams.append("&aid=");
		urlParams.append(urlEncode(appId));

		
		return  urlParams.toString();
	}
	/** Handle click on command buttons 
	 * */
	public final void commandAction(Command command, Displayable displayable) {
		try {
			// Commands are matched by label, ignoring case, so these strings must match the
			// Command labels created in run().
			if ("Skip Ad".equalsIgnoreCase(command.getLabel())) {
				
				// Setting adDone keeps run() from launching the game again after its polling loop,
				// and SKIP makes that loop stop at its next check.
				adDone = true;
				
				commandResult = COMMAND_RESULT_SKIP;

				// The connect form is shown only when the tracker's zEnCnct value is "true",
				// ignoring case; any other value starts the game.
				if(connectEnabled.equalsIgnoreCase("true")) {
					if (!connectShown)showConnectScreen();
				} else {
					launchGame();
				}

			} else if ("Go to Ad".equalsIgnoreCase(command.getLabel())) {
				System.out.println(" Going to Launch  Add");
				
				// Opening the ad may destroy the MIDlet; on any exception the catch below starts
				// the game.
				openAdLink();
				
			}
		} catch (Exception e) {
			// launch game itself if an error occurs
			launchGame();
			e.printStackTrace();
		}
	}

	/**
	 * Adds Http to url and return it
	 * @param url
	 * @return new url
	 */
	
	private static String withHttpPrefix(String url) {
		if (url != null && url.length() > 0) {
			return url.startsWith("http://") || url.startsWith("https://") ? url : new StringBuffer("http://").append(url).toString();
		}
		return "";
	}

	  /** Get the Ad from Ad vendor and that will be displayed 
	 * here */
	public final void run() {
		// Holds the text the generic catch shows if the current step fails; it is updated as the
		// steps advance.
		String strMsg = "";
		try {
			stage = "Inside Run";
			// In a second instance, or after a skip or click, adDone is already true and nothing
			// here runs.
			if (! adDone) {
				textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				supportiveFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				strMsg = "Please wait while Game is loading....";
				
				stage = "Getting IMEI No";
				
				// vendor specific IMEI properties
				String[] IMEI = { "phone.imei",
						"com.nokia.imei",
						"com.nokia.IMEI",
						"com.nokia.mid.imei",
						"com.sonyericsson.imei",
						"com.samsung.imei",
						"IMEI",
						"com.motorola.IMEI",
						"com.siemens.IMEI",
						"com.lge.imei"
				};
				
				// Tries the vendor IMEI properties in order and keeps the first non-empty value.
				imei = firstSystemProperty(IMEI); 

				stage = "Getting device make";
				String[] deviceProp = {
					"microedition.platform",
					"DEVICE_MANUFACTURER"
				};
				
				deviceMake = firstSystemProperty(deviceProp); 

				stage = "Tracking Ad Request";
				

				strMsg = "Please wait while Game is loading.....";
				
				// String.valueOf turns a null base URL into "null" rather than throwing; buildId
				// goes in unencoded.
				trackerUrl = new StringBuffer(String.valueOf(trackerBaseUrl)).append("?bid=")
				.append(buildId).append("&st=1r&xml=").append(urlEncode(deviceMake))
				.append("&ui=").append(
						urlEncode(timestamp)).append("&vr=").append(
								urlEncode(buildVersion)).append("&aid=").append(
										urlEncode(appId)).
				toString();
				
				
				 // With throwDownError true, a network failure here propagates to the catch blocks
				 // below, so the game still starts, or a SecurityException takes its own path.
				 trackerResponse = fetchText(trackerUrl,
						true);

				System.out.println("Playhub Tracker Response Msg for adrequested for buildId = "
						+ buildId + " is " + trackerResponse);
					
				/*
				 * Read the values sent by the tracker
				 * to control this ad 
				 */
				friendsLaunchUrl = extractTag("zFriends", trackerResponse);
				adUrl = extractTag("zAdUrl", trackerResponse);
				adBrowser = extractTag("zBr", trackerResponse);
				connectEnabled = extractTag("zEnCnct", trackerResponse);
				genre = extractTag("zGenre", trackerResponse);
				subGenre = extractTag("zSubGenre", trackerResponse);
				timeoutMs = extractTag("zTimeout", trackerResponse);
				errorTimeoutMs = extractTag("zErTimeout", trackerResponse);

				message = extractTag("zMsg", trackerResponse);
					
				stage = "Checking for control parameters";
				
				// The ad is fetched only when zMsg is non-empty and does not contain "Error";
				// otherwise the message is reported as "EM" and the game starts.
				if (message.length() > 0 && message.indexOf("Error") < 0) {
					
					// get ad XML 
					
					stage = "Request Ad Link"; // error ref
							
					adRequestUrl=
						buildAdUrl(adUrl, adBrowser, imei,
								deviceMake);
																			
					stage = "Requesting Ad XML"; // error ref

					strMsg = "Unable to read data, launching Game";				
					
					/*
					 * reads the Ad XML which contains all information
					 * regarding the Ad 
					 */
					
					fetchAdXml(adRequestUrl);// XML
					
					stage = "Get Ad Format";

					// These trimmed values come from the XML nodes that setAttrFromXml stored
					// during fetchAdXml.
					adFormat = adData.getAdFormat().trim();
					
					stage = "Get Ad Click Url";

					clickUrl = withHttpPrefix(adData.getClickUrl().trim());
					
					stage = "Get Ad Impression Url";

					impressionUrl = withHttpPrefix(adData.getImpressionUrl().trim());

					stage = "Get Landing Page";
					
					landingPage = withHttpPrefix(adData.getLandingPage().trim());
					
					// ad click url overrides landing page					
					if (clickUrl != "") {
						// A non-empty click URL replaces the landing page, so a click goes through
						// the click URL.
						landingPage = clickUrl;
					}

					// A blank landing page is only reported; fetchText is called with false, so a
					// failing report does not stop the ad.
					if (landingPage == "") {
						stage = "Log landing page is blank";

						trackerUrl = new StringBuffer(String.valueOf(trackerBaseUrl))
						.append("?bid=").append(buildId).append(
								"&st=adlandingpageblank&ui=").append(urlEncode(timestamp))
								.append("&vr=").append(urlEncode(buildVersion)).append("&aid=").append(urlEncode(
										appId)).
						toString();

						
						fetchText(trackerUrl,
								false);
					}
					// up to two attempts to load the ad
					for (int fetchAdIterator = 0; fetchAdIterator <= 1; fetchAdIterator++) {
				
						// The loop runs at most twice. An image that loads or a text ad breaks out
						// at once; the first image failure is reported as "ERI" and retried, and
						// the second is rethrown. Any other format makes both passes do nothing.
						if (adFormat.equalsIgnoreCase("image")) {
							HttpConnection c = null;
							DataInputStream is = null;
							
							System.out.println(" Opening Image ");
							stage = "Get Ad Creative Url "+fetchAdIterator; // error ref
							creativeUrl = adData.getCreativeUrl().trim();
							
							stage = "Get Ad Supportive"+fetchAdIterator; // error ref
							supportiveText = adData.getSupportiveText().trim();
							try {
								stage = "Open connection "+fetchAdIterator; // error ref

								strMsg = "Unable to retrieve data, launching Game";		

								// A new connection is opened on each attempt and closed in the
								// finally block below.
								c = (HttpConnection) Connector.open(creativeUrl);
							
								System.out.println(" Opening Connection  ");
								
								stage = "Set request method "+fetchAdIterator; // error ref

								c.setRequestMethod(HttpConnection.GET);
								
								System.out.println(" Opening InputStream  ");
								
								stage = "Get input stream"+fetchAdIterator; // error ref

								is = c.openDataInputStream(); // AdImage
								// Non-.gif URLs, and .gif URLs when the platform lists image/gif,
								// go to Image.createImage; a .gif on a platform without image/gif
								// goes through GifDecoder and keeps only its first frame.
								if ((creativeUrl.endsWith(".gif") && gifSupported) || !creativeUrl.endsWith(".gif")) {
									System.out.println(" GIF Image  ");
									
									stage = "Creative "+creativeUrl+" "+fetchAdIterator; // error ref

									strMsg = "Unable to show ad, launching Game";				
									
									// A null stream only changes the messages; Image.createImage
									// then throws and the attempt fails.
									if (is == null) {	
										strMsg = "Unable to display ad, launching Game";
										stage = "Null stream "+creativeUrl+" "+fetchAdIterator; // error ref
									}
		
									adImage = Image.createImage(is);

								} else {
									System.out.println(" Not Gif Image  ");
									strMsg = "Unable to show advt, launching Game";				
									
									stage = "Gif decoder req "+creativeUrl+" "+fetchAdIterator; // error ref
									GifDecoder gifdec = new GifDecoder();
									int gifResultCode;
									stage = "Gif decode "+creativeUrl+" "+fetchAdIterator; // error ref
									// A read result of 0 is taken as success; any other code
									// leaves adImage unset, and the null check below fails the
									// attempt.
									if ((gifResultCode = gifdec.read(is)) == 0) {
										stage = "Gif decoded "+creativeUrl+" "+fetchAdIterator; // error ref
										adImage = gifdec.getFirstFrame(); // get gif content
									}
								}
								// Makes a missing image count as a failed attempt, so it is
								// retried or rethrown like any other error.
								if (adImage == null) {
									throw new Exception("Image is NULL");
								}


							} catch (Exception e) {
								if (fetchAdIterator > 0) 
								{
									// Leaves the loop and reaches run()'s generic catch, which
									// shows strMsg and starts the game.
									throw e; // Cascade error upward, both attempts failed
								} else {
									String erPrompt = "ERI";
									
									reportError(erPrompt,e.getMessage());
								}
								// try once more
								continue;
							} finally {
								// Runs on success, on continue and on rethrow, so each attempt's
								// stream and connection are closed.
								if (is != null) {
									try {
										is.close();
									} catch (Exception e1) {
									}
								}
								if (c != null) {
									try {
										c.close();
									} catch (Exception e1) {
									}
								}
							}
							
							// image has been loaded, leave the loop
							break;

						} else if (adFormat.equalsIgnoreCase("text")) {
							stage = "Ad format is text";
							
							// For text ads, the creative URL node carries the text that paint()
							// wraps on screen.
							adText = adData.getCreativeUrl().trim();
							break;
						}
					}			
							
					// after gif processing is complete				
					stage = "Set command action";
					
					System.out.println(" Image Loaded  ");
					
					strMsg = "Unable to show adv, launching Game";		
					
					// These labels must stay equal to the strings commandAction compares against.
					Command cmdNotAd = new Command("Skip Ad",
							Command.CANCEL, 1);
					Command cmdAd = new Command("Go to Ad",
						Command.OK, 1);
					
					addCommand(cmdNotAd);
					stage = "Add command actions";
					
					// Go to Ad is offered only when there is somewhere to go; Skip Ad is always
					// offered.
					if (landingPage != "") {
						addCommand(cmdAd);
					}
					
					stage = "Set command listener";
					setCommandListener(this);
					stage = "Set current as canvas";
					// Making the canvas current leads to paint(), which moves adState to DRAWN for
					// the loop below.
					display.setCurrent(this);
				
					stage = "Into delay";
					// Cleared so a failure from here on shows only the exception message, if there
					// is one.
					strMsg = "";
					
					//Check for Ad action once a second until the timeout has passed
					int timeoutMillis = Integer.parseInt(timeoutMs);
					// Runs timeout/1000 + 1 checks, one per second. For example, "5000" gives j
					// from 5 down to 0, six checks and about six seconds. A non-numeric value
					// throws and the game starts from the catch.
					for (int j = timeoutMillis / 1000; j >= 0; j--) {
						// paint() marks the ad as drawn
						if (adState == AD_STATE_DRAWN) {
							
							// Written under the same lock that paint() uses for its check-and-set,
							// so paint cannot turn PLAYED back into DRAWN.
							synchronized (this) { adState = AD_STATE_PLAYED; }
							
							stage = "Traking ad played";
							
							// Because adState is now PLAYED, this branch and the st=3p call happen
							// once per ad.
							trackerUrl =  new StringBuffer(String.valueOf(trackerBaseUrl))
							.append("?bid=").append(buildId).append(
									"&st=3p&ui=").append(
											urlEncode(timestamp)).append("&vr=").append(
													urlEncode(buildVersion)).append("&aid=").append(urlEncode(
															appId)).
							toString(); 
							
							// Track that the Ad has been played
							fetchText(trackerUrl, false);
							 
							// Track the Ad impression
							if (impressionUrl != "") {
								stage = "Traking Impression url";
								fetchText(impressionUrl, false);
							}
							
						} else if (adState == AD_STATE_INVALID) {
							// the ad could not be painted
							reportError("ED",creativeUrl);	
							// A failed paint ends the polling at once; the code after the loop
							// then starts the game unless a command already did.
							break;
						}
						
						// Report what the user did with the shown Ad
						if (adState == AD_STATE_DRAWN || adState == AD_STATE_PLAYED) {
							// A click result sends its code, 1 or 2, in the xml parameter once and
							// then ends the polling.
							if (commandResult == COMMAND_RESULT_CLICKED_MUST_EXIT || commandResult== COMMAND_RESULT_CLICKED_HOPE_EXIT) {
								trackerUrl =  new StringBuffer(String.valueOf(trackerBaseUrl))
								.append("?bid=").append(buildId).append("&st=4c&xml=")
								.append(new Integer(commandResult).toString()).append("&ui=")
								.append(urlEncode(timestamp)).append("&vr=").append(
										urlEncode(buildVersion)).append("&aid=").append(
												urlEncode(
														appId)).
								toString(); 
								
								// Track what happens after a user has selected the command
								commandResult = COMMAND_RESULT_CALLED;
								
								fetchText(trackerUrl, false);
								break;
							} else if (commandResult == COMMAND_RESULT_SKIP) {
								// A skip ends the polling without a tracker call; commandAction
								// has already moved on to the game or the connect form.
								commandResult = COMMAND_RESULT_CALLED;
								break;
							}
						}
						
						// One-second pause between checks; InterruptedException would reach the
						// generic catch.
						Thread.sleep(1000);
					}

					
					// adDone is still false only when no command, tap or connect form has set it,
					// meaning the loop ran out or paint failed.
					if (! adDone) {
						// reason has to be timeout since ad hasn't been cleared till now
				
						if(connectEnabled.equalsIgnoreCase("true")) {
							
							if (! connectShown) {
								showConnectScreen();
							}
						} else {
							launchGame();
						}
					}


					stage = "";				
					
					/* set adDone to true, indicating that the thread that shows ad should be ended */
					adDone = true;				
				} else {
					// A missing or error message from the tracker is reported with its text, then
					// the game starts without an ad.
					reportError("EM", message);
					launchGame();
					adDone = true;
				}
			}
				
		} catch (SecurityException e) {
			// launch game itself if an error occurs
			
			try{
				// A SecurityException, such as a refused network permission, shows the data-access
				// notice, waits and then destroys the MIDlet without starting the game. With a
				// non-positive error timeout, the game starts instead.
				int errorTimeout = Integer.parseInt(errorTimeoutMs);

				if (errorTimeout > 0) {				
					
					showMessage("Error Connecting...", "You need to enable data access to play this game. Please allow access and try again.");
					Thread.sleep(errorTimeout);
				
					midlet.notifyDestroyed(); // Data access required, so terminate the app
					return;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			e.printStackTrace();
			launchGame();
			
		} catch (Exception e) {
			// launch game itself if an error occurs
			
			try{
				// In the generic path, the game always starts after the optional notice and wait,
				// and only then is the failure reported.
				int errorTimeout = Integer.parseInt(errorTimeoutMs);

				if (errorTimeout > 0) {	
					
					if (e.getMessage() != null) {
						// Appends the exception text, e.g. "Unable to show ad, launching
						// Game...Image is NULL".
						strMsg = strMsg + "..." + e.getMessage();
					}
					
					showMessage("Connecting...", strMsg);
										
					Thread.sleep(errorTimeout);
						
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			e.printStackTrace();

			launchGame();
			
			// Reported after launchGame, so a slow or failing report does not delay the game.
			reportError("ER",e.getMessage());
		}
		
	}
   	  /**
   	   * Any touch release on the canvas counts as a click on the ad, the same as Go to Ad.
   	   */
   	  public final void pointerReleased(int x, int y) {
	try {
		openAdLink();
	} catch (Exception e) {
		// launch game itself if an error occurs
		launchGame();
		e.printStackTrace();
	} 
	  }
	
	/**
	 * Sets adDone whatever the landing page holds. platformRequest returns true when the MIDlet
	 * must exit before the request can be served, so the app is destroyed; false keeps it running.
	 * With an empty landing page, commandResult is left unchanged.
	 */
	private void openAdLink() throws Exception {
		adDone = true;
		if (landingPage != "") {
			if (midlet.platformRequest(landingPage)) {
				System.out.println(" MustExist");
				commandResult = COMMAND_RESULT_CLICKED_MUST_EXIT;
				midlet.notifyDestroyed();
				return;
			} else {
				System.out.println(" False MustExist");
				commandResult = COMMAND_RESULT_CLICKED_HOPE_EXIT;
			}
		}
	}
	

	  /** Fetches the ad xml and reads its nodes into the ad data. 
	 * */
	private void fetchAdXml (String adServiceURL) throws Exception {
		
		// Reads the whole ad description in one pass and closes the connection and stream in the
		// finally block.
		KXmlParser adXmlSrc = new KXmlParser();
		HttpConnection c=null;
		InputStream is = null;
		
		try {
		
			//	Call the HTTP request for ad xml
			c = (HttpConnection)Connector.open(adServiceURL);
			
			stage = "Ad xml open conn";
			
			is = c.openInputStream();
	
			stage = "Ad xml open stream";
			
			adXmlSrc.setInput(new InputStreamReader(is));
			
			stage = "Ad xml travese 1";
	
			// The two next() calls are expected to end on the first child's start tag, which holds
			// when no text comes between the root tag and that child.
			adXmlSrc.next();
			
			stage = "Ad xml travese 2";
	
			adXmlSrc.next();
			
			KXmlParser adXmlSrcNde = adXmlSrc;
	
			// eight nodes are read one after the other
			adXmlSrcNde = parseAdNode(adXmlSrcNde);
			adXmlSrcNde = parseAdNode(adXmlSrcNde);
			adXmlSrcNde = parseAdNode(adXmlSrcNde);
			adXmlSrcNde = parseAdNode(adXmlSrcNde);
			adXmlSrcNde = parseAdNode(adXmlSrcNde);
			adXmlSrcNde = parseAdNode(adXmlSrcNde);	
			adXmlSrcNde = parseAdNode(adXmlSrcNde);
			adXmlSrcNde = parseAdNode(adXmlSrcNde);
	
			adXmlSrcNde = null;
			
			stage = "";
			
			System.out.println("FINAL XML Response in String = "
					+ xmlLog);
		
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e1) {
				}
			}
			if (c != null) {
				try {
					c.close();
				} catch (Exception e1) {
				}
			}
		}
	}	
	
	/**
	 * Reads one element: its name, then its text, which ends on its end tag, then steps to the
	 * next event. The following call needs that step to land on the next sibling's start tag.
	 */
	private KXmlParser parseAdNode( KXmlParser parser) throws Exception {
	
		String adXmlNodeName = "";
		String adXmlNodeAttr = "";

		String adXmlNodeText = "";

		adXmlNodeName = parser.getName(); // e.g. <ad>
	
		stage = "Ad xml node " + adXmlNodeName; 
			
		// nextText needs the parser on a START_TAG and throws for an element that holds child
		// elements.
		adXmlNodeText = parser.nextText(); // then value
		
	
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.next();
		}
		
		stage = "Ad xml node safe " + adXmlNodeName;
	
		xmlLog= xmlLog + "<" + adXmlNodeName+">" +  adXmlNodeText.trim();
	
		// Throws unless the parser is on the matching end tag, which stops parsing on malformed
		// input.
		parser.require(XmlPullParser.END_TAG,null, adXmlNodeName);
									
		parser.next();
		adXmlNodeAttr = adXmlNodeText.trim();
		// The trimmed text is stored under the node name; names that are not mapped are dropped.
		setAttrFromXml(adXmlNodeName, adXmlNodeAttr);
		
		stage = ""; 
		
		return parser;
	}

	//	Stores the value of an ad xml node in the ad data
	private void setAttrFromXml(String adXmlNodeName, String adXmlNodeAttr) {
		// Names are compared in lower case, so "AdFormat" and "adformat" both set the format; both
		// impression spellings map to the same field.
		if (adXmlNodeName.toLowerCase().equals("adcreativeurl")) {
			adData.setCreativeUrl(adXmlNodeAttr);
		} else if (adXmlNodeName.toLowerCase().equals("adimpressurl") 
				|| adXmlNodeName.toLowerCase().equals("adimpressionurl")) {
			
			adData.setImpressionUrl(adXmlNodeAttr);
		} else if (adXmlNodeName.toLowerCase().equals("adclick")) {
			
			adData.setClickUrl(adXmlNodeAttr);
		} else if (adXmlNodeName.toLowerCase().equals("landingpage")) {
			
			adData.setLandingPage(adXmlNodeAttr);
		} else if (adXmlNodeName.toLowerCase().equals("adsupportive")) {
			
			adData.setSupportiveText(adXmlNodeAttr);
		} else if (adXmlNodeName.toLowerCase().equals("defaultad")) {
			// not stored
		} else if (adXmlNodeName.toLowerCase().equals("adpixelurl")) {
			// not stored
		} else if (adXmlNodeName.toLowerCase().equals("adformat")) {
			
			adData.setAdFormat(adXmlNodeAttr);
		} else if (adXmlNodeName.toLowerCase().equals("adserver")) {
			// not stored
		} else  if (adXmlNodeName.toLowerCase().equals("adinfo")) {
			// not stored
		}
	}

	/**
	 * Sends a GET and returns at most 2500 bytes of the body, each byte cast to a char with no
	 * charset decoding. With throwDownError false, a failure is reported through reportError and
	 * "" is returned.
	 */
	private String fetchText(String encodeLogUrl,
			boolean throwDownError) throws Exception {
		HttpConnection c=null;
		InputStream is = null;

		String response = "";
		
		int ch;
		StringBuffer b = new StringBuffer();
		
			try {
				// Only spaces are escaped here, so the separators already in the URL stay intact.
				encodeLogUrl = encodeSpaces(encodeLogUrl);
				
				c = (HttpConnection)Connector.open(encodeLogUrl); 
				c.setRequestMethod(HttpConnection.GET);
				
				is = c.openInputStream();

				int iCt = 0;
				// Caps the body at 2500 characters; anything longer is cut off.
				while(iCt < 2500) {
					ch = is.read();
	
					if (ch != -1) {
						b.append((char)ch);
					} else {
						break;
					}
					iCt += 1;
				}
				response = b.toString();
			
			} catch (Exception e) {
				if (throwDownError) {
					throw e;
				} else {
					reportError("Tracker",e.getMessage());
					}
			}  finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e1) {
					}
				}
				if (c != null) {
					try {
						c.close();
					} catch (Exception e1) {
					}
				}
			}

			return response;
		}

	/**
	 * Sends one st=as call carrying the error reference, value and current stage. It catches every
	 * Exception so a failing report never breaks the caller, and returns the reply body or "" on
	 * failure.
	 */
	private String reportError(String adErNode, String adErVal) {
			HttpConnection c=null;
			InputStream is = null;
			
				String response = "";
			
				int ch;
				StringBuffer b = new StringBuffer();
				
				try {
					String encodeLogUrl="";
					String reportedErRef=adErNode;
					
					// Both stage and the value are cut to their first 79 characters when longer
					// than 80; the stage field itself is changed.
					if ( stage != null && stage.length() > 80) {
						stage = stage.substring(0,79);
					}

					if ( adErVal != null && adErVal.length() > 80) {
						adErVal = adErVal.substring(0,79);
					}
					
					if (adErVal != null) {
						int extractHead = adErVal.indexOf("START_TAG");
					}
					
					// urlEncode calls length() on its argument, so nulls become "" first.
					if (reportedErRef == null) reportedErRef = "";
					if (stage == null) stage = "";
					if (adErVal == null) adErVal = "";
					
					encodeLogUrl = new StringBuffer(String.valueOf(trackerBaseUrl))
					.append("?bid=").append(buildId).append("&st=as&xml=")
					.append(urlEncode(reportedErRef)).append("&stk=")
					.append(urlEncode(adErVal)).append("&ui=")
					.append(urlEncode(timestamp)).append("&cs=")
					.append(urlEncode(stage)).append("&vr=")
					.append(urlEncode(buildVersion)).append("&aid=")
					.append(urlEncode(
							appId)).
					toString();
					
					
					// The base URL and buildId are not passed through urlEncode, so spaces in them
					// still need escaping here.
					encodeLogUrl = encodeSpaces(encodeLogUrl);
					
					System.out.println(encodeLogUrl);
					
					c = (HttpConnection)Connector.open(encodeLogUrl); 
					c.setRequestMethod(HttpConnection.GET);						
					is = c.openInputStream();

					int iCt = 0;
					while(iCt < 2500) {
						ch = is.read();
		
						if (ch != -1) {
							b.append((char)ch);
						} else {
							break;
						}
						iCt += 1;
					}
					response = b.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}  finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e1) {
						}
					}
					if (c != null) {
						try {
							c.close();
						} catch (Exception e1) {
						}
					}
				}
				
				return response;
			}
	
	
	

	/*
	 * Replaces spaces with %20
	 */
	private static String encodeSpaces(String s) {
		// Only spaces change; every other character, including '&' and '?', is copied as is.
		StringBuffer encBuff = new StringBuffer();

		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case ' ':
				encBuff.append("%20");
				break;
			default:
				encBuff.append(ch);
				break;
			}
		}
		return encBuff.toString();

	}

	/** URL encodes a string. CR and LF are dropped and characters
	 * without an own code outside [0-9A-Za-z] become %20.
	 * @param s the string to encode.
	 * @return a URL encoded string.
	 */
	private static String urlEncode(String s) {
		// Null input throws at s.length(). For example, "a-b/c" becomes "a%2Db%2Fc" and "x.y"
		// becomes "x%20y", since '.' is neither kept nor mapped.
		char c;
		StringBuffer encBuff = new StringBuffer();

		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			switch (c) {
			case ' ':
				encBuff.append("%20");
				break;
			case '=':
				encBuff.append("%3D");
				break;
			case '>':
				encBuff.append("%3E");
				break;
			case '?':
				encBuff.append("%3F");
				break;
			case '-':
				encBuff.append("%2D");
				break;
			case '/':
				encBuff.append("%2F");
				break;
			case '<':
				encBuff.append("%3C");
				break;
			case ':':
				encBuff.append("%3A");
				break;
			
			case '&':
				encBuff.append("%26");
				break;
			case '\n':
			case '\r':
				break;
			default:
				if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')
						|| (c >= 'a' && c <= 'z')) {
					encBuff.append(c);
				} else {
					encBuff.append("%20");
				}
				break;

			}
		}

		return encBuff.toString();
	}

	/** Handle clicks on the connect screen items 
	 * */
	public final void itemStateChanged(Item item) {
		// Acts only when the ClickableImageItem reports isClicked(). For the friends item, a false
		// platformRequest leaves the form up, a true one destroys the MIDlet, and any exception is
		// swallowed.
		if (item == friendsItem) {
			
			if (friendsItem.isClicked())
			try {					
				
                if (!(midlet.platformRequest(friendsLaunchUrl))) {
                	return;
                }
                    midlet.notifyDestroyed();
                    return;  
                
            } catch (Exception e) {
                return;
            }
		} else 
			if (item == continueItem) {
				// Continue marks the ad as done before starting the game, so the ad thread will
				// not launch it again.
				if (continueItem.isClicked()) {
					adDone = true; 
					launchGame();
				}
			}
	}
	
	/**
	 * Loads three images from the application's resources; a missing one makes Image.createImage
	 * throw to the caller, whose catch starts the game.
	 */
	private void showConnectScreen() throws Exception {
		// To prevent multiple connect screen launches
		
		connectShown = true;

		// adDone is set here so the ad thread's timeout does not replace this form with the game;
		// only a connect item moves on.
		adDone = true; // don't close form till user takes action
		String url= null;
		
		stage = "ZCF set image";

		url = "/net/sourceforge/mobileporting/portlib/zapak/image/ZapakConnectImage.png";
		
		// adImage is replaced by the connect logo, so the ad creative is no longer held after this
		// point.
		adImage= Image.createImage(url);

		stage = "ZCF set friends image";

		friendsImage = Image.createImage("/net/sourceforge/mobileporting/portlib/zapak/image/zapak-connect-with-friends-mobile.png");

		stage = "ZCF set continue image";

		continueImage = Image.createImage("/net/sourceforge/mobileporting/portlib/zapak/image/zapak-connect-continue-to-game-mobile.png");
		
		stage = "ZCF set form";
		Form frm = new Form("");
		
		stage = "ZCF set welcome title";
		welcomeItem = new StringItem("","Welcome to");
		welcomeItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
		// A null font means the platform's default font.
		welcomeItem.setFont(null);
		frm.append(welcomeItem);				
		
		stage = "ZCF apnd image";
		logoImageItem= new ImageItem(null, adImage, Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER,"Playhub CONNECT!");
	
		frm.append(logoImageItem);				

		stage = "ZCF apnd friends image";

		friendsItem= new ClickableImageItem(friendsImage);
		friendsItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);
		frm.append(friendsItem);				
		
		stage = "ZCF apnd continue image";

		continueItem= new ClickableImageItem(continueImage);
		continueItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);
		frm.append(continueItem);				

		stage = "ZCF set listener";

		// Item taps reach itemStateChanged, which tells the two clickable items apart by
		// reference.
		frm.setItemStateListener(this);

		stage = "ZCF set display";
		display.setCurrent(frm);
		stage = "";
	}
	
	/**
	 * launched is set before calling the host, so a failed launch is not retried. A MIDlet that is
	 * not an AdListener throws ClassCastException, which is shown as an error form.
	 */
	private void launchGame() {
		
		if (! launched) {
			
			try {
				launched = true;
				
				gameLaunched = true;
				((AdListener)(this.midlet)).registerInstance();
				((AdListener)(this.midlet)).showScreen();
			}catch ( Exception e) {
				String strMessage = e.getMessage();
				if ( strMessage != null )
				{
					showMessage( "ERROR in Launching Game: ", strMessage );
				}
				else 
				{
					showMessage( "ERROR in Launching Game :: ", "Error occurred!" );
				}
				return;
			}
		}
	}
	
	
	   // Render wrapped text centered in the draw area. If alignBottom = true, then it aligns at the bottom of the draw area.
	   // Lines are wrapped at spaces against the full width; paddingH is not used.
	  private static int drawWrappedText(Graphics graphics, Font textFont, String text, int paddingH,
              int width, int height, boolean alignBottom) {
		        
	      // Wraps text greedily at spaces. For "aa bb cc", if "aa bb c" is wider than width, the
	      // first line is "aa bb " with its trailing space; then end already sits on the last
	      // index, so more turns false and the rest, "cc", becomes the last line.
	      graphics.setFont(textFont);        
	      Vector lines = new Vector();
	      
	      if (text != null) {
	          boolean more = true;
	          int lineStart = 0;
	          int end = -1;
	          while (more) {
	              int lastEnd;
	              do {
	                  lastEnd = end;
	                  if (end == text.length() - 1) {
	                      more = false;
	                      break;
	                  }
	                  if ((end = text.indexOf(' ', lastEnd + 1)) == -1) {
	                      end = text.length() - 1;
	                  }
	              } while (textFont.substringWidth(text, lineStart, end - lineStart) <= width);
	              
	              lines.addElement(text.substring(lineStart, lastEnd + 1));
	              lineStart = lastEnd + 1;
	          }
	      }
	      	
	      	int totalHeight;
	      	int cy;
	      	if (alignBottom) {
	      		// Example: 3 lines in a 16-pixel font with height 320 give cy = 272 at the bottom,
	      		// or (320 - 48) / 2 = 136 centered; the method returns cy + 48.
	      		cy = height - (totalHeight = lines.size() * textFont.getHeight());
	      	} else {
	      		cy = (height - (totalHeight = lines.size() * textFont.getHeight())) / 2;
	      	}
	      	int y = 0;
 
	      	while(y < lines.size()){
	          	// Each line is centered on its own measured width, so ragged lines stay centered.
	          	graphics.drawString((String)lines.elementAt(y), (width - textFont.stringWidth((String)lines.elementAt(y))) / 2, cy + y * textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
	          	y += 1;
	          }
	      	
	      	return cy + totalHeight;
	   }

	public final void paint(Graphics g) {
		try {
			int width;
			int height;
			width = getWidth();
			height = getHeight();

			stage = "Into paint";
			
			// Clears to black first, so an unknown format paints a black screen yet is still
			// marked DRAWN.
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);

			// based on ad format flag
			if (adFormat.equalsIgnoreCase("image")) {
				
				stage = "Into paint image";
				
				// If drawImage throws, for example on a null adImage, the catch below marks the ad
				// INVALID.
				g.drawImage(adImage,width/2, height/2,  Graphics.HCENTER | Graphics.VCENTER);

				if (supportiveText != "") {
					g.setColor(0xffffff);
					g.setFont(supportiveFont);
					
					stage = "Into paint supp text";
					drawWrappedText(g, supportiveFont, supportiveText, 20, width, height, true);
				}
			} else if (adFormat.equalsIgnoreCase("text")) {
				g.setColor(0xffffff);
				g.setFont(textFont);
				stage = "Into paint text";
				drawWrappedText(g, textFont, adText, 20, width, height, false);
			}

			// marks the ad as drawn unless it has already been tracked as played
			synchronized (this) {
				if (adState != AD_STATE_PLAYED) {
					adState = AD_STATE_DRAWN;
				}
			}
			
			stage = "";
			
		} catch (Exception e) {
			// The ad thread sees INVALID at its next check, reports "ED" and stops polling.
			adState = AD_STATE_INVALID;
		}

	}

}
