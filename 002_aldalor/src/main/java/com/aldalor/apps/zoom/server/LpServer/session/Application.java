package com.aldalor.apps.zoom.server.LpServer.session;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ImageLimiter;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.Clock;
import com.aldalor.apps.zoom.server.LpServer.api.SessionStatus;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.core.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.SessionCookie;
import com.aldalor.apps.zoom.server.LpServer.application.ApplicationConfig;
import com.aldalor.apps.zoom.server.LpServer.license.LicenseManager;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.listener.ServerEventListener;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Implementation of the Application sub-layer.
 * <p>
 *
 * The application sub-layer is a representation of an end-user application.  It provides
 * mappings to unique applications, and determines when to create new users.
 * <p>
 */
public class Application extends TransactionLayer implements SessionStatus, Runnable, ServerEventListener {

    /** Application state constant */
    private static final int STATE_ACTIVE = 1;
    /** Application state constant */
    private static final int STATE_CLOSED = 2;

    /** The size of the daily cache */
    private static final int MAX_DAILY_ENTRIES = 7;

    /** The size of the hourly cache */
    private static final int MAX_HOURLY_ENTRIES = 24;

    /** The maximum number of SessionStatus entires to return */
    private static final int MAX_SESSION_ENTRIES = 50;

    /** The number of milliseconds per minute */
    private static final int MILLIS_PER_MINUTE = 60 * 1000;

    /** Time to wait for the user to send their first request */
    private static final long IDLE_TIMEOUT_MILLIS = 5 * 60 * 1000;

    /** Flag for run thread */
    private boolean running;
    /** The timeout for a user session */
    private long sessionTimeout;
    /** The timeout for an image session */
    private long imageTimeout;
    /** The amount of time to wait between cleanup operations */
    private long cleanupInterval;

    /** The daily cache */
    private Statistics dailyCache;
    /** The hourly cache */
    private Statistics hourlyCache;

    /** Map of hour keys to hourly statistics */
    private Hashtable hourlyMap = new Hashtable();
    /** Map of day keys to daily statistics */
    private Hashtable dailyMap  = new Hashtable();

    /** Thread used to track expired user sessions */
    private Thread cleanupThread;

    /** limits the number of images to the maximum designated images */
    private ImageLimiter imageLimiter;

    /* the transmit totals [yes,no] */
    private boolean transmitTotals;
    /* the Totals file information */
    private String totalsFile;
    /* the connection to the control server */
    private HTTPConnection connection;

    /** The application controller */
    private ApplicationConfig applicationController;
    /** The license controller */
    private LicenseManager licenseController;

    /**
     * Creates a new Application.
     */
    public Application() {
        // The id is a random non-negative number. Math.abs of Long.MIN_VALUE stays negative, so in
        // that one rare case the id is negative.
        setId((long) Math.abs((new SecureRandom()).nextLong()));
        applicationController = ServerGateway.getApplicationController();
        licenseController = ServerGateway.getLicenseController();
    }

    public boolean addImage(String imageName) {
        return imageLimiter.AddImage(imageName);
    }

    /**
     * Read the session cookie from the request headers, if present.
     *
     * @param request the request from the client.
     * @return the session cookie which the client stores
     */
    private SessionCookie readSessionCookie(HttpRequest request) {
        SessionCookie cookie = null;
        String cookieHeader = (String) request.get("cookie");
        if (cookieHeader != null) {
            // The header is split on ';' into name=value pairs, and the LpSessionId value is split
            // on '_' into application id and session id, as written in getOrCreateSession. A pair
            // with no '=' or a value with no '_' makes nextToken throw NoSuchElementException, and
            // a part that is not numeric makes Long.valueOf throw NumberFormatException. Such an
            // entry is skipped.
            StringTokenizer entries = new StringTokenizer(cookieHeader, ";");
            while (entries.hasMoreTokens()) {
                String entry = entries.nextToken();
                try {
                    StringTokenizer fields = new StringTokenizer(entry, "=");
                    String key = fields.nextToken();
                    String value = fields.nextToken();
                    if (key.trim().equals("LpSessionId")) {
                        fields = new StringTokenizer(value, "_");
                        String applicationId = fields.nextToken();
                        String sessionId = fields.nextToken();
                        cookie =
                                new SessionCookie(
                                Long.valueOf(applicationId),
                                Long.valueOf(sessionId));
                        break;
                    }
                } catch (NoSuchElementException e) {
                } catch (NumberFormatException e) {
                }
            }
        }
        return cookie;
    }

