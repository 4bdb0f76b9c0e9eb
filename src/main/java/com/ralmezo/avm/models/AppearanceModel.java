/*
 * Turns appearance settings given as strings (colours, justification, border colour and radii,
 * padding and extended properties) into Android values that views and drawables can use, such as
 * Color ints, Gravity flags and GradientDrawable constants. Each setter parses its own string and
 * ignores null or empty input. When parsing fails, the setter logs through LogManager and keeps
 * whatever it already had instead of throwing. parseExtendedProperties reads the shadow and
 * gradient settings from mExtendedProperties, so the map must be filled first, and it reports
 * through its boolean whether every shadow value parsed.
 */
package com.ralmezo.avm.models;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import com.ralmezo.avm.LogManager;

import java.util.HashMap;

public class AppearanceModel {
	public int id;
	public int iScreenDeckId;
	public String sName;
	public String sFontName;
	public float fFontSize;
	public int iFontColor;
	public int iAlpha;

	public String sFontStyle;
	/**
	 * Holds Gravity flags combined with bitwise OR by setJustify.
	 */
	public int iJustify;

	/**
	 * One entry per comma-separated colour given to setBackground_color.
	 */
	public int[] iBackgroundColors;
	public int iBorderColor;

	//Mark as deleted
	public boolean bMarkDeleted;


	//Padding
	public float fPaddingLeft, fPaddingTop, fPaddingRight, fPaddingBottom;

	//Font properties
	public boolean bFontStyleItalic;
	public boolean bFontStyleBold;
	public boolean bFontStyleSuperscript;
	public boolean bFontStyleSubscript;
	public boolean bFontStyleUnderline;
	public boolean bFontStyleStrikethrough;
	public boolean bFontStyleDoubleStrikethrough;
	public boolean bFontStyleShadow;
	public boolean bFontStyleOutline;
	public boolean bFontStyleEmboss;
	public boolean bFontStyleEngrave;
	public String sFontFamily;

	public int iBorderWidth;
	public int iGradientShape; //RECTANGLE, OVAL, LINE, RING
	public float fShadowRadius, fShadowHorizontalOffset, fShadowVerticalOffset;
	public int iShadowColor;
	/**
	 * Either 1 or 8 values are expected, as setBorderRadius logs otherwise.
	 */
	public float[] fBorderRadii;

	public GradientDrawable.Orientation mGradientOrientation;
	public int iGradientType;

	public HashMap<String, String> mExtendedProperties;

	public AppearanceModel()
	{
		mExtendedProperties = new HashMap<String, String>();
	}

	/**
	 * A null string is ignored. A colour that cannot be parsed is logged and leaves iFontColor as
	 * it was.
	 */
	public void setFont_color(String font_color)
	{
		if(font_color != null)
		{
			try 
			{
				iFontColor = Color.parseColor(font_color);
			}
			catch(IllegalArgumentException | StringIndexOutOfBoundsException iae)
			{
				LogManager.logError(iae, "Unable to parse font color: " + font_color);
			}
		}
	}

	/**
	 * The array length always equals the number of entries. Because the index advances before
	 * parseColor runs, an entry that fails leaves 0 in its slot and the following colours keep
	 * their positions. For example, "#FF0000, bad, #0000FF" gives {red, 0, blue}.
	 */
	public void setBackground_color(String sBackground_color)
	{
		if(sBackground_color != null && sBackground_color.length() != 0)
		{
			String[] sColorList = sBackground_color.split(",");
			iBackgroundColors = new int[sColorList.length];
			int i = 0;
			for(String sColor : sColorList)
			{
				sColor = sColor.trim();
				try 
				{
					iBackgroundColors[i++] = Color.parseColor(sColor);
				}
				catch(IllegalArgumentException | StringIndexOutOfBoundsException iae)
				{
					LogManager.logError(iae, "Unable to parse background font color: " + sBackground_color);
				}
			}
		}
	}

