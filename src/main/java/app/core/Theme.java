/*
 * Holds a theme's colors, images and fonts in three string-keyed maps and turns those entries into
 * Android drawables, colors and text styling. A color entry holds either hex digits or an image
 * path that the ResourceSource can open, and createBackground picks a bitmap or a flat
 * PaintDrawable accordingly. Decoded bitmaps live in an LruCache sized to one eighth of the heap,
 * keyed by image path or by "key;height" for backgrounds. ThemeLoader fills the maps through the
 * getters and the add methods, which resolve "#{other}" references to entries already present.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.logging.Logger;
import android.util.LruCache;
import app.resource.ResourceSource;
import app.resource.DefaultResourceSource;

public class Theme implements MessagesListener{
    public static final int DEFAULT_COLOR = Color.parseColor("#FF10F0");
    
    private final Map images = new HashMap();
    /**
     * Values are hex digits without a leading '#', or an image path that createBackground loads as
     * a bitmap instead.
     */
    private final Map colors = new HashMap();
    private final Map fonts = new HashMap();
    
    
    private LruCache memoryCache = null;
    
    private final ResourceSource resourceSource;
    private final Context appContext;
    
    public Theme(Context context){
    	this(context, null);
    }

    private void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.error(e, "Unable to close stream");
            }
        }
    }
    
    /**
     * Keeps the aspect ratio while reaching the given height. Example: a bitmap 100 wide and 50
     * high scaled to height 200 gives ratio 0.5, width ceil(200/0.5)=400, and a matrix scale of 4
     * on both axes. The source bitmap is recycled, so callers must only use the returned one.
     */
    private Bitmap scaleBitmapToHeight(Bitmap bitmap, int height){
		int bmpHeight = bitmap.getHeight(), bmpWidth = bitmap.getWidth();

		// Already at the target height: returned as is and not recycled.
		if(bmpHeight == height){
			return bitmap;
		}
		
		final float ratio = bmpHeight/(float)bmpWidth;
		float scaleHeight = (float)Math.ceil((float)height);
		float scaleWidth = (float)Math.ceil(scaleHeight/ratio);

		Matrix m = new Matrix();
		m.postScale(scaleWidth/bmpWidth, scaleHeight/bmpHeight);
		
		Bitmap retBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, m, true);
		bitmap.recycle();
		
		return retBmp;
	}
    
    public void cacheBitmap(String key, Bitmap bitmap) {
        // An existing entry is never replaced; null keys and null bitmaps are ignored.
        if(key != null && bitmap != null && getCachedBitmap(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }
    
    public void addColor(String key, String value) {
        // Entries of the form #{key} refer to another color; the first usable entry wins
        String[] parts = value.split(",");
        for (String part : parts)
        {
            part = part.trim();
            if (part.startsWith("#{") && part.endsWith("}"))
            {
               // replaceAll strips every '#', '{' and '}', so "#{brand}" becomes brand. Example:
               // "#{brand}, 336699" copies brand's value if brand is already defined, otherwise
               // stores 336699.
               String actualKey = part.replaceAll("[#{}]", "");
               String v = (String)colors.get(actualKey);
               if (v != null ) 
               {
                  colors.put(key, v);
                  return;
               }
            }
            else
            {
            	colors.put(key, part);
            	return;
            }
        }
        // Reached only when every part is a reference to a color not yet defined, so the order of
        // addColor calls matters.
        Logger.warn("Did not find color for %s", key);
        colors.put(key, "FF10F0");
    }
    
    /**
     * Unlike addColor and addImage, only "#{...}" references count here; literal parts are
     * skipped, and if none resolves the key is left unchanged.
     */
    public void addFont(String key, String value) {
        String[] parts = value.split(",");
        for (String part : parts)
        {
            part = part.trim();
            if (part.startsWith("#{") && part.endsWith("}"))
            {
               String actualKey = part.replaceAll("[#{}]", "");
               TextStyle v = (TextStyle)fonts.get(actualKey);
               if (v != null)
               {
                  fonts.put(key, v);
                  break;
               }
            }
        }
    }

    /**
     * The first part that is either a literal path or a reference to an existing image wins;
     * unresolved references fall through to the next part.
     */
    public void addImage(String key, String value) {
        String[] parts = value.split(",");
        for (String part : parts)
        {
            part = part.trim();
            if (part.startsWith("#{") && part.endsWith("}"))
            {
               String actualKey = part.replaceAll("[#{}]", "");
               String v = (String)this.images.get(actualKey);
               if (v != null)
               {
                  images.put(key, v);
                  break;
               }
            }
            else
            {
               images.put(key, part);
               break;
            }
        }
    }
    
    public Drawable getBackground(Context context, String key) {
        return createBackground(context, key, 0);
    }
    
    /**
     * Height 0 keeps the image's size and tiles it both ways; a positive height scales it to that
     * height and tiles only horizontally. Empty keys and keys with no color entry give null.
     */
    public Drawable createBackground(Context context, String key, int height) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String color = (String)this.colors.get(key);
        
        if (color == null) {
            Logger.warn("No color defined for key: %s", key);
            return null;
        }
        
        InputStream in = null;
        ResourceAccess ra = resourceSource.createAccess(context);
        
        // The color entry is used as an image only when non-empty and reported available by the
        // resource access; any other value becomes a flat color through getColor.
        if (color.length() > 0 && ra.isAvailable(color)) {
            
            // Height is part of the key, so one image at different heights is cached separately,
            // e.g. "header;48" and "header;0".
            String cacheKey = key+";"+height;
            Bitmap bitmap = getCachedBitmap(cacheKey);
            
			// Every call wraps the shared cached bitmap in a new BitmapDrawable with its own tile
			// mode.
			if (bitmap != null) {
			    if (height > 0){
	            	BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
	            	drawable.setTileModeX(Shader.TileMode.REPEAT);
	            	return drawable;
			    }else{
			    	BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		            return drawable;
			    }
			}
            
            Drawable drawable = null;
            
            try {
                in = ra.openStream(color);
                bitmap = null;
                if (height > 0){
                	bitmap = BitmapFactory.decodeStream(in);
                	if (bitmap == null) {
                	    return null;
                	}
                	// Unless it already has that height, the decoded original is recycled by the
                	// scaling, so only the scaled bitmap reaches the cache.
                	bitmap = scaleBitmapToHeight(bitmap, height);
                	drawable = new BitmapDrawable(context.getResources(), bitmap);
                	((BitmapDrawable)drawable).setTileModeX(Shader.TileMode.REPEAT);
                }else{
                	bitmap = BitmapFactory.decodeStream(in);
                	drawable = new BitmapDrawable(context.getResources(), bitmap);
                	((BitmapDrawable)drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                
                cacheBitmap(cacheKey, bitmap);
               
                return drawable;
            } catch (IOException e) {
                // A read failure is logged and ends at the final return null.
                Logger.warn(e, "Unable to set background %s key %s", color, key);
            } finally {
                closeQuietly(in);
            }
        } else {
        	
            PaintDrawable drawable = new PaintDrawable(getColor(key));
            drawable.setShape(new RectShape());
           
            return drawable;
            
        }
        return null;
    }
    
    public Bitmap getCachedBitmap(String key) {
        return key != null ? (Bitmap) memoryCache.get(key) : null;
    }
    
    /**
     * A null or empty key gives transparent, whereas a key with no entry gives DEFAULT_COLOR.
     */
    public int getColor(String key) {
    	if(TextUtils.isEmpty(key)){
    		return Color.TRANSPARENT;
    	}
        return getColorOr(key, DEFAULT_COLOR);
    }
    
    /**
     * Examples: "336699" parses as "#336699"; "bg.png" contains a dot and gives DEFAULT_COLOR
     * whatever defaultColor is; an unparsable "zz" or a missing key gives defaultColor.
     */
    public int getColorOr(String key, int defaultColor) {
        String color = (String)colors.get(key);
        if (color == null || color.length()==0) {
            Logger.debug("No color for key: %s using fallback", key);
            return defaultColor;
        }
        if (color.contains(".")) {
            Logger.error("Unable to get color (is image) %s key %s", color, key);
            return DEFAULT_COLOR;
        }
        try {
            return Color.parseColor("#" + color);
        } catch(IllegalArgumentException e){
            Logger.warn("Illegal color, using fallback");
            return defaultColor;
        }
    }

    /**
     * The live maps are returned, and ThemeLoader writes entries into them directly.
     */
    public Map getColors() {
        return colors;
    }
    
    public TextStyle getFont(String key) {
        return (TextStyle)fonts.get(key);
    }
    
    public Map getFonts() {
        return fonts;
    }

    public Map getImages() {
        return images;
    }
    
    /**
     * Bitmaps are cached by image path, so keys that share a path share one bitmap. Returns null
     * for an unmapped key, an unavailable resource or a bitmap that fails to decode.
     */
    public Drawable getImageDrawable(Context context, String key) throws FileNotFoundException {
        String imgPath = (String)images.get(key);
        InputStream in = null;
        BitmapDrawable drawable = null;
        if (imgPath != null && imgPath.length() != 0) 
		{
			Bitmap bitmap = getCachedBitmap(imgPath);
			
	    	ResourceAccess ra = resourceSource.createAccess(context);
			if (bitmap == null && ra.isAvailable(imgPath)) {
		    try {
			    in = ra.openStream(imgPath);
			    bitmap = BitmapFactory.decodeStream(in);
			    cacheBitmap(imgPath, bitmap);
	            } finally {
	                    closeQuietly(in);
	            }
			}
			if (bitmap != null) {
			    drawable = new BitmapDrawable(context.getResources(), bitmap);
			}
        }
        return drawable;
    }
    
    public boolean hasColor(String key) {
        return colors.containsKey(key);
    }
    
    public boolean hasFont(String key) {
        return fonts.containsKey(key);
    }
    
    public void applyBackground(Context context, View view, String key) {
        applyBackgroundForHeight(context, view, key, 0);
    }

	@Override
	public void onMessagesChanged(String dataSource) {
		// Removes the "themeUpdater" listener registered in ThemeLoader.loadTheme, then clears the
		// cached theme so the next ThemeLoader.getTheme builds a new one.
		ResourceAccess.unregisterListener(appContext, "themeUpdater");
	
		ThemeLoader.resetTheme(appContext);
	}
    
    public void applyBackgroundForHeight(Context context, View view, String key, int height) {
		Drawable drawable = createBackground(context, key, height);
		if (drawable != null) {
		    ViewUtils.setBackgroundDrawable(view, drawable);
		}
    }
    
    public void applyFont(TextView textView, String key) {
    	if(textView == null || key == null){
    		Logger.error("Unable to set font %s in view %s", key, textView);
    		return;
    	}
    	
    	TextStyle font = (TextStyle)fonts.get(key);
        if (font != null) {
        	// Size is in scaled pixels; the shadow color key goes through getColor, so an empty
        	// one means transparent. A key with no font leaves the view untouched.
        	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        	textView.setTypeface(font.getTypeface());
        	if(font.hasShadow()){
        		textView.setShadowLayer(font.getShadowRadius(), font.getShadowDx(), font.getShadowDy(),  getColor(font.getShadowColor()));
        	}else{
        		textView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        	}
        }
    }
    
    public void applyPressableBackground(Context context, View view, String key) {
    	applyPressableBackgroundForHeight(context, view, key, 0);
    }
    
	/**
	 * StateListDrawable uses the first state that matches, so the pressed-and-enabled tint is
	 * added before the WILD_CARD entry, which matches every state. With no "tint" background only
	 * the normal drawable is set.
	 */
	public void applyPressableBackgroundForHeight(Context context, View view, String key, int height) {
        Drawable nonSelectedDrawable = createBackground(context, key, height);
        if (nonSelectedDrawable != null) {
        	
	        StateListDrawable drawable = new StateListDrawable();
	        	
	        Drawable tintDrawable = getBackground(context, "tint");
	            
	        if(tintDrawable != null){
	            drawable.addState(
	            		new int [] {android.R.attr.state_pressed, android.R.attr.state_enabled},
	            		tintDrawable
		            );
	        }
	            
	        drawable.addState(
	            	StateSet.WILD_CARD,
	            	nonSelectedDrawable
	        	);
	        ViewUtils.setBackgroundDrawable(view, drawable);
        }
    }
    
    public Theme(Context context, ResourceSource source) {
        // A null source falls back to DefaultResourceSource; only the application context is kept.
        this.resourceSource = source != null ? source : new DefaultResourceSource();
        appContext = context.getApplicationContext();
        // Both the limit and sizeOf are in kilobytes. Example: a 256 MB heap gives 262144 KB, so
        // the cache holds up to 32768 KB of bitmaps.
        int maxMemorySize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        memoryCache = new LruCache(maxMemorySize) {

            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfBitmap((String)key, (Bitmap)value);
            }
            
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }
}