    /**
     * Creates a session to represent the specified name.
     *
     * @return the new session.
     */
    private Session createSession(NameKey name, long timestamp) {
        Session child = new Session(this, name, timestamp);
        recordType(1);
        addChild(child);
        return child;
    }

    /**
     * Finds the specified child in the collection, given its name and session ID.
     *
     * @param key the key of the user to find.
     * @param id the id of the session from the session cookie.
     */
    private synchronized SessionRef findSession(NameKey key, SessionCookie id) {
        Session child = null;
        boolean exists = false;
        if (hasChildren()) {
            // First try the session named by the cookie
            if (id != null) {
                Enumeration sessions = getChildren();
                while (sessions.hasMoreElements()) {
                    Session session = (Session) sessions.nextElement();
                    // The cookie's application id must equal this application's id, and its second
                    // value must equal a session id; a matching session is kept only if it is
                    // anonymous or its key matches the request.
                    if ((this.getId() == id.getSessionId()) && (session.getId()
                            == id.getTimestamp())) {
                        if ("Anonymous".equals(session.getMiddlePart())
                                || session.getKey().matches(key)) {
                            child = session;
                        }
                        // The loop stops at the first id match even when the key check fails, and
                        // the search then falls back to matching by name.
                        break;
                    }
                }
            }
            // Without a usable cookie, a session with the same user name and host wins at once; an
            // anonymous session from the same host is kept as a fallback, and the last one seen is
            // used.
            if (child == null) {
                Enumeration sessions = getChildren();
                while (sessions.hasMoreElements()) {
                    Session session = (Session) sessions.nextElement();
                    /* look for a session with the same user name */
                    if (key.getMiddlePart().equals(session.getMiddlePart())) {
                        // The flag records that this user name already has a session somewhere,
                        // which getOrCreateSession uses to enforce unique login.
                        exists = true;
                        // exact match on name and host
                        if (key.getFirstPart().equals(session.getFirstPart())) {
                            child = session;
                            break;
                        }
                    }
                    /* otherwise look for an Anon session */
                    if (key.getFirstPart().equals(session.getFirstPart())) {
                        if ("Anonymous".equals(session.getMiddlePart())) {
                            child = session;
                        }
                    }
                }
            }
        }
        return new SessionRef(child, exists);
    }

    /**
     * Determines the background color to post-pad the image with.
     */
    private Color readBackgroundColor() {
        // If the property is missing, the default black is used. Each missing component falls back
        // to 0 with a warning, and a component that is not an integer throws
        // NumberFormatException.
        String bkgRGB="0,0,0";
        try {
            bkgRGB = ServerGateway.getPropertyController().getStringProperty(
                    "MGIServer.Image.Background");
        } catch (PropertyException e) {
        }

        int r = 0, g = 0, b = 0;
        StringTokenizer tokens = new StringTokenizer(bkgRGB, ",");
        if (tokens.hasMoreTokens()) {
            r = Integer.parseInt(tokens.nextToken());
        }
        else
            SysLog.WriteWarningLog("Error loading property MGIServer.Image.Background - Using default", 4005);

        if (tokens.hasMoreTokens()) {
            g = Integer.parseInt(tokens.nextToken());
        }
        else
            SysLog.WriteWarningLog("Error loading property MGIServer.Image.Background - Using default", 4005);

        if (tokens.hasMoreTokens()) {
            b = Integer.parseInt(tokens.nextToken());
        }
        else
            SysLog.WriteWarningLog("Error loading property MGIServer.Image.Background - Using default", 4005);

        return new Color(r, g, b);
    }

    /**
     * Determines the Locale to use when converting translatable messages
     */
    private Locale readLocale() {
        final String localeStr = ServerGateway.getPropertyController().getProperty("MGIServer.Locale.DefaultLanguage");
        return LocaleUtil.parseLocale(localeStr);
    }