	public void setJustify(String justify)
	{
		if(justify != null && justify.length() != 0)
		{
			// Starting again from NO_GRAVITY stops flags from an earlier call from carrying over;
			// if no token is recognized the result stays NO_GRAVITY.
			iJustify = Gravity.NO_GRAVITY;
			boolean bVertical = false;
			boolean bHorizontal = false;
			// The pipe is escaped because split takes a regular expression. Tokens are trimmed and
			// matched case-insensitively, and unknown tokens are skipped without logging.
			String[] sJustifyList = justify.split("\\|");
			for(int i = 0; i < sJustifyList.length; i++)
			{
				if(sJustifyList[i].trim().equalsIgnoreCase("LEFT"))
					iJustify |= Gravity.LEFT;
				else if(sJustifyList[i].trim().equalsIgnoreCase("CENTER"))
					iJustify |= Gravity.CENTER;
				else if(sJustifyList[i].trim().equalsIgnoreCase("RIGHT"))
					iJustify |= Gravity.RIGHT;
				else if(sJustifyList[i].trim().equalsIgnoreCase("TOP"))
					iJustify |= Gravity.TOP;
				else if(sJustifyList[i].trim().equalsIgnoreCase("BOTTOM"))
					iJustify |= Gravity.BOTTOM;
				else if(sJustifyList[i].trim().equalsIgnoreCase("VERTICAL"))
					bVertical = true;
				else if(sJustifyList[i].trim().equalsIgnoreCase("HORIZONTAL"))
					bHorizontal = true;
			}

			// CENTER narrowed to one axis by VERTICAL or HORIZONTAL
			if(iJustify == Gravity.CENTER)
			{
				// VERTICAL wins when both axis words are present, and both words are ignored
				// unless CENTER is the only flag. For example, "CENTER|VERTICAL" gives
				// CENTER_VERTICAL, but "CENTER|LEFT|VERTICAL" keeps CENTER|LEFT.
				if(bVertical)
					iJustify = Gravity.CENTER_VERTICAL;
				else if(bHorizontal)
					iJustify = Gravity.CENTER_HORIZONTAL;
			}
		}
	}

	public void setBorderColor(String borderColor)
	{
		if(borderColor != null && borderColor.length() != 0)
		{
			// The string is trimmed before the second emptiness check, so whitespace alone is
			// ignored.
			borderColor = borderColor.trim();
			if(borderColor.length() != 0)
			{
				try 
				{
					iBorderColor = Color.parseColor(borderColor);
				}
				catch(IllegalArgumentException iae)
				{
					LogManager.logError(iae, "Unable to parse border color: " + borderColor);
				}
			}
		}
	}

	/**
	 * Only a list of exactly four values, in left, top, right, bottom order, is used; any other
	 * count is ignored without logging. Fields are set one at a time, so "4, 8, 4, x" sets the
	 * first three and leaves fPaddingBottom unchanged.
	 */
	public void setPadding(String padding)
	{
		if(padding != null && padding.length() != 0)
		{
			String[] sPaddingList = padding.split(",");
			if(sPaddingList.length == 4)
			{
				try
				{
					fPaddingLeft = Float.parseFloat(sPaddingList[0].trim());
					fPaddingTop = Float.parseFloat(sPaddingList[1].trim());
					fPaddingRight = Float.parseFloat(sPaddingList[2].trim());
					fPaddingBottom = Float.parseFloat(sPaddingList[3].trim());
				}
				catch (NumberFormatException nfe)
				{
					LogManager.logError("unable to parse appearance. Padding: " + padding);
				}
			}
		}
	}

	public void setBorderRadius(String sRadii)
	{
		if(sRadii != null && sRadii.length() != 0)
		{
			String[] sRadiiArray = sRadii.split(",");
			// A wrong count is only logged; the values are still parsed into an array of that
			// length.
			if(sRadiiArray.length != 1 && sRadiiArray.length != 8)
			{
				LogManager.logError("Unable to read border_radius: " + sRadii + ". It must have either 1 or 8 values");
			}
			fBorderRadii = new float[sRadiiArray.length];
			int i = 0;
			for(String sRadius : sRadiiArray)
			{
				sRadius = sRadius.trim();
				// Blank entries are skipped without moving the index, so the slots at the end of
				// the array stay 0.
				if(sRadius.length() == 0)
					continue;
				else
				{
					try
					{
						fBorderRadii[i++] = Float.parseFloat(sRadius);
					}
					catch(IllegalArgumentException iae)
					{
						LogManager.logError(iae, "Unable to parse border radii: " + sRadii);
					}
				}
			}
		}
	}

