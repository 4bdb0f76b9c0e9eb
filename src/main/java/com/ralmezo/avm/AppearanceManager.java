/*
 * Applies stored appearance records to Android views: typeface, scaled text size, color, gravity,
 * shadow and padding for text, and plain colors, tinted existing backgrounds, gradient shapes or
 * per-state drawable lists for backgrounds. Records come from AppearanceDao and are cached per
 * database name, keyed by appearance id; lookups by name scan that cache before querying. Callers
 * share one instance obtained through getInstance. setInitialWindowSize must run before text is
 * styled, because font size and padding are computed as percentages of the stored screen
 * dimensions.
 */
package com.ralmezo.avm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.AppearanceDao;

import java.util.HashMap;
import java.util.Iterator;

public class AppearanceManager {
	/**
	 * Outer key is the database name and inner key is the appearance id. Both getAppearance
	 * overloads create an inner map on first use of a database and add every record they load from
	 * the DAO.
	 */
	private HashMap<String, HashMap<Integer, AppearanceModel>> mDbMap = new HashMap<String, HashMap<Integer, AppearanceModel>>();
	/**
	 * Keyed by font name. getTypeface stores a null entry for each name it misses, so later misses
	 * skip the put.
	 */
	private HashMap<String, Typeface> mTypefaceMap = new HashMap<String, Typeface>();
	/**
	 * Both stay 0 until setInitialWindowSize is called, and then text size and padding come out
	 * as 0.
	 */
	private int iCurrentScreenHeight;
	private int iCurrentScreenWidth;
	
	private static AppearanceManager _appearanceManager;
	
	/**
	 * Synchronized so that two threads making the first call cannot each create an instance.
	 */
	public static synchronized AppearanceManager getInstance() {
		if (_appearanceManager == null) {
			_appearanceManager = new AppearanceManager();
		}
		return _appearanceManager;
	}
	private AppearanceManager() {
	}
	
