package com.zerog.ia.api.pub;

/** Stand-in for the installer's exception that a custom-code action may throw to fail its step. */
public class InstallException extends Exception {
}
