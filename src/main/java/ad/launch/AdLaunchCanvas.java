package ad.launch;

import java.io.DataInputStream;
import java.io.IOException;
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
import javax.microedition.rms.RecordStore;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import app.ad.sdk.AdListener;
import app.ad.sdk.data.AdData;
import app.ad.sdk.ui.ClickableImageItem;
import unnamed.GifDecoder;

/**
 * Canvas that requests and shows an ad before launching the game.
 */
public final class AdLaunchCanvas extends Canvas implements Runnable, CommandListener, ItemStateListener {

    private MIDlet midlet;
    private Display display;

    private Image adImage;
    private Image friendsImage;
    private Image continueImage;

    private String impressionUrl = "";
    private String clickUrl = "";
    private String landingUrl = "";
    private String adFormat = "";
    private String creativeUrl = "";
    private String adText = "";
    private String supportiveText = "";
    private AdData adContent = new AdData();
    private String[] supportedTypes;
    private boolean gifSupported = false;
    private String buildId = null;
    private String trackerRequestUrl = null;
    private String trackerResponse = null;
    private String trackerBaseUrl = null;

    private ClickableImageItem friendsButton = null;
    private ClickableImageItem continueButton = null;
    private boolean gameLaunched = false;
    /**
     * Static, so it is shared by every instance. Once the ad is skipped, opened or finished, a
     * later run returns at once.
     */
    private static boolean adDone = false;
    private boolean connectShown = false;
    /**
     * Ad display state: 0 before the first paint, 1 after a paint, 2 after paint threw, 3 once run
     * has sent the played tracker call.
     */
    private volatile int adState = 0;
    /**
     * Static, so only the first instance built with the three-argument constructor starts the ad
     * thread.
     */
    private static boolean threadPending = true;
    /**
     * Outcome of user action for run's delay loop: 1 landing page opened, 2 platformRequest
     * refused, 3 skipped, 10 already handled.
     */
    private int commandOutcome = 0;
    private String xmlLog = "";
    private String timestamp = "";
    private StringItem welcomeText = null;
    private ImageItem adImageItem = null;
    public static boolean gameRunning = false;
    private String friendsLink = "";
    private String adLink = "";
    private String deviceBrand = "";
    private String connectEnabled = "";
    private String genre = "";
    private String subGenre = "";
    private String timeoutMs = "0";
    private String errorTimeoutMs = "3000";
    private String serverMessage = "";
    private String adXmlUrl = "";
    private String deviceImei = "";
    private String deviceMake = "";
    private Font textFont;
    private Font supportiveFont;
    private String statusStep = "";
    private String buildVersion = "5";
    private String appId = "";

    /** Creates an empty canvas without starting the ad thread. */
    public AdLaunchCanvas() {}

