package com.aldalor.apps.zoom.server.accesscontrol;

/*
The DirectoryExistsException class
is thrown when a directory already exists
*/
public class DirectoryExistsException extends Exception{
static final String  DIRECTORY_EXISTS_PREFIX="LpServer Access Extension: Directory";

/**
 * "/img" gives "LpServer Access Extension: Directory- /img Exists".
 */
public DirectoryExistsException(String directory) {
super( DIRECTORY_EXISTS_PREFIX+"- "+directory+" Exists");
}

}