	/**
	 * Returns true only when an appearance record is found. When it returns false, the view is
	 * left unchanged, although the display density may still have been cached. Word wrap and
	 * ellipsizing come from the control, not from the appearance record.
	 */
	public boolean updateTextAppearance(TextView textView, ControlModel almControlModel, int iAppearanceId) {
		boolean bSuccess = false;
		
		// The density is read once from the first view's resources, with 0 meaning not yet set. It
		// must be non-zero before the text size division below.
		if (0.0F == Cache.fScaleDPToPixels) {
			Cache.fScaleDPToPixels = textView.getContext().getResources().getDisplayMetrics().density;
		}
		AppearanceModel appearanceModel;
		
		if (iAppearanceId == 0) {
			// No appearance id set on the view. Use the control's appearance id.
			iAppearanceId = almControlModel.iAppearanceId;
			appearanceModel = getAppearance(almControlModel.sSystemDbName, iAppearanceId);
		} else {
			appearanceModel = getAppearance(almControlModel.sSystemDbName, iAppearanceId);
		}
		if (appearanceModel != null) {
			bSuccess = true;
			// font family vs font name.
			Typeface typeface = null;
			
			// A named font is tried first. When it yields null, the family string picks Serif or
			// Monospace, ignoring case. Any other family, or none, gives sans serif.
			if (appearanceModel.sFontName != null) {
				typeface = getTypeface(textView.getContext(), appearanceModel.sFontName);
			}
			if (typeface == null) {
				if (appearanceModel.sFontFamily != null) {
					if (appearanceModel.sFontFamily.equalsIgnoreCase("Serif")) {
						typeface = Typeface.SERIF;
					} else if (appearanceModel.sFontFamily.equalsIgnoreCase("Monospace")) {
						typeface = Typeface.MONOSPACE;
					} else {
						typeface = Typeface.SANS_SERIF;
					}
				} else {
					typeface = Typeface.SANS_SERIF;
				}				
			}
			
			// Exactly one of the four checks matches. For example, bold true and italic false give
			// BOLD.
			int iStyle = Typeface.NORMAL;
			if (appearanceModel.bFontStyleBold && appearanceModel.bFontStyleItalic) {
				iStyle = Typeface.BOLD_ITALIC;
			}
			if ((!appearanceModel.bFontStyleBold) && appearanceModel.bFontStyleItalic) {
				iStyle = Typeface.ITALIC;
			}
			if ((appearanceModel.bFontStyleBold) && (!appearanceModel.bFontStyleItalic)) {
				iStyle = Typeface.BOLD;
			}
			if ((!appearanceModel.bFontStyleBold) && (!appearanceModel.bFontStyleItalic)) {
				iStyle = Typeface.NORMAL;
			}

			textView.setTypeface(typeface, iStyle);
			// fFontSize is a percentage of screen height, converted from pixels to the sp units
			// setTextSize expects. Example: height 1920, size 5 and density 3 give 1920*5/300 = 32
			// sp, which is 96 px at the default font scale, or 5% of 1920.
			textView.setTextSize(iCurrentScreenHeight * appearanceModel.fFontSize / (Cache.fScaleDPToPixels * 100.0F));
			textView.setTextColor(appearanceModel.iFontColor);
			// 0 keeps the view's current gravity. Any other value is passed through as a Gravity
			// bitmask.
			if (appearanceModel.iJustify != 0) {
				textView.setGravity(appearanceModel.iJustify);
			}
			
			// The shadow flag wins and draws a fixed black shadow of radius 1 and offset 1.
			// Otherwise a custom shadow is drawn only when its radius is positive. Neither branch
			// removes a shadow already on the view.
			if (appearanceModel.bFontStyleShadow) {
				textView.setShadowLayer(1, 1, 1, Color.parseColor("Black"));
			} else if (appearanceModel.fShadowRadius > 0) {
				textView.setShadowLayer(appearanceModel.fShadowRadius, appearanceModel.fShadowHorizontalOffset, appearanceModel.fShadowVerticalOffset, appearanceModel.iShadowColor);
			}
			// These settings are only switched on here and never off, so a reused view keeps
			// earlier values.
			if (!almControlModel.bWordWrap) {
				textView.setSingleLine(true);
			}
			if (almControlModel.bEllipsized) {
				textView.setEllipsize(TextUtils.TruncateAt.END);
			}
			// Padding changes only when some side is positive. Horizontal sides are percentages of
			// the width and vertical sides of the height, truncated by the cast. For example, left
			// 2.5 with width 1080 gives 27 px.
			if (appearanceModel.fPaddingLeft > 0 || appearanceModel.fPaddingTop > 0 || appearanceModel.fPaddingRight > 0 || appearanceModel.fPaddingBottom > 0) {
				textView.setPadding((int) (appearanceModel.fPaddingLeft * iCurrentScreenWidth / 100),
									(int) (appearanceModel.fPaddingTop * iCurrentScreenHeight / 100),
									(int) (appearanceModel.fPaddingRight * iCurrentScreenWidth / 100),
									(int) (appearanceModel.fPaddingBottom * iCurrentScreenHeight / 100));
			}
		}
		return bSuccess;
	}
	
	/**
	 * Uses the control's own appearance id. A border or corner radii replace the whole background
	 * with a gradient shape. Otherwise alpha and the first background color are applied to the
	 * current background. Returns true whenever the record exists.
	 */
	public boolean updateTextBackgroundAppearance(View view, ControlModel almControlModel) {
		boolean bSuccess = false;
		AppearanceModel appearanceModel = getAppearance(almControlModel.sSystemDbName, almControlModel.iAppearanceId);
		if (appearanceModel != null) {
			if ((appearanceModel.iBorderWidth > 0) || (appearanceModel.fBorderRadii != null && appearanceModel.fBorderRadii.length > 0)) {
				GradientDrawable gradientDrawable = getGradientDrawable(appearanceModel);
				view.setBackgroundDrawable(gradientDrawable);
				bSuccess = true;
			} else {
				Drawable drawable = view.getBackground();
				if (drawable != null) {
					drawable.setAlpha(appearanceModel.iAlpha);
				}
				
				int iBackgroundColor = 0;
				if (appearanceModel.iBackgroundColors != null && appearanceModel.iBackgroundColors.length > 0) {
					iBackgroundColor = appearanceModel.iBackgroundColors[0];
				}
				// Example: RGB 0x336699 with alpha 128 gives 0x80336699.
				int iARGB = convert_RGB_to_ARGB(iBackgroundColor, appearanceModel.iAlpha);
				
				// Buttons keep their own background shape. Only the RGB color multiplies it, and
				// the ARGB value is not used. A button without a background gets the ARGB color.
				if (view instanceof Button && drawable != null) {
					drawable.setColorFilter(iBackgroundColor, PorterDuff.Mode.MULTIPLY);
				} else {
					view.setBackgroundColor(iARGB);
				}
				bSuccess = true;
			}
		}		
		return bSuccess;
	}
	
