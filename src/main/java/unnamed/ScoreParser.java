/*
 * Turns a games reply into an ItemList: the game's name goes to the list, and each score object
 * goes into a new ScoreEntry built with that list. fillFromJson picks what to copy by the runtime
 * type of its target, and the raw reply is kept as the list's value.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds an ItemList (ranking) from a games response, with one score entry per element under scores.score.
 */
public final class ScoreParser extends SocialParserBase {

    public final ItemList parseGame(String json){
        JsonObject game = getServiceObject("games", json).getJsonObject("game");
        ItemList store = new ItemList();

        fillFromJson(store, game);

        // The score field may hold one object or an array of them, so both forms are handled; a
        // game without scores gives a list holding only its name.
        if(game.has("scores") && game.getJsonObject("scores").has("score")){
            if(game.getJsonObject("scores").get("score") instanceof JsonObject){
                JsonObject score = game.getJsonObject("scores").getJsonObject("score");
                // Each entry gets the list at construction; the parser keeps no other reference to
                // it.
                ScoreEntry scorebuilder =  new ScoreEntry(store);
                fillFromJson(scorebuilder, score);
            }
            else{
                JsonArray scores = game.getJsonObject("scores").getJsonArray("score");
                for(int p = 0; p < scores.length(); ++p){
                    JsonObject score = scores.getJsonObject(p);
                    ScoreEntry builder = new ScoreEntry(store);
                    fillFromJson(builder, score);
                }
            }
        }
        processResponse(json);
        store.setValue(json);
        return store;
    }

    private void fillFromJson(Object builder, JsonObject result){

        if((builder instanceof ItemList)){
            ItemList store = (ItemList)builder;
            String[] keys;
            if((keys = getKeys(result)) != null){
            	for(int i=0; i<keys.length; i++) {
            		String key = keys[i];
            		if(key.equals("name")){
            			// Prefixing "" turns the value into text, giving "null" for a null value.
            			String name = "" + result.get(key);
            			store.name = name;
            		}
            	}
            }
        }
        if((builder instanceof ScoreEntry))	{
            ScoreEntry store = (ScoreEntry)builder;
            String[] keys;
            if((keys = getKeys(result)) != null){
            	for(int i=0; i<keys.length; i++){
            		String key = keys[i];
            		if(key.equals("userName")){
            			String userName = "" + result.get(key);
            			store.userName = userName;
            		}
            		if(key.equals("rank")){
            			String rank = "" + result.get(key);
            			store.rank = rank;
            		}
            		if(key.equals("value")){
            			// Text that is not a number makes Double.valueOf throw
            			// NumberFormatException, which leaves parseGame.
            			Double value = Double.valueOf("" + result.get(key));
            			store.value = value;
            		}
            		if((key.equals("createdOn")) && (result.get(key) != null)){
                		String created = "" + result.get(key);
                		// A value whose text is "null" leaves createdOn unset.
                		if(created.equals("null")){
                			continue;
                		}
                		// Fixed character positions: year 0-3, month 5-6, day 8-9, hour 11-12,
                		// minute 14-15, second 17-18, millisecond 20-22, so the text needs at
                		// least 23 characters or substring throws.
                		String date = "" + result.get(key);
                		String yearInt = date.substring(0,4);
                		String monthInt = date.substring(5,7);
                		String dayInt = date.substring(8,10);
                		String hrInt = date.substring(11,13);
                		String minInt = date.substring(14,16);
                		String secInt = date.substring(17,19);
                		String milliInt = date.substring(20,23);

                		Calendar calendar = Calendar.getInstance();
                		// Fields are read as UTC, and the month is reduced by one because Calendar
                		// months count from 0, so "03" becomes 2.
                		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                		calendar.set(Calendar.YEAR, Integer.valueOf(yearInt).intValue());
                		calendar.set(Calendar.MONTH, Integer.valueOf(monthInt).intValue() -1);
                		calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dayInt).intValue());
                		calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hrInt).intValue());
                		calendar.set(Calendar.MINUTE, Integer.valueOf(minInt).intValue());
                		calendar.set(Calendar.SECOND, Integer.valueOf(secInt).intValue());
                		calendar.set(Calendar.MILLISECOND, Integer.valueOf(milliInt).intValue());
                		Date time = calendar.getTime();
                		store.createdOn = time;
            		}
            	}
            }
            else{
                return;
            }
        }

    }
}
