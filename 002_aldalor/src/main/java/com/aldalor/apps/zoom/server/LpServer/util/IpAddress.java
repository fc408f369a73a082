/*
 * Packs a dotted IPv4 string into one int with the first octet highest; null, or a token count
 * other than four, yields -1.
 */
package com.aldalor.apps.zoom.server.LpServer.util;

import java.util.StringTokenizer;

public class IpAddress
{
  private static final String SEPARATOR = ".";

  public static int parseIpv4(String addr)
  {
    if (addr == null) return -1;
    int rtnval = 0;

    StringTokenizer tk = new StringTokenizer(addr, ".");
    if (tk.countTokens() != 4) return -1;

    int a_b = Integer.parseInt(tk.nextToken()) << 8;
    a_b += Integer.parseInt(tk.nextToken());
    a_b <<= 8;
    a_b += Integer.parseInt(tk.nextToken());
    a_b <<= 8;
    rtnval = a_b + Integer.parseInt(tk.nextToken());

    return rtnval;
  }
}