    /**
     * gets the connection to the control url
     */
    public HTTPConnection getConnection() {
        // The connection is created lazily and the attempt is repeated on every call while the
        // configuration stays invalid.
        if (connection == null) {
            try {
                connectControlServer();
            } catch (PropertyException e) {
                connection = null;
            } catch (ProtocolNotSuppException e) {
                connection = null;
            } catch (MalformedURLException e) {
                connection = null;
            }
        }
        return connection;
    }
    /**
     * Determines the amount of processing to perform on the input decompressed data
     */
    private int readMaxConvertKPixels() {
        int maxKPixels = 0;
        try {
            maxKPixels = ServerGateway.getPropertyController().getIntProperty("MGIServer.Image.MaxCvtKPixels");
        } catch (PropertyException e) {
        }
        // A missing property leaves 0, and negative values are also forced to 0.
        if (maxKPixels < 0) {
            maxKPixels = 0;
            SysLog.WriteWarningLog("Error loading property MGIServer.Image.MaxCvtKPixels < 0, setting to 0", 4005);
        }
        return maxKPixels;
    }

    /**
     * read the q factor used in compression
     */
    private int readQFactor() {
        int qFactor = -1;
        try {
            qFactor = ServerGateway.getPropertyController().getIntProperty("MGIServer.Image.QFactor");
        } catch (PropertyException e) {
        }
        // Values above 100 are clamped to 100. Any negative value, including the -1 used when the
        // property is missing, is stored as -1, meaning no Q factor is used. Zero passes through
        // unchanged.
        if (qFactor > 100) {
            qFactor = 100;
            SysLog.WriteWarningLog("Error loading property MGIServer.Image.QFactor - must be between 1-100. Using QFactor 100", 4005);
        }
        if (qFactor < 0) {
            qFactor = -1;
            SysLog.WriteWarningLog("Error loading property MGIServer.Image.QFactor - must be between 1-100. Not using QFactor",
                                   4005);
        }
        return qFactor;
    }


    /**
     * Records rejected requests.
     *
     * @param bytes the number of bytes requested.
     */
    protected synchronized void recordRejected(int bytes) {
        super.recordRejected(bytes);
        hourlyCache.addRequests(bytes);
        dailyCache.addRequests(bytes);
    }

    /**
     * Records accepted requests.
     *
     * @param bytes the number of bytes requested.
     */
    protected synchronized void recordAccepted(int bytes) {
        super.recordAccepted(bytes);
        hourlyCache.addSessionCommands(bytes);
        dailyCache.addSessionCommands(bytes);
    }

    /**
     * Records results.
     *
     * @param bytes the number of bytes requested.
     */
    protected synchronized void recordResult(int bytes) {
        super.recordResult(bytes);
        hourlyCache.addSessionImages(bytes);
        dailyCache.addSessionImages(bytes);
    }

    /**
     * Records created sessions.
     */
    protected synchronized void recordType(int bytes) {
        super.recordType(bytes);
        getSessionCount();
        hourlyCache.addSessions(bytes);
        dailyCache.addSessions(bytes);
    }

    /**
     * Records the transfer of bytes.
     *
     * @param bytes the number of bytes transferred.
     */
    public void recordNamed(String type, int bytes) {
        super.recordNamed(type, bytes);
        // Check to see if this image was processed already
        if (hourlyCache.addImageBytes(type, bytes)) {
            super.recordDataType(bytes);
            hourlyCache.addUniqueImages(bytes);
        }
    }

    /**
     * Connects to the control server for reporting usage statistics.
     *
     * @throws PropertyException if no properties found.
     */
    private void connectControlServer() throws PropertyException, ProtocolNotSuppException, MalformedURLException {
        PropertiesManager propertyController = ServerGateway.getPropertyController();
        URL url = new URL(propertyController.getStringProperty("MGIServer.ControlServer.Address"));
        if(propertyController.getBooleanProperty("MGIServer.ControlServer.UseProxyServer")) {
            String proxyURL = propertyController.getStringProperty("MGIServer.ControlServer.ProxyServerAddress");
            StringBuffer sb = new StringBuffer(64);
            sb.append("http://");
            sb.append(proxyURL);
            URL tempURL = new URL(sb.toString());
            HTTPConnection.setProxyServer(tempURL.getHost(), tempURL.getPort());
        }
        connection = new HTTPConnection(url);
        transmitTotals =
                propertyController.getBooleanProperty("MGIServer.ControlServer.TransmitTotals");
        // The totals file path is read only when transmission is enabled; sendTotals returns early
        // otherwise.
        if (transmitTotals == true)
            totalsFile =
                    propertyController.getStringProperty("MGIServer.ControlServer.File");
    }

