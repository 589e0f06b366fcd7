package com.dradavel.rush;

/**
 * The signed-in user as the User element of a login answer gives it; token is kept URL-ready.
 */
public class User {

	/**
	 * Fields are public and mutable, and nothing in this class checks or normalizes them.
	 */
	public String partnerId;
	public String partnerName;
	public String partnerLogoURL;
	public String partnerDomain;
	public String userName;
	public String email;
	public String firstName;
	public String lastName;
	public String token;
}
