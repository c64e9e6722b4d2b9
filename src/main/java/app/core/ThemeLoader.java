/*
 * Builds the process-wide Theme and caches it until resetTheme clears it. loadTheme registers the
 * new Theme as a "themeUpdater" listener, fills it first from three resource string arrays of
 * "key|value" entries, then overlays theme.json through ConfigLoader. It chooses the "darktheme"
 * or "theme" object by ThemeState.isDarkMode and finally applies its "android" sub-object, so
 * later layers overwrite earlier keys. getTheme and resetTheme share a class lock, and resetTheme
 * also broadcasts through ThemeReceiver.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.shell.ThemeReceiver;
import app.util.ConfigLoader;
import app.resource.DefaultResourceSource;

public abstract class ThemeLoader {

	private static Theme cachedTheme = null;

	public static Theme loadTheme(Context context) {
		Theme theme = new Theme(context, new DefaultResourceSource());
		// Registered with the application context, the same one Theme.onMessagesChanged uses to
		// unregister.
		ResourceAccess.registerListener(context.getApplicationContext(), theme, "themeUpdater");

		ResourceAccess ra = new ResourceAccess(context, "themeUpdater");
		// Defaults are put in before the JSON, so any JSON key overrides a resource value of the
		// same name.
		loadDefaultTheme(context, theme);
		return buildTheme(context, ra, theme);
	}

	private static Theme buildTheme(Context context, ResourceAccess ra, Theme theme) {
		JSONObject rootDefinition = new JSONObject();
		if (ThemeState.isDarkMode()) {
			rootDefinition = ConfigLoader.loadMergedObjectForKey("darktheme", "theme.json", ra, "theme");
		} else {
			rootDefinition = ConfigLoader.loadMergedObjectForKey("theme", "theme.json", ra, null);
		}

		applyThemeJson(context, rootDefinition, theme);
		// A missing "android" object makes getJSONObject throw, and the empty catch keeps only the
		// top-level values.
		try{
			applyThemeJson(context, rootDefinition.getJSONObject("android"), theme);
		} catch (JSONException e){

		}
		return theme;
	}

	/**
	 * If loading throws, a bare Theme(context) with empty maps is returned and nothing is cached,
	 * so the next call tries loading again.
	 */
	public synchronized static Theme getTheme(Context context) {
		try {
			if (cachedTheme == null) {
				cachedTheme = ThemeLoader.loadTheme(context);
			}
		} catch (Exception e) {
			Logger.warn(e, "Could not load theme");
			if (cachedTheme == null) {
				return new Theme(context);
			}
		}
		return cachedTheme;
	}

	/**
	 * Clears under the same class lock getTheme holds, then broadcasts outside it.
	 */
	public static void resetTheme(Context context) {
		synchronized (ThemeLoader.class) {
			cachedTheme = null;
		}
		ThemeReceiver.broadcastUpdate(context);
	}

	private static void loadDefaultTheme(Context context, Theme theme) {
		try {
			// Each entry splits at its first '|' only: "brand|336699" gives key brand and value
			// 336699, and the value may itself contain '|'. Entries without '|' are skipped.
			String[] colors = context.getResources().getStringArray(ResIds.firstAttrId);
            for (String color : colors) {
                String[] parts = color.split("\\|", 2);
                if (parts.length > 1) {
                    theme.getColors().put(parts[0], parts[1]);
                }
            }
			
            String[] images = context.getResources().getStringArray(ResIds.thirdAttrId);
            for (String image : images) {
                String[] parts = image.split("\\|", 2);
                if (parts.length > 1) {
                    theme.getImages().put(parts[0], parts[1]);
                }
            }
            
            // A font error stops the remaining default fonts but keeps the colors and images
            // already set; a missing resource array aborts everything after it.
            try{
	            FontCache cache = new FontCache(context);
	            String[] fonts = context.getResources().getStringArray(ResIds.secondAttrId);
	            for (String font : fonts) {
	                String[] parts = font.split("\\|", 2);
	                if (parts.length > 1) {
	                    JSONObject parsedFont = new JSONObject(parts[1]);
	                    theme.getFonts().put(parts[0], TextStyle.fromJson(context, cache, parsedFont));
	                }
	            }
	        } catch (IOException e){
	            Logger.warn(e, "Unable to load default fonts");
	        } catch (JSONException e) {
				Logger.warn(e, "Unable to load default fonts");
			}
        } catch (Resources.NotFoundException e){
            Logger.warn(e, "Default theme not defined");
        }

	}

	private static void applyThemeJson(Context context, JSONObject themeJson, Theme theme) {
		try {
			JSONObject images = themeJson.optJSONObject("images");
			
			if (images != null) {
                
                // Values starting with '#' are deferred and resolved through addImage once all
                // literal values are in, so a reference may name an image listed later in the same
                // object. Every string value is first stored raw, so an unresolved reference keeps
                // its "#{...}" text.
                ArrayList<Pair<String,String>> parsedImages = new ArrayList<Pair<String,String>>();
                
                @SuppressWarnings("unchecked")
				Iterator<String> it = images.keys();
                while(it.hasNext()) {
                    String imageKey = it.next();
                    if(images.get(imageKey) instanceof String) {
                        theme.getImages().put(imageKey, images.getString(imageKey));
                        String imageVal = images.getString(imageKey);
                        if(imageVal.startsWith("#")){
                            parsedImages.add(new Pair<String, String>(imageKey, imageVal));
                        } else {
                            theme.getImages().put(imageKey, imageVal);
                        }
                    }
                }
                for(Pair<String,String> img: parsedImages) {
                    theme.addImage(img.first, img.second);
                }
            }

			JSONObject colors = themeJson.optJSONObject("colors");
			
			if (colors != null) {
				
                // Colors defer '#' values the same way, but they are not stored raw first, so a
                // reference that never resolves ends with addColor's fallback.
                ArrayList<Pair<String,String>> parsedColors = new ArrayList<Pair<String,String>>();
                
                @SuppressWarnings("unchecked")
				Iterator<String> it = colors.keys();
                while(it.hasNext()) {
                    String colorKey = it.next();
                    if(colors.get(colorKey) instanceof String) {
                        String colorVal = colors.getString(colorKey);
                        if(colorVal.startsWith("#")){
                            parsedColors.add(new Pair<String, String>(colorKey, colorVal));
                        } else {
                            theme.getColors().put(colorKey, colorVal);
                        }
                    }
                }
                for(Pair<String,String> color: parsedColors) {
                    theme.addColor(color.first, color.second);
                }
            }

			FontCache fontCache = new FontCache(context);
			JSONObject fonts = themeJson.optJSONObject("fonts");
			if (fonts != null) {
                ArrayList<Pair<String,String>> parsedFonts = new ArrayList<Pair<String,String>>();
                
                @SuppressWarnings("unchecked")
				Iterator<String> it = fonts.keys();
                while(it.hasNext()) {
                    String fontKey = it.next();
                    JSONObject fontVal = fonts.optJSONObject(fontKey);
                    // Object values become a TextStyle at once; string values count only when they
                    // start with "#{" and are then resolved by addFont; other values are ignored.
                    if(fontVal != null) {
                        theme.getFonts().put(fontKey, TextStyle.fromJson(context, fontCache, fontVal));
                    } else {
                        String alias = fonts.optString(fontKey);
                        if(alias != null && alias.startsWith("#{")){
                            parsedFonts.add(new Pair<String, String>(fontKey, alias));
                        }
                    }   
                }
                for(Pair<String,String> font: parsedFonts) {
                    theme.addFont(font.first, font.second);
                }
		    }
		} catch (Exception e) {
			Logger.warn("Unable to create theme: " + e.getLocalizedMessage() + ", using default theme.");
		}

	}

}