    /**
     * Returns whether to create progressive JPEG images.
     */
    private boolean isProgressive() {
        try {
            return
                    "ON".equalsIgnoreCase(
                    ServerGateway.getPropertyController().getStringProperty("MGIServer.Image.Progressive"));
        } catch (PropertyException e) {
            return false;
        }
    }

    /**
     * Prints the values contained in the cache.
     *
     * @param text the text to include in the message.
     * @param data the data to print.
     */
    private void printData(String text, Hashtable data, long currentTime) {
        SysLog.WriteDebugLog(new StringBuffer("Application: PrintData - ").append(text).toString());
        Enumeration iter = data.elements();
        while (iter.hasMoreElements()) {
            Statistics stats = (Statistics) iter.nextElement();
            stats.logSummary(currentTime);
        }
    }

    /**
     * Returns the user session with the given name(residing at the given host).
     * A new user name will be created if one is not found.
     *
     * @param requestState the request from the client.
     * @param sessionName the user name.
     * @param realHost the third part of the session key.
     * @param timestamp the creation time of a new session.
     * @param state receives the status of the request.
     * @return the user session.
     */
    public synchronized Session getOrCreateSession(com.aldalor.apps.zoom.server.LpServer.context.RequestState requestState,
            String sessionName,
            String realHost,
            long timestamp,
            RequestState state) {
        state.setState(0);
        if (sessionName.equals("")) {
            sessionName = "Anonymous";
        }
        HttpRequest request = requestState.getRequest();
        String host = (String) request.get("ip_address");

        NameKey key = new NameKey(host, sessionName, realHost);
        SessionCookie id = readSessionCookie(request);
        SessionRef ref = findSession(key, id);
        Session child = ref.getSession();
        if (child == null) {
            // With unique login on, a second client under a name that already has a session gets a
            // new anonymous session with the alternate render policy instead of sharing the named
            // one.
            if (applicationController.isForceUniqueLogin() && ref.getFlag() &&
                !"Anonymous".equals(sessionName)) {
                //if enforcing unique login, then any client spawned off from
                //an original session will remain Anonymous
                child = createSession(new NameKey(host, "Anonymous", ""),
                        timestamp);
                child.setRenderPolicy(applicationController.getAlternateStore());
            } else {
                child = createSession(key, timestamp);
                // Status 3 marks a newly created named session; status 0 set above means an
                // existing session was reused.
                state.setState(3);
            }
        }
        else {
            if ("Anonymous".equals(child.getMiddlePart())) {
                // An anonymous session is renamed to the requested key when a real name arrives or
                // its policy key is 66; status 5 passes the old key back to the caller.
                if ( (child.resolveRenderPolicy().getKey() == 66) ||
                     !"Anonymous".equals(sessionName) ) {
                    // Move old 'anonymous' session into the 'named' object
                    NameKey old = child.getKey();
                    child.setKey(key);
                    state.setState(5, old);

                    // Deactivate all associated images
                    Enumeration images = child.getImages();
                    while (images != null && images.hasMoreElements()) {
                        SessionImage image = (SessionImage) images.nextElement();
                        image.deactivate();
                    }
                }
            } else {
                // A session found under a different key, such as another host with the same name,
                // is given the alternate render policy.
                if (!child.getKey().matches(key)) {
                    child.setRenderPolicy(applicationController.getAlternateStore());
                }
            }
        }

        // Create a new cookie for the client
        if (id == null) {
            requestState.getOutput().setSession(new SessionCookie(getId(), child.getId()));
        }

        // This counts the request as rejected on the session after the lookup, whether the session
        // is new or reused.
        child.recordRejected(1);
        return child;
    }

    /**
     * Trims the daily cache to the specified size.
     */
    private void trimDailyCache() {
        // Don't trim if we're still filling
        if (dailyMap.size() <= MAX_DAILY_ENTRIES) {
            return;
        }

        // Clear whole days behind the last day
        long earliest = dailyCache.getLastTime() - (MAX_DAILY_ENTRIES - 1);
        Enumeration keys = dailyMap.keys();
        while (keys.hasMoreElements()) {
            Long key = (Long) keys.nextElement();
            if (key < earliest) {
                dailyMap.remove(key);
            }
        }
    }

