/*
 * Encodes render-policy outcomes as ints and converts between those ints and their names. The low
 * bits hold an index into policyNames, and bit 6 is set for the entries that policyFlags marks, so
 * the two lookups invert each other for every listed name.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class RenderPolicy
{

public static final int flagBit    = 1<<6;

public static final int authorizedYes     = flagBit*0;
public static final int authorizedNo      = flagBit*1 + 1;
public static final int authorizedPasswd  = flagBit*1 + 2;

/**
 * The action values carry no flag bit, so each one equals its index in policyNames.
 */
public static final int actionNone        = 3;
public static final int actionImage       = 4;
public static final int actionWatermark   = 5;
public static final int actionIipError    = 6;
public static final int actionOverlay     = 7;
public static final int actionHidden      = 8;

public static final int serverStopped     = flagBit*1 + 9;

private static final int[] policyFlags =
   {
   flagBit*0,
   flagBit*1             ,
   flagBit*1             ,
   flagBit*0             ,
   flagBit*0             ,
   flagBit*0             ,
   flagBit*0             ,
   flagBit*0             ,
   flagBit*0             ,
   flagBit*1             };

private static final String[] policyNames =
   {
   "AUTHORIZED_YES"   ,
   "AUTHORIZED_NO"    ,
   "AUTHORIZED_PASSWD",
   "ACTION_NONE"      ,
   "ACTION_IMAGE"     ,
   "ACTION_WATERMARK" ,
   "ACTION_IIP_ERROR" ,
   "ACTION_OVERLAY"   ,
   "ACTION_HIDDEN"    ,
   "SERVER_STOPPED"
   };

public static String getPolicyName( int aValue )
   {
   String     lName = null;
   // Clearing bit 6 gives back the index: serverStopped is 64 + 9 = 73, and 73 & ~64 = 9, which is
   // "SERVER_STOPPED". A negative input stays negative and yields null.
   int        lIndex = aValue & (~flagBit);
   if ( (lIndex >= 0) && (lIndex < policyNames.length) )
      {
      lName = policyNames[lIndex];
      }
   return( lName );
   }

public static int getPolicyValue( String aName )
   {
   // Null, empty or unknown names return -1. A match is rebuilt from its index and flag, e.g.
   // "AUTHORIZED_PASSWD" at index 2 gives 2 | 64 = 66, which equals authorizedPasswd.
   int        lValue = -1;

   if ( (aName != null) && (aName.length() != 0) )
      for( int i=0; i<policyNames.length; i++ )
         {
         if (aName.equals(policyNames[i]))
            {
            lValue = i | policyFlags[i];
            break;
            }
         }
      return( lValue );
   }

}
