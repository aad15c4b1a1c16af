/*
 * Fixes AuthenticationObjectToken's type parameter to String and adds no members.
 */
package com.galvolor.security;

public class AuthenticationToken extends AuthenticationObjectToken<String> {
	
}