	/**
	 * Each shadow setting is parsed in its own try block, so one bad value does not stop the
	 * others. It returns false if any shadow value failed, while the gradient settings always end
	 * up with a value.
	 */
	public boolean parseExtendedProperties() 
	{
		boolean bReturn = true;
		String sAttr;
		try
		{
			sAttr = mExtendedProperties.get("text_shadow_radius");
			if(sAttr != null)
				fShadowRadius = Float.parseFloat(sAttr);
		}
		catch (NumberFormatException nfe)
		{
			LogManager.logError("Unable to read appearance: " + sName + ". text_shadow_radius must be of type float.");
			bReturn = false;
		}

		try
		{
			sAttr = mExtendedProperties.get("text_shadow_color");
			if(sAttr != null)
				iShadowColor = Color.parseColor(sAttr);
		}
		catch (IllegalArgumentException | StringIndexOutOfBoundsException iae)
		{
			LogManager.logError("Unable to read appearance: " + sName + ". text_shadow_color cannot be interpreted.");
			bReturn = false;
		}

		try
		{
			sAttr = mExtendedProperties.get("text_shadow_horizontal_offset");
			if(sAttr != null)
				fShadowHorizontalOffset = Float.parseFloat(sAttr);
		}
		catch (NumberFormatException nfe)
		{
			LogManager.logError("Unable to read appearance: " + sName + ". text_shadow_horizontal_offset must be of type float.");
			bReturn = false;
		}

		try
		{
			sAttr = mExtendedProperties.get("text_shadow_vertical_offset");
			if(sAttr != null)
				fShadowVerticalOffset = Float.parseFloat(sAttr);
		}
		catch (NumberFormatException nfe)
		{
			LogManager.logError("Unable to read appearance: " + sName + ". text_shadow_vertical_offset must be of type float.");
			bReturn = false;
		}

		// A missing or unrecognized orientation falls back to TOP_BOTTOM.
		String sGradientOrientation = mExtendedProperties.get("gradient_orientation");
		if(sGradientOrientation != null)
		{
			if(sGradientOrientation.equalsIgnoreCase("BL_TR"))
				mGradientOrientation = GradientDrawable.Orientation.BL_TR;
			else if(sGradientOrientation.equalsIgnoreCase("BOTTOM_TOP"))
				mGradientOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
			else if(sGradientOrientation.equalsIgnoreCase("BR_TL"))
				mGradientOrientation = GradientDrawable.Orientation.BR_TL;
			else if(sGradientOrientation.equalsIgnoreCase("LEFT_RIGHT"))
				mGradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
			else if(sGradientOrientation.equalsIgnoreCase("RIGHT_LEFT"))
				mGradientOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
			else if(sGradientOrientation.equalsIgnoreCase("TL_BR"))
				mGradientOrientation = GradientDrawable.Orientation.TL_BR;
			else if(sGradientOrientation.equalsIgnoreCase("TR_BL"))
				mGradientOrientation = GradientDrawable.Orientation.TR_BL;
			else
				mGradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
		}
		else
			mGradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;

		// A missing or unrecognized shape falls back to RECTANGLE.
		String sGradientShape = mExtendedProperties.get("gradient_shape");
		if(sGradientShape != null)
		{
			if(sGradientShape.equalsIgnoreCase("LINE"))
				iGradientShape = GradientDrawable.LINE;
			else if(sGradientShape.equalsIgnoreCase("OVAL"))
				iGradientShape = GradientDrawable.OVAL;
			else if(sGradientShape.equalsIgnoreCase("RING"))
				iGradientShape = GradientDrawable.RING;
			else
				iGradientShape = GradientDrawable.RECTANGLE;
		}
		else
			iGradientShape = GradientDrawable.RECTANGLE;

		String sGradientType = mExtendedProperties.get("gradient_type");
		if(sGradientType != null)
		{
			// Only the token "SWEEP_ORIENTATION" selects SWEEP_GRADIENT; any other unknown value,
			// or none, gives LINEAR_GRADIENT.
			if(sGradientType.equalsIgnoreCase("RADIAL_GRADIENT"))
				iGradientType = GradientDrawable.RADIAL_GRADIENT;
			else if(sGradientType.equalsIgnoreCase("SWEEP_ORIENTATION"))
				iGradientType = GradientDrawable.SWEEP_GRADIENT;
			else
				iGradientType = GradientDrawable.LINEAR_GRADIENT;
		}
		else
			iGradientType = GradientDrawable.LINEAR_GRADIENT;

		return bReturn;
	}
}
