/*
 * Turns a social service response into a ListItem that holds the raw text, and builds a ListEntry
 * for each friend or a SocialUser for the "me" object. The root object is taken from the "social"
 * service part. populate copies matching JSON keys into the entity's fields according to its
 * runtime class. Friends take priority: "me" is read only when no "friends" key is present.
 */
package unnamed;

/**
 *  Parser for Social API Responses
 * 
 */
public final class SocialProfileParser extends SocialParserBase {

	/**
	 * Parse Social Response containing friends list or me object
	 * 
	 * @param res
	 *            response from server
	 * @return ListItem
	 */
	public final ListItem parseSocialResponse(String res) {
		// The root is read before processResponse runs on the raw text.
		JsonObject json = getServiceObject("social", res);

		ListItem response = new ListItem();
        // The complete response text is kept on the result.
        response.setValue(res);
		processResponse(res);
		populate(response, json);

		if (json.has("friends")) {
			// A single friend can arrive as an object rather than an array; both forms give one
			// ListEntry per friend.
			if (json.get("friends") instanceof JsonObject) {
				JsonObject item = json.getJsonObject("friends");
				// The response is passed to the ListEntry constructor; this method does not
				// add the friend to the list itself.
				ListEntry friend = new ListEntry(response);
				populate(friend, item);
			} else {
				JsonArray arr = json.getJsonArray("friends");
				// Every array element is read as an object.
				for (int i = 0; i < arr.length(); i++) {
					JsonObject o = arr.getJsonObject(i);
					ListEntry friend = new ListEntry(response);
					populate(friend, o);
				}
			}
		} else if (json.has("me")
				&& (json.get("me") instanceof JsonObject)) {
			JsonObject me = json.getJsonObject("me");
			SocialUser user = new SocialUser(response);
			populate(user, me);
		}

		return response;
	}
	

	/**
	 * Checks the entity's class in order. For each key in the JSON object, it copies the value of
	 * a known key into the matching field and ignores all other keys; a null key array leaves the
	 * entity unchanged. Values become text through StringBuffer.append.
	 */
	private void populate(Object entity, JsonObject json) {
		if(entity instanceof ListItem) {
			String keys[];
			if ((keys = getKeys(json)) != null) {
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					
					if (key.equals("userName")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("status")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("facebookAppId")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("facebookAppSecret")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("facebookAccessToken")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("twitterConsumerKey")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("twitterConsumerSecret")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("twitterAccessToken")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("twitterAccessTokenSecret")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("linkedinApiKey")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("linkedinSecretKey")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("linkedinAccessToken")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
					
					if (key.equals("linkedinAccessTokenSecret")) {
						(new StringBuffer()).append(json.get(key))
								.toString();
					}
				}
			}
		}
		else if(entity instanceof ListEntry) {
			// Friends receive name, picture, id and the installed flag.
			ListEntry friend = (ListEntry) entity;
			String keys[];
			if ((keys = getKeys(json)) != null) {
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];

					if (key.equals("name")) {
						String v = (new StringBuffer()).append(json.get(key))
								.toString();
						friend.name = v;
						
					}

					if (key.equals("picture")) {
						String v = (new StringBuffer()).append(json.get(key))
								.toString();
						friend.picture = v;
												
					}

					if (key.equals("id")) {
						String v = (new StringBuffer()).append(json.get(key))
								.toString();
						friend.id = v;
						
					}

					if (key.equals("installed")) {
						// installed is true only for the text "true", in any letter case, after
						// trimming, so " TRUE " gives true and "1" gives false.
						boolean v = false;
						String str = (new StringBuffer()).append(
								json.get(key)).toString();
						if ( str !=null && str.trim().equalsIgnoreCase("true")) {
							v = true;
						}
						friend.installed = v;												
					}
				}

			}

		}
		else if (entity instanceof SocialUser) {
			// The signed-in user receives name, picture and id, with no installed flag.
			SocialUser user = (SocialUser) entity;
			String keys[];
			if ((keys = getKeys(json)) != null) {
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];

					if (key.equals("name")) {
						String v = (new StringBuffer()).append(json.get(key))
								.toString();
						user.name = v;
						
					}

					if (key.equals("picture")) {
						String v = (new StringBuffer()).append(json.get(key))
								.toString();
						user.picture = v;
						
					}

					if (key.equals("id")) {
						String v = (new StringBuffer()).append(json.get(key))
								.toString();
						user.id = v;						
					}
				}

			}

		}
	}
}
