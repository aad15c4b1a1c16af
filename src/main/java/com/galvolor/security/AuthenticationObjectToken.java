/*
 * Generic type with no fields or methods, so T is not used by any member.
 */
package com.galvolor.security;

public class AuthenticationObjectToken<T> {

}
