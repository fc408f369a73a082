package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.config.OperatingSystem;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * class Environment
 * 
 * <P>The Environment class gets constructed from <UL>
 *   <LI> An 'Init' method which collects relevant environment parameters.
 *   <LI> Scaling factors read from the properties.
 *   <LI> A simulated clock that can be started at a configured date by setting
 *        the property "MGIServer.Environment.StartDate".
 */


public class Environment {
  private static final boolean enabled=true;

  //Members
  private static String osName;

  /** Time (milli-seconds since epoch) of last start/init.
   */
  private static long baseTime;

  /** Real milli-seconds since epoch at the last init.
   */
  private static long startMillis;

  /** The operating system of the server machine.
   */
  private static int osCategory = -1;

  /** Cached number of processors in this machine.
   */
  private static int processorCount = 1;

  /** Machine-unique hex identifier.
   */
  private static String osHostId = "";

  /** Scaling factor for byte quantities.
   */
  private static int byteFactor = 1;

  /** Scaling factor for the number of requests.
   */
  private static int requestFactor = 1;

  /** Scaling factor for the number of sessions.
   */
  private static int sessionFactor = 1;

  /** The factor by which time progresses vs. real time.
   */
  private static int timeFactor = 1;

  private static PropertiesManager propertyController;

  /** Get the factor by which to multiply byte dependent quantities.
      @return Returns the byte factor.
     */
  public static int GetByteFactor(){
    return byteFactor;
  }

  /** Get a calendar for the current (simulated) date.
    @return Returns the current date and time (as maintained).
   */
  public static Calendar GetCalendar(){
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(GetDate());
    return calendar;
  }

  /** Get the current (simulated) date.
    @return Returns the current date and time (as maintained).
   */
  public static Date GetDate(){
    return new Date(GetTime());
  }

  /** Get the static number of processors on the machine.
   */
  public static int GetNumberOfProcessors(){
    return processorCount;
  }

  /** Get the operating system type enumeration of the server machine.
      @return Returns the operating system enumeration for the server machine.
   */
  public static int GetOsCategory(){
    return osCategory;
  }

  /** Get the static HostId of the machine.
   */
  public static String GetOsHostId(){
    return osHostId;
  }

  /** Get the configured operating system name.
      @return Returns the operating system name for the server machine.
     */
  public static String GetOsName(){
    return osName;
  }

  /** Get the request factor.
      @return Returns the request factor.
     */
  public static int GetRequestFactor(){
    return requestFactor;
  }

  /** Get the session factor.
      @return Returns the session factor.
     */
  public static int GetSessionFactor(){
    return sessionFactor;
  }

  /** Get the number of milli-seconds since epoch from a 'simulated' perspective.
      @return Returns the current (simulated) time in milliseconds.
   */
  public static long GetTime(){
    long returnValue, currentTime;
    currentTime = System.currentTimeMillis();
    // Simulated time is the base plus the elapsed real time multiplied by timeFactor. For example,
    // with timeFactor 60, one real second advances the simulated clock by 60 seconds.
    returnValue = baseTime + timeFactor * (currentTime - startMillis);
    return returnValue;
  }

  /** Get the factor by which time 'wants' to progress vs. real time.
      @return Returns the time factor.
     */
  public static int GetTimeFactor(){
    return timeFactor;
  }

