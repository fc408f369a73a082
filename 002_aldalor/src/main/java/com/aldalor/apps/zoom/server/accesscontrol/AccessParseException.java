package com.aldalor.apps.zoom.server.accesscontrol;

/*
The AccessParseException class
is thrown when access control data, such as an IP address,
is not formatted according to the required standards
*/

public class AccessParseException extends Exception{
static final String  MESSAGE_PREFIX="LpServer Access Extension: ";

public AccessParseException (int line, String description) {
super(MESSAGE_PREFIX+"- at line: "+line+":"+description);
}

public AccessParseException (String description) {
super (MESSAGE_PREFIX+"- "+description);
}


}
