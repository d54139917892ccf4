/*
 * Drives a post-sign-in reward screen and also supplies static helpers for request signing, UTC
 * timestamps, URL encoding, string handling, query filters, a daily limit and image download.
 * updateScore checks the daily limit, fills the menu labels and calls reload, which shows a
 * fetching indicator and starts a LoaderTask thread. onResponse turns a deal list into the message
 * field and hides the indicator. Key presses and pointer taps reach onMenuCommand, which hands
 * that message to another screen or opens the logout dialog. Apart from the menu, the only shared
 * state is the stored date and count that checkDailyLimit reads and writes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FilterBuilder implements VectorCallback {
    /**
     * Holds every label of the screen; painting, key handling and pointer handling all delegate to
     * it.
     */
    private ListListener menuForm;
    private int width;
    private MainCanvas canvas;
    /**
     * Built by onResponse and null until it has run; onMenuCommand passes it to screen2.
     */
    private String message;
    /**
     * Set by updateScore when the daily limit is hit and never cleared here, so from then on
     * onResponse always shows the limit message.
     */
    private boolean bonusLimitReached;
    private int tickCount = 0;
    
    /**
     * Concatenates each key with its value, with no separators, in the order Utils.sortedKeys
     * yields, then signs that text with privateKey. Keys a and b holding 1 and 2 give a1b2 when a
     * comes first. Every value must be a String, or the cast throws ClassCastException.
     */
    public static String buildSignature(String privateKey, Hashtable obj) {
        Enumeration keys = Utils.sortedKeys(obj.keys());
        Vector keyList = new Vector();
        
        while (keys.hasMoreElements()) {
            keyList.addElement(keys.nextElement());
        }
        StringBuffer signatureString = new StringBuffer();
        Enumeration sortedKeys = keyList.elements();
        
        while (sortedKeys.hasMoreElements()) {
            String key = (String) sortedKeys.nextElement();
            String str = (String) obj.get(key);
            signatureString.append(key);
            signatureString.append(str);
        }
        String data = signatureString.toString();
        SignatureGenerator generator = new SignatureGenerator();
        generator.setKey(privateKey);
        generator.setMessage(data);
        return generator.sign();
    }
    
    /**
     * Formats the current instant in UTC as year-MM-ddTHH:mm:ss.SSSZ. The numeric fields are the
     * standard Calendar constants YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and
     * MILLISECOND.
     */
    public static String getUtcTimestamp() {
        StringBuffer timestamp = new StringBuffer();
        Date date = new Date();
        Calendar utcCalendar = Calendar.getInstance();
        utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcCalendar.setTime(date);
        timestamp.append(utcCalendar.get(1)).append("-");
        
        // MONTH is zero based, hence the plus one; each two-digit field below 10 gets one leading
        // zero.
        if ((utcCalendar.get(2) + 1) >= 10) {
            timestamp.append((utcCalendar.get(2) + 1)).append("-");
        } else {
            timestamp.append("0").append((utcCalendar.get(2) + 1)).append("-");
        }
        
        if (utcCalendar.get(5) >= 10) {
            timestamp.append(utcCalendar.get(5)).append("T");
        } else {
            timestamp.append("0").append(utcCalendar.get(5)).append("T");
        }
        
        if (utcCalendar.get(11) >= 10) {
            timestamp.append(utcCalendar.get(11)).append(":");
        } else {
            timestamp.append("0").append(utcCalendar.get(11)).append(":");
        }
        
        if (utcCalendar.get(12) >= 10) {
            timestamp.append(utcCalendar.get(12)).append(":");
        } else {
            timestamp.append("0").append(utcCalendar.get(12)).append(":");
        }
        
        if (utcCalendar.get(13) >= 10) {
            timestamp.append(utcCalendar.get(13)).append(".");
        } else {
            timestamp.append("0").append(utcCalendar.get(13)).append(".");
        }
        
        // Milliseconds pad to three digits: 7 becomes 007 and 45 becomes 045.
        if (utcCalendar.get(14) >= 100) {
            timestamp.append(utcCalendar.get(14)).append("Z");
        } else if (utcCalendar.get(14) >= 10) {
            timestamp.append("0").append(utcCalendar.get(14)).append("Z");
        } else {
            timestamp.append("00").append(utcCalendar.get(14)).append("Z");
        }
        
        Logger.log(" UTC Date : " + timestamp);
        return timestamp.toString();
    }
    
    /**
     * Throws CloudException for null, for a String that is empty after trim, or for a Vector with
     * no elements; any other type passes unchecked.
     */
    public static void requireNotEmpty(Object key, String name) {
        if (key == null) {
            throw new CloudException(name + " parameter can not be null ");
        } else if (key instanceof String && ((String) key).trim().equals("")) {
            throw new CloudException(name + " parameter can not be blank ");
        } else if (key instanceof Vector && ((Vector) key).size() == 0) {
            throw new CloudException(name + "  cannot be empty");
        }
    }
    
    /**
     * Lays out the labels top to bottom. Logout is centred in the logo band, each following text
     * row is pushed down by a font-height step, and My Account is pinned near the bottom of the
     * game area. Every label is centred on width/2, and the score label starts empty until
     * updateScore fills it.
     */
    public FilterBuilder(final MainCanvas canvas, int width,
            int height) {
        
        
        this.width = width;
        this.canvas = canvas;
        menuForm = new ListListener();
        int top = MainCanvas.originY + Images.logoTopBackground.getHeight();
        menuForm.addItem(0, "logout", new TextItem("Logout", 0,
                0, 0xa4a9f7, 0x8c93f7,
                Fonts.smallFont, width/2,
                MainCanvas.originY + Images.logoTopBackground.getHeight()/2 - Fonts.smallFont.getHeight()/4, false));
        top +=30;
        
        menuForm.addItem(-2, "1",
                new TextItem("Congrats", 0, 0, 0xa4a9f7, 0x8c93f7,
                Fonts.smallFont, width/2, top, false));
        
        top += Fonts.smallFont.getHeight() + 5;
        
        menuForm.addItem(-2, "username",
                new TextItem("Player", 0, 0, 0xa4a9f7, 0x8c93f7, Fonts.boldFont,
                width/2, top, false));
        
        top += Fonts.smallFont.getHeight() + 5;
        
        menuForm.addItem(-2, "2",
                new TextItem("you just earned", 0, 0, 0xf9c05f,
                        0xf9c05f, Fonts.smallFont, width / 2, top, false));
        
            top += Fonts.smallFont.getHeight()<<1;
        menuForm.addItem(-2, "scoreclout",
                new TextItem("", 0xffffff, 0xffffff, 0xe4513d, 0xcf3a26, Fonts.smallFont, width/2, top, false));
        
        top += Fonts.smallFont.getHeight()<<1;
        
        menuForm.addItem(-2, "zap_pt",
                new TextItem("Zapper Points for Sign-in", 0, 0,
                0xa4a9f7, 0x8c93f7, Fonts.smallFont, width/2, top, false));
        top += Fonts.smallFont.getHeight();
        
        menuForm.addItem(1, "myaccount",
                new TextItem("My Account", 0, 0, 0xa4a9f7, 0x8c93f7,
                Fonts.boldFont, width / 2, MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight()/2 - 5, false));
        menuForm.commitItems();
        menuForm.setItemImages("scoreclout", Images.kloutBigIcon,
                Images.kloutBigIcon);
        
    }
    
    /**
     * Each call uses up one of the day's slots through checkDailyLimit. Past the limit, no points
     * are added and the shown score is forced to 0. reload then fetches deals so that onResponse
     * can rebuild the message.
     */
    public void updateScore(int score, String name) {
        if (checkDailyLimit()) {
            ZapakManager.getInstance().addPoints(score);
        } else {
            score = 0;
            bonusLimitReached = true;
        }
        menuForm.setItemText("username", name);
        menuForm.setItemText("scoreclout", score + "");
        reload();
        
    }
    
    /**
     * Returns at once while the thread does the work; onResponse is where the indicator is hidden
     * again.
     */
    public void reload() {
        canvas.showFetching();
        new Thread(new LoaderTask(this)).start();
    }
    
    public void paint(Graphics g) {
        
        menuForm.paint(g);
       
    }
    
    public void handlePointer(int mouseX, int mouseY) {
        menuForm.setPointer(mouseX, mouseY);
    }
    
    /**
     * Runs the command of the selected label, then clears the pointer selection.
     */
    public void activateSelected() {
        
        onMenuCommand(menuForm.getSelectedLabel());
        
        menuForm.clearPointer();
        
    }
    
    /**
     * Finds the lowest deal count and how many deals cost no more than UserContext.points. With
     * counts 50, 20 and 80 and 30 points, the lowest is 20 and one deal is eligible, giving the
     * singular message; with 10 points it asks for 10 more. An empty list leaves lowestPrice at
     * -1, so for points of -1 or more it reports 0 eligible deals.
     */
    public void onResponse(Vector deals) {
        int lowestPrice = -1;
        int eligibleDeals = 0;
       
       
        for (int i = 0; i < deals.size(); i++) {
            ProfileData data = (ProfileData) deals.elementAt(i);
            
            // -1 marks that no count has been seen yet.
            if (lowestPrice == -1) {
                lowestPrice = data.getCount();
            } else {
                if (data.getCount() < lowestPrice) {
                    lowestPrice = data.getCount();
                }
            }
            if (UserContext.points >= data.getCount()) {
                eligibleDeals++;
            }
            
        }
        String msg;
        if (lowestPrice > UserContext.points) {
            msg = "Earn " + (lowestPrice - UserContext.points) + " more points to - unlock your 1st reward";
        } else {
            if (eligibleDeals > 1) {
                msg = "You are eligible for - " + eligibleDeals + " deals";
            } else {
                msg = "You are eligible for - " + eligibleDeals + " deal";
            }
            
        }
        // The daily-limit text replaces whichever message was built above.
        if (bonusLimitReached) {
            msg = "You have exceed daily - sign in bonus limit";
        }
        this.message = msg;
        
        canvas.hideFetching();
        canvas.refresh();
        
        
        
    }
    
    /**
     * myaccount shows the message from onResponse on screen2 and switches the canvas to state 2.
     * logout opens the logout dialog. Any other command is ignored, and command must not be null.
     */
    public void onMenuCommand(String command) {
        
        if (command.equals("myaccount")) {
            
            canvas.screen2.showMessage(message);
            canvas.setState((byte) 2);
            return;
        }
        
         if (command.equals("myaccount")) {
            canvas.screen2.showMessage(message);
            canvas.setState((byte) 2);
            return;
        }
        
        
        if(command.equals("logout")) {
            canvas.showLogoutDialog();
            return;
        }
        
    }
    
    /**
     * The key reaches menuForm first, so a command fired by the same key uses the selection as
     * updated by that key. Code -5 or the 5 key runs the command, but only when a label is
     * selected.
     */
    public void onKey(int keyCode) {
        menuForm.handleKey(keyCode);
        
        if ((keyCode == -5 || keyCode == Canvas.KEY_NUM5) && menuForm.getSelectedLabel().length() > 0) {
            onMenuCommand(menuForm.getSelectedLabel());
        }
    }
    
    static void fetchCatalogue(FilterBuilder menuScreen) {
        ZapakManager.getInstance().fetchCatalogue(menuScreen);
    }
    
    /**
     * Percent-encodes s for a query string. Letters, digits and . - * _ are kept, a space becomes
     * +, and every other character becomes its UTF-8 bytes in lowercase hex, so é gives %c3%a9 and
     * / gives %2f. writeUTF supplies the bytes and uses at most three per character; text that
     * encodes to more than 65535 bytes fails and is rethrown.
     */
    public static String urlEncode(String s) {
        
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);
            StringBuffer ret = new StringBuffer();
            
            dataOut.writeUTF(s);
            
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytesOut.toByteArray());
            
            bytesIn.read();
            bytesIn.read(); // skip the two-byte UTF length prefix
            
            int i = bytesIn.read();
            
            while (i >= 0) {
                // unreserved characters
                if ((i >= 'a' && i <= 'z') || (i >= 'A' && i <= 'Z') || (i >= '0' && (i <= '9')) || i == '.'
                        || i == '-' || i == '*' || i == '_') {
                    ret.append((char) i);
                // space to plus
                } else if (i == ' ') {
                    ret.append('+');
                // other characters as percent-encoded UTF-8 bytes
                } else if (i < 128) {
                    appendHexEscape(i, ret);
                } else if (i < 224) {
                    appendHexEscape(i, ret);
                    appendHexEscape(bytesIn.read(), ret);
                } else if (i < 240) {
                    appendHexEscape(i, ret);
                    appendHexEscape(bytesIn.read(), ret);
                    appendHexEscape(bytesIn.read(), ret);
                }

                i = bytesIn.read();

            }

            return ret.toString();
        } catch (IOException ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Writes % and the value as lowercase hex padded to two digits: 10 gives %0a and 195 gives
     * %c3.
     */
    private static void appendHexEscape(int i, StringBuffer ret) {
        ret.append('%');

        if (i < 16) {
            ret.append('0');
        }

        ret.append(Integer.toHexString(i));
    }
    
    /**
     * Returns true when both are the same reference, including both null, or when they have equal
     * length and every differing pair of chars matches after folding. A-Z are folded by adding 32,
     * and chars above 127 by Character.toLowerCase. So Ab and aB are equal, while a null string
     * against a non-null anotherString gives false.
     */
    public static boolean equalsIgnoreCase(String anotherString, String string) {

        boolean isEqual = anotherString == string;

        if (!isEqual && string != null) {
            // length must always be the same
            if (string.length() == anotherString.length()) {
                int thisLength = anotherString.length();
                int otherLength = string.length();
                int minLength  = Math.min(thisLength, otherLength);
                int c = 0; // cached charAt result
                int diff = 0;

                for (int i = 0; i < minLength; ++i) {
                    if ((c = anotherString.charAt(i)) != string.charAt(i)) {
                        // try to compare the ascii chars, works for every char below 127
                        if (c >= 'A' && c <= 'Z') {
                            c += 32;
                        // else try with Character.toLowerCase
                        } else if (c > 127) {
                            c = Character.toLowerCase((char)c);
                        }

                        // try to compare the ascii chars, works for every char below 127
                        int otherCharAt = string.charAt(i);

                        if (otherCharAt >= 'A' && otherCharAt <= 'Z') {
                            otherCharAt += 32;
                        // else try with Character.toLowerCase
                        } else if (otherCharAt > 127) {
                            otherCharAt = Character.toLowerCase((char)otherCharAt);
                        }

                        if (c != otherCharAt) {
                            diff = c - otherCharAt;
                            break;
                        }
                    }
                }

                if (diff == 0) {
                    diff = thisLength - otherLength;
                }

                isEqual = (diff == 0);
            }
        }

        return isEqual;
    }
    
    /**
     * Scans backwards from end down to start, both inclusive, and returns the first match or -1;
     * end must be below the length. lastIndexOf("a.b.c", '.', 0, 4) returns 3.
     */
    public static int lastIndexOf(String pattern, char toFind, int start, int end) {

        int result = -1;

        for (int i = end; i >= start; --i) {
            if (pattern.charAt(i) == toFind) {
                result = i;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Splits on every non-overlapping occurrence of deleminator and keeps empty pieces. a,,b split
     * on a comma gives a, an empty string and b, and a trailing comma adds a final empty piece. An
     * empty deleminator returns the whole string as the only element.
     */
    public static String[] split(String str, String deleminator) {
            int countToallocate = 1;

        if (deleminator.length() > 0) {
                int deleminatorLength = deleminator.length();
                int negativeOffset = 0;

                negativeOffset = -deleminatorLength;

                // This first pass counts matches so the array can be sized exactly. Starting at
                // minus the length makes the first search begin at 0, and both passes step past
                // each match by its full length, so their counts agree.
                while ((negativeOffset = str.indexOf(deleminator, negativeOffset + deleminatorLength)) >= 0) {
                    countToallocate++;
                }
        }

        String[] result = new String[countToallocate];

        int newArrayIndex = 0;
        int strPos = 0;

        if (deleminator.length() > 0) {
                int foundPos = 0;
                int deleminatorLength = deleminator.length();

                while ((foundPos = str.indexOf(deleminator, strPos)) >= 0) {
                    result[newArrayIndex++] = str.substring(strPos, foundPos);
                    strPos = foundPos + deleminatorLength;
                }
        }

        // The text after the last match, or all of str when there was none, fills the last slot.
        result[newArrayIndex] = str.substring(strPos, str.length());

		
        return result;
    }
    
    /**
     * Validates operator, key and value in that order, so the first bad argument decides which
     * CloudException is thrown. Failures while building the JSON are wrapped in CloudException as
     * well.
     */
    public static QueryFilter createCondition(String key, Object value,
            String operator) {
        
        FilterOp.validate(operator);
        requireNotEmpty(key, "key");
        requireNotEmpty(value, "value");
        QueryFilter condition=null;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.put("key", key);
            jsonObject.put("value", value);
            jsonObject.put("operator", operator + "");
            condition = new QueryFilter(jsonObject);
        } catch (Exception e) {
            throw new CloudException(e);
        }
        return condition;
        
    }
    
    /**
     * Builds a three-element array: q1's value, an object holding compoundOpt, then q2's value. A
     * value that is not a JsonObject is cast to JsonArray, so reusing a combination nests it:
     * combining [c1, op, c2] with c3 gives [[c1, op, c2], op, c3].
     */
    public static QueryFilter combineConditions(QueryFilter q1, String compundOperation,
            QueryFilter q2) {

        FilterOp.validate(compundOperation);
        requireNotEmpty(q1, "q1");
        requireNotEmpty(q2, "q2");

        JsonArray queryArray = new JsonArray();
        QueryFilter query = new QueryFilter(queryArray);

        try {
            if (q1.getValue() instanceof JsonObject) {

                queryArray.add((JsonObject) q1.getValue());
            
            } else {
                
                queryArray.add((JsonArray) q1.getValue());
            }
            // The operator is spliced into single-quoted JSON text and parsed; text that breaks
            // that syntax gives a ParseException, which becomes a CloudException.
            JsonObject jsonObject = new JsonObject(
                    "{'compoundOpt':'" + compundOperation + "'}");
            queryArray.add(jsonObject);

            if (q2.getValue() instanceof JsonObject) {
                queryArray.add((JsonObject) q2.getValue());
            } else {
                queryArray.add((JsonArray) q2.getValue());
            }


            return query;
        } catch (ParseException e) {

            throw new CloudException(e);
        }
        
    }
    
    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * Alert.FOREVER keeps the note on screen until the user dismisses it.
     */
    public static void showNote(String message) {
        Alert alert = new Alert("Note", message, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        DisplayHolder.getDisplay().setCurrent(alert);
    }
    
     /**
      * Sums amount across items that share a title, and drops items whose title is either of two
      * fixed names. The first item seen for a title is kept and its amount is updated in place, so
      * the input objects change: titles A 2.0, B 1.0, A 3.0 leave one A with 5.0 and B with 1.0.
      * Output order follows Hashtable enumeration, not input order.
      */
     public static Vector mergeDuplicates(Vector deals) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < deals.size(); i++) {
            FavouriteItem currentItem = (FavouriteItem) deals.elementAt(i);
           
            if (!(currentItem.title.equals("ZapakConnect") || currentItem.title.equals("ZapakConnet"))) {
                if (table.containsKey(currentItem.title)) {
                    FavouriteItem previousItem = (FavouriteItem) table.get(currentItem.title);
                    previousItem.amount = new Double(previousItem.amount.doubleValue() + currentItem.amount.doubleValue());
                } else {
                    table.put(currentItem.title, currentItem);
                }
            }
        }

        Vector v = new Vector();
        Enumeration e = table.elements();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }

        return v;
    }

    /**
     * On a ParseException, the trace is printed and the fields added so far are still returned as
     * JSON text.
     */
    public static String dealToJson(ProfileData data) {
        JsonObject obj = new JsonObject();
        try {
            obj.put("id", data.getName());
            obj.put("name", data.getThumbnail());
            obj.put("description", data.getSubtitle());
            obj.put("price", data.getCount());
            obj.put("iszapak", data.getScore());
          
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return obj.toString();
    }
    
    /**
     * Allows five true results per local calendar day, keyed by unpadded day-month-year with a
     * zero-based month. With no stored date (N/A), or a different date, it saves a count of 1 and
     * returns true. With the same date and a count below 5, it saves count plus one and returns
     * true. The sixth call of a day sees 5 and returns false without writing.
     */
    public static boolean checkDailyLimit() {

        Calendar calendar = Calendar.getInstance();
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final String date = calendar.get(Calendar.DAY_OF_MONTH) + "-"
                + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.YEAR);
        RmsStorage.getInstance();
        RmsStorage.loadDate();
        boolean status = false;
        if (RmsStorage.dateString.equals("N/A")) {

            RmsStorage.getInstance();
            RmsStorage.saveDate(date, 1);

            
            return true;
        }

        if (RmsStorage.dateString.equals(date)) {
            if (RmsStorage.dateCount < 5) {
                status = true;
                int count = RmsStorage.dateCount;
                count++;

                RmsStorage.getInstance();
                RmsStorage.saveDate(date, count);

                
                
            } else {
                status = false;
            }
            
        } else {

            RmsStorage.getInstance();
            RmsStorage.saveDate(date, 1);
            
            status = true;

        }

        return status;

    }


    /**
     * Downloads and decodes an image; a URL not starting with http returns null. The https test
     * comes first because every https URL also starts with http. Only the https branch checks the
     * status: a 302 follows the location header once through fetchImage, and any other status has
     * its body decoded. An IOException escapes unchecked through rethrow.
     */
    public static Image loadImage(String url) {
        try {
            HttpConnection connection = null;
            DataInputStream inputStream = null;
            Image retImage = null;
            byte[] imageData = null;
            if (url.startsWith("https")) {
                try {
                    
                    connection = (HttpsConnection) Connector.open(url);

                    if (connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) {
                        final String header = connection.getHeaderField("location");

                        
                        // The finally block below still closes this first connection after
                        // fetchImage returns.
                        return fetchImage(header);
                        



                    } else {
                        inputStream = new DataInputStream(connection.openInputStream());
                        
                        imageData = readBody(inputStream);
                        retImage = ResourceLoader.createImage(imageData, 0, imageData.length);

                        
                        return retImage;
                    }


                } finally {
                    if (connection != null) {
                        connection.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                

            } else if(url.startsWith("http")) {
                
                try {
                    connection = (HttpConnection) Connector.open(url);
                    inputStream = new DataInputStream(connection.openInputStream());
                    imageData = readBody(inputStream);
                    retImage = ResourceLoader.createImage(imageData, 0, imageData.length);
                    return retImage;
                } finally {
                if (connection != null) {
                    connection.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            } else {
                return null;
            }

           
        } catch (IOException iOException) {
            throw rethrow(iOException);
        }
       
		
    }

   
    
   /**
    * Makes a single request with no status check and no further redirect, and returns the decoded
    * body.
    */
   private static Image fetchImage(String url) {
         HttpConnection connection = null;
            DataInputStream inputStream = null;
        try {
            Image retImage = null;
            byte[] imageData = null;

            try {

                connection = (HttpConnection) Connector.open(url);
                inputStream = new DataInputStream(connection.openInputStream());
                imageData = readBody(inputStream);
                retImage = ResourceLoader.createImage(imageData, 0, imageData.length);
                

            } finally {
                if (connection != null) {
                    connection.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            return retImage;
        } catch (IOException iOException) {
            throw rethrow(iOException);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until end of stream; an empty body gives an empty
     * array.
     */
    private static byte[] readBody(DataInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // Passes a checked exception on to the caller without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception object is thrown unchanged.
        // Callers write throw rethrow(e) so the compiler sees that the branch ends, though the
        // method never returns.
        throw (T) thrown;
    }
   
}
