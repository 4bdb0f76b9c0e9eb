package com.ralmezo.avm.models.dao;

import android.database.Cursor;
import android.database.SQLException;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.AppearanceModel;

import java.util.HashMap;

/**
 * AppearanceDao reads appearances stored in the database.
 */

public class AppearanceDao {
		
	/**
	 * Get the appearance corresponding to the name in the database.
	 * Return null if there is no match.
	 * @param sSystemDbName Name of the system database.
	 * @param sName Name of the appearance.
	 * @return The appearance, or null.
	 */
	public static AppearanceModel getAppearance(String sSystemDbName, String sName) {
		// If several rows share the name, only the first row returned is used.
		String sSql = "SELECT * FROM _appearance WHERE " + Constants.sDefaultFilter + " and name = ?";
		
		String[] selectionArgs = new String[1];
		selectionArgs[0] = sName;
		
		return retrieveAppearance(sSystemDbName, sSql, selectionArgs);
	}
	

	/**
	 * Retrieve appearance from the database based on the appearance id.
	 * @param sSystemDbName Name of the system database.
	 * @param iAppearanceId Unique Id corresponding to the Appearance in the database.
	 * @return The appearance, or null.
	 */
	public static AppearanceModel getAppearance(String sSystemDbName, int iAppearanceId) {
		String sSql = "SELECT * FROM _appearance WHERE " + Constants.sDefaultFilter + " and _id = ?";

		String[] selectionArgs = new String[1];
		selectionArgs[0] = Integer.toString(iAppearanceId);
		
		return retrieveAppearance(sSystemDbName, sSql, selectionArgs);
	}

	/**
	 * Retrieve the first appearance returned by the given query.
	 * @param sSystemDbName Name of the system database.
	 * @param sSql Query to run on the appearance table.
	 * @param selectionArgs Arguments substituted in the query.
	 * @return The appearance, or null if there is no match or its extended properties could not be parsed.
	 */
	public static AppearanceModel retrieveAppearance(String sSystemDbName, String sSql, String[] selectionArgs) {
		Cursor c = null;
		AppearanceModel appearance = null;
		
		try {
			// Like actions, appearances are read from the system database.
			c = (Cursor)TableDao.executeSQL(sSystemDbName, sSql, selectionArgs);
			
			// Only the first row is read, and any further rows are ignored.
			if (c != null && c.moveToNext()) {
				appearance = new AppearanceModel();
				appearance.id = c.getInt(c.getColumnIndex("_id"));
				
				appearance.bMarkDeleted = (c.getInt(c.getColumnIndex("mark_deleted")) == 1 ? true : false);
				
				// name is optional. Every other column read without a check must exist in the
				// result.
				if (c.getColumnIndex("name") > -1) {
					appearance.sName = c.getString(c.getColumnIndex("name"));
				}
				
				appearance.sFontFamily = c.getString(c.getColumnIndex("font_family"));
				appearance.sFontName = c.getString(c.getColumnIndex("font_name"));

				appearance.fFontSize = c.getFloat(c.getColumnIndex("font_size"));
				
				appearance.setFont_color(c.getString(c.getColumnIndex("font_color")));
				appearance.setBackground_color(c.getString(c.getColumnIndex("background_color")));

				appearance.iAlpha = c.getInt(c.getColumnIndex("alpha"));
				
				// Justification
				appearance.setJustify(c.getString(c.getColumnIndex("justify")));

				// Font Style. Bold, Underline, Italic, etc.
				appearance.sFontStyle = c.getString(c.getColumnIndex("font_style"));
				// Each style flag is true only when the column holds exactly 1.
				appearance.bFontStyleBold = (c.getInt(c.getColumnIndex("font_style_bold")) == 1 ? true : false);
				appearance.bFontStyleItalic = (c.getInt(c.getColumnIndex("font_style_italic")) == 1 ? true : false);
				appearance.bFontStyleUnderline = (c.getInt(c.getColumnIndex("font_style_underline")) == 1 ? true : false);

				
				int iColumnIndex = c.getColumnIndex("border_width");
				if (iColumnIndex > -1) {
					// The stored width is scaled by Cache.fScaleDPToPixels and truncated: 3 × 1.5
					// = 4.5 gives 4.
					appearance.iBorderWidth = (int)(c.getInt(iColumnIndex) * Cache.fScaleDPToPixels);
				}
				
				iColumnIndex = c.getColumnIndex("border_color");
				if (iColumnIndex > -1) {
					appearance.setBorderColor(c.getString(iColumnIndex));
				}
								
				iColumnIndex = c.getColumnIndex("border_radius");
				if (iColumnIndex > -1) {
					appearance.setBorderRadius(c.getString(iColumnIndex));
				}
				
				iColumnIndex = c.getColumnIndex("padding");
				if (iColumnIndex > -1) {
					appearance.setPadding(c.getString(iColumnIndex));
				}
				
				// Font Style. Strikethrough, Emboss, Shadow, etc.
				appearance.bFontStyleDoubleStrikethrough = (c.getInt(c.getColumnIndex("font_style_double_strikethrough")) == 1 ? true : false);
				appearance.bFontStyleEmboss = (c.getInt(c.getColumnIndex("font_style_emboss")) == 1 ? true : false);
				appearance.bFontStyleEngrave = (c.getInt(c.getColumnIndex("font_style_engrave")) == 1 ? true : false);
				appearance.bFontStyleOutline = (c.getInt(c.getColumnIndex("font_style_outline")) == 1 ? true : false);
				appearance.bFontStyleShadow = (c.getInt(c.getColumnIndex("font_style_shadow")) == 1 ? true : false);
				appearance.bFontStyleStrikethrough = (c.getInt(c.getColumnIndex("font_style_strikethrough")) == 1 ? true : false);
				appearance.bFontStyleSubscript = (c.getInt(c.getColumnIndex("font_style_subscript")) == 1 ? true : false);
				appearance.bFontStyleSuperscript = (c.getInt(c.getColumnIndex("font_style_superscript")) == 1 ? true : false);
				
				if (c.getColumnIndex("extended_properties") > -1) {
					appearance.mExtendedProperties = Utilities.getNameValuePairMap(c.getString(c.getColumnIndex("extended_properties")));
				}
				
				// parseExtendedProperties below always receives a non-null map.
				if (appearance.mExtendedProperties == null) appearance.mExtendedProperties = new HashMap<String, String>();
				
				// A parse failure discards the whole appearance. The caller then gets null, the
				// same as for no match.
				if (false == appearance.parseExtendedProperties()) {
					appearance = null;
				}				
			}
		} catch (SQLException ex) {
			// The error is logged and null is returned. The cursor is still closed in finally.
			LogManager.logError(ex, "Error in fetching appearance from the database.");
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		
		return appearance;
	}

}
