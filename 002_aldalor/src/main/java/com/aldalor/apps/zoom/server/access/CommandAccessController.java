/*
 * Runs on each "iip,1.0" or "delivery,1.0" command and decides the request's render policy. It
 * takes the AccessPolicy that ImageAccessPolicyHandler put on the session, then either denies with
 * error details, applies a clone of the policy's own render policy, or applies the default policy.
 * The choice depends on the policy's resolution percent and on the resolution level the command
 * asks for. For tile commands it instead builds per-level tile bitmasks on the SecurityItem,
 * leaving levels up to the permitted level unmasked.
 */
package com.aldalor.apps.zoom.server.access;

import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.ImageObjectAttributes;
import com.aldalor.apps.zoom.server.LpServer.api.ObjectBase;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.RequestPair;
import com.aldalor.apps.zoom.server.LpServer.api.ServerProperties;
import com.aldalor.apps.zoom.server.LpServer.api.SessionState;
import com.aldalor.apps.zoom.server.LpServer.api.ShortSource;
import com.aldalor.apps.zoom.server.LpServer.api.SizeRequest;
import com.aldalor.apps.zoom.server.LpServer.api.Visitor;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.command.parser.SecurityItem;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;
import com.aldalor.apps.zoom.server.LpServer.adapters.RequestPairAdapter;
import com.aldalor.apps.zoom.server.accesscontrol.AccessDatabase;
import com.aldalor.apps.zoom.server.accesscontrol.AccessPolicy;

public class CommandAccessController extends RequestPairAdapter {
	private Visitor sessionCommandController;
    private AccessDatabase accessCache;
    /**
     * Indexed by the leftover tile count minus one (1 to 7) to fill the last, partly used byte of
     * a level mask.
     */
    private static final byte[] PARTIAL_BYTE_MASKS = { (byte) 0x80, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC, (byte) 0xFE };

    public CommandAccessController(ControllerHolder server) {
        sessionCommandController = server.getSessionCommandController();
    }

    /**
     * Scales the image down by 2^(maxLevel-level), rounding up, then counts 64-pixel tiles, again
     * rounding up. Example: width 1000, maxLevel 3, level 1 gives scale 4 and int(250 + 1 - 0.25)
     * = 250, so 3 full tiles plus 58 left over make 4 across.
     */
    private int countTilesAtLevel(int maxLevel, int imageWidth, int imageHeight, int level) {
		int tileCount = 0;
		double scale = Math.pow(2,  maxLevel - level);
		int levelWidth = (int) (((double)imageWidth / scale) + 1 - 1/scale);
		int levelHeight = (int) (((double)imageHeight / scale) + 1 - 1/scale);
		
        int wtiles = (int) ((double) levelWidth / 64);
        int htiles = (int) ((double) levelHeight / 64);
		// adjust number of tiles, if not evenly divisible
		if ((levelWidth % 64) != 0) 
			wtiles++;          
		if ((levelHeight % 64) != 0) 
			htiles++;
		tileCount = wtiles * htiles;
		
		return tileCount;
	}
    
