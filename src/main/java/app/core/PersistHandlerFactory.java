/*
 * Creates one shared PersistHandler on the first request, chosen by AppConfig, and hands the same
 * instance to every later caller.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import se.lanteno.taltetro.TaltetroPersistEncrypt;

public abstract class PersistHandlerFactory {
	private static final String LOG_TAG = "n0";
	/**
	 * Set once by getPersistHandler; later calls ignore their Context.
	 */
	private static PersistHandler persistHandler;

	/**
	 * Instantiates the class named by persistEncrypted through its no-arg constructor. If unset,
	 * not a PersistHandler, or failing, TaltetroPersistEncrypt is used.
	 */
	private static PersistHandler createPersistHandler( Context context )
	  {
	    try
	    {
	      // Reads the configuration from assets through loadFromAssets, unlike the AppConfig.load
	      // used in AssetBootstrap.
	      AppConfig appConfig = AppConfig.loadFromAssets(context);
	      if (appConfig.getPersistEncrypted() != null && appConfig.getPersistEncrypted().length() > 0)
	      {
	          String className = appConfig.getPersistEncrypted();
	          // The class needs a public no-argument constructor; lookup or instantiation errors
	          // are caught below and also fall back to TaltetroPersistEncrypt.
	          Object persistHandler = Class.forName(className).newInstance();
	          if (persistHandler instanceof PersistHandler) {
	              PersistHandler actHndlr = (PersistHandler)persistHandler;

	              return actHndlr;
	          }
	      }
	    }
	    catch (Exception e) {
	      Log.e(LOG_TAG, "Could not create action handler", e);
	    }
	    return new TaltetroPersistEncrypt();
	  }

	public static PersistHandler getPersistHandler( Context context ) {
		if (persistHandler == null) {
			persistHandler = createPersistHandler(context);
		}
		return persistHandler;
	}
}