    /**
     * Trims the hourly cache to the specified size.
     */
    private void trimHourlyCache() {
        // Don't trim if we're still filling
        if (hourlyMap.size() <= MAX_HOURLY_ENTRIES) {
            return;
        }

        // Clear whole hours behind the last hour
        long earliest = hourlyCache.getLastTime() - (MAX_HOURLY_ENTRIES - 1);
        Enumeration keys = hourlyMap.keys();
        while (keys.hasMoreElements()) {
            Long key = (Long) keys.nextElement();
            if (key < earliest) {
                hourlyMap.remove(key);
            }
        }
    }

    /**
     * Checks the session to see if it has expired.  Expired session will be removed from
     * the collection.
     *
     * @param parent the parent of the child.
     * @param child the child transaction.
     * @param now the current time.
     * @param timeout the timeout to compare with.
     * @return true if the session has expired.
     */
    private boolean expireSession(TransactionLayer parent, TransactionLayer child, long now,
                                  long timeout) {
        // Need to see if session has 'timed-out'
        boolean zapit = false;
        if (!child.isActive()
            || ( (child.getLastTime() + timeout) < now)) {
            child.setCompleted();
            SysLog.WriteDebugLog(new StringBuffer().append("Session/SessionImage timed-out: id = ").append(child.
                    getId()).append(" Start date = ").append(child.getStartDate()).append(
                    " Last access date = ").append(child.getLastDate()).append(" (").append(child.
                    getLastTime()).append(" + ").append(timeout).append(" < ").append(now).
                    append(")").toString());
            if (!parent.removeChild(child)) {
                SysLog.WriteDebugLog("Trying to remove Session/SessionImage: " +
                                                child.getId() + "but it still has Children!");
            }
            zapit = true;
        }

        return zapit;
    }

    /**
     * Updates cache information based on the given time.
     *
     * @param currentTime the time of the update.
     */
    private synchronized void updateCaches(long currentTime) {

        // Hour and day keys are whole hours and days since the epoch; for example, 7200000 ms
        // gives hour key 2 and day key 0.
        Long hourKey = new Long(currentTime / 3600000L);
        Long dayKey = new Long(currentTime / 86400000L);

        Statistics stats = (Statistics) this.getRequestCounters().clone();

        // Check to see if we've already stored these counters
        if (hourlyMap.containsKey(hourKey) == false) {
            // The previous bucket receives the running totals through copyCounters before the
            // clone replaces it as the current bucket.
            copyCounters(stats, hourlyCache);
            hourlyCache = stats;
            hourlyCache.setKey(hourKey);

            hourlyMap.put(hourKey, hourlyCache);
            trimHourlyCache();
        }
        // This runs on every update, so earlier hours that are not yet marked closed are sent
        // again until the control server accepts them.
        sendTotals(hourKey.longValue());

        // Start a new day if the cache is empty or the day has changed
        if (dailyCache == null
                || dailyCache.getLastTime() < (currentTime / 86400000L) && dailyMap.containsKey(dayKey) == false) {
            copyCounters(stats, dailyCache);
            Statistics newcache = (Statistics) stats.clone();
            dailyCache = newcache;
            dailyCache.setKey(dayKey);
            dailyMap.put(dayKey, dailyCache);
            trimDailyCache();
        }
    }

    /**
     * Notifies any listeners that this session has terminated.
     */
    protected void setCompleted() {
        super.completeChildren();
        applicationController.fireSessionEnded(this);
    }

