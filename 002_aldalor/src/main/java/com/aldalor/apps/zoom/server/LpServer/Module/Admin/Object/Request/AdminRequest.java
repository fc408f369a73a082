/*
 * Serves requests to the server administration tool. The constructor refreshes the license and
 * records enterprise or standard edition through AdminKeys. NewRequest reads the GET query string
 * or POST body, URL-decodes every field, asks AdminFormId for a numeric form id and hands off to
 * handleGet or handlePost. Both handlers pick an enterprise or standard page processor from the
 * edition flag and the form id, run the action mapped to that id, and write the processor's
 * collected data to the response once. The handlers read back the edition flag that the
 * constructor sets.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Request;

import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Key.AdminKeys;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.AdminTranslator;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Exception.AdminException;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Result.AdminGetProperties;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Result.AdminProcessEnterprise;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Result.AdminProcessStandard;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Result.AdminValidateInput;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Update.AdminSetProperties;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.license2.KeyValidator;
import com.aldalor.apps.zoom.server.LpServer.license2.InvalidKeyException;
import com.aldalor.apps.zoom.server.LpServer.license2.LicenseInfo;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * One instance can serve many requests, and the two fields below are reused by each of them.
 */
public class AdminRequest {	
	
	/**
	 * Supplies the empty property forms handed to the server, Uv and Av property pages for forms
	 * 30, 31, 60, 61, 70 and 71.
	 */
	AdminGetProperties propertiesForm = new AdminGetProperties();
	/**
	 * Checks submitted property values for POST forms 30, 61 and 71 and returns a table of errors
	 * that is empty when every value passes.
	 */
	AdminValidateInput validator = new AdminValidateInput();
	
	/**
	 * The license is refreshed first so that the validity check reads the refreshed state before
	 * the edition is chosen.
	 */
	public AdminRequest() {

		// Determine enterprise or standard edition
		ServerGateway.getLicenseController().refreshLicense();
		if (ServerGateway.getLicenseController().isValid() == true) {
			SysLog.WriteDebugLog("AdminExtension.AdminRequest: Enterprise Edition.");
			// Set through a static call on AdminKeys, which handleGet and handlePost later query
			// through IsEnterpriseEdition.
			AdminKeys.SetEnterpriseEdition();
		} else {
			SysLog.WriteDebugLog("AdminExtension.AdminRequest: Standard Edition.");
			AdminKeys.SetStandardEdition();
		}
	}
	/**
	 * Reads the input for request method 1 (GET) or 2 (POST), decodes it into a field table,
	 * identifies the form and dispatches, and answers any other method with status 400. formId
	 * starts at 100 so the Cache-Control check at the end has a value even when form
	 * identification is never reached.
	 */
	public void NewRequest(HttpRequest request, HttpResponse response) {
		
		ResourceBundle resource = null;
		String body = null;
		String pathInfo = null;
		int formId = 100;
		// The locale chooses the resource bundle below and is also passed on to every page
		// processor.
		Locale locale = AdminTranslator.GetLocale(request);
		
		// Loads the localized strings used for validation and error messages in both handlers.
		resource = ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.Resource.AdminResourceTable", locale);
		
		try {

			// Get data
			int requestMethod = request.getRequestMethod();
			// A GET takes its encoded input from the querystring entry. Any other method reads the
			// body as ISO-8859-1, which maps each byte to exactly one char, so the encoded text is
			// kept byte for byte until it is decoded below.
			if (requestMethod == 1) {
				body = (String) request.get("querystring");
			} else {
				body  = new String(request.getBody(), StandardCharsets.ISO_8859_1);
			}

			// The request method is passed along so the parser knows which kind of input it has.
			Hashtable inputVars = StringUtil.parseQuery(body, requestMethod);
			// Decode each field after splitting; a GET query arrives as encoded as a POST body
			Hashtable decodedVars = new Hashtable();
			// Each key and value is turned back into ISO-8859-1 bytes, the same one-byte-per-char
			// mapping used to read the body, and then decoded by LocaleUtil. A Hashtable cannot
			// hold null keys or values, so the casts and getBytes calls here never see null.
			for (Object key : inputVars.keySet()) {
				String value = (String) inputVars.get(key);
				decodedVars.put(LocaleUtil.urlDecode(((String) key).getBytes(StandardCharsets.ISO_8859_1)),
						LocaleUtil.urlDecode(value.getBytes(StandardCharsets.ISO_8859_1)));
			}
			// The decoded table replaces the raw one, so form identification and every handler
			// work only on decoded names and values.
			inputVars = decodedVars;
			pathInfo = (String) request.get("pathinfo");

			// Identify form
			formId = AdminFormId.IdentifyForm(inputVars, pathInfo);

			//return HttpResponse for GET's and POST's
            switch (requestMethod) {
				case 1 : // GET
					handleGet(formId, inputVars, pathInfo, resource, locale, response);
					break;
				case 2 : // POST
					handlePost(formId, inputVars, pathInfo, resource, locale, response);
					break;
				default :
					// Only methods 1 and 2 reach a handler. Any other method gets status 400 and
					// nothing is written.
					response.setCount(400);
					break;
			}		
		} catch (MissingResourceException e) {
			// A missing resource is logged as critical and reported through Assert.fail. No status
			// code is set in this branch.
			SysLog.WriteCriticalErrorLog("Server Administration Tool Error: Failed to find Locale Resource Bundle: " + e.getMessage(), 0);
			Assert.fail("AdminExtension.AdminRequest failed to find Locale Resource Bundle");

		} catch (AdminException e) {
			// An AdminException from either handler sets status 500 and returns, so the
			// Cache-Control header below is not added.
			SysLog.WriteCriticalErrorLog("Server Administration Tool Error: " + e.getMessage(), 0);
			response.setCount(500);
			return;
		}
		// Syslog data requests are not marked as non-cacheable
		if (formId != 42) {
			// Every other admin page is sent with no-cache, so status and settings pages are
			// fetched again rather than reused.
			response.setNameAndValue("Cache-Control", "no-cache");
		}
	}