    /** Constructor for <code>AdLaunchCanvas</code>.
     *  @param curMIDlet the <code>MIDlet</code> of this display <code>Canvas</code>.
     *  @param bId the Build ID of the Application.
     *  @param trackerURL the base URL of the tracker.
     */
    private AdLaunchCanvas(MIDlet curMIDlet, String bId, String trackerURL) {
        String step = "";
        try {
            System.out.println("Build Version = " + buildVersion);
            step = "Unable to set date";
            Date d = new Date();
            step = "Unable to set time";
            Long l = new Long(d.getTime());

            step = "Unable to set date-time";
            timestamp = l.toString();
            step = "Unable to set Build";
            this.buildId = bId;
            step = "Unable to set Brixel Tracker";
            this.trackerBaseUrl = trackerURL;
            step = "Unable to set Game MIDlet";
            this.midlet = curMIDlet;
            if (display == null) {
                display = Display.getDisplay(this.midlet);
            }
            step = "Unable to set dispFC";

            // Shown before the thread starts, so the user sees a waiting screen while the tracker
            // request runs.
            showMessage("Connecting...", "Please wait while Game is loading...");
            step = "Unable to get MediaTypes";

            // Passing null lists content types for all protocols. This is used only to decide
            // whether GIF creatives need GifDecoder.
            supportedTypes = Manager.getSupportedContentTypes(null);
            int typeCount = supportedTypes.length;
            step = "Unable to get GIF MIME Types";

            for (int i = 0; i < typeCount; i++) {
                if (supportedTypes[i].equalsIgnoreCase("image/gif")) {
                    gifSupported = true;
                }
            }

            step = "Unable to Initialize Ad Thread";
            if (threadPending) {
                Thread t = new Thread(this);
                step = "Unable to Start Ad Thread";
                t.start();
                threadPending = false;
            }
        } catch (Exception e) {
            // Any constructor failure shows the last step text for errorTimeoutMs, which defaults
            // to "3000", and then starts the game without an ad.
            try {
                int et = Integer.parseInt(errorTimeoutMs);
                if (et > 0) {
                    showMessage("Launching...", step);
                    Thread.sleep(et);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            launchGame();
            e.printStackTrace();
        }
    }

    /** Constructor for <code>AdLaunchCanvas</code>.
     *  @param curMIDlet the <code>MIDlet</code> of this display <code>Canvas</code>.
     *  @param bId the Build ID of the Application.
     *  @param trackerURL the base URL of the tracker.
     *  @param appId the application id, ignored if null.
     */
    public AdLaunchCanvas(MIDlet curMIDlet, String bId, String trackerURL, String appId) {
        this(curMIDlet, bId, trackerURL);
        System.out.println(" AppId + "+appId);
        // A null appId keeps the default "", which urlEncode needs.
        if (appId != null) {
            this.appId = appId;
        }
    }

    /**
     * Method to create unique ids
     * @return string representing unique ids
     */
    private static String makeUniqueId() {
        try {
            // The current time in hex followed by the hash of a new object in hex, both upper
            // case. For example, 255 ms and hash 4096 give "FF1000".
            StringBuffer sb = new StringBuffer(Long.toString(System.currentTimeMillis(), 16).toUpperCase());
            sb.append(Integer.toHexString((new Object()).hashCode()).toUpperCase());
            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Method to check if the uuid record store exists
     * @return true if present otherwise false
     */
    private static boolean hasUuidStore() {
        try {
            // Opening without create throws when the store does not exist, and that is reported as
            // false.
            RecordStore rs = RecordStore.openRecordStore("uuid", false);
            rs.closeRecordStore();
            return (rs != null);
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Method to store a uuid in the uuid record store
     * @param uuidValue the uuid to store
     */
    private static void saveUuid(String uuidValue) {
        try {
            RecordStore rs = RecordStore.openRecordStore("uuid", true);
            byte[] uuidRecord = uuidValue.getBytes();
            rs.addRecord(uuidRecord, 0, uuidRecord.length);
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Private method of the <code>AdLaunchCanvas</code> class.
     * This method launches a form to show a message to the user.
     * @param title : title of the message box
     * @param message : text to show in the message box
     */
    private void showMessage(String title, String message) {
            // An empty message shows nothing, so the current screen stays.
            if (message != "") {
                Form f = new Form(title);
                f.append(message);
                display.setCurrent(f);
            }
    }

    /** Private method of the <code>AdLaunchCanvas</code> class.
     * This method checks an array of property strings and returns
     * the first system property that is present.
     * @param systemProperties array of strings.
     * @return string with the content of the property present in
     * the system, an empty string if none of the strings in the array is a
     * system property.
     */
    private static String firstSystemProperty(String[] systemProperties) {
        String noProperty = "";
        try {
            // An exception from any key ends the search and returns "". Later keys are not tried.
            for (int systemPropertiesIterator = 0;
                    systemPropertiesIterator < systemProperties.length;
                    systemPropertiesIterator++) {
                String property = System.getProperty(
                        systemProperties[systemPropertiesIterator]);
                if (property != null && ! property.equals("")) {
                    return property;
                }
            }
        } catch (Exception e) {
            // just ignore.
        }
        return noProperty;
    }

    /** Private method of the <code>AdLaunchCanvas</code> class.
     * This method searches an specific tag with name "tagName"
     * in the document and returns the content of the element with
     * that same name.
     * @param tagName name of the tag to search.
     * @param doc <code>String</code> of the xml stream source.
     * @return <code>String</code> of the element that follows the tag
     * "tagName" within the input document "doc"
     */
    private String extractTag(String tagName, String doc) {
        // statusStep is the breadcrumb sent as "cs" with error reports. Each step clears it on
        // success.
        statusStep = "strtag" + tagName;
        // Construct start Tag to search
        String startTag = "<" + tagName + ">";
        // Construct end Tag to search
        String endTag = "</" + tagName + ">";
        // Store resulting tag in the variable resultTag
        String resultTag = doc.substring(doc.indexOf(startTag) + startTag.length(), doc.indexOf(endTag));

        System.out.println(tagName + "=" + resultTag);
        statusStep = "";
        return resultTag;
    }

    /** Private method of the <code>AdLaunchCanvas</code> class.
     * This method looks for specific values of the client side (Handset) and
     * constructs the URL to perform a HTTP GET to the advertisement service.
     * @param adLink String corresponding to the base URL of the Ad service.
     * @param deviceBrand String representing the brand of the Handset.
     * @param deviceImei String representing the IMEI of the Handset.
     * @param deviceMake String representing the manufacturer of the Handset.
     * @return String representing the URL to use in a HTTP GET to request the external Ad.
     */
    private String buildAdRequestUrl(String adLink, String deviceBrand, String deviceImei, String deviceMake) {
        Date dobj = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dobj);
        Random ran = new Random();
        int randomNumber = ran.nextInt();
        ran.setSeed(System.currentTimeMillis());
        randomNumber = Math.abs(randomNumber);
        String strRandomNumber = "" + randomNumber;

        // Values longer than 25 characters are cut to their first 24. A 30-character brand sends
        // 24, while exactly 25 is sent unchanged.
        if (deviceBrand.length() > 25)   {
            statusStep = "ZAdLnk9";
            deviceBrand = deviceBrand.substring(0, 24);
        }
        if (deviceMake.length() > 25)   {
            statusStep = "ZAdLnk10";
            deviceMake = deviceMake.substring(0, 24);
        }

        StringBuffer adRequestUrl = new StringBuffer();

        adRequestUrl.append(adLink);
        // The random number goes straight after adLink, before '?', so adLink must end where a
        // path segment can follow.
        adRequestUrl.append(strRandomNumber);
        adRequestUrl.append("?");
        adRequestUrl.append("br=");
        adRequestUrl.append(urlEncode(deviceBrand));
        adRequestUrl.append("&ht=");
        // The canvas size at request time is sent so the server can choose a creative that fits.
        adRequestUrl.append(new Integer(getHeight()).toString());
        adRequestUrl.append("&wd=");
        adRequestUrl.append(new Integer(getWidth()).toString());
        adRequestUrl.append("&make=");
        adRequestUrl.append(urlEncode(deviceMake));
        adRequestUrl.append("&os=");
        adRequestUrl.append(urlEncode(AdLaunchCanvas.firstSystemProperty(new String[]{"SOFTWARE_VERSION", "sprint.device.firmware.version"})));
        adRequestUrl.append("&size=");
        adRequestUrl.append("1");
        adRequestUrl.append("&im=");
        adRequestUrl.append(urlEncode(deviceImei));
        adRequestUrl.append("&e_p=");
        adRequestUrl.append(urlEncode("g=" + buildId + "__" + genre+ "__" + subGenre));
        adRequestUrl.append("&acid=");
        adRequestUrl.append("0");
        adRequestUrl.append("&aid=");
        adRequestUrl.append(urlEncode(appId));

        return adRequestUrl.toString();
    }

    /**
     * Method to perform actions on the Canvas
     * @param c The Command to process
     * @param d The Displayable in which the command occurred
     */

    public final void commandAction(Command c, Displayable d) {
        try {
            String cmdLabel = c.getLabel();
            if ("Skip Ad".equalsIgnoreCase(cmdLabel)) {
                adDone = true;
                commandOutcome = 3;
                if (connectEnabled.equalsIgnoreCase("true") == true) {
                    // Once the connect form is up, Skip Ad does nothing more. The form's continue
                    // item starts the game.
                    if (connectShown == false) {
                        showConnectScreen();
                    } else {
                        return;
                    }
                } else {
                    launchGame();
                }
            } else if ("Go to Ad".equalsIgnoreCase(cmdLabel)) {
                openLandingPage();
            }
        } catch (Exception x) {
            launchGame();
            x.printStackTrace();
        }
    }

    /** Private method of the <code>AdLaunchCanvas</code> class.
     * This method formats a given string "url" as a valid string for
     * an URI connection by prepending the protocol prefix "http://".
     * @param url string to format as an URI.
     */
    private static String withHttpPrefix(String url) {
        if (url != null && url.length() > 0) {
            // return directly if we have a "http://" or "https://" prefix
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return url;
            }
            // Otherwise, prepend "http://" to it and return
            return "http://" + url;
        }
        return "";
    }

    /**
     * runnable method called from the thread running to display Ads.
     */
    public final void run() {
        String str = "";
        int delayStep = 0;
        String uid = null;
        boolean uuidAdded = false;
        try {
            statusStep = "Inside Run";
            if (adDone) {
                return;
            }
            str = "Please wait while Game is loading....";
            textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            supportiveFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            //Getting IMEI No and make of the device
            statusStep = "Getting IMEI No";
            // The keys are tried in order, and the first non-empty value wins.
            deviceImei = AdLaunchCanvas.firstSystemProperty(new String[]{
                        "phone.imei",
                        "com.nokia.imei",
                        "com.nokia.IMEI",
                        "com.nokia.mid.imei",
                        "com.sonyericsson.imei",
                        "com.samsung.imei",
                        "IMEI",
                        "com.motorola.IMEI",
                        "com.siemens.IMEI",
                        "com.lge.imei"
                    });

            statusStep = "Getting device make";
            deviceMake = AdLaunchCanvas.firstSystemProperty(
                    new String[]{
                        "microedition.platform",
                        "DEVICE_MANUFACTURER"
                    });

            statusStep = "Tracking Ad Request";
            str = "Please wait while Game is loading.....";

            trackerRequestUrl = trackerBaseUrl + "?bid=" + this.buildId + "&st=1r&xml=" + urlEncode(deviceMake) + "&ui=" + urlEncode(timestamp)+"&vr="+urlEncode(buildVersion)+"&aid="+urlEncode(appId);
            // A new id is sent on each launch until one is saved below.
            if (!hasUuidStore()) {
                uid = makeUniqueId();
                trackerRequestUrl += "&duid=" + uid;
                uuidAdded = true;
            }
            //Making Request to the tracker with the buildID as argument
            trackerResponse = fetchUrl(trackerRequestUrl, true);
            // Each value below must appear in the reply, or extractTag throws and the game starts
            // without an ad.
            System.out.println("Brixel Tracker Response Msg for adrequested for buildId = " + this.buildId + " is " + trackerResponse);
            //Fetching data returned from the tracker and storing into fields

            friendsLink = extractTag("zFriends", trackerResponse);
            adLink = extractTag("zAdUrl", trackerResponse);
            deviceBrand = extractTag("zBr", trackerResponse);
            connectEnabled = extractTag("zEnCnct", trackerResponse);
            genre = extractTag("zGenre", trackerResponse);
            subGenre = extractTag("zSubGenre", trackerResponse);
            timeoutMs = extractTag("zTimeout", trackerResponse);
            errorTimeoutMs = extractTag("zErTimeout", trackerResponse);
            serverMessage = extractTag("zMsg", trackerResponse);

            //Checking for control parameters from server.
            statusStep = "Checking for control parameters";

            // A zMsg containing "Error" skips the ad. The error is reported and the game starts.
            if (serverMessage.length() > 0 && serverMessage.indexOf("Error") < 0) {
                // The id is saved only after an accepted tracker reply, so a failed launch sends a
                // fresh id next time.
                if (uuidAdded) {
                    saveUuid(uid);
                }
                statusStep = "Request Ad Link";
                adXmlUrl = buildAdRequestUrl(adLink, deviceBrand, deviceImei, deviceMake);
                statusStep = "Requesting Ad XML";
                str = "Unable to read data, launching Game";
                loadAdXml(adXmlUrl);

                statusStep = "Get Ad Format";
                adFormat = adContent.getAdFormat().trim();

                statusStep = "Get Ad Click Url";
                clickUrl = adContent.getClickUrl().trim();
                clickUrl = withHttpPrefix(clickUrl);

                statusStep = "Get Ad Impression Url";
                impressionUrl = adContent.getImpressionUrl().trim();
                impressionUrl = withHttpPrefix(impressionUrl);

                statusStep = "Get Landing Page";
                landingUrl = adContent.getLandingPage().trim();
                landingUrl = withHttpPrefix(landingUrl);

                // When a click URL is present it replaces the landing page as the link opened by
                // Go to Ad and by taps.
                if(clickUrl != "") {
                    landingUrl = clickUrl;
                }

                if (landingUrl == "") {
                    statusStep = "Log landing page is blank";
                    trackerRequestUrl = trackerBaseUrl + "?bid=" + this.buildId + "&st=adlandingpageblank&ui=" + urlEncode(timestamp)+"&vr="+urlEncode(buildVersion)+"&aid="+urlEncode(appId);
                    fetchUrl(trackerRequestUrl, false);
                }

                //Loading the ad creative, an image ad is tried twice.
                int zadcount = 0;

                // An image ad gets two download attempts. A text ad leaves after the first pass.
                // Any other format runs both passes without loading anything, and then only the
                // black background is painted.
                while (zadcount <= 1) {
                    // Process adFormat if it is an image ad
                    if (adFormat.equalsIgnoreCase("image")) {
                        HttpConnection c = null;
                        DataInputStream in = null;
                        statusStep = "Get Ad Creative Url " + zadcount;
                        creativeUrl = adContent.getCreativeUrl().trim();

                        statusStep = "Get Ad Supportive" + zadcount;
                        supportiveText = adContent.getSupportiveText().trim();
                        
                        try {
                            statusStep = "Open connection " + zadcount;
                            str = "Unable to retrieve data, launching Game";
                            c = (HttpConnection) Connector.open(creativeUrl);             //Open the connection
                            statusStep = "Set request method " + zadcount;
                            c.setRequestMethod(HttpConnection.GET);                   //setting the method GET to retrieve the data
                            statusStep = "Get input stream" + zadcount;
                            in = c.openDataInputStream();
                            // The suffix test is case-sensitive. A ".gif" URL goes through
                            // GifDecoder only when the platform does not list image/gif, and every
                            // other URL goes to Image.createImage.
                            if ((creativeUrl.endsWith(".gif") && gifSupported == true) || (!creativeUrl.endsWith(".gif"))) {
                                statusStep = "Creative " + creativeUrl + " " + zadcount;
                                str = "Unable to show ad, launching Game";
                                if (in == null) {
                                    str = "Unable to display ad, launching Game";
                                    statusStep = "Null stream " + creativeUrl + " " + zadcount;
                                }
                                
                                adImage = Image.createImage(in);
                            } else {
                                str = "Unable to show advt, launching Game";
                                statusStep = "Gif decoder req " + creativeUrl + " " + zadcount;
                                GifDecoder gif = new GifDecoder();
                                statusStep = "Gif decode " + creativeUrl + " " + zadcount;
                                int retVal = gif.read(in);
                                // Only a return of 0 counts as a decoded image. Anything else
                                // leaves adImage null and fails the check below.
                                if (retVal == 0) {
                                    statusStep = "Gif decoded " + creativeUrl+ " " + zadcount;
                                    adImage = gif.getFirstFrame();
                                }
                            }
                            // Turns a missing image into an exception so the retry and error
                            // reporting above apply.
                            if (adImage == null) {
                                throw new Exception("Image is NULL");
                            }
                            break; // Image get Success..// break from zadcount while loop.
                        }
                        catch (Exception ex) {
                            // The first failure is reported as "ERI" and retried. The second is
                            // rethrown to run's general catch, which shows a message and starts
                            // the game.
                            if (zadcount > 0) {
                                throw ex;
                            } else {
                                reportError("ERI", ex.getMessage());
                            }
                        } 
                        finally {
                            // Each attempt closes its own stream and connection, so a retry opens
                            // a fresh connection.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ex) {
                                    // Catch silently
                                }
                            }
                            if (c != null) {
                                try {
                                    c.close();
                                } catch (Exception ex) {
                                    // Catch silently
                                }
                            }
                        }
                        // Will try loading the ad image again.
                    } // Process adFormat if it is a text ad
                    else if (adFormat.equalsIgnoreCase("text")) {
                        statusStep = "Ad format is text";
                        // For text ads the creative URL field carries the ad text itself.
                        adText = adContent.getCreativeUrl().trim();
                        break; // break from zadcount while loop.
                    }
                    zadcount++;
                }
                statusStep = "Set command action";
                str = "Unable to show adv, launching Game";
                //Add the Skip Ad Button

                Command skipAd = new Command("Skip Ad", Command.CANCEL, 1);
                Command goToAd = new Command("Go to Ad", Command.OK, 1);

                this.addCommand(skipAd);

                statusStep = "Add command actions";
                // Go to Ad is offered only when there is a link to open. Skip Ad is always
                // offered.
                if (landingUrl != "") {
                    this.addCommand(goToAd);
                }
                statusStep = "Set command listener";
                // The listener is set before the canvas is shown. Showing the canvas triggers the
                // first paint, which starts the adState sequence.
                this.setCommandListener(this);
                statusStep = "Set current as canvas";
                this.display.setCurrent(this);
                statusStep = "Into delay";

                str = "";
                // A non-numeric zTimeout makes parseInt throw here, which sends run to its general
                // catch and starts the game. Integer division drops sub-second parts: "999" and
                // "0" both give 0, which still means one one-second pass.
                delayStep = Integer.parseInt(AdLaunchCanvas.this.timeoutMs);
                delayStep = delayStep / 1000;
                // The loop sleeps one second per pass and runs delayStep + 1 times, so a zTimeout
                // of "5000" gives six passes, about six seconds. Skip, Go to Ad, a tap or a paint
                // failure can end it sooner.
                while (delayStep >= 0) {                    
                    // paint sets adState to 1 on each frame unless it is already 3. Moving 1 to 3
                    // here sends the played tracker call and the impression URL once per ad. A
                    // value of 2 means paint threw, so the error is reported and the wait ends.
                    if (adState == 1) {
                        synchronized (this) { adState = 3; }
                        statusStep = "Traking ad played";
                        trackerRequestUrl = trackerBaseUrl + "?bid=" + this.buildId + "&st=3p&ui=" + urlEncode(timestamp)+"&vr="+urlEncode(buildVersion)+"&aid="+urlEncode(appId);
                        fetchUrl(trackerRequestUrl, false);
                        if (impressionUrl != "") {
                            statusStep = "Traking Impression url";
                            fetchUrl(impressionUrl, false);
                        }
                    } else if (adState == 2) {
                        reportError("ED", creativeUrl);                        
                        break;
                    }
                    if (adState == 1 || adState == 3) {
                        // Outcomes are acted on only once the ad has painted. Codes 1 and 2 come
                        // from openLandingPage and are sent to the tracker as "4c". Code 3 comes
                        // from Skip Ad. Setting 10 marks the outcome as consumed.
                        if (commandOutcome == 1 || commandOutcome == 2) {                            
                            //Report the landing page result to the tracker
                            trackerRequestUrl = trackerBaseUrl + "?bid=" + this.buildId + "&st=4c&xml=" + new Integer(commandOutcome).toString() + "&ui=" + urlEncode(timestamp)+"&vr="+urlEncode(buildVersion)+"&aid="+urlEncode(appId);
                            commandOutcome = 10;
                            fetchUrl(trackerRequestUrl, false);
                            break;
                        } else if (commandOutcome == 3) {                            
                            commandOutcome = 10;
                            break;
                        }
                    }
                    Thread.sleep(1000);
                    --delayStep;
                }

                // When Skip Ad or the landing page already ended the ad, the follow-up screen or
                // game launch has been handled there.
                if (!adDone) {
                    if (connectEnabled.equalsIgnoreCase("true") == true) {
                        if (connectShown == false) {
                            showConnectScreen();
                        }
                    } else {
                        launchGame();
                    }
                }
                statusStep = "";
            } else {
                 reportError("EM", serverMessage);
                 launchGame();
                 adDone = true;
                return;
            }
            adDone = true;
        } catch (java.lang.SecurityException ex) {
            // A SecurityException means network access was refused. With a positive error timeout
            // the user is told, and the MIDlet exits after the wait without starting the game.
            // Otherwise the game starts.
            try {
                int et = Integer.parseInt(errorTimeoutMs);
                if (et > 0) {
                    showMessage("Error Connecting...", "You need to enable data access to play this game. Please allow access and try again.");
                    Thread.sleep(et);
                    midlet.notifyDestroyed();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
            launchGame();

        } catch (Exception e) {
            try {
                // str holds the user message for the last stage reached, and the exception text is
                // appended for display. errorTimeoutMs is still "3000" if the tracker reply was
                // never parsed.
                int et = Integer.parseInt(errorTimeoutMs);
                if (et > 0) {
                    if (e.getMessage() != null) {
                        str += ("..." + e.getMessage());
                    }
                    showMessage("Connecting...", str);
                    Thread.sleep(et);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
            // The game is started before the error report, so the report's network call does not
            // delay the game.
            launchGame();
            reportError("ER", e.getMessage());
        }
    }

    /**
     * Method to perform actions when screen is touched
     * @param x the horizontal position of the pointer
     * @param y the vertical position of the pointer
     */
    public final void pointerReleased(int x, int y) {
        // Any tap counts as opening the ad, wherever it lands.
        try {
            openLandingPage();
        } catch (Exception ex) {
            launchGame();
            ex.printStackTrace();
        }
    }

    /**
     * Method to open Landing Page URL
     */
    private void openLandingPage() throws IOException {
        // Set before the link check, so a tap also stops run from launching the game after the
        // delay.
        adDone = true;
        boolean re = false;
        if (landingUrl != "") {
            // Under MIDP, a true return means the MIDlet must exit before the platform can handle
            // the request, so the MIDlet exits at once.
            re = midlet.platformRequest(landingUrl);
            if (re) {
                commandOutcome = 1;
                // Notify destroyed.
                midlet.notifyDestroyed();
                return;
            } else {
                // Log failure.
                commandOutcome = 2;
            }
        }
    }

    /**
     * Method to download Ad information from the External Service using URL and
     * populate the ad content.
     * @param zAdUrl The URL to get Ad details.
     */
    private void loadAdXml(String zAdUrl) throws Exception {
        HttpConnection httpConnection = null;
        KXmlParser xmlReader = new KXmlParser();
        InputStream in = null;
        try {
            httpConnection = (HttpConnection) Connector.open(zAdUrl);
            statusStep = "Ad xml open conn";
            in = httpConnection.openInputStream();
            statusStep = "Ad xml open stream";
            xmlReader.setInput(new InputStreamReader(in));
            statusStep = "Ad xml travese 1";
            // The two next calls move from the document start to the first child element that
            // parseXmlNode expects.
            xmlReader.next();
            statusStep = "Ad xml travese 2";
            xmlReader.next();

            // Exactly eight child elements are consumed, in document order. With fewer, the reader
            // fails and the exception reaches run, which starts the game. Elements past the eighth
            // are never read.
            xmlReader = parseXmlNode(xmlReader);
            xmlReader = parseXmlNode(xmlReader);
            xmlReader = parseXmlNode(xmlReader);
            xmlReader = parseXmlNode(xmlReader);
            xmlReader = parseXmlNode(xmlReader);
            xmlReader = parseXmlNode(xmlReader);
            xmlReader = parseXmlNode(xmlReader);
            xmlReader = parseXmlNode(xmlReader);

            statusStep = "";

            System.out.println("FINAL XML Response in String = " + xmlLog);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Method to read the current XML element and store its value in the ad content
     * @param xmlReader the reader positioned on the element
     * @return the same reader, moved past the element
     */
    private KXmlParser parseXmlNode(KXmlParser xmlReader) throws Exception {
        int eventType;
        String nodeValue;
        String nodeName = xmlReader.getName();
        statusStep = "Ad xml node " + nodeName;
        // nextText reads the text content of the current element. Its value is kept for the ad
        // content below.
        nodeValue = xmlReader.nextText();
        eventType = xmlReader.getEventType();
        // END_TAG is the event that require demands next for nodeName, so the reader must sit on
        // this element's closing event before moving on.
        if (eventType != XmlPullParser.END_TAG) {
            xmlReader.next();
        }

        statusStep = "Ad xml node safe " + nodeName;
        xmlLog += ("<" + nodeName + ">" + nodeValue.trim());
        xmlReader.require(XmlPullParser.END_TAG, null, nodeName);
        xmlReader.next();

        //storing the element data into the ad content
        String localName = nodeName;
        String content = nodeValue.trim();
        // Names are matched case-insensitively. defaultad, adpixelurl, adserver, adinfo and
        // unknown names are consumed without storing anything.
        if (localName.toLowerCase().equals("adcreativeurl")) {
            adContent.setCreativeUrl(content);
        } else if (localName.toLowerCase().equals("adimpressurl") || localName.toLowerCase().equals("adimpressionurl")) {
            adContent.setImpressionUrl(content);
        } else if (localName.toLowerCase().equals("adclick")) {
            adContent.setClickUrl(content);
        } else if (localName.toLowerCase().equals("landingpage")) {
            adContent.setLandingPage(content);
        } else if (localName.toLowerCase().equals("adsupportive")) {
            adContent.setSupportiveText(content);
        }  else if(localName.toLowerCase().equals("defaultad")){
        }  else if(localName.toLowerCase().equals("adpixelurl")){
        }  else if(localName.toLowerCase().equals("adformat")){
            adContent.setAdFormat(content);
        }  else if(localName.toLowerCase().equals("adserver")){
        }  else if(localName.toLowerCase().equals("adinfo")){
        } 

        statusStep = "";
        return xmlReader;
    }

    /**
     * Method to fetch information from a URL
     * @param externalUrl the URL to request
     * @param throwErrors   Boolean value 'true' if errors are thrown to the caller,
     * 'false' if they are reported to the tracker
     * @return the first characters of the response, empty on error
     */
    private String fetchUrl(String externalUrl, boolean throwErrors) throws Exception {
        HttpConnection hc = null;
        InputStream in = null;
        int ch;
        int size = 2500;
        StringBuffer buffer = new StringBuffer();
        String res = "";
        try {
            externalUrl = encodeSpaces(externalUrl);
            hc = (HttpConnection) Connector.open(externalUrl);
            hc.setRequestMethod(HttpConnection.GET);
            in = hc.openInputStream();
            int i = 0;
            // At most 2500 bytes are read, each cast straight to a char with no charset decoding.
            // Tags beyond that point in a tracker reply are not found by extractTag.
            while ((i++) < (size) && ((ch = in.read()) != -1)) {
                buffer.append((char) ch);
            }
            res = buffer.toString();
        } catch (Exception e) {
            // With throwErrors true the caller gets the exception. Otherwise the failure goes to
            // the tracker and an empty string is returned.
            if (throwErrors) {
                throw e;
            }
            reportError("Tracker", e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    // Catch silently
                }
            }
            if (hc != null) {
                try {
                    hc.close();
                } catch (Exception ex) {
                    // Catch silently
                }
            }
        }
        return res;
    }

    /**
     * Method to report error during ad impression
     * @param typeOfError   Type of Error occured
     * @param errorDescription error Description of the error
     * @return the first characters of the tracker response, empty on error
     */
    private String reportError(String typeOfError, String errorDescription) {
        HttpConnection hc = null;
        InputStream in = null;
        int ch;
        int size = 2500;
        StringBuffer buffer = new StringBuffer();
        String res = "";
        // Every failure is caught here, so error reporting never throws into the fallback paths
        // that call it.
        try {
            // Values longer than 80 characters are cut to their first 79 to keep the query short:
            // a 100-character message sends 79.
            if (statusStep != null && statusStep.length() > 80) {
                statusStep = statusStep.substring(0, 79);
            }

            if (errorDescription != null && errorDescription.length() > 80) {
                errorDescription = errorDescription.substring(0, 79);
            }
            int idx = errorDescription == null ? -1 : errorDescription.indexOf("START_TAG");
            if(typeOfError == null) {
                typeOfError = "";
            }
            if(statusStep == null) {
                statusStep = "";
            }
            if(errorDescription == null) {
                errorDescription = "";
            }

            String httpConnectionUrl = trackerBaseUrl + "?bid=" + this.buildId + "&st=as&xml=" + urlEncode(typeOfError) + "&stk=" + urlEncode(errorDescription) + "&ui=" + urlEncode(timestamp)+"&cs="+urlEncode(statusStep)+"&vr="+urlEncode(buildVersion)+"&aid="+urlEncode(appId);
            httpConnectionUrl = encodeSpaces(httpConnectionUrl);
            System.out.println(httpConnectionUrl);
            hc = (HttpConnection) Connector.open(httpConnectionUrl);
            hc.setRequestMethod(HttpConnection.GET);
            in = hc.openInputStream();
            int i = 0;
            while ((i++) < (size) && ((ch = in.read()) != -1)) {
                buffer.append((char) ch);
            }
            res = buffer.toString();
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    // Catch silently
                }
            }
            if (hc != null) {
                try {
                    hc.close();
                } catch (Exception ex) {
                    // Catch silently
                }
            }
        }
        return res;
    }

    /**
     * Method to replace all the spaces by '%20' in the strings passed
     *
     * @param text   param for text
     * @return the text with spaces encoded
     */
    private static String encodeSpaces(String text) {
        StringBuffer strBuff = new StringBuffer();
        char ch;
        // Only spaces are escaped, so the query parts must already be encoded with urlEncode.
        for (int i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            switch (ch) {
                case ' ':
                    strBuff.append("%20");
                    break;
                default:
                    strBuff.append(ch);
                    break;
            }
        }
        return strBuff.toString();
    }

    /**
     * Method to encode reserved characters for use in a URL. Line breaks are
     * dropped and any other character that is not a letter or digit becomes '%20'.
     * @param text   param for text
     * @return the encoded text
     */
    private static String urlEncode(String text) {
        StringBuffer strBuff = new StringBuffer();
        char ch;
        // text must not be null. Callers pass fields that start as "" or values returned by
        // firstSystemProperty.
        for (int i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            switch (ch) {
                case ' ':
                    strBuff.append("%20");
                    break;
                case ':':
                    strBuff.append("%3A");
                    break;
                case '<':
                    strBuff.append("%3C");
                    break;
                case '=':
                    strBuff.append("%3D");
                    break;
                case '>':
                    strBuff.append("%3E");
                    break;
                case '?':
                    strBuff.append("%3F");
                    break;
                case '/':
                    strBuff.append("%2F");
                    break;
                case '-':
                    strBuff.append("%2D");
                    break;
                case '&':
                    strBuff.append("%26");
                    break;
                case '\n':
                    break;
                case '\r':
                    break;
                // Every other character that is not an ASCII letter or digit, including '.', '_'
                // and '%', becomes "%20". For example, "Nokia6300/07.21" becomes
                // "Nokia6300%2F07%2021".
                default:
                    if ((ch < '0' || ch > '9')
                            && (ch < 'A' || ch > 'Z')
                            && (ch < 'a' || ch > 'z')) {
                        strBuff.append("%20");
                    } else {
                        strBuff.append(ch);
                    }
                    break;
            }
        }
        return strBuff.toString();
    }

    /**
     * Method to handle selection of the friends and continue items
     */
    public final void itemStateChanged(Item item) {
        if (item == friendsButton) {
            if (friendsButton.isClicked()) {
                // Opening the friends link.
                try {
                    // Same exit rule as openLandingPage. Failures are ignored and the connect form
                    // stays up.
                    boolean re = midlet.platformRequest(friendsLink);
                    if (re) {
                        midlet.notifyDestroyed();
                    }
                } catch (Exception x) {
                }
            }
        } else if (item == continueButton) {
            if (continueButton.isClicked()) {
                adDone = true;
                launchGame();
                return;
            }
        }
    }

    /**
     * Method to display the connect screen with the friends and continue items.
     */
    private void showConnectScreen() throws IOException {
        // Set first, so a second Skip Ad or the end of the delay does not rebuild the form.
        connectShown = true;
        adDone = true;

        statusStep = "ZCF set image";
        // Missing images make createImage throw IOException, and the callers answer by starting
        // the game.
        adImage = Image.createImage("/net/sourceforge/mobileporting/portlib/zapak/image/ZapakConnectImage.png");
        statusStep = "ZCF set friends image";
        friendsImage = Image.createImage("/net/sourceforge/mobileporting/portlib/zapak/image/zapak-connect-with-friends-mobile.png");
        statusStep = "ZCF set continue image";
        continueImage = Image.createImage("/net/sourceforge/mobileporting/portlib/zapak/image/zapak-connect-continue-to-game-mobile.png");
        statusStep = "ZCF set form";
        Form f = new Form("");
        statusStep = "ZCF set welcome title";
        welcomeText = new StringItem("", "Welcome to");
        welcomeText.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        welcomeText.setFont(null);
        f.append(welcomeText);
        statusStep = "ZCF apnd image";
        adImageItem = new ImageItem(null, adImage, Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE, "Brixel CONNECT!");
        f.append(adImageItem);
        statusStep = "ZCF apnd friends image";
        friendsButton = new ClickableImageItem(friendsImage);
        friendsButton.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE);
        f.append(friendsButton);
        statusStep = "ZCF apnd continue image";
        continueButton = new ClickableImageItem(continueImage);
        continueButton.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE);
        f.append(continueButton);
        statusStep = "ZCF set listener";
        f.setItemStateListener(this);
        statusStep = "ZCF set display";
        display.setCurrent(f);
        statusStep = "";
    }

    /**
     * Method to launch Application once; errors are shown to the user.
     */
    private void launchGame() {
        try {
            System.out.println("gameLaunched: "+gameLaunched);          
            // Guarded so the many fallback paths can call this freely and the game starts at most
            // once.
            if (!gameLaunched) {
                gameLaunched = true;
                gameRunning = true;
                System.out.println("Display: "+Display.getDisplay(midlet).getCurrent());
                System.out.println("Calling : startBrixelApp");
                ((AdListener)midlet).registerInstance();
                ((AdListener)midlet).showScreen();
                System.out.println("Game Launched");
            }
        } catch (Exception x) {
            // gameLaunched is already true here, so a failed start is shown to the user and is not
            // retried.
            String errMesg = x.getMessage();
            System.out.println("Error while Launching game: "+errMesg);
            if(errMesg != null) {
                showMessage("ERROR in Launching Game: ", errMesg);
            } else {
                showMessage("ERROR in Launching Game :: ", "Error occurred!");
            }
        }
    }

    /**
     * Private method of the <code>AdLaunchCanvas</code> class.
     * This method draws a word wrap text on the display.
     */
    private static int drawWrappedText(
            Graphics g, Font font, String text, int margin, int width, int height, boolean alignBottom) {
        int space;
        int spacePos;
        int hPos = margin;
        int vPos;

        g.setFont(font);
        Vector vector = new Vector();
        boolean hasSpaces = true;
        int slicePoint = 0;
        int previousSpace = -1;
        if (text != null) {
            while (hasSpaces) {
                space = previousSpace;
                // Words are split at single spaces. A line is emitted when adding the next word
                // would exceed width.
                if (space == (text.length() - 1)) {
                    hasSpaces = false;
                    // add the last line
                    vector.addElement(text.substring(slicePoint, space + 1));
                    slicePoint = space + 1;
                } else {
                    spacePos = text.indexOf(' ', space + 1);
                    if (spacePos != -1) {
                        previousSpace = spacePos;
                    } else {
                        previousSpace = text.length() - 1;
                    }
                    int lineWidth = font.substringWidth(text, slicePoint, previousSpace - slicePoint);
                    if (lineWidth > width) {
                        vector.addElement(text.substring(slicePoint, space + 1));
                        slicePoint = space + 1;
                    }
                }
            }
        }
        // With alignBottom the block ends at the bottom edge, otherwise it is centred vertically.
        // For example, 3 lines of 20 px on a 320 px height start at y 260 or at y 130.
        vPos = (alignBottom) ? height - vector.size() * font.getHeight() : (height - vector.size() * font.getHeight()) / 2;

        for (int i = 0; i < vector.size(); i++) {
            // Each line is centred horizontally, so margin has no effect on placement.
            hPos = (width - font.stringWidth((String) vector.elementAt(i))) / 2;
            g.drawString((String) vector.elementAt(i), hPos, vPos + (i * font.getHeight()), (Graphics.TOP | Graphics.LEFT));
        }
        // Returns the y just below the last line.
        return (vPos + vector.size() * font.getHeight());
    }

    /**
     * Paint method of the <code>Canvas</code> AdLaunchCanvas.
     * @param g <code>Graphics</code> object to render the frame.
     */
    public final void paint(Graphics g) {        
        try {
            int w = getWidth();
            int h = getHeight();

            statusStep = "Into paint";
            g.setColor(0x00000000);
            g.fillRect(0, 0, w, h);
            // The background is always cleared to black. The ad is drawn only for the two known
            // formats.
            if (adFormat.equalsIgnoreCase("image")) {
                statusStep = "Into paint image";
                g.drawImage(adImage, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
                 if(supportiveText != "")
                {
                    g.setColor(0x00FFFFFF);
                    g.setFont(supportiveFont);
                    statusStep = "Into paint supp text";
                     drawWrappedText(g,supportiveFont,supportiveText,20,w,h, true);
                }
            } else if (adFormat.equalsIgnoreCase("text")) {
                g.setColor(0x00FFFFFF);
                g.setFont(textFont);
                statusStep = "Into paint text";
                drawWrappedText(g, textFont, adText, 20, w, h, false);
            }
            // Leaving 3 untouched keeps repaints from triggering the played tracker call again.
            synchronized (this) {
                if (adState != 3) {
                    adState = 1;
                }
            }
            statusStep = "";
        } catch (Exception e) {
            // Any drawing failure is handed to run through adState rather than thrown from paint.
            adState = 2;
        }
    }
}