    /**
     * Starts the application.
     */
    public void start() {
        // Create the default rendering policy
        RenderPolicy policy = new RenderPolicy();
        // A ConfigException leaves every later setting unapplied, and the application policy is
        // set only if all of them succeed.
        try {
            policy.setFlags(readQFactor());
            policy.setEnabled(isProgressive());
            policy.setBackground(readBackgroundColor());
            Locale defaultLocale = readLocale();
            policy.setLocale(defaultLocale);
            LocaleUtil.setDefaultLocale(defaultLocale);
            policy.setMode(readMaxConvertKPixels());
            setRenderPolicy(policy);
            RenderPolicy.initDefaults(policy);
        } catch (ConfigException ex) {
            // ignored
        }

        //if any errors occur in retrieving the url, do not report
        try {
            connectControlServer();
        }
        catch (PropertyException e) {
            connection = null;
        } catch (ProtocolNotSuppException e) {
            connection = null;
        } catch (MalformedURLException e) {
            connection = null;
        }

        imageLimiter = new ImageLimiter(licenseController.getMaxUsers());

        // Determine the session timeout
        sessionTimeout = applicationController.getSessionTimeout();
        imageTimeout = applicationController.getSessionImageTimeout();
        // The cleanup period is one minute divided by the time factor, so a larger factor makes
        // cleanup run more often.
        cleanupInterval = MILLIS_PER_MINUTE / Environment.GetTimeFactor();

        long currentTime = Environment.GetTime();
        // Prime the hourly and daily cache at startup
        updateCaches(currentTime);
        ServerGateway.getTimerController().addTimerListener(this);

        // Create a thread to clean-up session cache
        running = true;
        cleanupThread = new Thread(this, "session cleanup");
        cleanupThread.setPriority(Thread.NORM_PRIORITY);
        cleanupThread.start();

        // Notify any listeners
        applicationController.fireSessionStarted(this);
   }

    /**
     * Stops the application.
     */
    public void stop() {
        ServerGateway.getTimerController().removeTimerListener(this);
        running = false;
        // The interrupt wakes the thread from its sleep so that join does not wait a full cleanup
        // period.
        cleanupThread.interrupt();
        try {
            cleanupThread.join();
        }
        catch (InterruptedException e) {
            SysLog.WriteDebugLog(new StringBuffer("Waiting for application Tread to terminate - ").append(e.getMessage()).toString());
        }
        setCompleted();
    }

    /**
     * Carries the current counters over into the cache.  This is done when
     * the aging values are updated.
     *
     * @param current the counters to copy.
     * @param history the cache to receive the data.
     */

    private void copyCounters(Statistics current, Statistics history) {
        // The first update at startup has no earlier bucket, so there is nothing to carry over.
        if (history == null) return;

        history.subtractBytes(current.getCount());
        history.subtractRequests((int)current.getAverageTime());
        history.subtractSessions((int)current.getTotal());
        history.subtractSessionImages((int)current.getMinTime());
        history.subtractSessionCommands((int)current.getMaxTime());
    }

    /**
     * loads and updates caches based on time periods
     **/
    public synchronized void onTimer(Clock clock) {
        long currentTime = Environment.GetTime();
        updateCaches(currentTime);
        return;
    }

    /**
     * performs any tick type actions
     */
    public void onTimerTick(Clock clock) {
        return;
    }

    private void sendTotals(long currentTime) {

        if (transmitTotals == false)
            return;

        if (getConnection() == null)
            return;

        // Send every finished hour that has not been sent yet
        Enumeration iter = hourlyMap.elements();
        while (iter.hasMoreElements()) {
            Statistics current = (Statistics) iter.nextElement();
            // The current hour is never sent because it is still collecting; a reply below 300
            // marks the bucket closed so it is not sent again. A failed send leaves it open to be
            // retried on the next update.
            if (current.getLastTime().longValue() != currentTime && current.isClosed() == false) {
                HTTPConnection con = getConnection();
                try {
                    NVPair[] parms = current.toNameValuePairs();
                    // Slots 8 and 9 of the pairs array are overwritten with the application id and
                    // key, so toNameValuePairs must return at least ten entries.
                    parms[8] = new NVPair("applicationid", String.valueOf(getId()));
                    parms[9] = new NVPair("cdkey", licenseController.getCdKey());

                    HTTPResponse rsp = con.Get(totalsFile, parms);
                    if (rsp.getStatusCode() < 300) {
                        current.markClosed();
                        System.out.println("The data: " + new String(rsp.getData()));
                    }
                }
                catch (IOException e) {
                                       }
                catch (ModuleException e) {
                                       }
            }
        }
    }


 /**
 * Records the number of bytes sent to the client.
 *
 * @param bytes the number of bytes transferred.
 **/
  protected synchronized void recordCommand(int bytes) {
    super.recordCommand(bytes);

    hourlyCache.addBytes(bytes);
    dailyCache.addBytes(bytes);
  }

    /*
     * Returns the command counters for this application.
     */
    public com.aldalor.apps.zoom.server.LpServer.api.Statistics getStatus() {
        return getCommandCounters();
    }