	/**
	 * Same as the four-argument form with no default image for the wildcard state.
	 */
	public Drawable updateBackgroundAppearance(View v, ControlModel almControlModel, Drawable drawable) {
		return updateBackgroundAppearance(v, almControlModel, drawable, null);
	}
	
	/**
	 * There are three paths. A supplied drawable is installed and returned as is. A
	 * StateListDrawable is built when the condition below holds, and it is returned. Otherwise a
	 * simple color is applied, and null is returned. Null is also returned when the view or
	 * control is null.
	 */
	public Drawable updateBackgroundAppearance(View view, ControlModel almControlModel, Drawable drawable, String sDefaultImage) {
		if (view == null || almControlModel == null) {
			return null;
		}
		if (drawable != null) {
			if ((view instanceof ImageView)) {
				((ImageView) view).setImageDrawable(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}
		} else {
			AppearanceModel defaultAppearanceModel = getAppearance(almControlModel.sSystemDbName, almControlModel.iAppearanceId);
			
			// Each state is named by an appearance-name key and an image key in the control's
			// extended properties. A missing key yields null, and getAppearance by name turns null
			// or empty into no record.
			String sEnabledAppearance = almControlModel.mExtendedProperties.get("on_enabled_appearance_name");
			String sPressedAppearance = almControlModel.mExtendedProperties.get("on_pressed_appearance_name");
			String sFocusedAppearance = almControlModel.mExtendedProperties.get("on_focused_appearance_name");
			String sCheckedAppearance = almControlModel.mExtendedProperties.get("on_checked_appearance_name");
			String sDisabledAppearance = almControlModel.mExtendedProperties.get("on_disabled_appearance_name");
			
			String sEnabledImage = almControlModel.mExtendedProperties.get("on_enabled_image");
			String sPressedImage = almControlModel.mExtendedProperties.get("on_pressed_image");
			String sFocusedImage = almControlModel.mExtendedProperties.get("on_focused_image");
			String sCheckedImage = almControlModel.mExtendedProperties.get("on_checked_image");
			String sDisabledImage = almControlModel.mExtendedProperties.get("on_disabled_image");
			
			// A state list is needed when the default record has two or more colors, a border or
			// radii, or when any per-state name or image is non-empty. A single flat color with
			// none of these takes the simpler else branch.
			if ((defaultAppearanceModel != null && defaultAppearanceModel.iBackgroundColors != null && defaultAppearanceModel.iBackgroundColors.length > 1) ||
				(defaultAppearanceModel != null && defaultAppearanceModel.iBorderWidth > 0) ||
				(defaultAppearanceModel != null && defaultAppearanceModel.fBorderRadii != null && defaultAppearanceModel.fBorderRadii.length > 0) ||
				(sEnabledAppearance != null && sEnabledAppearance.length() > 0) ||
				(sPressedAppearance != null && sPressedAppearance.length() > 0) ||
				(sFocusedAppearance != null && sFocusedAppearance.length() > 0) ||
				(sCheckedAppearance != null && sCheckedAppearance.length() > 0) ||
				(sDisabledAppearance != null && sDisabledAppearance.length() > 0) ||
				(sEnabledImage != null && sEnabledImage.length() > 0) ||
				(sPressedImage != null && sPressedImage.length() > 0) ||
				(sFocusedImage != null && sFocusedImage.length() > 0) ||
				(sDisabledImage != null && sDisabledImage.length() > 0) ||
				(sCheckedImage != null && sCheckedImage.length() > 0)) {
				// Set up state change list drawable.
				StateListDrawable slDrawable = new StateListDrawable();
				
				// StateListDrawable uses the first entry that matches, so the order of addState
				// decides which drawable shows. Disabled goes first. An enabled entry, when
				// present, comes after focused, pressed and checked, which it would hide.
				Drawable disabledDrawable = getDrawable(view, almControlModel, getAppearance(almControlModel.sSystemDbName, sDisabledAppearance), sDisabledImage, -android.R.attr.state_enabled);
				if (disabledDrawable != null) {
					slDrawable.addState(new int[] {  -android.R.attr.state_enabled  }, disabledDrawable);
				}
				Drawable focusedDrawable = getDrawable(view, almControlModel, getAppearance(almControlModel.sSystemDbName, sFocusedAppearance), sFocusedImage, android.R.attr.state_focused);
				if (focusedDrawable != null) {
					slDrawable.addState(new int[] {  android.R.attr.state_focused  }, focusedDrawable);
				}
				Drawable pressedDrawable = getDrawable(view, almControlModel, getAppearance(almControlModel.sSystemDbName, sPressedAppearance), sPressedImage, android.R.attr.state_pressed);
				if (pressedDrawable != null) {
					slDrawable.addState(new int[] {  android.R.attr.state_pressed  }, pressedDrawable);
				}
				Drawable checkedDrawable = getDrawable(view, almControlModel, getAppearance(almControlModel.sSystemDbName, sCheckedAppearance), sCheckedImage, android.R.attr.state_checked);
				if (checkedDrawable != null) {
					slDrawable.addState(new int[] {  android.R.attr.state_checked  }, checkedDrawable);
				}
				Drawable enabledDrawable = getDrawable(view, almControlModel, getAppearance(almControlModel.sSystemDbName, sEnabledAppearance), sEnabledImage, android.R.attr.state_enabled);
				if (enabledDrawable != null) {
					slDrawable.addState(new int[] {  android.R.attr.state_enabled  }, enabledDrawable);
				}
				// WILD_CARD matches every state, so this entry has to be added last. An entry
				// after it would never be chosen. It uses sDefaultImage and the control's default
				// appearance.
				Drawable defaultDrawable = getDrawable(view, almControlModel, defaultAppearanceModel, sDefaultImage, 0);
				if (defaultDrawable != null) {
					slDrawable.addState(StateSet.WILD_CARD, defaultDrawable);
				}
				// An ImageView receives the list as its image content, and any other view receives
				// it as its background.
				if ((view instanceof ImageView)) {
					((ImageView) view).setImageDrawable(slDrawable);
				} else {
					view.setBackgroundDrawable(slDrawable);
				}
				drawable = slDrawable;
			} else {
				if (defaultAppearanceModel != null) {
					int iBackgroundColor = 0;
					if (defaultAppearanceModel.iBackgroundColors != null && defaultAppearanceModel.iBackgroundColors.length > 0) {
						iBackgroundColor = defaultAppearanceModel.iBackgroundColors[0];
					}
					
					// These three view types keep their own background, which gets the alpha and a
					// multiplied tint. If such a view has no background, no color is applied.
					// Other views get a flat ARGB color.
					if ((view instanceof Button) || (view instanceof EditText) || (view instanceof ImageView)) {
						Drawable dDrawable = view.getBackground();
						if (dDrawable != null) {
							dDrawable.setAlpha(defaultAppearanceModel.iAlpha);
							dDrawable.setColorFilter(iBackgroundColor, PorterDuff.Mode.MULTIPLY);
						}
					} else {
						int iARGB = convert_RGB_to_ARGB(iBackgroundColor, defaultAppearanceModel.iAlpha);
						view.setBackgroundColor(iARGB);
					}	
					
					// The default image is handed to ImageManager after the color has been set.
					if (sDefaultImage != null) {
						ImageManager.getInstance().UpdateView(view, sDefaultImage, true);
					}
				}
			}
		}
		return drawable;
	}
	
	/**
	 * Builds the drawable for one state, with iState passed to ImageManager and 0 used for the
	 * default entry. It returns null when there is no control, or when there is neither a record
	 * nor an image, and the caller then skips addState. When both are present, the gradient is
	 * layered beneath the image and given the image's bounds.
	 */
	private Drawable getDrawable(View view, ControlModel almControlModel, AppearanceModel appearanceModel, String sImage, int iState) {
				
		if (almControlModel == null || ((appearanceModel == null) && (sImage == null))) {
			return null;
		}
		Drawable drawable = null; 
		
		Drawable dImageDrawable = null;
		Drawable dAppearanceModelDrawable = null;
		
		if (sImage != null) {
			dImageDrawable = ImageManager.getInstance().getDrawable(view, sImage, true, iState);
		} 
		if (appearanceModel != null) {
			GradientDrawable gdAppearanceDrawable = getGradientDrawable(appearanceModel); 
			if (gdAppearanceDrawable != null) {
				dAppearanceModelDrawable = gdAppearanceDrawable;
			} 
		}
		if ((dImageDrawable != null) && (dAppearanceModelDrawable != null)) {
			dAppearanceModelDrawable.setBounds(dImageDrawable.getBounds());
			Drawable[] dArray = {dAppearanceModelDrawable, dImageDrawable};
			drawable = new LayerDrawable(dArray);
		} else if (dImageDrawable != null) {
			drawable = dImageDrawable;
		} else if (dAppearanceModelDrawable != null) {
			drawable = dAppearanceModelDrawable;
		} 
		
		return drawable;
	}
	
  /**
   * Returns the cached record, or loads it from the DAO and caches it under the loaded record's
   * own id. A null database name returns null without logging. A failed load is not cached, so
   * every retry queries the DAO and logs again.
   */
  @SuppressLint("UseSparseArrays")
	public AppearanceModel getAppearance(String sDBName, int iAppearanceId) {
		AppearanceModel appearanceModel = null;
		
		if (sDBName != null) {
			HashMap<Integer, AppearanceModel> appearanceIdMap = mDbMap.get(sDBName);
			 
			if (sDBName != null) {
				if (appearanceIdMap == null) {
					appearanceIdMap = new HashMap<Integer, AppearanceModel>();
					mDbMap.put(sDBName, appearanceIdMap);
				}
				
				appearanceModel = appearanceIdMap.get(iAppearanceId);
				if (appearanceModel == null) {
					appearanceModel = AppearanceDao.getAppearance(sDBName, iAppearanceId);
					if (appearanceModel != null) {
						appearanceIdMap.put(appearanceModel.id, appearanceModel);
					} else {
						LogManager.logError("Unable to get appearance id: " + iAppearanceId);
					}
				}
			}
		}
		
		return appearanceModel;
	}

  /**
   * Scans the records already cached for this database, comparing sName exactly, and queries the
   * DAO only when none match. A null or empty name returns null without querying or logging.
   */
  @SuppressLint("UseSparseArrays")
	public AppearanceModel getAppearance(String sSystemDBName, String sAppearanceName) {
		AppearanceModel appearanceModel = null;
		
		if (sSystemDBName != null) {
			if (sAppearanceName != null && sAppearanceName.length() != 0) {
				HashMap<Integer, AppearanceModel> appearanceIdMap = mDbMap.get(sSystemDBName);
				
				if (appearanceIdMap == null) {
					appearanceIdMap = new HashMap<Integer, AppearanceModel>();
					mDbMap.put(sSystemDBName, appearanceIdMap);
				}
				Iterator<Integer> iterator = appearanceIdMap.keySet().iterator();
				while (iterator.hasNext()) {
					Integer iAppearanceId = iterator.next();
					appearanceModel = appearanceIdMap.get(iAppearanceId);
					if (sAppearanceName.equals(appearanceModel.sName)) {
						return appearanceModel;
					}
				}
				appearanceModel = AppearanceDao.getAppearance(sSystemDBName, sAppearanceName);
				if (appearanceModel != null) {
					appearanceIdMap.put(appearanceModel.id, appearanceModel);
				} else {
					LogManager.logError("Unable to get appearance name: " + sAppearanceName);
				}
			}		
		}
		return appearanceModel;
	}
	
			
	/**
	 * Two or more colors make a gradient along mGradientOrientation. Otherwise the shape is a
	 * solid, opaque first color, or 0 when there are no colors. Alpha then applies to the whole
	 * drawable. Shape and gradient type are always set last from the record.
	 */
	private GradientDrawable getGradientDrawable(AppearanceModel appearanceModel) {
		if (appearanceModel == null) {
			return null;	
		}
		GradientDrawable gradientDrawable = null;
		if (appearanceModel.iBackgroundColors != null && appearanceModel.iBackgroundColors.length >= 2) {
			gradientDrawable = new GradientDrawable(appearanceModel.mGradientOrientation, appearanceModel.iBackgroundColors);
		} else {
			gradientDrawable = new GradientDrawable();
			int iBackgroundColor = 0;
			if (appearanceModel.iBackgroundColors != null && appearanceModel.iBackgroundColors.length > 0) {
				iBackgroundColor = appearanceModel.iBackgroundColors[0];
			}

			// The color is opaque here; setAlpha below applies iAlpha once.
			int iARGB = convert_RGB_to_ARGB(iBackgroundColor, 255);
			gradientDrawable.setColor(iARGB);
		} 
		gradientDrawable.setAlpha(appearanceModel.iAlpha);
		if (appearanceModel.iBorderWidth > 0) {
			gradientDrawable.setStroke(appearanceModel.iBorderWidth, appearanceModel.iBorderColor);
		}
		// Exactly eight values give per-corner radii, as x/y pairs in Android's corner order. Any
		// other length uses only the first value, so {12f} rounds all four corners by 12.
		if (appearanceModel.fBorderRadii != null && appearanceModel.fBorderRadii.length > 0) {
			if (appearanceModel.fBorderRadii.length == 8) {
				gradientDrawable.setCornerRadii(appearanceModel.fBorderRadii);
			} else {
				gradientDrawable.setCornerRadius(appearanceModel.fBorderRadii[0]);
			}
		}
		gradientDrawable.setShape(appearanceModel.iGradientShape);
		gradientDrawable.setGradientType(appearanceModel.iGradientType);
		
		return gradientDrawable;
	}

	/**
	 * Returns a cached typeface. On a miss it records the name with a null value and returns null,
	 * and updateTextAppearance then falls back to the font family.
	 */
	public Typeface getTypeface(Context context, String sFontName) {
		Typeface typeface = mTypefaceMap.get(sFontName);
		if (typeface == null) {
			if (!mTypefaceMap.containsKey(sFontName)) {
				mTypefaceMap.put(sFontName, null);
			}
			return null;
		} else {
			return typeface;
		}
	}
	
	/*
	 * Stores the screen size used to scale font sizes and padding.
	 */
	public void setInitialWindowSize(int iAllowedLayout, int iWidth, int iHeight) { 
			// Height scales font size and vertical padding, and width scales horizontal padding,
			// in updateTextAppearance.
			iCurrentScreenHeight = iHeight;
			iCurrentScreenWidth = iWidth;
	}
	
	/**
	 * Clamps the value to 0..0xFFFFFF, so any int with alpha bits becomes "#ffffff", or "#000000"
	 * when negative. Example: 0x336699 pads to "000000336699" and keeps the last six characters,
	 * giving "#336699" in lowercase hex.
	 */
	public static String toRgbText(int color) {
		if (color > 16777215) {
			color = 16777215;
		}
		if (color < 0) {
			color = 0;
		}
		String sColor = "000000" + Integer.toHexString(color);
		return  "#" + sColor.substring(sColor.length() - 6);
	}
	
	/**
	 * Keeps the low 24 RGB bits and replaces the alpha byte. iAlpha is shifted without masking, so
	 * it is expected in 0..255.
	 */
	public static int convert_RGB_to_ARGB(int iRGBColor, int iAlpha) {
		int r = (iRGBColor >> 16) & 0xff;
		int g = (iRGBColor >> 8)  & 0xff;
		int b = (iRGBColor >> 0 ) & 0xff;
		int a = iAlpha;

		return ((a) << 24) | (r << 16) | (g << 8) | b;
	}	
}
