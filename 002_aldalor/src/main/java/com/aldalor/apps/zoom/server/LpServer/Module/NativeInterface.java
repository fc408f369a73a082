/*
 * Builds an IipRetrieve from server properties and hands image retrieval to it. The constructor
 * reads the open-file and watermark limits, clamps them to their minimums, and creates the
 * retriever. IsValid reports whether that completed. RetrieveFromNative buffers the retriever's
 * output in memory and passes the status back through an array. The host, processor, OS and
 * watermark queries return fixed values.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.command.parser.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;

import java.io.ByteArrayOutputStream;

public class NativeInterface {
    private static final String fileRetrievalName = "FileRetrieval";

    /**
     * Set only after loadProperties returns, so a ModuleException from it leaves no instance
     * behind.
     */
    private boolean initialized = false;

    private IipRetrieve retriever;

    public NativeInterface() throws ModuleException {
        loadProperties();
        initialized = true;
    }

    public int CloseImage(String file) {
        return 0;
    }

    public void CloseImages() {

    }

    public int CvtRequestResolution(int width, int height, int levels, int outWidth, int outHeight, float roiX,
            float roiY, float roiW, float roiH) {
        // The level IipCvtRetrieve reads: from the top level, halve while it still covers twice
        // the needed size.
        int level = levels - 1;
        // Example: 4000x3000 with 5 levels, output 500x375 and full ROI (1.0) gives wu=500 and
        // hu=375. Halving goes 2000x1500 (level 3), 1000x750 (level 2), 500x375 (level 1), then
        // stops because 250 < 500, so the result is 1. A ROI of 0.5 doubles wu and hu. A ROI of
        // zero gives Integer.MAX_VALUE, so the result is levels-1.
        int wu = (int) (outWidth / roiW), hu = (int) (outHeight / roiH);
        while (level > 0 && width / 2 >= wu && height / 2 >= hu) {
            width /= 2;
            height /= 2;
            level--;
        }
        return level;
    }

    public int GetHostId() {
        return 0;
    }

    public int GetNumProcessors() {
        return 0;
    }

    public int GetOsName() {
        return 1;
    }

    private void loadProperties() throws ModuleException {
        int maxOpenFiles = 1;

        PropertiesManager propertyController = ServerGateway.getPropertyController();

        try {
            // Values below 1 are clamped to 1. On a PropertyException the default of 1 is kept and
            // warning 4005 is logged.
            maxOpenFiles = propertyController.getIntProperty("MGIServer.FileRetrieval.MaxOpenFiles");
            if (maxOpenFiles < 1) {
                maxOpenFiles = 1;
            }
        } catch (PropertyException pe) {
            SysLog.WriteWarningLog("Error loading property MGIServer.FileRetrieval.MaxOpenFiles. Using default "
                    + maxOpenFiles, 4005);
        }

        int maxWatermarkKPixels = 0;

        try {
            // Negative values become 0, and a missing or invalid property keeps 0 with warning
            // 4005.
            maxWatermarkKPixels = propertyController.getIntProperty("MGIServer.Watermark.MaxWatermarkKPixels");
            if (maxWatermarkKPixels < 0) {
                maxWatermarkKPixels = 0;
            }
        } catch (PropertyException pe) {
            SysLog.WriteWarningLog("Error loading property MGIServer.Watermark.MaxWatermarkKPixels. Using default "
                    + maxWatermarkKPixels, 4005);
        }

        String installationPath = propertyController.getProperty("MGIServer.Install.Directory");
        StringUtil.normalizeDirPath(installationPath);

        retriever = new IipRetrieve(maxOpenFiles);

        retriever.setMaxWatermarkKPixels(maxWatermarkKPixels);

        int imageSizeCutoff = 0;

        // The retriever is always given a size cutoff of 0.
        retriever.setImageSizeCutoff(imageSizeCutoff);

    }

    public boolean IsValid() {
        return initialized;
    }

    public int[] LoadWatermarkImages(Object[] watermarkImages) {
        return new int[0];
    }

    // Retrieves image data from the given file; the retrieval status is
    // stored in status[0].
    public byte[] RetrieveFromNative(String file, int zoomPercent, ImageRequest imageParameters,
            RenderPolicy renderPolicy, int[] status, Request httpRequest) {

        // status must have at least one element. The bytes returned are whatever the retriever
        // wrote to the buffer, possibly none.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int myStatus = retriever.retrieveFromNative(file, imageParameters, renderPolicy, byteArrayOutputStream, httpRequest);

        status[0] = myStatus;
        return byteArrayOutputStream.toByteArray();

    }

    public boolean TermNative() {
        return true;
    }

}