    /**
     * Returns the statistics in the hourly cache for the
     * specified hour.
     * @param key the time within the desired hour
     * @return the statistics, or null if none are cached
     **/
    public com.aldalor.apps.zoom.server.LpServer.api.Statistics
      setTimeRange(Calendar key) {
      // The calendar time is turned into the same hour number used as the hourly map key; null is
      // returned if that hour is no longer kept.
      Long longKey = new Long(key.getTime().getTime() / 3600000L);
      Statistics cache = null;
      cache = (Statistics)hourlyMap.get(longKey);
      if (cache != null) {
        return cache;
      }
      else {
        return null;
      }
    }

    public Enumeration getHourlyStatsEnumeration() {
      return hourlyMap.elements();
    }

    /**
     * Returns the statistics in the daily cache for the
     * specified day.
     * @param key the time within the desired day
     * @return the statistics, or null if none are cached
     **/
    public com.aldalor.apps.zoom.server.LpServer.api.Statistics
      setStartTime(Calendar key) {
      // The calendar time is turned into the same day number used as the daily map key.
      Long longKey = new Long(key.getTime().getTime() / 86400000L);
      Statistics cache = null;
      cache = (Statistics)dailyMap.get(longKey);
      if (cache != null) {
        return cache;
      }
      else {
        return null;
      }
    }
    /**
     * Returns an enumeration of the sessions of this application.
     * @return an enumeration object
     **/
    public Enumeration getRenderPolicy2() {
      return getChildren();
    }

    /**
     * Runs the thread to determine when a session has expired.
     */
    public void run() {
        while (true) {
            // Wait a while
            if (running == false) break;
            try {
                // An interrupt from stop() ends the sleep early; the running flag is checked again
                // right after, so the thread exits without a further pass.
                Thread.sleep(cleanupInterval);
            }
            catch (InterruptedException ie) {
               SysLog.WriteDebugLog("Application: Cleanup Thread Interrupted");
            }
            if (running == false) break;
            if (hasChildren() == true) {
                // Find and remove timed-out 'User' Sessions
                Enumeration iter = getChildren();
                // The running flag is rechecked for every session so that stop() does not wait for
                // a whole pass over all sessions.
                while (iter.hasMoreElements() && running == true) {

                    Session child = (Session) iter.nextElement();
                    long currentTime = Environment.GetTime();

                    // A session is expired only when it is both older than the five-minute
                    // first-request grace period and idle for longer than the session timeout;
                    // either check alone would drop new sessions or keep stale ones.
                    if ((child.getStartTime() + IDLE_TIMEOUT_MILLIS) < currentTime
                            && (child.getLastTime() + sessionTimeout) < currentTime) {
                        boolean yield = false;
                        // Expiry runs under the application lock, which getOrCreateSession also
                        // holds, so a session cannot be handed to a request while it is being
                        // removed.
                        synchronized (this) {

                            // Release the lock if requests are being processed
                            if (child.getRequestCount() != 0) {
                                continue;
                            }

                            yield =
                                    expireSession(this, child, currentTime, sessionTimeout);
                        }
                        // The yield gives waiting request threads a chance to take the lock after
                        // each removal.
                        if (yield == true) Thread.yield();
                    } else {
                        // Now see if we can remove over-aged images within the Session.
                        if (child.hasChildren() == true) {
                            Enumeration imgs = child.getChildren();
                            while (imgs.hasMoreElements() && running == true) {
                                SessionImage sessionImg =
                                        (SessionImage) imgs.nextElement();
                                currentTime = Environment.GetTime();
                                boolean yield = false;

                                // Images are checked only inside sessions that did not expire in
                                // this pass; an active image idle for no longer than the image
                                // timeout is kept.
                                if (sessionImg.isActive() == true &&
                                    (sessionImg.getLastTime() + imageTimeout) >= currentTime)
                                        continue;

                                synchronized (this) {

                                    // Release the lock if requests are being processed
                                    if (sessionImg.getCurrentUses() != 0) {
                                        continue;
                                    }
                                    yield =
                                            expireSession(child, sessionImg, currentTime,
                                                          imageTimeout);
                                }
                                if (yield == true) Thread.yield();
                            }
                        }
                    }
                }
            }
        }
    }
}