    private void buildTileMask(ServerProperties server, SecurityItem si, int key, int maxLevel, int startLevel) {
    	// Masks are built only when the base policy key is 6; with any other key the SecurityItem
    	// is left unchanged.
    	if(key != 6) {
    		return;
    	}
	    int levelMode = -1;
        int levelValue = -1;
        int imageWidth = server.getThreadCount();
        int imageHeight = server.getPort();
        byte[][] masks = new byte[maxLevel + 1][];

        int firstLevel = 0;
        int lastLevel = 0;
        byte[] tileMask = null;
        
        levelMode = si.getMode();
    	// Mode 0 masks one level and quits if it is out of range, mode 1 clamps a start..end range
    	// to 0..maxLevel, and mode 2 takes 0..maxLevel; any other mode leaves both bounds at 0.
    	switch(levelMode) {
    	case 0:
    		levelValue = si.getStart();
    		if (levelValue < 0 || levelValue > maxLevel) {
    			return;
    		}
    		firstLevel = levelValue;
    		lastLevel = levelValue;
    		break;
    	case 1:
    		firstLevel = Math.max(si.getStart(),0);
    		if (firstLevel > maxLevel) { 
    			return;
    		}
    		lastLevel = Math.min(si.getEnd(), maxLevel); 
    		break;
    	case 2:
    		lastLevel = maxLevel;
    		break;
    	}
		// Starts at max(firstLevel, startLevel + 1), so levels at or below the permitted level
		// keep null masks. Example: firstLevel 0, startLevel 2, lastLevel 4 builds masks for
		// levels 3 and 4 only.
		for(int i = Math.max(firstLevel - 1, startLevel) + 1; i <= lastLevel; ++ i) {
	    	int tileCount = (int) Math.pow(4,  i);
	        // The mask has room for 4^level tiles, rounded up to whole bytes (level 1: 4 tiles, 1
	        // byte). Only the first levelTileCount bits are filled, e.g. 12 tiles give one full
	        // byte and a partial byte for 4.
	        int maskByteCount = tileCount / 8 + (tileCount%8 != 0 ? 1 : 0);
			int levelTileCount = countTilesAtLevel(maxLevel, imageWidth, imageHeight, i);

			int c = levelTileCount / 8;
			int cr = levelTileCount % 8;

			tileMask = new byte [maskByteCount];
			int k = 0;
			for (; k < c; ++ k) {
				tileMask[k] = (byte)0xFF;
			}
			if (cr > 0) {
				tileMask[k] = PARTIAL_BYTE_MASKS[cr - 1];
			}
			masks[i] = tileMask;
        }
        si.setTileMasks(masks, firstLevel, lastLevel);
    }
    
    private void denyWithMessage(Request request, int subcode, String message) {
    	GraphicsState policy = request.getRenderPolicy();
        try {
            // Error details use code 4 with the given subcode; the session id is appended to the
            // message. A ConfigException is ignored, and the policy is set back on the request
            // either way.
            policy.setErrorDetails(
            		4,
            		subcode,
                    new StringBuffer(String.valueOf(message)).append(request.getAttributes().getSessionId()).toString()
                        );
        }
        catch (ConfigException e) {}
        request.setRenderPolicy(policy);
    }
	
	public void attachCache(AccessDatabase accessCache) {
		this.accessCache = accessCache;
		this.sessionCommandController.visit(this);
	}
    
	public void detachCache() {
		this.sessionCommandController.accept(this);
		this.accessCache = null;
	}
    