    /**
     * enterprise is true only in enterprise edition and only for form ids of 300 or more. Security
     * forms 320 to 349 and Active Catalog forms 301 to 303 get the enterprise processor even in
     * standard edition, with enterprise passed as false. For example, form 330 in standard edition
     * builds AdminProcessEnterprise with false, while form 310 in standard edition builds
     * AdminProcessStandard.
     */
    private void handleGet(int formId, Hashtable inputVars, String pathInfo, ResourceBundle resource, Locale locale, HttpResponse response) throws AdminException{
		AdminProcessStandard process = null;
		boolean enterprise = AdminKeys.IsEnterpriseEdition() && formId >= 300;

		// Security and Active Catalog forms use the enterprise processor
		if (enterprise || 
			( formId >= 320 && formId < 350 ) || // All forms related to security 
			( formId <= 303 && formId >= 301)) { // Active Catalog Status/Commit/Discard
			// If the enterprise processor cannot be built, a standard one takes its place and
			// reports the database access error. formId is then set to -1, which matches no case,
			// so only that error page is written.
			try {
				// Create a AdminProcessEnterprise instance
				process =  new AdminProcessEnterprise(resource, formId, pathInfo, enterprise, locale, response);
			} catch (AdminException e) {
			// Error creating AdminProcessEnterprise instance
			// Force process to a AdminProcessStandard instance
				process =  new AdminProcessStandard(resource, formId, pathInfo, locale, response);
				// Error tables map a message number, as a string, to its localized text. Here it
				// holds entry 1 with the Access.Database.Fail message.
				Hashtable errors = new Hashtable();
				errors.put("1", resource.getString("Access.Database.Fail"));
				process.ErrorsAndMessages(1, errors, response);
				formId = -1;
			}
		} 
		else
			// Create a AdminProcessStandard instance
			process =  new AdminProcessStandard(resource, formId, pathInfo, locale, response);
		
		// Each case only fills the processor's data or performs a server action. The response body
		// is written once, after the switch.
		switch(formId)
		{
			case 0:
			case 2:
			// Forms 0, 2 and 100 all show the generic page, and 100 is also the starting value of
			// formId in NewRequest.
			case 100:
				process.Generic(response);
				break;
			case 1:
				process.GetSideMenu(response);
				break;
			case 20:	
				process.ServerStatus(response);
				break;
			case 23:
				// Form 23 first applies the server control action named in the fields and then
				// shows the server status afterwards.
				process.PushButtonServerController(inputVars);
				process.ServerStatus(response);
				break;
			case 24:
				process.CacheStats(response);
				break;
			case 32:
				// The server cache is cleared before the stats page is built, so the page shows
				// the state after clearing.
				ServerGateway.getCacheController().clearCache();
				process.CacheStats(response);
				break;
			case 3:
				process.AboutVersion(response);
				break;
			case 25:
				process.ImageStatistics(inputVars, response);
				break;
			case 50:
				process.LicenseInfoForm(response);
				break;
			case 51:
                // Form 51 installs a new license key. A key of exactly 18 characters is
                // upper-cased, parsed by KeyValidator against the current license info and, if
                // accepted, stored as key,maxuser. A key of any other length, or one that is
                // rejected, shows validation error 4 and stops. With no key field the license page
                // is shown unchanged.
                String cdkey =
                	(String) inputVars.get("NewLicenceKey");
                Hashtable<String,String> error = new Hashtable<String,String>();
                // The text for validation error 4 is built up front because both failure paths
                // below report the same message.
                String val =
                    "ValidationError.Message." + 
                    StringUtil.intToString(4);
                error.put(
                		StringUtil.intToString(4),
                		resource.getString(val));
                if (!(cdkey == null) && cdkey.length() == 18) {
                	cdkey = cdkey.toUpperCase();
                	LicenseInfo license = ServerGateway.getLicenseController().getLicenseInfo();
                	KeyValidator keyValidator = new KeyValidator(license);
                	try{
                		keyValidator.parseCdKey(cdkey);
                	} catch(InvalidKeyException pe) {
						
						// Error type 2 is shown and the break leaves the whole switch, so the
						// license form is not added after the error.
						process.ErrorsAndMessages(
                        		2, error, response);
                        break;
					}
                    // Read only after parseCdKey has succeeded, from the same LicenseInfo object
                    // that the validator was given.
                    int maxuser = license.getHashValue();
                    
                    // The stored value joins the upper-cased key and the user count with a comma,
                    // for example a key followed by ",25" when getHashValue returns 25.
                    ServerGateway.getPropertyController().setProperty(
    						"MGIServer.Registration.CDKey.MGI",
    						cdkey + "," + maxuser);
    				
    				// Properties are cleared right after the new key is set, before the license
    				// form is rendered.
    				ServerGateway.getPropertyController().clearProperties();

                } else if (!(cdkey == null) && cdkey.length() != 18) {
                	process.ErrorsAndMessages(
                    		2, error, response);
                    break;
                }
				
				process.LicenseInfoForm(response);
				break;
			case 30:
				// Form 30 passes its empty form to ServerPropertiesPostForm, and form 31 passes
				// its form to ServerPropertiesGetForm.
				process.ServerPropertiesPostForm(propertiesForm.CreateEmptyForm(formId),response);
				break;
			case 31: 
				process.ServerPropertiesGetForm(propertiesForm.CreateEmptyForm(formId), response);
				break;
			// Forms 200 to 208 show virtual directories or start adding one, and pass the decoded
			// fields on where a specific directory is needed.
			case 200:
				process.VirtualDirsAll(response);
				break;							
			case 201:
				process.VirtualDir(inputVars, response);
				break;
			case 202:
				process.VirtualDir_2(inputVars, response);
				break;							
			case 207:
				process.VirtualDirAdd(inputVars, response);
				break;												
			case 208:
				process.VirtualDirAdd_2(inputVars, response);
				break;	
            case 21:
            	process.Generic(response);
                // Form 21 shows the generic page, sets connection mode 0 and stops the server
                // after a timeout. The timeout comes from MGIServer.Admin.StopTimeout when it is
                // positive. A value of zero or less, or a PropertyException, keeps the 5 second
                // default, while a value of 12 stops after 12 seconds.
                response.setConnectionMode(0); // admin shutdown
                
                int seconds = 5;

    			try {
					int secs = ServerGateway.getPropertyController().getIntProperty(
							"MGIServer.Admin.StopTimeout");
		            if (secs > 0)
		            	seconds = secs;
				} catch (PropertyException e) {
					SysLog.WriteDebugLog(
                        "Admin Request: Error loading property MGIServer.Admin.StopTimeout. Using default " + seconds);
				}
				// stop runs before the page data is written after the switch.
				ServerGateway.getStateController().stop(seconds);   
                break;
			case 60:
				process.UvPropertiesGetForm(propertiesForm.CreateEmptyForm(formId),response);
				break;
			case 61:
				process.UvPropertiesPostForm(propertiesForm.CreateEmptyForm(formId),response);
				break;
			case 70:
				process.AvPropertiesGetForm(propertiesForm.CreateEmptyForm(formId),response);
				break;
			case 71:
				process.AvPropertiesPostForm(propertiesForm.CreateEmptyForm(formId),response);
				break;				
			case 41:
				// Form 41 shows the system log for LocationId, and uses an empty location when the
				// field is absent.
				String locationId = (String)inputVars.get("LocationId");
				if (locationId == null) {
					locationId = "";
				}
				process.ShowSysLog(locationId, response);
				break;
			case 43:
				// A new log file is started first, so the log shown afterwards with an empty
				// location begins from the fresh file.
				ServerGateway.getSysLogController().startNewLogFile();
				process.ShowSysLog("", response);
				break;
			case 44:
				process.ArchivedLogFiles(response);
				break;
			case 45:
				// Form 45 accepts either Path or path. If neither is present, null is passed to
				// ShowSysLog.
				String screenLocationId = (String) inputVars.get("Path");
				if(screenLocationId == null){
					screenLocationId = (String) inputVars.get("path");
				}
				process.ShowSysLog(screenLocationId, response);
				break;	
			case 90:
				process.PrintThreadsToSysLog(response);
				break;
			// Process ENTERPRISE Forms
			case 301:
				((AdminProcessEnterprise)process).AcStatus(response);
				break;							
			case 302:
				((AdminProcessEnterprise)process).AcCommit(response);
				break;
			case 303:
				((AdminProcessEnterprise)process).AcDiscard(response);
				break;
			case 310:
                ((AdminProcessEnterprise)process).AcSettings(response);
                break;
			case 311:
                ((AdminProcessEnterprise)process).AcSettingsEditGet(response);
                break;
			case 320:
                ((AdminProcessEnterprise)process).AcUsersAll(response);
                break;
			case 321:
            	((AdminProcessEnterprise)process).AcUser(inputVars, response);
				break;
			case 324:
				((AdminProcessEnterprise)process).AcUserAdd(inputVars, response);
				break;
			case 330:
			((AdminProcessEnterprise)process).AcLocationsAll(response);
			break;
			case 331:
            	((AdminProcessEnterprise)process).AcLocation(inputVars, response);
				break;
			case 334:
				((AdminProcessEnterprise)process).AcLocationAdd(inputVars, response);
				break;
			case 340:
			((AdminProcessEnterprise)process).AcGroupsAll(response);
			break;
			case 341:
            	((AdminProcessEnterprise)process).AcGroup(inputVars, response);
				break;
			case 344:
				((AdminProcessEnterprise)process).AcGroupAdd(inputVars, response);
				break;				
			
			case 350:
			((AdminProcessEnterprise)process).AcPolicyAll(response);
			break;
			case 359:
            	((AdminProcessEnterprise)process).AcPolicyRemoveDir(inputVars, response);
            	break;
			case 360:
            	((AdminProcessEnterprise)process).AcPolicyRemovePriv(inputVars, response);
            	break;
			case 361:
            	((AdminProcessEnterprise)process).AcPolicyPopUpList(inputVars, response);
            	break;
			case 351:
            	((AdminProcessEnterprise)process).AcPolicy(inputVars, response);
				break;
			case 371:
				((AdminProcessEnterprise)process).AcUtilities(response);
	            break;
			// Unknown ids, including the -1 set after a failed enterprise setup, add nothing here,
			// and only the data already collected is written.
			default : 
                break;					
		}	
		try {
		    // The processor's collected data is the whole page body. A write failure is logged and
		    // turned into status 500.
		    response.write(process.getData());
		} catch (IOException e) {
			SysLog.WriteCriticalErrorLog("Server Administration Tool Error: " + e.getMessage(), 0);
			response.setCount(500);
		    return;
		}	
	}
	/**
	 * Makes the same processor choice as handleGet and then runs the POST action for formId. When
	 * the enterprise processor cannot be built, formId becomes 100, which matches no POST case, so
	 * only the database error page is written.
	 */
	private void handlePost(int formId, Hashtable inputVars, String pathInfo, ResourceBundle resource, Locale locale, HttpResponse response) throws AdminException{
		AdminProcessStandard process = null;
		boolean enterprise = AdminKeys.IsEnterpriseEdition() && formId >= 300;

		// Security and Active Catalog forms use the enterprise processor
		if (enterprise ||  
				( formId >= 320 && formId < 350 ) ||  // All forms related to security
				( formId <= 303 && formId >= 301)) { // Active Catalog Status/Commit/Discard
				try {
					// Create a AdminProcessEnterprise instance
					process =  new AdminProcessEnterprise(resource, formId, pathInfo, enterprise, locale, response);
				} catch (AdminException e) {
					// Error creating AdminProcessEnterprise instance
					// Force process to a AdminProcessStandard instance
					process =  new AdminProcessStandard(resource, formId, pathInfo, locale, response);
					Hashtable errors = new Hashtable();
					errors.put("1", resource.getString("Access.Database.Fail"));
					process.ErrorsAndMessages(1, errors, response);
					formId = 100;
				}
		} 
		else {
			// Create a AdminProcessStandard instance
			process =  new AdminProcessStandard(resource, formId, pathInfo, locale, response);
		}
		
		switch(formId)
		{
			// Form 42 returns system log data. linecount must parse as an int, and a missing or
			// non-numeric value makes parseInt throw, which sets status 500 and returns without
			// writing any data.
			case 42:
                try {
                    process.GetSysLogData(
                        Integer.parseInt((String)inputVars.get("linecount")), 
                        (String)inputVars.get("location"),
                        response);    
                } catch (NumberFormatException e) {
                    SysLog.WriteDebugLog(
                        "Server Administration Tool Error: From or To value: " + 
                        e.getMessage());
                    response.setCount(500);
                    return;
                }
                break;
			case 30:
				// Forms 30, 61 and 71 follow one pattern. They validate the fields and either show
				// the errors with type 2, or pass the fields to AdminSetProperties and redisplay
				// the page with a fresh empty form.
				Hashtable errors = validator.ValidatePropertyValues(resource, inputVars);
				
				if(!errors.isEmpty()){
					process.ErrorsAndMessages(2, errors, response);
				}
				else{
					// The constructor is called only for its effect, and the instance is not kept.
					new AdminSetProperties(inputVars, formId);					
					process.ServerPropertiesGetForm(propertiesForm.CreateEmptyForm(formId), response);
				}
				break;
			// Forms 203 to 211 run the add, edit and remove steps for virtual directories, each
			// with the decoded fields.
			case 207:
				process.VirtualDirAdd(inputVars, response);
				break;
			case 208:
				process.VirtualDirAdd_2(inputVars, response);
				break;	
			case 209:
				process.VirtualDirAddPost(inputVars, response);
				break;
			case 210:
				process.VirtualDirAddPost_2(inputVars, response);
				break;
			case 203:
				process.VirtualDirEdit(inputVars, response);
				break;
			case 204:
				process.VirtualDirEdit_2(inputVars, response);
				break;
			case 205:
				process.VirtualDirEditPost(inputVars, response);
				break;
			case 206:
				process.VirtualDirEditPost_2(inputVars, response);
				break;		
			case 211:
				process.VirtualDirRemove(inputVars, response);
				break;		
			case 61:
				Hashtable errors2 = validator.ValidatePropertyValues(resource, inputVars);
				
				if(!errors2.isEmpty()){
					process.ErrorsAndMessages(2, errors2, response);
				}
				else{
					new AdminSetProperties(inputVars, formId);					
					process.UvPropertiesGetForm(propertiesForm.CreateEmptyForm(formId), response);
				}
				break;
			case 71:
				Hashtable errors3 = validator.ValidatePropertyValues(resource, inputVars);
				
				if(!errors3.isEmpty()){
					process.ErrorsAndMessages(2, errors3, response);
				}
				else{
					new AdminSetProperties(inputVars, formId);					
					process.AvPropertiesGetForm(propertiesForm.CreateEmptyForm(formId), response);
				}
				break;
				
			// Process ENTERPRISE Forms
			case 370:
	            ((AdminProcessEnterprise)process).AcLoadUserFile(inputVars, response);
	            break;
			case 312:
	            ((AdminProcessEnterprise)process).AcSettingsEditPost(inputVars, response);
	            break;
			case 322: 
	            ((AdminProcessEnterprise)process).AcUserEdit(inputVars, response);
	            break;
			case 323:
	            ((AdminProcessEnterprise)process).AcUserEditPost(inputVars, response);
	            break;
			case 324:
				((AdminProcessEnterprise)process).AcUserAdd(inputVars, response);
				break;
			case 325:
	            ((AdminProcessEnterprise)process).AcUserAddPost(inputVars, response);
				break;
			case 326:
				((AdminProcessEnterprise)process).AcRemoveUser(inputVars, response);
	            break;
			case 332:	
	            ((AdminProcessEnterprise)process).AcLocationEdit(inputVars, response);
				break;
			case 333:
	            ((AdminProcessEnterprise)process).AcLocationEditPost(inputVars, response);
				break;
			case 334:	
	            ((AdminProcessEnterprise)process).AcLocationAdd(inputVars, response);
				break;					
			case 335:
	            ((AdminProcessEnterprise)process).AcLocationAddPost(inputVars, response);
				break;						
			case 336:
				((AdminProcessEnterprise)process).AcRemoveLocation(inputVars, response);
	            break;			
			case 342:	
	            ((AdminProcessEnterprise)process).AcGroupEdit(inputVars, response);
				break;
			case 343:
	            ((AdminProcessEnterprise)process).AcGroupEditPost(inputVars, response);
				break;
			case 344:	
	            ((AdminProcessEnterprise)process).AcGroupAdd(inputVars, response);
				break;					
			case 345:
	            ((AdminProcessEnterprise)process).AcGroupAddPost(inputVars, response);
				break;						
            case 346:
				((AdminProcessEnterprise)process).AcRemoveGroup(inputVars, response);
	            break;
            case 352:	
				((AdminProcessEnterprise)process).AcDir(inputVars, response);
                break;
            case 353:	
				((AdminProcessEnterprise)process).AcDirPost(inputVars, response);
                break;
            case 354:
				((AdminProcessEnterprise)process).AcPolicyStandard(inputVars, response);
                break;                
            case 355:
            	((AdminProcessEnterprise) process).AcPolicyStandardPost(inputVars, response);
                break;                
            case 357:
            	((AdminProcessEnterprise)process).AcPolicyPrivilegedPost(inputVars, response);
                break;        
            case 356:
            	((AdminProcessEnterprise)process).AcPolicyPrivileged(inputVars, response);
				break;				
            case 358:
            	((AdminProcessEnterprise)process).AcPolicyAdd(inputVars, response);
                break;
            case 359:	
					((AdminProcessEnterprise)process).AcPolicyRemoveDir(inputVars, response);
                    break;
            case 360:	
					((AdminProcessEnterprise)process).AcPolicyRemovePriv(inputVars, response);
                    break;                     
			// Ids with no POST action, including 100 after a failed enterprise setup, write only
			// the data already collected.
			default : 
                break;					
		}	
		try {
		    // As in handleGet, the page body is written once here, and an IOException becomes
		    // status 500.
		    response.write(process.getData());
		} catch (IOException e) {	
			SysLog.WriteCriticalErrorLog("Server Administration Tool Error: " + e.getMessage(), 0);
			response.setCount(500);
		    return;
		}		
	}	
}
