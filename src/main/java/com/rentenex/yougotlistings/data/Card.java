/*
 * Reads a card's beds, move-in range and rent range from JSON through the private load that the
 * JSON constructor calls.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Card {
	public String beds;
	public String moveInFrom;
	public String moveInTo;
	public Integer rentMax;
	public Integer rentMin;

	public Card() {
	}

	public Card(JSONObject o) {
		load(o);
	}
	
	private void load(JSONObject o) {
		try {
			if ( !o.isNull("beds") ) {
				beds = o.getString("beds");
			}
			if ( !o.isNull("moveInFrom") ) {
				moveInFrom = o.getString("moveInFrom");
			}
			if ( !o.isNull("moveInTo") ) {
				moveInTo = o.getString("moveInTo");
			}
			if ( !o.isNull("rentMax") ) {
				// Integer keeps a missing rent as null, not 0. If getInt throws, the empty catch
				// also skips rentMin.
				rentMax = o.getInt("rentMax");
			}
			if ( !o.isNull("rentMin") ) {
				rentMin = o.getInt("rentMin");
			}
		} catch (JSONException e) {}
	}
}