    public void sessionCommandStarted(RequestPair pair) {
    	boolean returnTile = false;
	    int commandType = -1;
	    ProtocolCommand command = pair.getContext().getRequest();
	    // Lowercased so the two protocol names match regardless of case.
	    String commandName = command.getProtocolName().toLowerCase();
	    boolean deliveryCommand = "delivery,1.0".equals(commandName);
	    if (!"iip,1.0".equals(commandName) && !deliveryCommand) {
    		return;
    	}
    	Request request = pair.getRequest();
    	SessionState sessionInfo = request.getAttributes();
        if(sessionInfo.getRenderPolicy().getKey() == 6) {
            return;
        }
        commandType = command.getCommandType();
    	AccessPolicy accessPolicy = (AccessPolicy) sessionInfo.getUserProperty(AccessControlExtension.POLICY_PROPERTY_KEY);
        if(accessPolicy == null) {
            denyWithMessage(request, 
            		7, 
            		AccessControlExtension.POLICY_NOT_FOUND_MESSAGE);
            return;
        }
        // Works on a clone so that error details set below stay off the render policy held by the
        // shared AccessPolicy.
        RenderPolicy basePolicy = (RenderPolicy) accessPolicy.getRenderPolicy().clone();
        double percent = accessPolicy.getResolutionPercent();
        
    	if (request.getRenderPolicy().getKey() == 6) {
    		return;
    	}
	    // Without image delivery rights, a delivery type-0 command with value 100 or any type-0
	    // command of object type 131 is denied with subcode 2. Any other delivery command stops
	    // here with no change.
	    if (!accessPolicy.isAllowImageDelivery() && 
	    	(
	    		(deliveryCommand && commandType == 0 && 
	    			((ShortSource) command).getValue() == 100) ||
	    		(commandType == 0 && 
	    			((ObjectBase) command).getObjType() == 131)
			)
		   ) {
            denyWithMessage(request, 
            		2, 
            		AccessControlExtension.ACCESS_DENIED_MESSAGE);
			return;
		}
        else if(deliveryCommand) {
        	return;
        }
	    // A type-0 command other than object type 132 ends here; at 0 percent it gets the base
	    // policy if that policy's key is 6, and otherwise the session's render policy is cleared.
	    if (commandType == 0) {
	    	returnTile = ((ObjectBase)command).getObjType() == 132;
	    	if (!returnTile) {
	    		if (percent == 0) {
	    			switch(basePolicy.getKey()) {
	    			case 6:
	    				request.setRenderPolicy(basePolicy);
	    				break;
	    			default:
	    				sessionInfo.clearRenderPolicy();
	    				break;
	    			}
	    		}
	    		return;
	    	}
	    }

	    if (!returnTile) {
	    	if (percent == 0) {
	    		request.setRenderPolicy(basePolicy);
                return;
	    	}
	    	else if (percent == 100) {
	    		request.setRenderPolicy(RenderPolicy.getDefaultPolicy());
	    		return;
	    	}
	    }
	    ServerProperties serverInfo = sessionInfo.getServerInfo();
        if(serverInfo == null) {
            denyWithMessage(request, 
            		7, 
            		AccessControlExtension.POLICY_NOT_FOUND_MESSAGE);
            return;
        }
        // Example: timeout 6 gives maxLevel 5, and 50 percent gives accessLevel floor(2.5) = 2.
        // With a percent of 0 or below, accessLevel stays -1, so every level is above it.
        double maxLevel = serverInfo.getTimeout() - 1; 		// Maximum level
        int accessLevel = -1;
        int checkLevel = -1;
    	if(percent > 0) {
            if(maxLevel > 0) {
                accessLevel = (int) Math.floor(maxLevel * (percent / 100));
            }
            else {
                // The default policy is set but the method keeps going, so the level checks below
                // can still replace it.
                request.setRenderPolicy(RenderPolicy.getDefaultPolicy());
            }
        }
	    	
        if(returnTile) {
    		buildTileMask(serverInfo, (SecurityItem)command, basePolicy.getKey(), (int)maxLevel, accessLevel);
    		return;
    	}
        // Command types other than 1, 3 and 4 leave checkLevel at -1, which falls into the
        // out-of-range branch.
        switch (commandType) {
		case 1:
			ImageObjectAttributes attrs = (ImageObjectAttributes) command;
			switch(attrs.getResolutionRangeType()) {
	        case 0: checkLevel = attrs.getResolutionStart(); break;
	        case 1: checkLevel = attrs.getResolutionEnd(); break;
	        case 2:  checkLevel = (int) maxLevel; break;
	        }
	        break;
		case 3:
			checkLevel = request.getParameters().convert();
			break;
		case 4:
			checkLevel = ((SizeRequest) command).getResolution();
			break;
        }
        // With maxLevel 5 and accessLevel 2: level 6 or -1 gets the base policy with error 3/3,
        // level 3 gets the base policy, and level 2 gets the default. Level 0 also gets the base
        // policy when the request has parameters.
        if(checkLevel > maxLevel || checkLevel < 0) {
            try {
                basePolicy.setErrorDetails(3, 3, "");
            }
            catch (ConfigException ie) {
            }
            request.setRenderPolicy(basePolicy);
        }
        else if(checkLevel > accessLevel) {
            request.setRenderPolicy(basePolicy);
        }
        else if(checkLevel == 0 && request.getParameters() != null) {
            request.setRenderPolicy(basePolicy);
        }
        else {
            request.setRenderPolicy(RenderPolicy.getDefaultPolicy());
        }
    }
}
