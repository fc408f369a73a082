/*
 * Adapts template merging to the MergeEngineController interface by forwarding every encode call
 * to TemplateRenderer. Reader-based overloads go to mergeReader and string-based ones go to
 * mergeFile. Options made by createOptions are BundleOptions, and the encode overloads cast
 * whatever options they receive back to that type. start and stop do nothing.
 */
package com.aldalor.apps.zoom.server.LpServer.localization;

import com.aldalor.apps.zoom.server.LpServer.api.CommandHandle;
import com.aldalor.apps.zoom.server.LpServer.api.MergeEngineController;
import com.aldalor.apps.zoom.server.LpServer.util.template.BundleOptions;
import com.aldalor.apps.zoom.server.LpServer.util.template.TemplateRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

public class BundleEncoder implements MergeEngineController {

    public void start(){

    }


    public void stop(){

    }

    /**
     * Same as the four-argument reader form, but passes null options.
     */
    public byte[] encode(Locale locale, BufferedReader bufferedReader, Hashtable resource) throws IOException {
        return TemplateRenderer.mergeReader(bufferedReader, locale, resource, null);
    }

    /**
     * A CommandHandle that is not a BundleOptions fails this cast with ClassCastException, so pass
     * only objects from createOptions.
     */
    public byte[] encode(Locale locale, BufferedReader bufferedReader, Hashtable resource, CommandHandle options) throws IOException {
        return TemplateRenderer.mergeReader(bufferedReader, locale, resource, (BundleOptions)options);
    }

    public byte[] encode(Locale locale, String s, Hashtable resource) throws IOException {
        return TemplateRenderer.mergeFile(s, locale, resource, null);
    }

    public byte[] encode(Locale locale, String s, Hashtable resource, CommandHandle options) throws IOException {
        return TemplateRenderer.mergeFile(s, locale, resource, (BundleOptions) options);
    }

	public CommandHandle createOptions(){
		return new BundleOptions();
	}

}