  /** Set Environment parameters, especially factors by
      (1) re-reading the properties for 'scaling' parameters,  and by
      (2) checking for and setting the 'virtual' starting date for this server
   */
  public static void Init(NativeInterface bridge){
      propertyController = ServerGateway.getPropertyController();
      String tz = ServerGateway.getPropertyController().getProperty("MGIServer.Locale.TimeZoneId");
      if (tz!=null)
      {
        TimeZone timezone = TimeZone.getTimeZone(tz);
        // getTimeZone returns GMT rather than null for an unknown id, so a mistyped id sets the
        // default zone to GMT.
        if( timezone != null )
        {
          TimeZone.setDefault(timezone);
        }
      }
      // Calling Init again resets the simulated clock to the current real time.
      baseTime = System.currentTimeMillis();
      if (bridge != null){
        processorCount = bridge.GetNumProcessors();
        osCategory = bridge.GetOsName();
        osHostId = Integer.toHexString(bridge.GetHostId());
      }

      byteFactor = 1;
      requestFactor = 1;
      sessionFactor = 1;
      timeFactor = 1;
      // startMillis is taken from the real time, before baseTime may be replaced by StartDate
      // below, so the simulated clock runs forward from that start date.
      startMillis = baseTime;

      try{
        osName = propertyController.getStringProperty("MGIServer.Environment.OsName");
        // Properties override the values from the native bridge. A missing property keeps the
        // bridge value, or the default if there is no bridge.
        osCategory = OperatingSystem.detectOs(osName);
      }
      catch(PropertyException p){
      }
      try{
        processorCount = propertyController.getIntProperty("MGIServer.Environment.NumberOfProcessors");
      }
      catch(PropertyException p){
      }
      try{
        byteFactor = propertyController.getIntProperty("MGIServer.Environment.ByteFactor");
      }
      catch(PropertyException p){
      }
      try{
        requestFactor = propertyController.getIntProperty("MGIServer.Environment.RequestFactor");
      }
      catch(PropertyException p){
      }
      try{
        sessionFactor = propertyController.getIntProperty("MGIServer.Environment.SessionFactor");
      }
      catch(PropertyException p){
      }
      try{
        // A timeFactor of 0 would freeze GetTime and make RealMillisSecsToEnvironmentTime divide
        // by zero.
        timeFactor = propertyController.getIntProperty("MGIServer.Environment.TimeFactor");
      }
      catch(PropertyException p){
      }

      String startDate = propertyController.getProperty("MGIServer.Environment.StartDate");
      if (startDate != null){
        int yr, mn, da, hr, mi, se;
        try{
          // The expected form is year-month-day-hour-minute-second, using ',', '-' or ':' as
          // separators, for example "2000-01-31-12:00:00".
          StringTokenizer st = new StringTokenizer(startDate, ",-:");
          if ((st != null) && (st.hasMoreTokens())){
            // Fewer than six fields throw NoSuchElementException, which is not caught here.
            yr = Integer.parseInt(st.nextToken());
            mn = Integer.parseInt(st.nextToken());
            da = Integer.parseInt(st.nextToken());
            hr = Integer.parseInt(st.nextToken());
            mi = Integer.parseInt(st.nextToken());
            se = Integer.parseInt(st.nextToken());

            // The month is 1-based in the property, and the date is interpreted in the default
            // time zone set above.
            baseTime = new Date(yr-1900, mn-1, da, hr, mi, se).getTime();
          }
        }
        catch(NumberFormatException e){
        }
      }
  }

  /** Print important members of the Environment instance to the log file.
   */
  public static void PrintMembers(){
    SysLog.WriteDebugLog("Environment time: " + GetTime() );
    SysLog.WriteDebugLog("Environment Date: " + GetDate().toString() );
    SysLog.WriteDebugLog("Environment OsName: " + GetOsName() );
    SysLog.WriteDebugLog("Environment #processors: " + GetNumberOfProcessors() );
    SysLog.WriteDebugLog("Environment HostId: " + GetOsHostId() );

    SysLog.WriteDebugLog("Environment ByteFactor: " + GetByteFactor() );
    SysLog.WriteDebugLog("Environment RequestFactor: " + GetRequestFactor() );
    SysLog.WriteDebugLog("Environment TimeFactor: " + GetTimeFactor() );
  }

  /** Convert real-world time to Environment time.
      @param realMillis [I] a measured duration (in realtime milliseconds).
      @return the correspondingly scaled environment time value.
   */
  public static long RealMillisSecsToEnvironmentTime(long realMillis){
    // Real time is divided by the factor here, while GetTime multiplies by it.
    return realMillis/timeFactor;
  }
}
